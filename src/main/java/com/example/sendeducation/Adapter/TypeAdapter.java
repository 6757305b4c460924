/*
 * Shows a list of category titles. The item flagged as selected is drawn on a white background
 * with an indicator view, and the rest on light grey. The adapter only reflects each item's
 * isSelect flag and never changes it. A tap is reported to TypeListen by position, and the
 * highlight moves only after the caller updates the flags and rebinds, for example through Updata.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Modle.TagListModle;
import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

//课程分类（二级界面）
public class TypeAdapter extends RecyclerView.Adapter<TypeAdapter.ListViewHolder> {

    private List<TagListModle.DataBean> lists = new ArrayList<>();
    private TypeListen typeListen;
    private Activity mActivity;

    public TypeAdapter(Activity mActivity, List<TagListModle.DataBean> lists, TypeListen typeListen) {
        this.mActivity = mActivity;
        this.typeListen = typeListen;
        if (lists != null) {
            this.lists.addAll(lists);
        }
    }

    /**
     * Replaces all rows and redraws every one, which also refreshes the selection highlight across
     * the list.
     */
    public void Updata(List<TagListModle.DataBean> lists) {
        this.lists.clear();
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.type_item, null);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {
        // Both branches set visibility and background, because recycled holders keep the previous
        // row's state.
        if (lists.get(position).isSelect()) {
            holder.view_type_select_in.setVisibility(View.VISIBLE);
            holder.rl_type_item.setBackground(new ColorDrawable(Color.parseColor("#FFFFFF")));
        } else {
            holder.view_type_select_in.setVisibility(View.GONE);
            holder.rl_type_item.setBackground(new ColorDrawable(Color.parseColor("#F5F5F5")));
        }

        holder.tv_type_name.setText(lists.get(position).getTitle());
        // The position captured here is the one from this bind; the listener receives it as an
        // index into the adapter's list.
        holder.rl_type_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (typeListen != null) {
                    typeListen.OnClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_type_item;
        private View view_type_select_in;
        private TextView tv_type_name;

        public ListViewHolder(@NonNull View itemView) {
            super(itemView);
            rl_type_item = itemView.findViewById(R.id.rl_type_item);
            view_type_select_in = itemView.findViewById(R.id.view_type_select_in);
            tv_type_name = itemView.findViewById(R.id.tv_type_name);
        }
    }

    /**
     * Callback for taps on a row. position indexes the list last given to the constructor or to
     * Updata.
     */
    public interface TypeListen {
        void OnClick(int position);
    }

}
