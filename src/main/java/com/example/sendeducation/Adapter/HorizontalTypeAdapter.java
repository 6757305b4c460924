/*
 * Shows a horizontal strip of tag titles, colours the selected one from each item's isSelect flag,
 * and reports taps by position to a HorizontalTypeListen. The adapter holds the caller's list
 * object itself, so selection changes the caller makes to those items appear once UpData or
 * another notify rebinds the rows. The adapter never changes the flags itself.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Modle.TagListModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.LOG;

import java.util.ArrayList;
import java.util.List;

public class HorizontalTypeAdapter extends RecyclerView.Adapter<HorizontalTypeAdapter.ListViewHolder> {
    private List<TagListModle.DataBean> lists=new ArrayList<>();
    private Activity mActivity;
    /**
     * May be null, in which case taps are ignored.
     */
    private HorizontalTypeListen horizontalTypeListen;
    public HorizontalTypeAdapter(Activity activity, List<TagListModle.DataBean> list, HorizontalTypeListen typeListen) {
        mActivity = activity;
        horizontalTypeListen=typeListen;
        if (list != null) {
            this.lists=list;
        }
    }

    /**
     * Swaps the list reference, logs the new size and rebinds all tags.
     */
    public void UpData(List<TagListModle.DataBean> list) {
        this.lists=list;
        LOG.E(lists.size()+"多少");
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.horizontal_type_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // Both colour branches must run because recycled holders keep the colour of their previous
        // tag.
        if (lists.get(position).isSelect())
        {
            holder.tv_horizontal_type_name.setTextColor(Color.parseColor("#FFE73D1D"));
        }else {
            holder.tv_horizontal_type_name.setTextColor(Color.parseColor("#808080"));
        }
        holder.tv_horizontal_type_name.setText(lists.get(position).getTitle());
        holder.tv_horizontal_type_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (horizontalTypeListen!=null)
                {
                    // Only the bound position is passed back, so the receiver must index the same
                    // list to find the tag.
                    horizontalTypeListen.OnTypeClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_horizontal_type_name;
        public ListViewHolder(View itemView) {
            super(itemView);
            tv_horizontal_type_name=itemView.findViewById(R.id.tv_horizontal_type_name);
        }
    }

    /**
     * Callback for tag taps; it receives the adapter position of the tapped tag.
     */
    public interface HorizontalTypeListen{
        void OnTypeClick(int pos);
    }
}
