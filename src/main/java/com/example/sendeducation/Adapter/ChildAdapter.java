/*
 * RecyclerView adapter that shows a list of child comments, each with an avatar, nickname, content
 * and creation time, and reports reply taps to a ChildListen by row position. The constructor
 * copies the given list into the adapter's own list, while Updata swaps in the caller's list and
 * redraws every row.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Modle.CommentChildModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChildAdapter extends RecyclerView.Adapter<ChildAdapter.ListViewHolder> {
    private Activity mActivity;
    /**
     * Starts empty, so a null constructor argument simply gives zero rows.
     */
    private List<CommentChildModle.DataBeanX.DataBean> lists=new ArrayList<>();
    private ChildListen childListen;
    public ChildAdapter(Activity activity, List<CommentChildModle.DataBeanX.DataBean> list, ChildListen listen){
        mActivity=activity;
        childListen=listen;
        if (list!=null){
            lists.addAll(list);
        }
    }
    /**
     * Stores the passed list itself rather than copying it, so later changes the caller makes to
     * it appear on the next bind. The list must be non-null because getItemCount calls size on it.
     */
    public void Updata(List<CommentChildModle.DataBeanX.DataBean> list){
        lists=list;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent,  int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_one_item,null);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  ListViewHolder holder,  final int position) {
        // The avatar is loaded and cropped by CircleTransform only when the URL is non-null and
        // non-empty; otherwise a recycled row drops the avatar it showed before.
        if (lists.get(position).getFaceUrl()!=null&&!lists.get(position).getFaceUrl().equals("")){
            Picasso.with(mActivity)
                    .load(lists.get(position).getFaceUrl())
                    .transform(new CircleTransform())
                    .into(holder.iv_comment_one_head);
        }else {
            Picasso.with(mActivity).cancelRequest(holder.iv_comment_one_head);
            holder.iv_comment_one_head.setImageDrawable(null);
        }
        // view_last is hidden on the first row and shown on every other row.
        if (position==0){
            holder.view_last.setVisibility(View.GONE);
        }else {
            holder.view_last.setVisibility(View.VISIBLE);
        }
        holder.tv_comment_one_nickname.setText(lists.get(position).getNickname());
        holder.tv_comment_one_content.setText(lists.get(position).getContent());
        holder.tv_comment_one_time.setText(lists.get(position).getCreateTime());
        // OnChildReply receives the position captured at bind time. If no listener was given, the
        // tap does nothing.
        holder.ll_comment_one_reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (childListen!=null){
                    childListen.OnChildReply(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }
    /**
     * Resolves the row's views once per holder, so onBindViewHolder only sets their content.
     */
    public class ListViewHolder extends RecyclerView.ViewHolder{
        private View view_last;
        private TextView tv_unfold_comment;
        private ImageView iv_comment_one_head;
        private TextView tv_comment_one_nickname;
        private TextView tv_comment_one_content;
        private TextView tv_comment_one_time;
        private LinearLayout ll_comment_one_reply;
        private ImageView iv_comment_delicacy;
        private ImageView iv_comment_top;
        public ListViewHolder(View itemView) {
            super(itemView);
            tv_unfold_comment=itemView.findViewById(R.id.tv_unfold_comment);
            view_last=itemView.findViewById(R.id.view_last);
            iv_comment_one_head=itemView.findViewById(R.id.iv_comment_one_head);
            tv_comment_one_nickname=itemView.findViewById(R.id.tv_comment_one_nickname);
            tv_comment_one_content=itemView.findViewById(R.id.tv_comment_one_content);
            tv_comment_one_time=itemView.findViewById(R.id.tv_comment_one_time);
            ll_comment_one_reply=itemView.findViewById(R.id.ll_comment_one_reply);
            iv_comment_delicacy=itemView.findViewById(R.id.iv_comment_delicacy);
            iv_comment_top=itemView.findViewById(R.id.iv_comment_top);
        }

    }
    /**
     * Callback for the reply area of a row; the int is the adapter position at bind time.
     */
    public interface ChildListen{
        void OnChildReply(int position);
    }
}
