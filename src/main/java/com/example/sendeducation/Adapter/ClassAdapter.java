/*
 * RecyclerView adapter for course cards. Each row shows a cover with rounded corners, the title,
 * optional order info, a public or exchange label and a learner count, and a tap opens
 * CourseDetailsActivity with the course id. Updata replaces the rows and sets courseStatus, which
 * chooses the word shown after the count on every row.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Modle.StudentModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.CornerTransform;

import java.util.ArrayList;
import java.util.List;

public class ClassAdapter extends RecyclerView.Adapter<ClassAdapter.ListViewHolder> {
    private Activity mActivity;
    private List<StudentModle.DataBeanX.DataBean> lists=new ArrayList<>();
    /**
     * Chooses the suffix of the count label: 0 for reservations, 1 for learned, 2 for learning. It
     * starts at 0, so a list given only to the constructor uses the reservation wording.
     */
    private int courseStatus=0;
    public ClassAdapter(Activity activity, List<StudentModle.DataBeanX.DataBean> list){
        mActivity=activity;
        if (list!=null){
            lists.addAll(list);
        }
    }

    /**
     * Clears and refills the adapter's own list, so the caller's list is copied, not shared. The
     * argument must be non-null for addAll.
     */
    public void Updata( List<StudentModle.DataBeanX.DataBean> list,int type) {
        courseStatus=type;
        lists.clear();
        lists.addAll(list);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.class_itme,null);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, final int position) {
        // The corner radius is 5 dp, converted to pixels by AppUtil.dp2px before CornerTransform
        // rounds the cover.
        Glide.with(mActivity).load(lists.get(position).getCover())
                .transform(new CornerTransform(mActivity,AppUtil.dp2px(5)))
                .into(holder.iv_class_pic);
        holder.tv_class_name.setText(lists.get(position).getTitle());
        // Null order info hides the line; any non-null value, even an empty string, shows it.
        if (lists.get(position).getOrderInfo()==null){
            holder.tv_class_explain.setVisibility(View.GONE);
        }else {
            holder.tv_class_explain.setVisibility(View.VISIBLE);
            holder.tv_class_explain.setText(lists.get(position).getOrderInfo());
        }
        // An isPublic of 0 gives the public-course label; any other value gives the
        // exchange-course label.
        if (lists.get(position).getIsPublic()==0){
            holder.tv_class_cost.setText("公开课程");
        }else {
            holder.tv_class_cost.setText("兑换课程");
        }
        // Only the values 0, 1 and 2 set this label; for any other value the view keeps its
        // previous text. For example, learnNum 12 with courseStatus 1 shows 12 followed by the
        // learned suffix.
        if (courseStatus==0){
            holder.tv_class_reserve_number.setText(lists.get(position).getLearnNum()+"预约");
        }else if (courseStatus==1){
            holder.tv_class_reserve_number.setText(lists.get(position).getLearnNum()+"已学");
        }else if (courseStatus==2){
            holder.tv_class_reserve_number.setText(lists.get(position).getLearnNum()+"在学");
        }
        holder.rl_class_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The id is read from lists when the tap happens, at the position captured at bind
                // time, and passed under the courseid extra.
                mActivity.startActivity(new Intent(mActivity, CourseDetailsActivity.class).putExtra("courseid",lists.get(position).getId()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
    /**
     * Resolves the card's views once per holder, so binding only fills them.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder{
        private RelativeLayout rl_class_item;
        private ImageView iv_class_pic;
        private TextView tv_class_name;
        private Button button_class_reserve;
        private Button button_class_now_join;
        private Button button_class_over;
        private TextView tv_class_explain;
        private TextView tv_class_cost;
        private TextView tv_class_reserve_number;
        public ListViewHolder(View itemView) {
            super(itemView);
            rl_class_item=itemView.findViewById(R.id.rl_class_item);
            iv_class_pic=itemView.findViewById(R.id.iv_class_pic);
            tv_class_name=itemView.findViewById(R.id.tv_class_name);
            button_class_reserve=itemView.findViewById(R.id.button_class_reserve);
            button_class_now_join=itemView.findViewById(R.id.button_class_now_join);
            button_class_over=itemView.findViewById(R.id.button_class_over);
            tv_class_explain=itemView.findViewById(R.id.tv_class_explain);
            tv_class_cost=itemView.findViewById(R.id.tv_class_cost);
            tv_class_reserve_number=itemView.findViewById(R.id.tv_class_reserve_number);
        }

    }
}
