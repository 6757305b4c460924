/*
 * Shows course notifications as a timeline grouped by date. Each row has a title, a status icon
 * and content, and a date header with a marker appears only on the first row of each date. The
 * header decision compares a row with the one before it, so rows with the same date must be next
 * to each other for the grouping to hold. Tapping a row opens CourseDetailsActivity for that row's
 * course.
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

import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Class.CourseItem;
import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

public class CourseMsgAdapter extends RecyclerView.Adapter<CourseMsgAdapter.ListViewHolder> {

    /**
     * The adapter's own copy. The constructor and Updata copy entries in, so later changes to the
     * caller's list are not seen until Updata.
     */
    private List<CourseItem> lists = new ArrayList<>();
    private Activity mActivity;

    public CourseMsgAdapter(Activity mActivity, List<CourseItem> lists) {
        this.mActivity = mActivity;
        if (lists != null) {
            this.lists.addAll(lists);
        }
    }

    public void Updata(List<CourseItem> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_msg_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // The first row always starts a date group. Example: dates X, X, Y give headers on rows 0
        // and 2 only. getTime must be non-null for the comparison below.
        if (position == 0) {
            holder.tv_course_date.setVisibility(View.VISIBLE);
            holder.iv_course_start.setVisibility(View.VISIBLE);
        }else {
            // date header only where the date changes from the previous item
            if (!lists.get(position).getTime().equals(lists.get(position - 1).getTime())) {
                holder.tv_course_date.setVisibility(View.VISIBLE);
                holder.iv_course_start.setVisibility(View.VISIBLE);
            }else {
                holder.tv_course_date.setVisibility(View.GONE);
                holder.iv_course_start.setVisibility(View.GONE);
            }
        }
        // The date text is set on every row, even when hidden, so it is correct whenever the
        // header is shown.
        holder.tv_course_date.setText(lists.get(position).getTime());
        holder.tv_course_title.setText(lists.get(position).getTitle());
        // The status text picks the icon: "报名成功", "已结课" and "正在直播" each map to their own mipmap,
        // and only these three values set an icon. getMsg must be non-null here.
        if (lists.get(position).getMsg().equals("报名成功")) {
            holder.iv_course_stute.setBackgroundResource(R.mipmap.apply_icon);
        }else if (lists.get(position).getMsg().equals("已结课")) {
            holder.iv_course_stute.setBackgroundResource(R.mipmap.over_class_icon);
        }else if (lists.get(position).getMsg().equals("正在直播")) {
            holder.iv_course_stute.setBackgroundResource(R.mipmap.in_live_icon);
        }
        holder.tv_course_connect.setText(lists.get(position).getContent());
        holder.rl_course_details.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends getCourseId under the same "courseid" extra key that CourseDetailsAdapter
                // uses.
                mActivity.startActivity(new Intent(mActivity, CourseDetailsActivity.class).putExtra("courseid", lists.get(position).getCourseId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_course_date;
        private ImageView iv_course_start;
        private RelativeLayout rl_course_details;
        private TextView tv_course_title;
        private ImageView iv_course_stute;
        private TextView tv_course_connect;

        public ListViewHolder(View itemView) {
            super(itemView);
            tv_course_date = itemView.findViewById(R.id.tv_course_date);
            iv_course_start = itemView.findViewById(R.id.iv_course_start);
            rl_course_details = itemView.findViewById(R.id.rl_course_details);
            tv_course_title = itemView.findViewById(R.id.tv_course_title);
            iv_course_stute = itemView.findViewById(R.id.iv_course_stute);
            tv_course_connect = itemView.findViewById(R.id.tv_course_connect);
        }
    }
}
