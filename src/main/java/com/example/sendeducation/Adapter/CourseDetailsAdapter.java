/*
 * Lists courses as cards with a cover image, title, optional order note, learner count and a
 * public or redeem label. Tapping a card opens CourseDetailsActivity for that course. The adapter
 * keeps the caller's list object itself rather than a copy, so UpData swaps the reference and
 * rebinds every row.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Modle.CourseListModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.CornerTransform;

import java.util.ArrayList;
import java.util.List;

public class CourseDetailsAdapter extends RecyclerView.Adapter<CourseDetailsAdapter.ListViewHolder> {

    /**
     * The constructor and UpData store the caller's list here. Changes the caller makes to that
     * list appear after the next rebind.
     */
    private List<CourseListModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;

    public CourseDetailsAdapter(Activity mActivity, List<CourseListModle.DataBeanX.DataBean> lists) {
        this.mActivity = mActivity;
        if (lists != null) {
            this.lists = lists;
        }
    }


    /**
     * A full notifyDataSetChanged is needed because each row's click listener captures its
     * position at bind time.
     */
    public void UpData(List<CourseListModle.DataBeanX.DataBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_details_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // An isPublic value of 0 shows "公开课程". Every other value shows "兑换课程".
        if (lists.get(position).getIsPublic() == 0){
            holder.tv_course_cost.setText("公开课程");
        }else {
            holder.tv_course_cost.setText("兑换课程");
        }
        // Glide loads the cover with corners rounded by CornerTransform. The 6 dp radius is
        // converted to pixels by AppUtil.dp2px.
        Glide.with(mActivity).load(lists.get(position).getCover()).transform(new CornerTransform(mActivity, AppUtil.dp2px(6))).into(holder.iv_course_pic);
        holder.tv_course_name.setText(lists.get(position).getTitle());
        // The note row is hidden when getOrderInfo is null and shown otherwise. Both branches set
        // visibility because holders are reused across rows.
        if (lists.get(position).getOrderInfo() == null) {
            holder.tv_course_explain.setVisibility(View.GONE);
        }else {
            holder.tv_course_explain.setVisibility(View.VISIBLE);
            holder.tv_course_explain.setText(lists.get(position).getOrderInfo());
        }
        // The learner count is followed by the text "人学习".
        holder.tv_course_study_number.setText(lists.get(position).getLearnNum() + "人学习");
        holder.rl_course_details_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course id travels under the "courseid" extra. The position is the one
                // captured at bind time, so it matches the list after UpData's full rebind.
                mActivity.startActivity(new Intent(mActivity, CourseDetailsActivity.class).putExtra("courseid", lists.get(position).getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_course_details_item;
        private ImageView iv_course_pic;
        private TextView tv_course_name;
        private TextView tv_course_explain;
        private TextView tv_course_study_number;
        private TextView tv_course_cost;
            public ListViewHolder(View itemView) {
                super(itemView);
                rl_course_details_item = itemView.findViewById(R.id.rl_course_details_item);
                iv_course_pic = itemView.findViewById(R.id.iv_course_pic);
                tv_course_name = itemView.findViewById(R.id.tv_course_name);
                tv_course_explain = itemView.findViewById(R.id.tv_course_explain);
                tv_course_cost = itemView.findViewById(R.id.tv_course_cost);
                tv_course_study_number = itemView.findViewById(R.id.tv_course_study_number);
            }
    }
}
