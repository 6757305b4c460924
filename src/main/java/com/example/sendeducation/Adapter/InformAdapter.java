/*
 * Shows a list of message entries in a RecyclerView, each as a title, content and creation time.
 * The adapter keeps its own list. The constructor fills it once, and Updata replaces it wholesale
 * and redraws every row, so later changes to the caller's list are not seen until Updata is called
 * again.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Modle.SysmsgMyListModle;
import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

//全部消息
public class InformAdapter extends RecyclerView.Adapter<InformAdapter.ListViewHolder> {

    /**
     * Element references are copied into this adapter-owned list, so adding to or removing from
     * the caller's list afterwards has no effect here.
     */
    private List<SysmsgMyListModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;

    public InformAdapter(Activity mActivity, List<SysmsgMyListModle.DataBeanX.DataBean> lists) {
        this.mActivity = mActivity;
        if (lists != null) {
            this.lists.addAll(lists);
        }
    }

    /**
     * Clears before adding, so the result is exactly the given entries in their order.
     * notifyDataSetChanged then rebinds all rows, because no per-item change is worked out.
     */
    public void Updata(List<SysmsgMyListModle.DataBeanX.DataBean> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.inform_item, null);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // Each row shows the three fields as returned. The creation time is displayed without any
        // formatting.
        holder.tv_inform_title.setText(lists.get(position).getTitle());
        holder.tv_inform_connect.setText(lists.get(position).getContent());
        holder.tv_inform_time.setText(lists.get(position).getCreateTime());
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_inform_item;
        private TextView tv_inform_title;
        private TextView tv_inform_connect;
        private TextView tv_inform_time;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_inform_item = itemView.findViewById(R.id.rl_inform_item);
            tv_inform_title = itemView.findViewById(R.id.tv_inform_title);
            tv_inform_connect = itemView.findViewById(R.id.tv_inform_connect);
            tv_inform_time = itemView.findViewById(R.id.tv_inform_time);

        }
    }

}
