/*
 * Lists course reviews with the reviewer's round-cropped avatar, nickname, review text, time and a
 * star image chosen from the grade. The adapter keeps the list object it is given, not a copy.
 * UpData therefore just swaps the reference and rebinds, and the caller's own later edits to that
 * list appear on the next notify. A divider view separates the rows and is hidden under the last
 * one.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.example.sendeducation.Modle.CommentListModle;
import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter<EvaluateAdapter.ListViewHolder> {
    /**
     * The constructor and UpData assign the caller's list here; this initial empty list stays only
     * when the constructor is given null.
     */
    private List<CommentListModle.DataBeanX.DataBean> lists=new ArrayList<>();
    private Activity mActivity;
    private int clickpos=0;
    public EvaluateAdapter(Activity activity, List<CommentListModle.DataBeanX.DataBean> list) {
        mActivity = activity;
        if (list != null) {
            this.lists=list;
        }
    }

    public void UpData(List<CommentListModle.DataBeanX.DataBean> list) {
        this.lists=list;
        notifyDataSetChanged();
    }


    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.evaluate_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // Glide's CircleCrop crops the avatar to a circle.
        Glide.with(mActivity).load(lists.get(position).getFaceUrl())
                .transform(new CircleCrop()).into(holder.iv_evaluate_item_head);
        holder.tv_evaluate_item_name.setText(lists.get(position).getNickname());//用户名
        holder.tv_evaluate_item_connect.setText(lists.get(position).getContent());//评价内容
        holder.tv_evaluate_item_time.setText(lists.get(position).getCreateTime());//时间
        // Grades come in steps of ten: 50 picks the five-star image, and each step down removes
        // one star until 10 gives one star.
        if (lists.get(position).getCommentGrade()==50)//评论星级
        {
            holder.iv_evaluate_item_star.setBackgroundResource(R.mipmap.five_star);
        } else if (lists.get(position).getCommentGrade()==40){
            holder.iv_evaluate_item_star.setBackgroundResource(R.mipmap.four_star_icon);
        } else if (lists.get(position).getCommentGrade()==30){
            holder.iv_evaluate_item_star.setBackgroundResource(R.mipmap.three_star_icon);
        } else if (lists.get(position).getCommentGrade()==20){
            holder.iv_evaluate_item_star.setBackgroundResource(R.mipmap.two_star_icon);
        } else if (lists.get(position).getCommentGrade()==10){
            holder.iv_evaluate_item_star.setBackgroundResource(R.mipmap.one_star_icon);
        }

        // Comparing with size minus one hides the divider only under the last review. The VISIBLE
        // branch restores it on a recycled holder that last showed the final row.
        if ((lists.size()-1)==position)//隐藏分割线
        {
            holder.view_evaluate_item.setVisibility(View.GONE);
        }else {
            holder.view_evaluate_item.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Holds the review row's views, looked up once when the layout is inflated.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_evaluate_item_head;
        private TextView tv_evaluate_item_name;
        private ImageView iv_evaluate_item_star;
        private TextView tv_evaluate_item_time;
        private TextView tv_evaluate_item_connect;
        private View view_evaluate_item;
        public ListViewHolder(View itemView) {
            super(itemView);
            iv_evaluate_item_head=itemView.findViewById(R.id.iv_evaluate_item_head);
            tv_evaluate_item_name=itemView.findViewById(R.id.tv_evaluate_item_name);
            iv_evaluate_item_star=itemView.findViewById(R.id.iv_evaluate_item_star);
            tv_evaluate_item_time=itemView.findViewById(R.id.tv_evaluate_item_time);
            tv_evaluate_item_connect=itemView.findViewById(R.id.tv_evaluate_item_connect);
            view_evaluate_item=itemView.findViewById(R.id.view_evaluate_item);
        }
    }
}
