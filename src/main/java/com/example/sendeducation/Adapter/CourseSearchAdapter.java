/*
 * Shows course search results as rows with a cover, title, teacher name and learner count, and
 * opens course details on tap. Updata replaces the rows and also sets three values every row
 * reads: whether this is the full result list, the total number of hits and the search keyword. In
 * preview mode (isall false), the first row carries a header with the total count. The last row
 * carries a button that opens SearchResultActivity for the same keyword, but only when fewer rows
 * than the total are shown.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.Home.SearchResultActivity;
import com.example.sendeducation.Modle.CourseSearchModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.CornerTransform;

import java.util.ArrayList;
import java.util.List;

public class CourseSearchAdapter extends RecyclerView.Adapter<CourseSearchAdapter.ListViewHolder> {
    /**
     * The adapter's own copy of the rows: the constructor and Updata copy elements in, so later
     * edits to the caller's list are not seen until Updata runs again.
     */
    private List<CourseSearchModle.DataBeanX.DataBean> lists= new ArrayList<>();
    private Activity mActivity;
    /**
     * True when every result is listed, which hides the count header and the more-results button
     * on all rows.
     */
    private boolean isall=false;
    /**
     * Total matches for the search; it is compared with the row count to decide whether the
     * more-results button appears.
     */
    private int allnum=0;
    /**
     * Keyword that the more-results button passes on to SearchResultActivity.
     */
    private String keyword="";
    public CourseSearchAdapter(Activity activity, List<CourseSearchModle.DataBeanX.DataBean> list) {
        mActivity = activity;
        if (list != null) {
            this.lists.addAll(list);
        }
    }

    /**
     * All four values are set before notifyDataSetChanged, so every rebound row sees the same
     * mode, total and keyword.
     */
    public void Updata(List<CourseSearchModle.DataBeanX.DataBean> list,boolean all,int num,String key) {
        this.isall=all;
        this.allnum=num;
        this.keyword=key;
        this.lists.clear();
        this.lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_search_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // CornerTransform receives a radius argument of 8 and rounds the cover before fitCenter
        // scales it into the view.
        Glide.with(mActivity).load(lists.get(position).getCover()).
                transform(new CornerTransform(mActivity, 8)).
                fitCenter().into(holder.iv_coures_cover);
        holder.tv_course_search_name.setText(lists.get(position).getTitle());
        holder.tv_course_teacher_name.setText(lists.get(position).getNickname());
        holder.tv_course_search_study_num.setText("已有"+lists.get(position).getLearnNum()+"人学习");
        if (isall)
        {
            //隐藏更多查询结果按钮和结果数量头部
            holder.button_more_check_course.setVisibility(View.GONE);
            holder.rl_course_head.setVisibility(View.GONE);
        }else {
            //显示更多查询结果按钮

            if (position==0)
            {
                //显示搜到多少个相关内容
                holder.rl_course_head.setVisibility(View.VISIBLE);
                // Worked example: allnum 12 gives the 10-character text 共找到12个相关内容. The span runs
                // from index 3 to length minus 5, that is 3 to 5, so only the digits 12 are
                // coloured, because the fixed prefix is 3 characters and the suffix is 5.
                SpannableString spannableString = new SpannableString("共找到"+allnum+"个相关内容");
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), 3, spannableString.length()-5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                holder.tv_course_number.setText(spannableString);
            }else {
                //不显示了
                holder.rl_course_head.setVisibility(View.GONE);
            }
            // The button shows only when the total exceeds the rows shown. For example, 3 rows
            // with allnum 10 puts it on position 2, while 10 rows with allnum 10 hides it
            // everywhere. Every branch sets visibility explicitly because recycled holders keep
            // the state of their previous row.
            if (lists.size()<allnum)
            {
                if (lists.size()-1==position)
                {
                    holder.button_more_check_course.setVisibility(View.VISIBLE);
                }else {
                    holder.button_more_check_course.setVisibility(View.GONE);
                }
            }else {
                holder.button_more_check_course.setVisibility(View.GONE);
            }

        }
        holder.rl_course_seacher_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; the course id is read from the list
                // when the tap happens.
                mActivity.startActivity(new Intent(mActivity, CourseDetailsActivity.class).putExtra("courseid",lists.get(position).getId()));
            }
        });
        holder.button_more_check_course.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full result page with the stored keyword and a type extra of 0.
                mActivity.startActivity(new Intent(mActivity, SearchResultActivity.class).putExtra("keyword",keyword).putExtra("type",0));
            }
        });
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Caches the row's views once per inflated layout, so binding does not repeat findViewById.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_course_seacher_item;
        private RelativeLayout rl_course_head;
        private TextView tv_course_number;
        private ImageView iv_coures_cover;
        private TextView tv_course_search_name;
        private TextView tv_course_teacher_name;
        private TextView tv_course_search_study_num;
        private Button button_more_check_course;
        public ListViewHolder(View itemView) {
            super(itemView);
            rl_course_seacher_item=itemView.findViewById(R.id.rl_course_seacher_item);
            rl_course_head=itemView.findViewById(R.id.rl_course_head);
            tv_course_number=itemView.findViewById(R.id.tv_course_number);
            iv_coures_cover=itemView.findViewById(R.id.iv_coures_cover);
            tv_course_search_name=itemView.findViewById(R.id.tv_course_search_name);
            tv_course_teacher_name=itemView.findViewById(R.id.tv_course_teacher_name);
            tv_course_search_study_num=itemView.findViewById(R.id.tv_course_search_study_num);
            button_more_check_course=itemView.findViewById(R.id.button_more_check_course);
        }
    }
}
