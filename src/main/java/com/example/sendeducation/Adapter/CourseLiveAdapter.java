/*
 * Lists the sections of a course with title, duration and start time, and marks one row as current
 * with a play icon, a tinted background and a coloured title. The highlighted row is the index in
 * clickpos. The owning screen receives taps through CourseLiveListen and calls UpBg to move the
 * highlight, which rebinds every row. The list is the caller's own object, swapped by UpData.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Modle.SectionListModle;
import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 直播点播 目录适配器
 */
public class CourseLiveAdapter extends RecyclerView.Adapter<CourseLiveAdapter.ListViewHolder> {

    private List<SectionListModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;
    /**
     * Index of the highlighted row. Because it starts at 0, the first section is highlighted
     * before any tap. A value outside the list highlights nothing.
     */
    private int clickpos = 0;
    private CourseLiveListen courseLiveListen;

    public CourseLiveAdapter(Activity mActivity, List<SectionListModle.DataBeanX.DataBean> lists, CourseLiveListen courseLiveListen) {
        this.mActivity = mActivity;
        this.courseLiveListen = courseLiveListen;
        if (lists != null) {
            this.lists = lists;
        }
    }

    public void UpData(List<SectionListModle.DataBeanX.DataBean> lists) {
        this.lists = lists;
        notifyDataSetChanged();
    }

    /**
     * Only stores the index and rebinds. The tap callback does not call it, so the owner must call
     * UpBg for the highlight to follow a tap.
     */
    public void UpBg(int pos) {
        clickpos = pos;
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_live_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // Both branches set the icon, background and text colour, because a recycled holder would
        // otherwise keep the highlight of the row it showed before.
        if (clickpos == position) {
            holder.iv_play_in.setVisibility(View.VISIBLE);
            holder.rl_course_live_item.setBackgroundColor(Color.parseColor("#FEF5F3"));
            holder.tv_course_live_name.setTextColor(Color.parseColor("#E73D1D"));
        } else {
            holder.rl_course_live_item.setBackgroundColor(Color.parseColor("#FFFFFF"));
            holder.iv_play_in.setVisibility(View.GONE);
            holder.tv_course_live_name.setTextColor(Color.parseColor("#FF333333"));
        }
        holder.tv_course_live_name.setText(lists.get(position).getTitle());
        holder.tv_course_live_long_time.setText(lists.get(position).getTimeLengthStr());
        holder.tv_course_live_time.setText(lists.get(position).getStartTime());
        holder.rl_course_live_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (courseLiveListen != null) {
                    // Passes the bound position and leaves moving the highlight to the listener.
                    courseLiveListen.OnClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_course_live_item;
        private ImageView iv_play_in;
        private TextView tv_course_live_name;
        private TextView tv_course_live_long_time;
        private TextView tv_course_live_time;

        public ListViewHolder(View itemView) {
            super(itemView);
            rl_course_live_item = itemView.findViewById(R.id.rl_course_live_item);
            iv_play_in = itemView.findViewById(R.id.iv_play_in);
            tv_course_live_name = itemView.findViewById(R.id.tv_course_live_name);
            tv_course_live_long_time = itemView.findViewById(R.id.tv_course_live_long_time);
            tv_course_live_time = itemView.findViewById(R.id.tv_course_live_time);
        }
    }

    public interface CourseLiveListen {
        void OnClick(int position);
    }
}
