/*
 * Shows search results for one course category, either recorded or live, and sets each row's
 * labels, counters and buttons by that category. Updata sets the category, the total hit count,
 * the keyword and whether the full list is shown, then replaces the rows. onBindViewHolder reads
 * these fields for every row, so they apply to all rows at once. In the partial view the first row
 * carries a header with the total count, and the last row carries a button that opens
 * SearchResultActivity for the full list. Taps on a row or on its replay button go to the
 * LiveListen callback with the row position and category.
 */
package com.example.sendeducation.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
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
import com.example.sendeducation.Activity.Home.SearchResultActivity;
import com.example.sendeducation.Modle.SectionSearchModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.CornerTransform;

import java.util.ArrayList;
import java.util.List;

//搜索结果（单个分类）
public class SectionSearchAdapter extends RecyclerView.Adapter<SectionSearchAdapter.ListViewHolder> {

    private List<SectionSearchModle.DataBeanX.DataBean> lists = new ArrayList<>();
    private Activity mActivity;
    private LiveListen liveListen;
    /**
     * True when the full result list is shown; this hides both the count header and the see-more
     * button on every row.
     */
    private boolean isall = false;
    /**
     * Total number of matches given by the caller. It is compared with the number of rows held to
     * decide whether more results exist.
     */
    private int allnum = 0;
    private int courseType = 0;//0录播1直播
    /**
     * Search text forwarded to SearchResultActivity when the see-more button is pressed.
     */
    private String keyword = "";

    public SectionSearchAdapter(Activity mActivity, List<SectionSearchModle.DataBeanX.DataBean> lists, LiveListen liveListen) {
        this.liveListen = liveListen;
        this.mActivity = mActivity;
        if (lists != null) {
            this.lists.addAll(lists);
        }
    }

    /**
     * All settings and rows are replaced before the single notifyDataSetChanged, so no row is
     * bound with the new rows but the old category or count.
     */
    public void Updata(List<SectionSearchModle.DataBeanX.DataBean> lists, boolean isall, int allnum, int courseType, String keyword) {
        this.courseType = courseType;
        this.isall = isall;
        this.allnum = allnum;
        this.keyword = keyword;
        this.lists.clear();
        this.lists.addAll(lists);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_search_item, null);

        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ListViewHolder holder, int position) {

        // Any value other than 0 takes the live branch. Each visibility is set in both branches
        // because holders are reused: a recycled live row would otherwise keep its teacher name
        // and replay button when bound as a recorded row.
        if (courseType == 0) {//0为录播
            holder.tv_section_live_name.setText("录播");
            holder.tv_section_live_time.setVisibility(View.GONE);
            holder.tv_vedio_time.setVisibility(View.VISIBLE);
            holder.tv_section_teacher_name.setVisibility(View.GONE);
            holder.iv_look_or_live.setBackgroundResource(R.mipmap.play_number_icon);

            // Recorded rows show the play count and live rows show the viewer count, taken from
            // different fields of the same item.
            holder.tv_section_search_play_num.setText(lists.get(position).getPlayNum() + "次播放");
            holder.tv_vedio_time.setText(lists.get(position).getTimeLengthStr());

            holder.button_more_check_section.setText("查看更多录播");
            holder.button_back_look.setVisibility(View.GONE);
        } else {//1为直播
            holder.tv_section_live_name.setText("直播");
            holder.tv_section_live_time.setVisibility(View.VISIBLE);
            holder.tv_vedio_time.setVisibility(View.GONE);
            holder.tv_section_teacher_name.setVisibility(View.VISIBLE);
            holder.iv_look_or_live.setBackgroundResource(R.mipmap.look_number_icon);

            holder.tv_section_search_play_num.setText(lists.get(position).getLearnNum() + "人收看");
            holder.tv_section_teacher_name.setText(lists.get(position).getNickname());
            holder.tv_section_live_time.setText(lists.get(position).getStartTime());

            holder.button_more_check_section.setText("查看更多直播");
            holder.button_back_look.setVisibility(View.VISIBLE);
        }

        // In the full view neither the header nor the see-more button appears on any row.
        if (isall) {
            holder.button_more_check_section.setVisibility(View.GONE);
            holder.rl_section_search_head.setVisibility(View.GONE);
        } else {

            //判断是否显示
            if (position == 0) {
                holder.rl_section_search_head.setVisibility(View.VISIBLE);

                // The colour span runs from index 3 to length minus 5. This skips the
                // three-character prefix and the five-character suffix, so only the number is
                // coloured. For allnum 12 the text has 10 characters, and indices 3 to 5 cover
                // "12".
                SpannableString spannableString = new SpannableString("共找到" + allnum + "个相关内容");
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#333333"));
                spannableString.setSpan(foregroundColorSpan, 3, spannableString.length() - 5, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                holder.tv_section_search_number.setText(spannableString);

            } else {
                holder.rl_section_search_head.setVisibility(View.GONE);
            }
            // The button appears only on the last row, and only when fewer rows are held than
            // allnum. With allnum 12 and 3 rows it shows at position 2; with 12 rows it is hidden
            // everywhere.
            if (lists.size() < allnum) {
                if (lists.size() - 1 == position) {
                    holder.button_more_check_section.setVisibility(View.VISIBLE);
                } else {
                    holder.button_more_check_section.setVisibility(View.GONE);
                }
            } else {
                holder.button_more_check_section.setVisibility(View.GONE);
            }
        }


        holder.tv_section_search_name.setText(lists.get(position).getTitle());
        // The cover image is loaded into the row with its corners rounded by 8 dp.
        Glide.with(mActivity).load(lists.get(position).getCover())
                .transform(new CornerTransform(mActivity, AppUtil.dp2px(8)))
                .into(holder.iv_section_search_cover);

        // Listeners are rebuilt on every bind and capture the position and category current at
        // that bind.
        holder.rl_course_seacher_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放或进入
                if (liveListen != null) {
                    liveListen.PlayOnClick(position, courseType);
                }
            }
        });

        // Sends exactly the same arguments as a row tap, so the callback cannot tell a replay
        // press from a row press.
        holder.button_back_look.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //回看
                if (liveListen != null) {
                    liveListen.PlayOnClick(position, courseType);
                }
            }
        });

        holder.button_more_check_section.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //查看更多
                if (courseType == 1) {
                    mActivity.startActivity(new Intent(mActivity, SearchResultActivity.class).putExtra("keyword", keyword).putExtra("type", 1));
                } else {
                    mActivity.startActivity(new Intent(mActivity, SearchResultActivity.class).putExtra("keyword", keyword).putExtra("type", 2));
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return lists.size();
    }

    public class ListViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rl_course_seacher_item;
        private RelativeLayout rl_section_search_head;
        private TextView tv_section_live_name;
        private TextView tv_section_search_number;
        private TextView tv_section_live_time;
        private ImageView iv_section_search_cover;
        private TextView tv_vedio_time;
        private TextView tv_section_search_name;
        private TextView tv_section_teacher_name;
        private ImageView iv_look_or_live;
        private TextView tv_section_search_play_num;
        private Button button_more_check_section;
        private Button button_back_look;


        public ListViewHolder(@NonNull View itemView) {
            super(itemView);

            rl_course_seacher_item = itemView.findViewById(R.id.rl_course_seacher_item);
            rl_section_search_head = itemView.findViewById(R.id.rl_section_search_head);
            tv_section_live_name = itemView.findViewById(R.id.tv_section_live_name);
            tv_section_search_number = itemView.findViewById(R.id.tv_section_search_number);
            tv_section_live_time = itemView.findViewById(R.id.tv_section_live_time);
            iv_section_search_cover = itemView.findViewById(R.id.iv_section_search_cover);
            tv_vedio_time = itemView.findViewById(R.id.tv_vedio_time);
            tv_section_search_name = itemView.findViewById(R.id.tv_section_search_name);
            tv_section_teacher_name = itemView.findViewById(R.id.tv_section_teacher_name);
            iv_look_or_live = itemView.findViewById(R.id.iv_look_or_live);
            tv_section_search_play_num = itemView.findViewById(R.id.tv_section_search_play_num);
            button_more_check_section = itemView.findViewById(R.id.button_more_check_section);
            button_back_look = itemView.findViewById(R.id.button_back_look);
        }
    }

    /**
     * Implemented by the hosting screen. type receives the adapter's courseType: 0 for recorded, 1
     * for live.
     */
    public interface LiveListen {
        void PlayOnClick(int position, int type);
    }

}
