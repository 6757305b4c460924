/*
 * Runs the course player screen, which works in one of two modes chosen by the "live" intent
 * extra. In live mode it plays a stream and runs a chat room. A WebSocket carries chat messages
 * and a 30-second heartbeat, and incoming frames go to a main-thread Handler that updates the chat
 * list and mute state. In recorded mode it shows paged lists of sections and comments loaded over
 * HTTP with xUtils, switches the video when a section is tapped, and posts comments and replies.
 * All HTTP callbacks share one status check: 304 clears the stored token and restarts at the login
 * screen (ChatJoin does the same on 10010 when a token is stored), any other non-zero status shows
 * the server's msg, and 0 parses the body with Gson into a model field where there is one. Several fields are shared between the lists, the reply panel and the send button,
 * so the order of clicks decides where text is sent.
 */
package com.example.sendeducation.Activity.Course;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Adapter.ChildAdapter;
import com.example.sendeducation.Adapter.CommentAdapter;
import com.example.sendeducation.Adapter.CourseLiveAdapter;
import com.example.sendeducation.Adapter.DiscussLiveAdapter;
import com.example.sendeducation.Class.ActivityUtil;
import com.example.sendeducation.Class.BaseActivity;
import com.example.sendeducation.Class.ChatItem;
import com.example.sendeducation.Class.SendMsg;
import com.example.sendeducation.Modle.ChatJoinModle;
import com.example.sendeducation.Modle.CommentChildModle;
import com.example.sendeducation.Modle.CommentItem;
import com.example.sendeducation.Modle.CommentParentModle;
import com.example.sendeducation.Modle.SectionListModle;
import com.example.sendeducation.Modle.SectionVideoModle;
import com.example.sendeducation.R;
import com.example.sendeducation.Utils.AppUtil;
import com.example.sendeducation.Utils.JWebSocketClient;
import com.example.sendeducation.Utils.LOG;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.example.sendeducation.Utils.SpaceItemDecoration;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerDef;
import com.tencent.liteav.demo.superplayer.SuperPlayerModel;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;
import com.tencent.liteav.demo.superplayer.model.ISuperPlayerListener;
import com.tencent.liteav.demo.superplayer.model.entity.DynamicWaterConfig;
import com.tencent.rtmp.TXLiveConstants;
import com.tencent.rtmp.TXVodPlayer;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * Also receives the adapters' row callbacks: section taps from CourseLiveAdapter, reply and "more"
 * taps from CommentAdapter, and child-reply taps from ChildAdapter.
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener, CourseLiveAdapter.CourseLiveListen, CommentAdapter.CommentListen, ChildAdapter.ChildListen {

    private Activity mActivity;
    private Gson mGson;

    private RelativeLayout rl_class_discuss;
    private View view_class_discuss;
    private RelativeLayout rl_class_hour;
    private RelativeLayout rl_class_comment;

    private XRecyclerView xr_class_hour;
    private XRecyclerView xr_class_comment;
    private SuperPlayerView superVodPlayerView;
    private ImageView iv_live_praise;
    private ImageView iv_live_out;
    private ImageView iv_cancel_more_comment;
    private LinearLayout ll_more_comment;
    private ImageView iv_more_comment_head;
    private TextView tv_more_comment_name;
    private TextView tv_more_comment_time;
    private ImageView iv_more_comment_delicacy;
    private ImageView iv_more_comment_top;
    private TextView tv_more_comment_content;
    private LinearLayout ll_more_comment_reply;
    private XRecyclerView xr_more_comment;

    private RelativeLayout rl_comment;
    private TextView tv_push_comment;
    private EditText ed_comment_reply;
    private TextView tv_add_msg;

    /**
     * True when the screen was opened for a live stream; read from the intent in initView and
     * passed to islive() to choose which tabs appear.
     */
    private boolean islive = false;
    private String Url = "";

    /**
     * Praise state of the current section, 0 for not praised and anything else for praised;
     * Praise() flips it and SectionVideo() overwrites it from the server.
     */
    private int prais = 0;
    /**
     * Id of the section now playing; it is the chat room id, the key for comment requests, and the
     * target of Praise; OnClick replaces it when another section is chosen.
     */
    private String sectionId = "";

    /**
     * These two fields are shared by the section list and the top-level comment list. A refresh or
     * tab switch on either list resets them to page 1, and load-more advances them.
     */
    private boolean isLoadMore = false;
    private int pagenum = 1;
    /**
     * The section or comment page request whose answer is awaited; an answer to an earlier one
     * (sent before a tab switch or refresh) is dropped.
     */
    private RequestParams pageParams;
    private String courseid = "";

    /**
     * Rows of the section list; cleared on refresh and appended on load-more by SectionList, and
     * read by position in OnClick.
     */
    private List<SectionListModle.DataBeanX.DataBean> CourseList = new ArrayList<>();
    private int pos = 0;
    /**
     * Flattened comment rows: each top-level comment is followed by its child replies, as built by
     * adddata, so positions from CommentAdapter index into this mixed list.
     */
    private List<CommentItem> commentList = new ArrayList<>();
    /**
     * Row index of the reply target, set by OnClickReply, OnChildReply, OnClickMore or the replies
     * panel's header; it indexes commentList or childlist depending on ischild when a reply is
     * sent.
     */
    private int clickpos = -1;
    /**
     * Player model built from the intent URL with the watermark attached; the live listener and
     * socket action 13 replay this same model to restart the stream.
     */
    private SuperPlayerModel model;

    private XRecyclerView xr_class_discuss;

    private CourseLiveAdapter courseLiveAdapter;
    private DiscussLiveAdapter discussLiveAdapter;
    private CommentAdapter commentAdapter;
    private ChildAdapter childAdapter;

    /**
     * Last chat-room join response; its nickname and chat status set the initial chat state before
     * socket updates arrive.
     */
    private ChatJoinModle CJM;

    /**
     * Runs the heartbeat runnable on the thread that created the activity; the runnable reposts
     * itself so it repeats until removed.
     */
    private Handler mHandler = new Handler();
    /**
     * Heartbeat period in milliseconds: 30 * 1000 gives 30 seconds between heartbeat sends or
     * reconnect attempts.
     */
    private static final long HEART_BEAT_RATE = 30 * 1000;
    /**
     * When true, the next send from tv_push_comment posts a reply that carries a pid; tv_add_msg
     * clears it so a plain comment or chat line is sent.
     */
    private boolean isreply = false;
    /**
     * Chooses where tv_push_comment sends text: true posts an HTTP comment, false sends a chat
     * message over the socket. setbg(1) sets it and setbg(2) clears it.
     */
    private boolean iscomment = false;


    /**
     * Chat lines shown in the discuss list, with type 1 for join and leave notices and type 2 for
     * messages; socket frames and local sends both append here.
     */
    private List<ChatItem> chatItems = new ArrayList<>();

    private LinearLayout ll_online_number;
    private TextView tv_online_number;
    private TextView tv_vedio_tip;


    @Override
    protected int setContentView() {
        // Layout resource that BaseActivity inflates for this screen.
        return R.layout.live_activity;
    }

    @Override
    protected void initView() {
        // Kept as a field so anonymous callbacks can reach the activity for Glide, adapters,
        // intents and the content resolver.
        mActivity = this;
        mGson = new Gson();
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // FLAG_SECURE stops the window content from being captured in screenshots or shown on
        // non-secure displays, which covers the course video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);

        rl_comment = findViewById(R.id.rl_comment);
        tv_push_comment = findViewById(R.id.tv_push_comment);
        ed_comment_reply = findViewById(R.id.ed_comment_reply);
        rl_class_discuss = findViewById(R.id.rl_class_discuss);
        view_class_discuss = findViewById(R.id.view_class_discuss);
        rl_class_hour = findViewById(R.id.rl_class_hour);
        rl_class_comment = findViewById(R.id.rl_class_comment);
        iv_live_praise = findViewById(R.id.iv_live_praise);
        tv_add_msg = findViewById(R.id.tv_add_msg);

        view_class_hour = findViewById(R.id.view_class_hour);
        view_class_comment = findViewById(R.id.view_class_comment);
        xr_class_discuss = findViewById(R.id.xr_class_discuss);
        xr_class_hour = findViewById(R.id.xr_class_hour);
        xr_class_comment = findViewById(R.id.xr_class_comment);
        rl_live_back = findViewById(R.id.rl_live_back);
        superVodPlayerView = findViewById(R.id.superVodPlayerView);
        iv_live_out = findViewById(R.id.iv_live_out);
        ll_more_comment = findViewById(R.id.ll_more_comment);
        iv_cancel_more_comment = findViewById(R.id.iv_cancel_more_comment);
        iv_more_comment_head = findViewById(R.id.iv_more_comment_head);
        tv_more_comment_name = findViewById(R.id.tv_more_comment_name);
        tv_more_comment_time = findViewById(R.id.tv_more_comment_time);
        iv_more_comment_delicacy = findViewById(R.id.iv_more_comment_delicacy);
        iv_more_comment_top = findViewById(R.id.iv_more_comment_top);
        tv_more_comment_content = findViewById(R.id.tv_more_comment_content);
        ll_more_comment_reply = findViewById(R.id.ll_more_comment_reply);
        xr_more_comment = findViewById(R.id.xr_more_comment);

        ll_online_number = findViewById(R.id.ll_online_number);
        tv_online_number = findViewById(R.id.tv_online_number);
        tv_vedio_tip = findViewById(R.id.tv_vedio_tip);


        // Launch extras decide the mode, the initial praise icon, the section and course ids and
        // the stream URL; getStringExtra returns null when an id is absent.
        islive = mActivity.getIntent().getBooleanExtra("live", false);
        prais = mActivity.getIntent().getIntExtra("prais", 0);
        sectionId = mActivity.getIntent().getStringExtra("sectionId");
        courseid = mActivity.getIntent().getStringExtra("courseid");
        pos = mActivity.getIntent().getIntExtra("pos", 0);
        if (prais == 0) {
            iv_live_praise.setImageResource(R.mipmap.praise_no_icon);
        } else {
            iv_live_praise.setImageResource(R.mipmap.praise_yes_icon);
        }
        // A lesson opened from search comes without its praise state, which is asked from the
        // server as on a section switch.
        if (!mActivity.getIntent().hasExtra("prais")) {
            SectionVideo(courseid, sectionId);
        }
        // Must run after courseid is read, because in recorded mode islive() calls setbg(0), which
        // immediately requests the first page of sections for that course.
        islive(islive);
        model = new SuperPlayerModel();
        //配置动态水印内容
        model.dynamicWaterConfig = new DynamicWaterConfig((String) SharedPreferencesUtils.get("userid", ""), 30, Color.parseColor("#C37F00"));
        model.url = mActivity.getIntent().getStringExtra("url");
        superVodPlayerView.playWithModel(model);
        // Only live events drive the UI here. The iv_live_out overlay is hidden when play begins
        // and shown when it ends or on any negative code, and a negative code also restarts
        // playback with the same model.
        superVodPlayerView.setSuperPlayerListener(new ISuperPlayerListener() {

            @Override
            public void onLivePlayEvent(int event, Bundle bundle) {
                LOG.E(event + "直播视频" + "event" + bundle);
                if (event == TXLiveConstants.PLAY_EVT_PLAY_BEGIN) {
                    iv_live_out.setVisibility(View.GONE);
                    LOG.E("直播视频开始播放");
                } else if (event == TXLiveConstants.PLAY_EVT_PLAY_END) {
                    iv_live_out.setVisibility(View.VISIBLE);
                    LOG.E("直播视频结束");
                } else if (event < 0) {
                    iv_live_out.setVisibility(View.VISIBLE);
                    LOG.E("直播视频失败");
                    // Restarting from inside the error callback retries as long as errors keep
                    // arriving; each retry uses the original intent URL held in model.
                    superVodPlayerView.playWithModel(model);
                } else if (event == TXLiveConstants.PLAY_EVT_STREAM_SWITCH_SUCC) {
                    LOG.E("直播视频成功");
                }
            }

            @Override
            public void onVodPlayEvent(TXVodPlayer txVodPlayer, int i, Bundle bundle) {

            }

            @Override
            public void onVodNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

            }

            @Override
            public void onLiveNetStatus(Bundle bundle) {

            }
        });


        rl_class_discuss.setOnClickListener(this);
        rl_class_hour.setOnClickListener(this);
        rl_class_comment.setOnClickListener(this);
        rl_live_back.setOnClickListener(this);
        iv_live_praise.setOnClickListener(this);
        rl_comment.setOnClickListener(this);
        tv_push_comment.setOnClickListener(this);
        tv_add_msg.setOnClickListener(this);
        iv_cancel_more_comment.setOnClickListener(this);
        ll_more_comment_reply.setOnClickListener(this);
        // The adapter keeps the CourseList reference, and SectionList later passes the same list
        // to UpData after mutating it in place.
        courseLiveAdapter = new CourseLiveAdapter(mActivity, CourseList, this);
        courseLiveAdapter.UpBg(pos);
        xr_class_hour.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_class_hour.addItemDecoration(new SpaceItemDecoration(0, 0, 0, AppUtil.dp2px(16)));
        xr_class_hour.setAdapter(courseLiveAdapter);
        // Load-more starts when one item remains below the visible end of the list.
        xr_class_hour.setLimitNumberToCallLoadMore(1);//预先加载几个
        xr_class_hour.setLoadingMoreProgressStyle(0);
        // Section paging uses the shared pagenum and isLoadMore, so the SectionList callback can
        // tell a fresh load (clear the list) from an appended page.
        xr_class_hour.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                SectionList(courseid, pagenum);
            }

            @Override
            public void onLoadMore() {
                // Pages hold 10 rows, so another page exists while total exceeds pagenum * 10.
                // With total 25 and pagenum 2, 25 > 20 loads page 3; then 25 > 30 fails and only
                // the loading footer is closed.
                if (SLM.getData().getTotal() > pagenum * 10) {
                    isLoadMore = true;
                    pagenum++;
                    SectionList(courseid, pagenum);
                } else {
                    xr_class_hour.loadMoreComplete();
                }
            }
        });

        commentAdapter = new CommentAdapter(mActivity, commentList, this);
        xr_class_comment.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_class_comment.setAdapter(commentAdapter);
        xr_class_comment.setLimitNumberToCallLoadMore(1);//预先加载几个
        xr_class_comment.setLoadingMoreProgressStyle(0);
        // Top-level comments page the same way as sections, with the same shared page fields, and
        // CommentParent rebuilds the flattened rows.
        xr_class_comment.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pagenum = 1;
                CommentParent(sectionId, pagenum);
            }

            @Override
            public void onLoadMore() {
                // Uses the total from the last CommentParent response (CPM). With total 10 and
                // pagenum 1, 10 > 10 is false, so no second page is requested.
                if (CPM.getData().getTotal() > pagenum * 10) {
                    isLoadMore = true;
                    pagenum++;
                    CommentParent(sectionId, pagenum);
                } else {
                    xr_class_comment.loadMoreComplete();
                }
            }
        });

        // The reply panel pages children of the comment whose id is in pid, using its own ismore
        // and pagenummore so it doesn't disturb the main comment paging.
        childAdapter = new ChildAdapter(mActivity, childlist, LiveActivity.this);
        xr_more_comment.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_more_comment.setAdapter(childAdapter);
        xr_more_comment.setLimitNumberToCallLoadMore(1);//预先加载几个
        xr_more_comment.setLoadingMoreProgressStyle(0);
        xr_more_comment.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                ismore = false;
                pagenummore = 1;
                CommentChild(pid, pagenummore);
            }

            @Override
            public void onLoadMore() {
                // Same rule as the other lists: CCM's total is compared with pagenummore * 10 to
                // decide whether page pagenummore + 1 exists.
                if (CCM.getData().getTotal() > pagenummore * 10) {
                    ismore = true;
                    pagenummore++;
                    CommentChild(pid, pagenummore);
                } else {
                    xr_more_comment.loadMoreComplete();
                }
            }
        });

        // The discuss list is fed only by socket frames and local sends, so pull-to-refresh and
        // load-more are both turned off.
        discussLiveAdapter = new DiscussLiveAdapter(mActivity, chatItems);
        xr_class_discuss.setLayoutManager(new LinearLayoutManager(mActivity));
        xr_class_discuss.setAdapter(discussLiveAdapter);
        xr_class_discuss.setLimitNumberToCallLoadMore(1);//预先加载几个
        xr_class_discuss.setLoadingMoreProgressStyle(0);
        xr_class_discuss.setLoadingMoreEnabled(false);
        xr_class_discuss.setPullRefreshEnabled(false);
        ed_comment_reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is enabled only while the input has text, so tv_push_comment
                // never sends an empty comment or chat line.
                if (s.length() > 0) {
                    tv_push_comment.setTextColor(Color.parseColor("#FFFFFF"));
                    tv_push_comment.setBackgroundColor(Color.parseColor("#E73D1D"));
                    tv_push_comment.setEnabled(true);
                } else {
                    tv_push_comment.setTextColor(Color.parseColor("#808080"));
                    tv_push_comment.setBackgroundColor(Color.parseColor("#EEEEEE"));
                    tv_push_comment.setEnabled(false);

                }

            }
        });

    }

    @Override
    protected void initData() {
        // Built with no looper argument, so it binds to the thread running initData; socket frames
        // arriving on the socket thread are posted here so views can be changed safely. It is
        // assigned before the socket connects, so the first frame already finds it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                try {
                    // Every frame must be JSON with a chatMsg string, which must itself hold an
                    // extend string; a frame without either throws JSONException, is logged and
                    // changes nothing.
                    JSONObject jsonObject = new JSONObject(msg.obj.toString());
                    JSONObject jsonObjectmsg = new JSONObject(jsonObject.getString("chatMsg"));
                    JSONObject jsonObjectExtend = new JSONObject(jsonObjectmsg.getString("extend"));
                    // Actions 8 and 9 append type-1 notices with the sender's nickname, and action
                    // 7 appends a type-2 message built from chatMsg.msg.
                    if (jsonObject.getInt("action") == 8) {

                        chatItems.add(new ChatItem(1, "加入了房间", jsonObjectExtend.getString("nickname")));
                    } else if (jsonObject.getInt("action") == 9) {

                        chatItems.add(new ChatItem(1, "离开了房间", jsonObjectExtend.getString("nickname")));
                    } else if (jsonObject.getInt("action") == 7) {

                        chatItems.add(new ChatItem(2, jsonObjectmsg.getString("msg"), jsonObjectExtend.getString("nickname")));
                    } else if (jsonObject.getInt("action") == 10) {
                        // Action 10 carries the room's chat status: 0 disables the entry that
                        // opens the input and shows the mute hint, any other value re-enables it.
                        if (jsonObjectExtend.getInt("chatStatus") == 0) {
                            tv_add_msg.setEnabled(false);
                            tv_add_msg.setHint("老师开启了全体禁言");
                        } else {
                            tv_add_msg.setEnabled(true);
                            tv_add_msg.setHint("说点什么吧");
                        }
                    } else if (jsonObject.getInt("action") == 11) {
                        // Action 11 passes the room's nickname display setting to the adapter, and
                        // action 12 shows the member count as sent by the server.
                        discussLiveAdapter.UpNickName(jsonObjectExtend.getInt("nicknameStatus"));
                    } else if (jsonObject.getInt("action") == 12) {
                        tv_online_number.setText(jsonObjectExtend.getString("memberNum"));
                    } else if (jsonObject.getInt("action") == 13) {
                        // Action 13 reports stream state: event_type 1 restarts the stored model,
                        // event_type 0 shows the iv_live_out overlay.
                        if (jsonObjectExtend.getInt("event_type") == 1) {
                            superVodPlayerView.playWithModel(model);
                        } else if (jsonObjectExtend.getInt("event_type") == 0) {
                            iv_live_out.setVisibility(View.VISIBLE);
                        }

                    }
                    // Runs for every parsed action, including ones that don't touch chatItems, so
                    // the list is refreshed and scrolled to its end after any frame.
                    discussLiveAdapter.Updata(chatItems);
                    xr_class_discuss.scrollToPosition(chatItems.size());
                } catch (JSONException e) {
                    LOG.E(e.toString());
                    e.printStackTrace();
                }
            }
        };
        // Opens the WebSocket before the heartbeat is scheduled, so the first heartbeat runs 30
        // seconds after the connect attempt.
        initSocketClient();
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
    }


    private Handler handler;
    /**
     * State of the reply panel: ismore and pagenummore drive its paging, and pid is the id of the
     * top-level comment whose children are listed.
     */
    private boolean ismore = false;
    private int pagenummore = 1;
    /** The reply-panel page request whose answer is awaited, as pageParams for the other lists. */
    private RequestParams childParams;
    private String pid = "";
    /**
     * True when the reply target is a row of childlist rather than commentList; it tells
     * tv_push_comment which list clickpos indexes.
     */
    private boolean ischild = false;
    /**
     * Last top-level comment page; adddata reads it to build rows, and comment load-more reads its
     * total.
     */
    private CommentParentModle CPM;


    @Override
    public void OnClick(int position) {
        // Requests the chosen section's video and praise state, makes it the current section for
        // comments, chat and praise, and highlights the row.
        SectionVideo(courseid, CourseList.get(position).getId());
        sectionId = CourseList.get(position).getId();
        courseLiveAdapter.UpBg(position);
    }

    @Override
    public void OnClickReply(int position) {
        rl_comment.setVisibility(View.VISIBLE);
        ed_comment_reply.setFocusableInTouchMode(true);
        ed_comment_reply.setFocusable(true);
        for (int i = 0; i < commentList.size(); i++) {
            // Takes the hint name from the first row of the tapped row's thread (same topId), its
            // top-level comment, to which the reply is sent.
            if (commentList.get(i).getTopId().equals(commentList.get(position).getTopId())) {
                ed_comment_reply.setHint("回复：" + commentList.get(i).getNickname());
                break;
            }
        }
        // Marks the next send as a reply to a commentList row; tv_push_comment then posts with the
        // topId of the row at clickpos as pid.
        isreply = true;
        ischild = false;
        clickpos = position;

    }

    /**
     * Last child-reply page from CommentChild; only its total is read back, by the panel's
     * load-more.
     */
    private CommentChildModle CCM;
    /**
     * Child replies shown in the reply panel; cleared on a fresh CommentChild load and appended on
     * load-more.
     */
    private List<CommentChildModle.DataBeanX.DataBean> childlist = new ArrayList<>();

    @Override
    public void OnChildReply(int position) {
        rl_comment.setVisibility(View.VISIBLE);
        ed_comment_reply.setFocusableInTouchMode(true);
        ed_comment_reply.setFocusable(true);
        ed_comment_reply.setHint("回复：" + childlist.get(position).getNickname());
        isreply = true;
        // Here clickpos indexes childlist, so the send posts the tapped child's own id as pid.
        ischild = true;
        clickpos = position;
    }

    @Override
    public void OnClickMore(int position) {
        ll_more_comment.setVisibility(View.VISIBLE);
        // Finds the top-level row whose id equals the tapped row's topId, shows it as the panel
        // header and loads its children from page 1; if no row matches, the panel opens empty.
        for (int i = 0; i < commentList.size(); i++) {
            if (commentList.get(position).getTopId().equals(commentList.get(i).getId())) {
                Glide.with(mActivity).load(commentList.get(i).getFaceUrl()).transform(new CircleCrop()).into(iv_more_comment_head);
                tv_more_comment_name.setText(commentList.get(i).getNickname());
                tv_more_comment_time.setText(commentList.get(i).getCreateTime());
                tv_more_comment_content.setText(commentList.get(i).getContent());
                // getDelicacy and getTop can return null, so each is checked for null before being
                // compared with 1; null counts as not set.
                if (commentList.get(i).getDelicacy() != null && commentList.get(i).getDelicacy() == 1) {
                    iv_more_comment_delicacy.setVisibility(View.VISIBLE);
                } else {
                    iv_more_comment_delicacy.setVisibility(View.GONE);
                }
                if (commentList.get(i).getTop() != null && commentList.get(i).getTop() == 1) {
                    iv_more_comment_top.setVisibility(View.VISIBLE);
                } else {
                    iv_more_comment_top.setVisibility(View.GONE);
                }
                // The header's row index becomes clickpos, so a reply from the panel header posts
                // with this comment's topId as pid.
                clickpos = i;
                ismore = false;
                pagenummore = 1;
                pid = commentList.get(i).getId();
                CommentChild(pid, pagenummore);
                break;
            }
        }

    }

    /**
     * Joins the chat room named by the section id over HTTP; it is called from the socket's
     * onOpen, so it runs again after each reconnect.
     */
    private void ChatJoin(String roomId) {
        RequestParams requestParams = new RequestParams("https://api.example/chat-room/join");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        requestParams.addBodyParameter("roomId", roomId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("ChatJoin" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // 304 is handled as an expired session: the token is cleared, login opens, and
                    // every activity tracked by ActivityUtil is finished.
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") == 10010) {
                        if (SharedPreferencesUtils.get("token", "") != null && !SharedPreferencesUtils.get("token", "").equals("")) {
                            AppUtil.myToast("登录失效请重新登录");
                            SharedPreferencesUtils.put("token", "");
                            startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                            ActivityUtil.getInstance().finishAll();
                        } else {
                            AppUtil.myToast(jsonObject.getString("msg"));
                        }

                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // The room's nickname setting and mute state come from this response, and
                        // socket actions 10 and 11 later update the same views.
                        CJM = mGson.fromJson(result, new TypeToken<ChatJoinModle>() {
                        }.getType());
                        discussLiveAdapter.UpNickName(CJM.getData().getNicknameStatus());
                        if (CJM.getData().getChatStatus() == 0) {
                            tv_add_msg.setEnabled(false);
                            tv_add_msg.setHint("老师开启了全体禁言");
                        } else {
                            tv_add_msg.setEnabled(true);
                            tv_add_msg.setHint("说点什么吧");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("ChatJoin" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("ChatJoin");
            }
        });
    }

    /**
     * Tells the server the user left the room; it is sent from the back button just before
     * finish(), and the response is only checked for errors.
     */
    private void RoomExit(String roomId) {
        RequestParams requestParams = new RequestParams("https://api.example/chat-room/exit");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        requestParams.addBodyParameter("roomId", roomId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("RoomExit" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("RoomExit" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("RoomExit");
            }
        });
    }

    /**
     * Loads one page of 10 top-level comments, each carrying some of its child replies, for the
     * given section; the page number comes from the shared pagenum.
     */
    private void CommentParent(String sectionId, int pagenum) {
        RequestParams requestParams = new RequestParams("https://api.example/section/comment-parent");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        requestParams.addBodyParameter("sectionId", sectionId);
        requestParams.addBodyParameter("page", pagenum + "");
        requestParams.addBodyParameter("size", "10");
        pageParams = requestParams;
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CommentParent" + result);
                if (requestParams != pageParams) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // isLoadMore chooses between replacing the rows and closing the refresh
                        // header (and a load-more it replaced), or keeping them and closing the
                        // load-more footer; rows are added after that step.
                        CPM = mGson.fromJson(result, new TypeToken<CommentParentModle>() {
                        }.getType());

                        pageParams = null;
                        if (!isLoadMore) {
                            commentList.clear();
                            xr_class_comment.refreshComplete();
                            xr_class_comment.loadMoreComplete();
                        } else {
                            xr_class_comment.loadMoreComplete();
                        }
                        // adddata appends the new page to the same list object the adapter holds,
                        // and Updata then redraws it.
                        adddata(commentList);
                        commentAdapter.Updata(commentList);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("CommentParent" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("CommentParent");
                // A page that did not land (network error, refused or unreadable answer) ends the
                // loading state, and a load-more steps pagenum back so the next one asks again.
                if (requestParams == pageParams) {
                    pageParams = null;
                    if (isLoadMore) {
                        LiveActivity.this.pagenum--;
                        xr_class_comment.loadMoreComplete();
                    } else {
                        xr_class_comment.refreshComplete();
                    }
                }
            }
        });
    }


    /**
     * Last section-video response; only its video URL and praise flag are read.
     */
    private SectionVideoModle SVM;

    /**
     * Unlike the form-parameter requests, this sends a JSON body built with fastjson from the
     * course and section ids.
     */
    private void SectionVideo(String courseid, String sectionId) {
        RequestParams requestParams = new RequestParams("https://api.example/section/search-video");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String, Object> maps = new HashMap<>();
        maps.put("courseId", courseid);
        maps.put("sectionId", sectionId);
        requestParams.setBodyContent(JSON.toJSONString(maps));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SectionVideo" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        SVM = mGson.fromJson(result, new TypeToken<SectionVideoModle>() {
                        }.getType());
                        // Plays the returned URL through a new model built here, with the same
                        // watermark; the field model still holds the intent URL that is used for
                        // live restarts, so a live lesson keeps playing it.
                        if (!islive) {
                            SuperPlayerModel model = new SuperPlayerModel();
                            model.url = SVM.getData().getVideoUrl();
                            model.dynamicWaterConfig = LiveActivity.this.model.dynamicWaterConfig;
                            superVodPlayerView.playWithModel(model);
                        }
                        // Praise state is reset from the server on every section switch, so a
                        // later Praise() toggles from the right value.
                        if (SVM.getData().getIsPraise() == 1) {
                            prais = 1;
                            iv_live_praise.setImageResource(R.mipmap.praise_yes_icon);
                        } else {
                            prais = 0;
                            iv_live_praise.setImageResource(R.mipmap.praise_no_icon);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SectionVideo" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SectionVideo");
            }
        });
    }

    /**
     * Sends a praise request for the section. The UI is flipped only on status 0 and never read
     * back from the server, so prais and the icon must start in sync, from the intent or
     * SectionVideo.
     */
    private void Praise(String sectionId) {
        RequestParams requestParams = new RequestParams("https://api.example/section/praise");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        requestParams.addBodyParameter("sectionId", sectionId);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("Praise" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // Toggles locally: 0 becomes 1 with the filled icon, anything else becomes
                        // 0 with the empty icon.
                        if (prais == 0) {
                            prais = 1;
                            iv_live_praise.setImageResource(R.mipmap.praise_yes_icon);
                        } else {
                            prais = 0;
                            iv_live_praise.setImageResource(R.mipmap.praise_no_icon);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("Praise" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("Praise");
            }
        });
    }


    /**
     * Last section-list page; load-more reads its total to decide whether more pages exist.
     */
    private SectionListModle SLM;

    /**
     * Posts a JSON body with course id, order 0, page and size 10, and fills CourseList from the
     * response.
     */
    private void SectionList(String courseid, int pagenum) {
        RequestParams requestParams = new RequestParams("https://api.example/section/list");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        Map<String, Object> maps = new HashMap<>();
        maps.put("courseId", courseid);
        maps.put("order", 0);
        maps.put("page", pagenum);
        maps.put("size", 10);
        requestParams.setBodyContent(JSON.toJSONString(maps));
        pageParams = requestParams;
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("SectionList" + result);
                if (requestParams != pageParams) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        SLM = mGson.fromJson(result, new TypeToken<SectionListModle>() {
                        }.getType());
                        // A fresh load clears CourseList before adding, so a pull-to-refresh
                        // replaces the rows instead of duplicating them, and ends a load-more it
                        // replaced.
                        pageParams = null;
                        if (!isLoadMore) {
                            CourseList.clear();
                            xr_class_hour.refreshComplete();
                            xr_class_hour.loadMoreComplete();
                        } else {
                            xr_class_hour.loadMoreComplete();
                        }
                        CourseList.addAll(SLM.getData().getData());
                        courseLiveAdapter.UpData(CourseList);
                        // The section that plays is the highlighted row, also when it was opened
                        // from search, which does not know its row.
                        for (int i = 0; i < CourseList.size(); i++) {
                            if (CourseList.get(i).getId().equals(sectionId)) {
                                courseLiveAdapter.UpBg(i);
                            }
                        }


                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SectionList" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SectionList");
                // As in CommentParent: a page that did not land ends the loading state and steps
                // pagenum back.
                if (requestParams == pageParams) {
                    pageParams = null;
                    if (isLoadMore) {
                        LiveActivity.this.pagenum--;
                        xr_class_hour.loadMoreComplete();
                    } else {
                        xr_class_hour.refreshComplete();
                    }
                }
            }
        });


    }

    /**
     * Loads one page of 10 child replies of the comment with the given pid into childlist for the
     * reply panel.
     */
    private void CommentChild(String pid, int pagenum) {
        RequestParams requestParams = new RequestParams("https://api.example/section/comment-child");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));
        requestParams.addBodyParameter("pid", pid);
        requestParams.addBodyParameter("page", pagenum + "");
        requestParams.addBodyParameter("size", "10");
        childParams = requestParams;
        x.http().get(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("CommentChild" + result);
                if (requestParams != childParams) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        CCM = mGson.fromJson(result, new TypeToken<CommentChildModle>() {
                        }.getType());
                        // ismore tells a fresh load, which clears childlist (and ends a load-more
                        // it replaced), from a load-more, which appends.
                        childParams = null;
                        if (!ismore) {
                            childlist.clear();
                            xr_more_comment.refreshComplete();
                            xr_more_comment.loadMoreComplete();
                        } else {
                            xr_more_comment.loadMoreComplete();
                        }
                        childlist.addAll(CCM.getData().getData());
                        childAdapter.Updata(childlist);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("SectionList" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("SectionList");
                // As in CommentParent: a page that did not land ends the loading state and steps
                // pagenummore back.
                if (requestParams == childParams) {
                    childParams = null;
                    if (ismore) {
                        pagenummore--;
                        xr_more_comment.loadMoreComplete();
                    } else {
                        xr_more_comment.refreshComplete();
                    }
                }
            }
        });


    }

    /**
     * Posts a comment on the section; an empty upId sends no pid, which makes a top-level comment,
     * and any other value is sent as pid to make a reply.
     */
    private void Comment(String content, String sectionId, String upId) {
        RequestParams requestParams = new RequestParams("https://api.example/section/comment");
        requestParams.addHeader("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
        requestParams.addHeader("DEVICE_ID", Settings.Secure.getString(mActivity.getContentResolver(), Settings.Secure.ANDROID_ID));


        Map<String, Object> maps = new HashMap<>();
        maps.put("sectionId", sectionId);
        maps.put("content", content);
        if (!upId.equals(""))
            maps.put("pid", upId);
        requestParams.setBodyContent(JSON.toJSONString(maps));
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                LOG.E("Comment" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("status") == 304) {
                        SharedPreferencesUtils.put("token", "");
                        startActivity(new Intent(mActivity, LoginOrRegisterActivity.class));
                        ActivityUtil.getInstance().finishAll();
                    } else if (jsonObject.getInt("status") != 0) {
                        AppUtil.myToast(jsonObject.getString("msg"));
                    } else {
                        // On success the input panel closes and the text is cleared; the comment
                        // list isn't reloaded here.
                        AppUtil.myToast("评论成功");
                        rl_comment.setVisibility(View.GONE);
                        ed_comment_reply.setFocusableInTouchMode(false);
                        ed_comment_reply.setFocusable(false);
                        ed_comment_reply.setText("");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                LOG.E("Comment" + "错误" + ex.toString());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {
                LOG.E("Comment");
            }
        });
    }


    /**
     * Live mode shows only the discuss tab, chat list, online count and iv_live_out overlay.
     * Recorded mode shows the hour and comment tabs and opens the hour tab, which loads sections.
     */
    private void islive(boolean islive) {
        if (islive) {
            rl_class_discuss.setVisibility(View.VISIBLE);
            rl_class_hour.setVisibility(View.GONE);
            rl_class_comment.setVisibility(View.GONE);
            xr_class_hour.setVisibility(View.GONE);
            xr_class_comment.setVisibility(View.GONE);
            xr_class_discuss.setVisibility(View.VISIBLE);
            ll_online_number.setVisibility(View.VISIBLE);
            iv_live_out.setVisibility(View.VISIBLE);
            tv_vedio_tip.setVisibility(View.GONE);
        } else {
            rl_class_discuss.setVisibility(View.GONE);
            rl_class_hour.setVisibility(View.VISIBLE);
            rl_class_comment.setVisibility(View.VISIBLE);
            xr_class_hour.setVisibility(View.VISIBLE);
            xr_class_comment.setVisibility(View.GONE);
            xr_class_discuss.setVisibility(View.GONE);
            ll_online_number.setVisibility(View.GONE);
            iv_live_out.setVisibility(View.GONE);
            tv_vedio_tip.setVisibility(View.VISIBLE);
            setbg(0);
        }
    }

    private View view_class_hour;
    private View view_class_comment;
    private RelativeLayout rl_live_back;

    /**
     * Tab switch: 0 is sections, 1 is comments, 2 is discussion. The underline and list of the
     * chosen tab are shown and the others hidden.
     */
    private void setbg(int pos) {
        view_class_hour.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
        view_class_comment.setVisibility(pos == 1 ? View.VISIBLE : View.GONE);
        xr_class_hour.setVisibility(pos == 0 ? View.VISIBLE : View.GONE);
        xr_class_comment.setVisibility(pos == 1 ? View.VISIBLE : View.GONE);

        view_class_discuss.setVisibility(pos == 2 ? View.VISIBLE : View.GONE);
        xr_class_discuss.setVisibility(pos == 2 ? View.VISIBLE : View.GONE);

        // Sections and comments reload from page 1 on every switch to their tab. Only tabs 1 and 2
        // set iscomment, so tab 0 leaves the send target unchanged.
        if (pos == 0) {
            isLoadMore = false;
            pagenum = 1;
            SectionList(courseid, pagenum);
        } else if (pos == 1) {
            iscomment = true;
            isLoadMore = false;
            pagenum = 1;
            CommentParent(sectionId, pagenum);
        } else {
            iscomment = false;
        }
    }

    /**
     * Click dispatch for tabs, back, praise, the comment input panel and the send button; the send
     * path depends on iscomment, isreply and ischild set earlier.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_class_discuss:
                setbg(2);
                break;
            case R.id.rl_class_hour:
                setbg(0);
                break;
            case R.id.rl_class_comment:
                setbg(1);
                break;
            case R.id.rl_live_back:
                // The exit request is only queued before finish(); its response may arrive after
                // the screen is gone.
                RoomExit(sectionId);
                finish();
                break;
            case R.id.iv_cancel_more_comment:
                ll_more_comment.setVisibility(View.GONE);
                break;
            case R.id.iv_live_praise:
                Praise(sectionId);
                break;
            // Tapping the dimmed panel area closes the input and drops focus but keeps the typed
            // text.
            case R.id.rl_comment:
                rl_comment.setVisibility(View.GONE);
                ed_comment_reply.setFocusableInTouchMode(false);
                ed_comment_reply.setFocusable(false);
                break;
            // The panel-header reply targets the comment shown in the header, whose id is pid:
            // clickpos is set back to its row, since a reply to a panel row (OnChildReply) has
            // replaced it with a childlist index.
            case R.id.ll_more_comment_reply:
                rl_comment.setVisibility(View.VISIBLE);
                ed_comment_reply.setFocusableInTouchMode(true);
                ed_comment_reply.setFocusable(true);
                ed_comment_reply.setHint("请输入评论");
                isreply = true;
                ischild = false;
                for (int i = 0; i < commentList.size(); i++) {
                    if (commentList.get(i).getId().equals(pid)) {
                        clickpos = i;
                        break;
                    }
                }
                break;
            case R.id.tv_push_comment:
                // With iscomment true, text goes out over HTTP as a comment; otherwise it goes to
                // the chat socket.
                if (iscomment) {
                    if (isreply) {
                        if (ischild) {
                            Comment(ed_comment_reply.getText().toString(), sectionId, childlist.get(clickpos).getId());
                        } else {
                            // Uses the topId of the tapped row, so replying to a child row in the
                            // main list attaches the reply under its top-level comment.
                            Comment(ed_comment_reply.getText().toString(), sectionId, commentList.get(clickpos).getTopId());
                        }
                    } else {
                        Comment(ed_comment_reply.getText().toString(), sectionId, "");
                    }
                } else {
                    // A message is sent only on an open socket; otherwise a reconnect is started
                    // and the typed text stays in the input for another try.
                    if (client != null && client.isOpen()) {
                        Map<String, String> map = new HashMap<>();
                        map.put("nickname", (String) SharedPreferencesUtils.get("nickname", ""));
                        // Sends a chat frame with action 7, carrying the user id, the section as
                        // room, the text, 1 and the nickname in extend. WriteMapNullValue keeps
                        // null fields in the JSON instead of dropping them.
                        client.send(JSON.toJSONString(new SendMsg(7, new SendMsg.chatMsg((String) SharedPreferencesUtils.get("userid", ""), sectionId, ed_comment_reply.getText().toString(), null, 1, map), null), SerializerFeature.WriteMapNullValue));
                        rl_comment.setVisibility(View.GONE);
                        ed_comment_reply.setFocusableInTouchMode(false);
                        ed_comment_reply.setFocusable(false);
                        // The text is read for the local echo before setText("") below clears it;
                        // swapping these steps would echo an empty line.
                        chatItems.add(new ChatItem(2, ed_comment_reply.getText().toString(), (String) SharedPreferencesUtils.get("nickname", "")));
                        discussLiveAdapter.Updata(chatItems);
                        xr_class_discuss.scrollToPosition(chatItems.size());
                        ed_comment_reply.setText("");
                    } else {
                        reconnectWs();
                    }


                }


                break;
            // Opens the input for a plain comment or chat message; isreply is cleared so no pid is
            // attached.
            case R.id.tv_add_msg:
                rl_comment.setVisibility(View.VISIBLE);
                ed_comment_reply.setFocusableInTouchMode(true);
                ed_comment_reply.setFocusable(true);
                ed_comment_reply.setHint("请输入评论");
                isreply = false;
                break;
            default:
                break;
        }
    }


    /**
     * Stops playback, cancels the pending heartbeat and closes the shared socket, waiting for the
     * close handshake, then lets go of it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        superVodPlayerView.resetPlayer();
        mHandler.removeCallbacks(heartBeatRunnable);
        if (client != null) {
            try {
                client.closeBlocking();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            client = null;
        }


    }

    /**
     * The back button is hidden while the player is fullscreen and shown again in any other mode.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //全屏播放时隐藏返回按钮
        if (superVodPlayerView.getPlayerMode() == SuperPlayerDef.PlayerMode.FULLSCREEN) {
            rl_live_back.setVisibility(View.GONE);
        } else {
            rl_live_back.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Flattens the last CPM page into list: each top-level comment is added first, then each of
     * its returned children, all after any rows already in list.
     */
    private void adddata(List<CommentItem> list) {
        for (int i = 0; i < CPM.getData().getData().size(); i++) {
            // A top-level row passes its own id in the slot that becomes topId, so OnClickMore and
            // replies can find a thread's root from any of its rows.
            list.add(new CommentItem(CPM.getData().getData().get(i).getId(),
                    CPM.getData().getData().get(i).getCreateTime(),
                    CPM.getData().getData().get(i).getNickname(),
                    CPM.getData().getData().get(i).getContent(),
                    CPM.getData().getData().get(i).getAtUser(),
                    CPM.getData().getData().get(i).getFaceUrl(),
                    CPM.getData().getData().get(i).getGrade(),
                    CPM.getData().getData().get(i).getId(),
                    CPM.getData().getData().get(i).getDelicacy(),
                    CPM.getData().getData().get(i).getTop()));
            // Children are added only when the child block exists and its total is non-zero.
            if (CPM.getData().getData().get(i).getChild() != null && CPM.getData().getData().get(i).getChild().getTotal() != 0) {
                for (int j = 0; j < CPM.getData().getData().get(i).getChild().getData().size(); j++) {
                    // The last returned child gets 1 in the ninth slot when the server holds more
                    // children than were returned. With total 5 and 3 children returned, child
                    // index 2 gets 1; with total 3, every child gets 0.
                    if (j == CPM.getData().getData().get(i).getChild().getData().size() - 1 && CPM.getData().getData().get(i).getChild().getData().size() < CPM.getData().getData().get(i).getChild().getTotal()) {
                        // Child rows pass the parent's id as topId and the parent's child total in
                        // the tenth slot, where top-level rows pass delicacy and top.
                        list.add(new CommentItem(CPM.getData().getData().get(i).getChild().getData().get(j).getId(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getCreateTime(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getNickname(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getContent(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getAtUser(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getFaceUrl(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getGrade(),
                                CPM.getData().getData().get(i).getId(),
                                1,
                                CPM.getData().getData().get(i).getChild().getTotal()));
                    } else {
                        list.add(new CommentItem(CPM.getData().getData().get(i).getChild().getData().get(j).getId(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getCreateTime(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getNickname(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getContent(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getAtUser(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getFaceUrl(),
                                CPM.getData().getData().get(i).getChild().getData().get(j).getGrade(),
                                CPM.getData().getData().get(i).getId(),
                                0,
                                CPM.getData().getData().get(i).getChild().getTotal()));

                    }
                }
            }


        }
    }


    /**
     * Creates the shared client for the fixed socket URL and starts connecting on the client's own
     * thread, so a slow or absent network does not hold up the main thread.
     */
    private void initSocketClient() {
        URI uri = URI.create("wss://api.example/ws");
        client = new JWebSocketClient(uri, this) {
            @Override
            public void onOpen(ServerHandshake handshakedata) {
                super.onOpen(handshakedata);
                LOG.E("onOpen");
                // The login frame (action 1, with the token in extend) is sent only when a user id
                // is stored; the room join then runs over HTTP either way.
                if (SharedPreferencesUtils.get("userid", "") != null && !SharedPreferencesUtils.get("userid", "").equals("")) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
                    client.send(JSON.toJSONString(new SendMsg(1, new SendMsg.chatMsg((String) SharedPreferencesUtils.get("userid", ""), null, null, null, 1, null), map), SerializerFeature.WriteMapNullValue));
                    LOG.E("发送" + JSON.toJSONString(new SendMsg(1, new SendMsg.chatMsg((String) SharedPreferencesUtils.get("userid", ""), null, null, null, 1, null), map), SerializerFeature.WriteMapNullValue));
                }
                ChatJoin(sectionId);
            }

            @Override
            public void onMessage(String message) {
                super.onMessage(message);
                LOG.E("message" + message);
                Message msg = new Message();
                msg.obj = message;
                handler.sendMessage(msg);

            }

            @Override
            public void onClose(int code, String reason, boolean remote) {
                super.onClose(code, reason, remote);
            }

            @Override
            public void onError(Exception ex) {
                super.onError(ex);
            }
        };
        client.connect();
    }

    /**
     * Static, so one socket is shared by every instance of this activity; onResume and the
     * heartbeat recreate it when it is null.
     */
    public static JWebSocketClient client;

    /**
     * Every 30 seconds: a closed socket is reconnected in place (on the client's own thread), an
     * open one gets a heartbeat frame with action 4 and the token, one still connecting is left to
     * it, and a null one is created again.
     */
    private Runnable heartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            if (client != null) {
                if (client.isClosed()) {
                    client.reconnect();
                } else if (client.isOpen()) {
                    Map<String, String> map = new HashMap<>();
                    map.put("ACCESSTOKEN", (String) SharedPreferencesUtils.get("token", ""));
                    client.send(JSON.toJSONString(new SendMsg(4, new SendMsg.chatMsg((String) SharedPreferencesUtils.get("userid", ""), null, null, null, 1, null), map), SerializerFeature.WriteMapNullValue));
                }
            } else {
                //如果client已为空，重新初始化连接
                initSocketClient();
            }
            //每隔一定的时间，对长连接进行一次心跳检测
            mHandler.postDelayed(this, HEART_BEAT_RATE);
        }
    };


    /**
     * Reconnects on a new thread so the blocking call stays off the UI thread; the pending
     * heartbeat is removed before the thread starts and posted again, 30 seconds from now.
     */
    private void reconnectWs() {
        mHandler.removeCallbacks(heartBeatRunnable);
        mHandler.postDelayed(heartBeatRunnable, HEART_BEAT_RATE);
        new Thread() {
            @Override
            public void run() {
                try {
                    //重新连接
                    client.reconnectBlocking();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    /**
     * On each return to the screen, a closed socket is reconnected, and a socket that doesn't
     * exist is created and connected.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LOG.E("onResume");
        if (client != null) {
            if (client.isClosed()) {
                reconnectWs();
            }
        } else {
            initSocketClient();
        }
    }


}
