/*
 * Renders a live chat feed in which each ChatItem is either a join notice (msgtype 1) or a chat
 * message (msgtype 2), each with its own layout and holder. Updata copies in a new item list.
 * UpNickName switches every row between full and masked nicknames by setting idshow and rebinding.
 * Both row kinds apply the same masking rule to the sender's nickname before showing it.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Class.ChatItem;
import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

public class DiscussLiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ChatItem> lists = new ArrayList<>();
    private Activity mActivity;
    private final static int VIEW_TYPE_ONE=1;
    private final static int VIEW_TYPE_TWO=2;
    /**
     * 1 shows nicknames in full; any other value masks them in onBindViewHolder.
     */
    private int idshow=0;
    public DiscussLiveAdapter(Activity activity, List<ChatItem> list) {
        mActivity = activity;
        if (list != null) {
            this.lists.addAll(list);
        }
    }

    public void Updata(List<ChatItem> list) {
        this.lists.clear();
        this.lists.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Everything is rebound because masking is applied only at bind time; without this, rows
     * already on screen would keep the old form.
     */
    public void UpNickName(int show)
    {
        idshow=show;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The returned number drives onCreateViewHolder, so it must match the VIEW_TYPE constants
        // checked there.
        if (lists.get(position).getMsgtype()==1)
        {
            return VIEW_TYPE_ONE;
        }
        if (lists.get(position).getMsgtype()==2)
        {
            return VIEW_TYPE_TWO;
        }
        return 0;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_ONE) {
            return new ItemOne(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_join_item, null));
        }
        if (viewType == VIEW_TYPE_TWO) {
            return new ItemTwo(LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_msg_item, null));
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof  ItemOne)
        {
            if (idshow==1)
            {
                ((ItemOne) holder).tv_join_chat.setText(lists.get(position).getNickname()+lists.get(position).getMsg());
            }else {
                // Masking keeps only the first and last characters: 'A' becomes 'A*', 'Al' becomes
                // 'A*' and 'Alice' becomes 'A***e'. An empty name matches no branch and stays
                // empty. The nickname must be non-null because length() is called on it.
                String name=lists.get(position).getNickname();
                if (name.length()==1)
                {
                    name= name+"*";
                }else if (name.length()==2)
                {
                    name=name.substring(0,1)+"*";
                }else if (name.length()>=3)
                {
                    name=name.substring(0,1)+"***"+name.substring(name.length()-1, name.length());
                }
                ((ItemOne) holder).tv_join_chat.setText(name+lists.get(position).getMsg());
            }
        }else if (holder instanceof ItemTwo)
        {
            if (idshow==1)
            {
                ((ItemTwo) holder).tv_chat_nickname.setText(lists.get(position).getNickname()+":");
            }else {
                // Same masking as the join row, with a colon appended afterwards, so 'Bob' becomes
                // 'B***b:'.
                String name=lists.get(position).getNickname();
                if (name.length()==1)
                {
                    name= name+"*";
                }else if (name.length()==2)
                {
                    name=name.substring(0,1)+"*";
                }else if (name.length()>=3)
                {

                    name=name.substring(0,1)+"***"+name.substring(name.length()-1, name.length());
                }
                ((ItemTwo) holder).tv_chat_nickname.setText(name+":");
            }
            ((ItemTwo) holder).tv_chat_msg.setText(lists.get(position).getMsg());
        }
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ItemOne extends RecyclerView.ViewHolder {
        private TextView tv_join_chat;
        public ItemOne(View itemView) {
            super(itemView);
            tv_join_chat=itemView.findViewById(R.id.tv_join_chat);
        }
    }

    public class ItemTwo extends RecyclerView.ViewHolder {
        private TextView tv_chat_nickname;
        private TextView tv_chat_msg;
        public ItemTwo(View itemView) {
            super(itemView);
            tv_chat_nickname=itemView.findViewById(R.id.tv_chat_nickname);
            tv_chat_msg=itemView.findViewById(R.id.tv_chat_msg);
        }
    }
}
