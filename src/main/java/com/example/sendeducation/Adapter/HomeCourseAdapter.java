/*
 * Fills a home-page course grid with a cover, title, optional order text and learner count, and
 * opens CourseDetailsActivity with the course id on tap. Each bind checks UrlHelp.getIspass().
 * When it is true, the row shows the course's own data. Otherwise the row shows a fixed local
 * image, a fixed title and the learner count with a different suffix, while the tap still uses the
 * real course id. Updata copies rows into the adapter's own list and rebinds them all.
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
import com.example.sendeducation.Modle.CourseIndexModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.CornerTransform;
import com.example.sendeducation.Utils.UrlHelp;

import java.util.ArrayList;
import java.util.List;

public class HomeCourseAdapter extends RecyclerView.Adapter<HomeCourseAdapter.GridViewHolder> {
    /**
     * The adapter's own copy of the course rows, filled by element copies in the constructor and
     * Updata.
     */
    private List<CourseIndexModle.DataBeanX.DataBean> lists= new ArrayList<>();
    private Activity mActivity;
    public HomeCourseAdapter(Activity activity, List<CourseIndexModle.DataBeanX.DataBean> list) {
        mActivity = activity;
        if (list != null) {
            this.lists.addAll(list);
        }
    }

    public void Updata(List<CourseIndexModle.DataBeanX.DataBean> list) {
        this.lists.clear();
        this.lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.home_course_item, null));
    }

    @Override
    public void onBindViewHolder(GridViewHolder holder, final int position) {

        // The flag is read on every bind, so a change reaches visible rows only after the adapter
        // is notified again.
        if (UrlHelp.getIspass())//按 ispass 状态切换显示内容
        {
            // Both branches build the same rounded-corner transform, using 5dp converted to pixels
            // and the same four setExceptCorner flags.
            CornerTransform cornerTransform=new CornerTransform(mActivity, AppUtil.dp2px(5));
            cornerTransform.setExceptCorner(false,false,true,true);
            Glide.with(mActivity).load(lists.get(position).getCover()).
                    transform(cornerTransform).into(holder.iv_home_item_head);
            holder.tv_home_item_name.setText(lists.get(position).getTitle());
            // A null order text hides the line entirely. The VISIBLE branch is needed so a
            // recycled row that hid the line shows it again.
            if (lists.get(position).getOrderInfo()== null)
            {
                holder.tv_home_item_explain.setVisibility(View.GONE);
            }else {
                holder.tv_home_item_explain.setVisibility(View.VISIBLE);
                holder.tv_home_item_explain.setText(lists.get(position).getOrderInfo());
            }
            holder.tv_home_item_study_number.setText(lists.get(position).getLearnNum()+"人在学");
        }else {
            CornerTransform cornerTransform=new CornerTransform(mActivity, AppUtil.dp2px(5));
            cornerTransform.setExceptCorner(false,false,true,true);
            // The image here is a bundled mipmap resource, not the course cover URL.
            Glide.with(mActivity).load(R.mipmap.updata_pic)
                    .transform(cornerTransform).into(holder.iv_home_item_head);
            holder.tv_home_item_name.setText("购房服务");
            holder.tv_home_item_explain.setVisibility(View.GONE);
            // The learner count still comes from the real row in this fixed-content mode.
            holder.tv_home_item_study_number.setText(lists.get(position).getLearnNum()+"人已服务");
        }

        holder.rl_home_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The course id is read at tap time, using the position captured when the row was
                // bound.
                mActivity.startActivity(new Intent(mActivity, CourseDetailsActivity.class).putExtra("courseid",lists.get(position).getId()));
            }
        });
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class GridViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_home_item;
        private ImageView iv_home_item_head;
        private TextView tv_home_item_name;
        private TextView tv_home_item_explain;
        private TextView tv_home_item_study_number;
        public GridViewHolder(View itemView) {
            super(itemView);
            rl_home_item=itemView.findViewById(R.id.rl_home_item);
            iv_home_item_head=itemView.findViewById(R.id.iv_home_item_head);
            tv_home_item_name=itemView.findViewById(R.id.tv_home_item_name);
            tv_home_item_explain=itemView.findViewById(R.id.tv_home_item_explain);
            tv_home_item_study_number=itemView.findViewById(R.id.tv_home_item_study_number);
        }
    }
}
