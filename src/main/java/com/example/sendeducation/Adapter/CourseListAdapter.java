/*
 * Shows a course's sections as rows of title and duration text. Taps are reported as row positions
 * through CourseListListen, so the owning screen decides what a tap does. It keeps the caller's
 * list object, and UpData swaps it and rebinds all rows.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Modle.SectionListModle;
import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ListViewHolder> {

    /**
     * Holds the caller's list itself, set by the constructor and UpData, not a copy.
     */
    private List<SectionListModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;
    private CourseListListen courseListListen;

    public CourseListAdapter(Activity mActivity, List<SectionListModle.DataBeanX.DataBean> lists, CourseListListen courseListListen) {
        this.mActivity = mActivity;
        this.courseListListen = courseListListen;
        if (lists != null) {
            this.lists = lists;
        }
    }

    /**
     * A full notifyDataSetChanged is needed because click listeners capture positions at bind
     * time.
     */
    public void UpData(List<SectionListModle.DataBeanX.DataBean> lists){
        this.lists = lists;
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return  new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_list_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        holder.tv_course_list_name.setText(lists.get(position).getTitle());
        // The duration string is shown exactly as the model returns it.
        holder.tv_course_list_long_time.setText(lists.get(position).getTimeLengthStr());
        holder.rl_course_list_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener, taps do nothing.
                if (courseListListen != null) {
                    courseListListen.OnClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_course_list_item;
        private TextView tv_course_list_name;
        private TextView tv_course_list_long_time;

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_course_list_item = itemView.findViewById(R.id.rl_course_list_item);
            tv_course_list_name = itemView.findViewById(R.id.tv_course_list_name);
            tv_course_list_long_time = itemView.findViewById(R.id.tv_course_list_long_time);
        }
    }

    /**
     * Implemented by the owning screen. The position is the adapter index of the tapped section.
     */
    public interface CourseListListen{
        void OnClick(int position);
    }
}
