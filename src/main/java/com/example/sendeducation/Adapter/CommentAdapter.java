/*
 * Shows a flat list of comments and replies in a RecyclerView, choosing one of two row layouts for
 * each item from its grade. Grade 1 items bind into ItemOne with avatar, badges, nickname, content
 * and time. Grade 2 and 3 items bind into ItemTwo as one coloured reply line plus an optional
 * "view all" link. Whether a row shows its reply button depends on the grade of the item after it,
 * so the list order itself marks where a thread ends. Taps go back to the owning screen through
 * CommentListen as item positions, and Updata and ismore rebind every row.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Modle.CommentItem;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType. A grade outside 1 to 3 yields 0, which
     * onCreateViewHolder also turns into the reply layout.
     */
    private static final int VIEW_TYPE_ONE = 1;
    private static final int VIEW_TYPE_TWO = 2;
    /**
     * The adapter's own list. The constructor and Updata copy entries into it instead of keeping
     * the caller's list, so later changes to the caller's list show only after another Updata
     * call.
     */
    private List<CommentItem> lists = new ArrayList<>();
    private Activity mActivity;
    private CommentListen commentListen;
    private boolean ismore = false;

    public CommentAdapter(Activity mActivity, List<CommentItem> lists, CommentListen listen) {
        this.mActivity = mActivity;
        this.commentListen = listen;
        if (lists != null) {
            this.lists.addAll(lists);
        }
    }

    /**
     * Replaces the whole contents and rebinds all rows. Click listeners capture positions at bind
     * time, so the full rebind keeps them in line with the new list.
     */
    public void Updata(List<CommentItem> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    /**
     * Stores the flag and forces every visible row to rebind.
     */
    public void ismore (boolean b) {
        ismore = b;
        notifyDataSetChanged();
    }

    /**
     * Maps grade to layout: 1 gives the top-level layout, 2 and 3 give the reply layout, and any
     * other grade gives 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (lists.get(position).getGrade() == 1){
            return VIEW_TYPE_ONE;
        }else if (lists.get(position).getGrade() == 2 || lists.get(position).getGrade() == 3){
            return VIEW_TYPE_TWO;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than VIEW_TYPE_ONE, including 0, gets the reply layout ItemTwo.
        if (viewType == VIEW_TYPE_ONE){
            return  new ItemOne(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_one_item, null));
        }else{
            return  new ItemTwo(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_two_item, null));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemOne){
            // The avatar is loaded only for a non-null, non-empty URL, and CircleTransform crops
            // it to a circle; otherwise a recycled row drops the avatar it showed before.
            if (lists.get(position).getFaceUrl() != null && !lists.get(position).getFaceUrl().equals("")){
                Picasso.with(mActivity).load(lists.get(position).getFaceUrl()).transform(new CircleTransform()).into(((ItemOne) holder).iv_comment_one_head);
            }else {
                Picasso.with(mActivity).cancelRequest(((ItemOne) holder).iv_comment_one_head);
                ((ItemOne) holder).iv_comment_one_head.setImageDrawable(null);
            }
            // getDelicacy and getTop return boxed values, so the null check must come first,
            // because unboxing null in the comparison would throw. Each branch sets visibility
            // explicitly because recycled holders keep the previous row's state.
            if (lists.get(position).getDelicacy() != null && lists.get(position).getDelicacy() == 1){
                ((ItemOne) holder).iv_comment_delicacy.setVisibility(View.VISIBLE);
            }else {
                ((ItemOne) holder).iv_comment_delicacy.setVisibility(View.GONE);
            }
            if (lists.get(position).getTop() != null && lists.get(position).getTop() == 1){
                ((ItemOne) holder).iv_comment_top.setVisibility(View.VISIBLE);
            }else {
                ((ItemOne) holder).iv_comment_top.setVisibility(View.GONE);
            }
            // The separator view is hidden only on the very first item, so no line sits at the top
            // of the list.
            if (position == 0){
                ((ItemOne) holder).view_last.setVisibility(View.GONE);
            }else {
                ((ItemOne) holder).view_last.setVisibility(View.VISIBLE);
            }

            ((ItemOne) holder).tv_comment_one_nickname.setText(lists.get(position).getNickname());
            ((ItemOne) holder).tv_comment_one_content.setText(lists.get(position).getContent());
            ((ItemOne) holder).tv_comment_one_time.setText(lists.get(position).getCreateTime());
            ((ItemOne) holder).ll_comment_one_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListen != null) {
                        commentListen.OnClickReply(position);
                    }
                }
            });
            // A top-level comment shows its reply button when it is the last item or when the next
            // item is another top-level comment, meaning it has no replies below. When it has
            // replies, the button appears on the thread's last reply instead. Example: grades [1,
            // 2, 3, 1] hide the button on positions 0 and 1 and show it on positions 2 and 3.
            if (position != lists.size() - 1) {
                if (lists.get(position+1).getGrade() == 1) {
                    ((ItemOne) holder).ll_comment_one_reply.setVisibility(View.VISIBLE);
                } else {
                    ((ItemOne) holder).ll_comment_one_reply.setVisibility(View.GONE);
                }
            }else {
                ((ItemOne) holder).ll_comment_one_reply.setVisibility(View.VISIBLE);
            }
            ((ItemOne) holder).ll_comment_one_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListen != null) {
                        commentListen.OnClickReply(position);
                    }
                }
            });
        }else if (holder instanceof ItemTwo){
            // Grade 3 is a reply to a named user, built as nickname, "回复", target user and a
            // colon, then the content. The text is reset with setText("") first because it is
            // built with append, and a recycled view would otherwise keep the previous row's text.
            if (lists.get(position).getGrade() == 3) {
                ((ItemTwo) holder).tv_comment_two_nickname.setText("");
            SpannableString sp = new SpannableString(lists.get(position).getNickname() + "回复" + lists.get(position).getAtUser() + ":");
                // The span runs from the end of the nickname to just before the target user and
                // colon, so it colours exactly the two characters of "回复". Example: nickname "Ann"
                // and target "Bo" give "Ann回复Bo:" of length 8, so the span is 3 to 8-2-1 = 5.
                // getNickname and getAtUser must be non-null here.
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),lists.get(position).getNickname().length(),sp.length() - lists.get(position).getAtUser().length()-1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                SpannableString content = new SpannableString(lists.get(position).getContent());
                // The whole content gets the same colour, so only the nickname and the target user
                // keep the view's default colour.
                content.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),0, lists.get(position).getContent().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((ItemTwo) holder).tv_comment_two_nickname.append(sp);
                ((ItemTwo) holder).tv_comment_two_nickname.append(content);
            }else if (lists.get(position).getGrade() == 2){
                // Grade 2 is a plain reply of nickname, colon and content. The span starts
                // content.length() characters before the end, so only the content is coloured.
                // Example: "Ann" and "hi" give "Ann:hi", with the span from 4 to 6.
                SpannableString sp= new SpannableString(lists.get(position).getNickname() + ":" +lists.get(position).getContent());
                sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")),sp.length() - lists.get(position).getContent().length(), sp.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                ((ItemTwo) holder).tv_comment_two_nickname.setText(sp);
            }
            // An ismore value of 0 hides the "view all" link. Any other value shows it with the
            // count from getMorenum, reading "查看全部 N 条评论".
            if (lists.get(position).getIsmore() == 0){
                ((ItemTwo) holder).tv_comment_more.setVisibility(View.GONE);
            }else {
                ((ItemTwo) holder).tv_comment_more.setVisibility(View.VISIBLE);
                ((ItemTwo) holder).tv_comment_more.setText("查看全部" + lists.get(position).getMorenum() + "条评论");
            }
            // Same rule as for top-level rows: the thread's last reply, including one at the end of
            // the list, shows the reply button. Example: grades [1, 2, 2] show it on position 2.
            if (position != lists.size() - 1) {
                if (lists.get(position+1).getGrade() == 1) {
                    ((ItemTwo) holder).ll_comment_reply.setVisibility(View.VISIBLE);
                } else {
                    ((ItemTwo) holder).ll_comment_reply.setVisibility(View.GONE);
                }
            }else {
                ((ItemTwo) holder).ll_comment_reply.setVisibility(View.VISIBLE);
            }
            ((ItemTwo) holder).ll_comment_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListen != null) {
                        commentListen.OnClickReply(position);
                    }
                }
            });
            ((ItemTwo) holder).tv_comment_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListen != null) {
                        commentListen.OnClickMore(position);
                    }
                }
            });
            ((ItemTwo) holder).ll_comment_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (commentListen != null) {
                        commentListen.OnClickReply(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    /**
     * Holder for reply rows. Its single nickname TextView carries the whole formatted reply line.
     */
    public class ItemTwo extends RecyclerView.ViewHolder {
        private TextView tv_comment_two_nickname;
        private TextView tv_comment_more;
        private LinearLayout ll_comment_reply;

        public ItemTwo(View itemView) {
            super(itemView);
            tv_comment_two_nickname = itemView.findViewById(R.id.tv_comment_two_nickname);
            tv_comment_more = itemView.findViewById(R.id.tv_comment_more);
            ll_comment_reply = itemView.findViewById(R.id.ll_comment_reply);
        }
    }

    /**
     * Holder for top-level comment rows. Views are looked up once here and reused on every bind.
     */
    public class ItemOne extends RecyclerView.ViewHolder {
        private TextView tv_unfold_comment;

        private View view_last;

        private ImageView iv_comment_one_head;
        private TextView tv_comment_one_nickname;
        private TextView tv_comment_one_content;
        private TextView tv_comment_one_time;
        private LinearLayout ll_comment_one_reply;
        private ImageView iv_comment_delicacy;
        private ImageView iv_comment_top;
        public ItemOne(View itemView) {
            super(itemView);
            tv_unfold_comment = itemView.findViewById(R.id.tv_unfold_comment);

            view_last = itemView.findViewById(R.id.view_last);

            iv_comment_one_head = itemView.findViewById(R.id.iv_comment_one_head);
            tv_comment_one_nickname = itemView.findViewById(R.id.tv_comment_one_nickname);
            tv_comment_one_content = itemView.findViewById(R.id.tv_comment_one_content);
            tv_comment_one_time = itemView.findViewById(R.id.tv_comment_one_time);
            ll_comment_one_reply = itemView.findViewById(R.id.ll_comment_one_reply);
            iv_comment_delicacy = itemView.findViewById(R.id.iv_comment_delicacy);
            iv_comment_top = itemView.findViewById(R.id.iv_comment_top);
 }
    }

    /**
     * Callbacks to the owning screen. Both receive the adapter position captured when the row was
     * bound.
     */
    public interface CommentListen {
        void OnClickReply(int pos); //回复
        void OnClickMore(int pos); //展开更多评论
    }
}
