/*
 * Lists hot search keywords as a ranked list, and sends taps by position to a HotKeyListen. Each
 * row shows its one-based rank, three spaces and the keyword. The first three ranks get their
 * number coloured with a span. Updata copies the new keywords in and rebinds all rows.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.R;

import java.util.ArrayList;
import java.util.List;

public class HotKeyAdapter extends RecyclerView.Adapter<HotKeyAdapter.ListViewHolder> {
    /**
     * The adapter's own copy of the keywords; the displayed rank is the index plus one.
     */
    private List<String> lists= new ArrayList<>();
    private Activity mActivity;
    private HotKeyListen hotKeyListen;
    public HotKeyAdapter(Activity activity, List<String> list,HotKeyListen listen) {
        mActivity = activity;
        hotKeyListen=listen;
        if (list != null) {
            this.lists.addAll(list);
        }
    }

    public void Updata(List<String> list) {
        this.lists.clear();
        this.lists.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.hotkey_item, null));
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, final int position) {
        // Example: position 0 with keyword 'java' gives '1   java', and the span from 0 to 1
        // colours just the '1'. A one-character span is enough because only ranks 1 to 3 reach
        // this branch.
        if (position<3)
        {
            SpannableString spannableString = new SpannableString(""+(position+1)+"   "+lists.get(position));
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#E73D1D")), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.tv_hotkey_name.setText(spannableString);
        }else {

            // Lower ranks get plain text, which also replaces any span left on a recycled view.
            holder.tv_hotkey_name.setText(""+(position+1)+"   "+lists.get(position));
        }
        holder.rl_hotkey_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hotKeyListen!=null)
                {
                    // Passes the position captured at bind time; the null check matters because
                    // the constructor accepts any listener value.
                    hotKeyListen.HotKeyOnClick(position);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_hotkey_item;
        private TextView tv_hotkey_name;
        public ListViewHolder(View itemView) {
            super(itemView);
            rl_hotkey_item=itemView.findViewById(R.id.rl_hotkey_item);
            tv_hotkey_name=itemView.findViewById(R.id.tv_hotkey_name);
        }
    }

    /**
     * Receives the position of the tapped keyword.
     */
    public interface HotKeyListen{
        void HotKeyOnClick(int pos);
    }
}
