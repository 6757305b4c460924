/*
 * Tests LiveActivity for recorded and live lessons, opened from a built intent, from course
 * details or from search. For recorded lessons it checks the highlighted section row, the URL the
 * player shows, the praise icon, and the flattened comment threads with their replies panel. Live
 * lessons are tested over a real WebSocket: a second client, signed in as another user, joins the
 * same room, and the test server broadcasts room events. The heartbeat and reconnect paths are
 * driven by advancing the clock. LiveActivity.client is a static field, so it and the peer socket
 * are closed after every test.
 */
package com.example.sendeducation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.sendeducation.Activity.Course.CourseDetailsActivity;
import com.example.sendeducation.Activity.Course.LiveActivity;
import com.example.sendeducation.Activity.Home.SearchActivity;
import com.example.sendeducation.Activity.Login.LoginOrRegisterActivity;
import com.example.sendeducation.Utils.JWebSocketClient;
import com.example.sendeducation.Utils.SharedPreferencesUtils;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.tencent.liteav.demo.superplayer.SuperPlayerView;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Jobs 11 and 12: a recorded lesson (sections, video, praise, comment threads) and a live lesson (chat room). */
public class LessonTest extends AppTestBase {
    /**
     * The second chat client; set only by peer() and closed in closeSockets.
     */
    private WebSocketClient peer;

    @After
    public void closeSockets() throws Exception {
        // closeBlocking waits for the close to finish. The static is then cleared, so no socket
        // from this test is left in the shared field for the next one.
        if (LiveActivity.client != null) LiveActivity.client.closeBlocking();
        LiveActivity.client = null;
        if (peer != null) peer.closeBlocking();
    }

    /**
     * Builds the extras that course details sends for a section, with pos 0 and prais 0. The URL
     * is derived from the section id, so section 41 gives .../section41.mp4.
     */
    private static Intent lesson(String courseId, String sectionId, boolean live) {
        return new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class).putExtra("courseid", courseId)
                .putExtra("sectionId", sectionId).putExtra("pos", 0).putExtra("live", live).putExtra("prais", 0)
                .putExtra("url", "https://api.example/upload/video/section" + sectionId + ".mp4");
    }

    /** Opens course details and taps section row `row`; returns the LiveActivity intent it sends. */
    private static Intent openSection(String courseId, String title, int row) {
        CourseDetailsActivity details = start(CourseDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CourseDetailsActivity.class).putExtra("courseid", courseId));
        XRecyclerView sections = details.findViewById(R.id.xr_course_details_section);
        TextView name = details.findViewById(R.id.tv_course_details_title);
        // Waits for both the course title and enough rows, so the tap lands on this course's
        // section rather than on a list still loading.
        await(() -> title.contentEquals(name.getText()) && sections.getAdapter().getItemCount() > row);
        row(sections, row).findViewById(R.id.rl_course_list_item).performClick();
        // The start comes only after a request is answered, so the test peeks until an intent is
        // queued and then consumes it.
        await(() -> shadowOf(details).peekNextStartedActivity() != null);
        return nextStarted(details, LiveActivity.class);
    }

    /** Searches keyword and taps row `row` of one of the section previews; returns the LiveActivity intent it sends. */
    private static Intent fromSearch(String keyword, int listId, int row) {
        SearchActivity search = start(SearchActivity.class, new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class));
        SearchTest.search(search, keyword);
        XRecyclerView list = search.findViewById(listId);
        await(() -> list.getAdapter().getItemCount() > row);
        row(list, row).findViewById(R.id.rl_course_seacher_item).performClick();
        return nextStarted(search, LiveActivity.class);
    }

    /**
     * Scrolls first, because a view holder exists only for a laid-out position.
     */
    private static View row(RecyclerView list, int i) {
        list.scrollToPosition(i);
        await(() -> list.findViewHolderForAdapterPosition(i) != null);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    private static String text(RecyclerView list, int i, int id) {
        return ((TextView) row(list, i).findViewById(id)).getText().toString();
    }

    /**
     * Scrolls to the first row and lets layout run before the pull gesture, so the pull starts
     * from the top of the list.
     */
    private static void pull(RecyclerView list) {
        list.scrollToPosition(0);
        await(() -> true);
        MainScreenTest.pull(list);
    }

    /**
     * Identifies an image by the resource id Robolectric recorded when it created the drawable,
     * which tells the praise_yes and praise_no icons apart.
     */
    private static int icon(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * The player view's first child is a text view, and the tests compare its text with the
     * expected section URL.
     */
    private static String playing(LiveActivity live) {
        return ((TextView) ((ViewGroup) live.findViewById(R.id.superVodPlayerView)).getChildAt(0)).getText().toString();
    }

    /** A frame the app's socket received, as it logs them. */
    private static boolean received(String part) {
        return ShadowLog.getLogsForTag("SendEducation").stream().anyMatch(l -> l.msg.startsWith("message{") && l.msg.contains(part));
    }

    /**
     * Fills the shared reply input and taps send. Where the line goes depends on which reply
     * target was chosen before.
     */
    private static void send(LiveActivity live, String line) {
        EditText input = live.findViewById(R.id.ed_comment_reply);
        input.setText(line);
        live.findViewById(R.id.tv_push_comment).performClick();
    }

    @Test
    public void recordedLessonFromDetailsHighlightsPlaysAndTogglesPraise() throws Exception {
        signIn("13800000001", "123456");
        // Row 1 of course 13's sections is a recorded section, so the intent carries live false.
        Intent opened = openSection("13", "Java 入门录播精讲", 1);
        assertFalse(opened.getBooleanExtra("live", true));
        LiveActivity live = start(LiveActivity.class, opened);
        XRecyclerView hours = live.findViewById(R.id.xr_class_hour);
        await(() -> hours.getAdapter().getItemCount() == 2);
        // The discussion panel is hidden for a recorded lesson.
        assertEquals(View.GONE, live.findViewById(R.id.rl_class_discuss).getVisibility());
        // Section 42 is the one at row 1, so its URL is the one playing.
        assertEquals("https://api.example/upload/video/section42.mp4", playing(live));
        // the section tapped in details (pos 1) is the highlighted row
        assertEquals(View.VISIBLE, row(hours, 1).findViewById(R.id.iv_play_in).getVisibility());
        assertEquals(View.GONE, row(hours, 0).findViewById(R.id.iv_play_in).getVisibility());

        ImageView praise = live.findViewById(R.id.iv_live_praise);
        assertEquals(R.mipmap.praise_no_icon, icon(praise));
        praise.performClick();
        // The icon turns to praise_yes only after the praise request is answered, hence the wait.
        await(() -> icon(praise) == R.mipmap.praise_yes_icon);
        // another section plays with its own praise state, read back from the server
        row(hours, 0).findViewById(R.id.rl_course_live_item).performClick();
        await(() -> icon(praise) == R.mipmap.praise_no_icon);
        assertEquals("https://api.example/upload/video/section41.mp4", playing(live));
        assertEquals(View.VISIBLE, row(hours, 0).findViewById(R.id.iv_play_in).getVisibility());
        // Going back to row 1 shows praise_yes again, so the earlier praise was stored per
        // section.
        row(hours, 1).findViewById(R.id.rl_course_live_item).performClick();
        await(() -> icon(praise) == R.mipmap.praise_yes_icon);
    }

    @Test
    public void lessonsOpenedFromSearchShowTheServersPraiseStateAndTheirRow() throws Exception {
        signIn("13800000001", "123456"); // has praised live section 2, 第2讲 变量与类型
        // The first live search result for 变量 is section 2, which this user has already praised.
        LiveActivity live = start(LiveActivity.class, fromSearch("变量", R.id.xr_search_live, 0));
        ImageView praise = live.findViewById(R.id.iv_live_praise);
        // The intent carries no praise state, so praise_yes here comes from what the screen reads
        // for the section.
        await(() -> icon(praise) == R.mipmap.praise_yes_icon);
        praise.performClick();
        // Tapping again withdraws the praise, and the icon returns to praise_no.
        await(() -> icon(praise) == R.mipmap.praise_no_icon);
        // the live lesson plays on with the watermarked model built from the intent
        ViewGroup player = live.findViewById(R.id.superVodPlayerView);
        assertEquals("https://api.example/upload/video/section2.mp4", playing(live));
        assertEquals("1", ((TextView) player.getChildAt(1)).getText().toString());

        // Row 1 of the recorded results for 摄影 is section 69, which sits at row 1 of its lesson's
        // 3 sections and is highlighted there.
        LiveActivity recorded = start(LiveActivity.class, fromSearch("摄影", R.id.xr_search_vedio, 1));
        XRecyclerView hours = recorded.findViewById(R.id.xr_class_hour);
        await(() -> hours.getAdapter().getItemCount() == 3);
        assertEquals("https://api.example/upload/video/section69.mp4", playing(recorded));
        assertEquals(View.VISIBLE, row(hours, 1).findViewById(R.id.iv_play_in).getVisibility());
        assertEquals(View.GONE, row(hours, 0).findViewById(R.id.iv_play_in).getVisibility());
        // Praising the recorded section turns its icon to praise_yes.
        recorded.findViewById(R.id.iv_live_praise).performClick();
        await(() -> icon(recorded.findViewById(R.id.iv_live_praise)) == R.mipmap.praise_yes_icon);
        // Opening the same search result again shows praise_yes from the start, so the praise was
        // kept rather than held by the closed screen.
        LiveActivity again = start(LiveActivity.class, fromSearch("摄影", R.id.xr_search_vedio, 1));
        await(() -> icon(again.findViewById(R.id.iv_live_praise)) == R.mipmap.praise_yes_icon);
    }

    @Test
    public void commentThreadsFlattenPageByTotalAndOpenTheRepliesPanel() throws Exception {
        signIn("13800000001", "123456");
        // Section 41 of course 13 is recorded, so its comment tab is used rather than the chat.
        LiveActivity live = start(LiveActivity.class, lesson("13", "41", false));
        XRecyclerView comments = live.findViewById(R.id.xr_class_comment);
        live.findViewById(R.id.rl_class_comment).performClick();
        // 10 top comments of 12; the pinned one first, followed by 2 of its 3 replies
        await(() -> comments.getAdapter().getItemCount() == 12);
        // Row 0 is the pinned top comment and rows 1 and 2 are its shown replies. Only the last
        // shown reply, row 2, carries the link with the thread's full count of 3, and row 3 starts
        // the next thread.
        assertEquals("老师讲得很清楚", text(comments, 0, R.id.tv_comment_one_content));
        assertEquals(View.VISIBLE, row(comments, 0).findViewById(R.id.iv_comment_top).getVisibility());
        assertEquals("王芳:同感！", text(comments, 1, R.id.tv_comment_two_nickname));
        assertEquals(View.GONE, row(comments, 1).findViewById(R.id.tv_comment_more).getVisibility());
        assertEquals("查看全部3条评论", text(comments, 2, R.id.tv_comment_more));
        assertEquals("推荐给同事了", text(comments, 3, R.id.tv_comment_one_content));
        // Page 2 brings the last 2 top comments. Since 3 rows are added, one reply comes with
        // them; row 13 is that reply.
        scrollToEnd(comments);
        await(() -> comments.getAdapter().getItemCount() == 15);
        assertEquals("李明:在课程资料区", text(comments, 13, R.id.tv_comment_two_nickname));
        // All 12 top comments are shown, so another load-more adds no rows.
        scrollToEnd(comments);
        await(() -> true);
        assertEquals(15, comments.getAdapter().getItemCount());

        // the reply hint names the top comment of the tapped row's thread
        EditText input = live.findViewById(R.id.ed_comment_reply);
        // Both taps set the hint to 李明: from row 4's top comment, and from the top comment of row
        // 2's thread rather than from the reply's own author.
        row(comments, 4).findViewById(R.id.ll_comment_one_reply).performClick();
        assertEquals("回复：李明", input.getHint().toString());
        row(comments, 2).findViewById(R.id.ll_comment_reply).performClick();
        assertEquals("回复：李明", input.getHint().toString());

        // the panel: the thread's top comment, all its replies, and a reply to one of them
        row(comments, 2).findViewById(R.id.tv_comment_more).performClick();
        XRecyclerView replies = live.findViewById(R.id.xr_more_comment);
        await(() -> replies.getAdapter().getItemCount() == 3);
        assertEquals("李明", ((TextView) live.findViewById(R.id.tv_more_comment_name)).getText().toString());
        assertEquals(View.VISIBLE, live.findViewById(R.id.iv_more_comment_top).getVisibility());
        assertEquals("谢谢大家", text(replies, 2, R.id.tv_comment_one_content));
        // A reply row inside the panel aims the next reply at that row's author, 赵磊.
        row(replies, 1).findViewById(R.id.ll_comment_one_reply).performClick();
        assertEquals("回复：赵磊", input.getHint().toString());
        send(live, "不客气");
        awaitToast("评论成功");
        // The posted reply shows only after a refresh, as row 3, making 4 rows.
        pull(replies);
        await(() -> replies.getAdapter().getItemCount() == 4);
        assertEquals("不客气", text(replies, 3, R.id.tv_comment_one_content));

        // a row reused for a comment without an avatar (王芳's, 赵磊's) drops the avatar it showed
        for (RecyclerView list : new RecyclerView[]{comments, replies}) {
            RecyclerView.ViewHolder reused = list.getChildViewHolder(row(list, 0));
            ImageView head = reused.itemView.findViewById(R.id.iv_comment_one_head);
            head.setImageResource(R.mipmap.my_yes_icon);
            list.getAdapter().onBindViewHolder(reused, list == comments ? 3 : 1);
            assertEquals(null, head.getDrawable());
        }
    }

    @Test
    public void theRepliesPanelHeadersReplyGoesToItsCommentAfterAReplyToARow() throws Exception {
        signIn("13800000001", "123456");
        LiveActivity live = start(LiveActivity.class, lesson("13", "41", false));
        XRecyclerView comments = live.findViewById(R.id.xr_class_comment);
        live.findViewById(R.id.rl_class_comment).performClick();
        await(() -> comments.getAdapter().getItemCount() == 12);
        row(comments, 2).findViewById(R.id.tv_comment_more).performClick();
        XRecyclerView replies = live.findViewById(R.id.xr_more_comment);
        EditText input = live.findViewById(R.id.ed_comment_reply);
        // replies to the panel's rows 2 and 3; row 3 of the main list is another thread
        for (int i = 2; i < 4; i++) {
            int rows = i + 1;
            await(() -> replies.getAdapter().getItemCount() == rows);
            row(replies, i).findViewById(R.id.ll_comment_one_reply).performClick();
            send(live, "回复" + i);
            await(() -> input.length() == 0);
            pull(replies);
        }
        await(() -> replies.getAdapter().getItemCount() == 5);
        // The header's reply control must send the next reply to the panel's top comment even
        // after replies aimed at rows. It lands as row 5, the sixth row.
        live.findViewById(R.id.ll_more_comment_reply).performClick();
        send(live, "这条回复楼主");
        await(() -> input.length() == 0);
        pull(replies);
        await(() -> replies.getAdapter().getItemCount() == 6);
        assertEquals("这条回复楼主", text(replies, 5, R.id.tv_comment_one_content));
    }

    @Test
    public void postedCommentsAndRepliesLandWhereAimed() throws Exception {
        signIn("13800000001", "123456");
        LiveActivity live = start(LiveActivity.class, lesson("13", "42", false));
        XRecyclerView comments = live.findViewById(R.id.xr_class_comment);
        live.findViewById(R.id.rl_class_comment).performClick();
        // Section 42 starts with a single comment, by 王芳.
        await(() -> comments.getAdapter().getItemCount() == 1);
        EditText input = live.findViewById(R.id.ed_comment_reply);
        View push = live.findViewById(R.id.tv_push_comment);
        // Opening the input, typing and then clearing it must leave the send control disabled.
        live.findViewById(R.id.tv_add_msg).performClick();
        input.setText("x");
        input.setText("");
        assertFalse(push.isEnabled()); // nothing to send
        // The input is cleared once the comment is accepted, and the test waits for that before
        // replying.
        send(live, "第一次评论");
        await(() -> input.length() == 0);
        // Row 0 is still 王芳's comment until the list is refreshed, so the hint names 王芳.
        row(comments, 0).findViewById(R.id.ll_comment_one_reply).performClick();
        assertEquals("回复：王芳", input.getHint().toString());
        send(live, "说得好");
        await(() -> input.length() == 0);
        pull(comments);
        // After the refresh, the new top comment is row 0, 王芳's is row 1, and the reply to it is
        // row 2, prefixed with the replier's name.
        await(() -> comments.getAdapter().getItemCount() == 3);
        assertEquals("第一次评论", text(comments, 0, R.id.tv_comment_one_content));
        assertEquals("李明:说得好", text(comments, 2, R.id.tv_comment_two_nickname));
        // the last thread's last reply keeps its reply button; its reply joins the thread's top comment
        View reply = row(comments, 2).findViewById(R.id.ll_comment_reply);
        assertEquals(View.VISIBLE, reply.getVisibility());
        reply.performClick();
        send(live, "再补充一句");
        await(() -> input.length() == 0);
        pull(comments);
        await(() -> comments.getAdapter().getItemCount() == 4);
        // The reply from the reply row is shown under 王芳's thread as row 3, not as a reply to the
        // reply.
        assertEquals("李明:再补充一句", text(comments, 3, R.id.tv_comment_two_nickname));
    }

    @Test
    public void expiredSessionGoesToLogin() throws Exception {
        // Signing in twice and writing the first token back leaves a replaced token. Opening the
        // lesson must clear it, start the login screen and finish the lesson.
        signIn("13800000001", "123456");
        String replaced = (String) SharedPreferencesUtils.get("token", "");
        signIn("13800000001", "123456");
        SharedPreferencesUtils.put("token", replaced);
        LiveActivity live = start(LiveActivity.class, lesson("13", "41", false));
        await(() -> "".equals(SharedPreferencesUtils.get("token", "")));
        nextStarted(live, LoginOrRegisterActivity.class);
        assertTrue(live.isFinishing());
    }

    /** Logs 赵磊 in on a second socket, joins him to the room and returns the frames he receives. */
    private List<String> peer(String roomId) throws Exception {
        String token = new JSONObject(call("https://api.learning.example/user/loginByPassword",
                "{\"phone\":\"13800000003\",\"password\":\"654321\",\"type\":1}", null)).getJSONObject("data").getString("user_token");
        List<String> got = new CopyOnWriteArrayList<>();
        peer = new WebSocketClient(URI.create("wss://api.example/ws")) {
            @Override public void onOpen(ServerHandshake h) { }
            @Override public void onMessage(String m) { got.add(m); }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception e) { }
        };
        // connectBlocking returns once the handshake is done, so the send below goes out on an
        // open socket.
        peer.connectBlocking();
        peer.send("{\"action\":1,\"extend\":{\"ACCESSTOKEN\":\"" + token + "\"}}");
        await(() -> got.size() == 1);
        call("https://api.example/chat-room/join", "roomId=" + roomId, token);
        return got;
    }

    /**
     * Posts body to url, using JSON when it starts with { and form encoding otherwise, and adds
     * ACCESSTOKEN only when a token is given. Returns the response body as UTF-8 text.
     * getInputStream throws on an error status, which fails the calling test.
     */
    private static String call(String url, String body, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        if (token != null) c.setRequestProperty("ACCESSTOKEN", token);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void liveLessonJoinsTheChatRoomTakesEveryActionSendsALineAndExits() throws Exception {
        signIn("13800000001", "123456");
        // Row 2 of course 1's sections is a live section, so the intent carries live true.
        Intent opened = openSection("1", "Java 入门直播课", 2);
        assertTrue(opened.getBooleanExtra("live", false));
        LiveActivity live = start(LiveActivity.class, opened);
        // room 3 is muted: the join says so; the login frame was answered
        TextView add = live.findViewById(R.id.tv_add_msg);
        // Joining room 3, which is muted, disables the chat entry and sets the mute hint. received
        // confirms that the socket got the login answer.
        await(() -> !add.isEnabled() && received("登录成功"));
        assertEquals("老师开启了全体禁言", add.getHint().toString());
        // A room broadcast of action 10 with chatStatus 1 lifts the mute: the entry is enabled and
        // the hint returns to 说点什么吧.
        server.broadcast("3", 10, Map.of("chatStatus", 1), null);
        await(add::isEnabled);
        assertEquals("说点什么吧", add.getHint().toString());

        List<String> got = peer("3");
        XRecyclerView chat = live.findViewById(R.id.xr_class_discuss);
        TextView online = live.findViewById(R.id.tv_online_number);
        // The peer's join raises the online count to 2 and adds a join line as chat row 0.
        await(() -> "2".contentEquals(online.getText()) && chat.getAdapter().getItemCount() == 1);
        assertEquals("赵磊加入了房间", text(chat, 0, R.id.tv_join_chat));
        // An action 7 frame from the peer appears as row 1, with the sender's name followed by a
        // colon.
        peer.send("{\"action\":7,\"chatMsg\":{\"roomId\":\"3\",\"msg\":\"老师好\"}}");
        await(() -> chat.getAdapter().getItemCount() == 2);
        assertEquals("赵磊:", text(chat, 1, R.id.tv_chat_nickname));
        assertEquals("老师好", text(chat, 1, R.id.tv_chat_msg));
        add.performClick();
        send(live, "大家好");
        // The user's own line is shown as row 2 without waiting, and it reaches the peer as an
        // action 7 frame naming 李明.
        assertEquals("大家好", text(chat, 2, R.id.tv_chat_msg));
        await(() -> got.stream().anyMatch(f -> f.contains("\"action\":7") && f.contains("大家好") && f.contains("李明")));

        // Action 9 adds a leave line for 王芳. Action 11 with nicknameStatus 0 then masks names
        // after the first character, including the rows already shown, so 赵磊 becomes 赵*.
        server.broadcast("3", 9, Map.of("nickname", "王芳"), null);
        server.broadcast("3", 11, Map.of("nicknameStatus", 0), null);
        await(() -> chat.getAdapter().getItemCount() == 4 && "王*离开了房间".equals(text(chat, 3, R.id.tv_join_chat)));
        assertEquals("赵*:", text(chat, 1, R.id.tv_chat_nickname));
        View out = live.findViewById(R.id.iv_live_out);
        out.setVisibility(View.GONE); // the stream is playing
        // A room event 13 with event_type 0 shows the out image. After the player is reset,
        // event_type 1 loads the intent's URL again.
        server.broadcast("3", 13, Map.of("event_type", 0), null);
        await(() -> out.getVisibility() == View.VISIBLE);
        ((SuperPlayerView) live.findViewById(R.id.superVodPlayerView)).resetPlayer();
        server.broadcast("3", 13, Map.of("event_type", 1), null);
        await(() -> opened.getStringExtra("url").equals(playing(live)));

        // Leaving finishes the screen and sends an action 9 frame naming 李明, which the peer
        // receives.
        live.findViewById(R.id.rl_live_back).performClick();
        assertTrue(live.isFinishing());
        await(() -> got.stream().anyMatch(f -> f.contains("\"action\":9") && f.contains("李明")));
    }

    @Test
    public void aSocketServerThatDoesNotAnswerHoldsUpNeitherTheOpeningNorTheHeartbeat() throws Exception {
        start(LiveActivity.class, lesson("13", "41", false)); // the screen's first opening is slow in itself
        // The test server is stopped, and a listener bound to port 443 on the loopback address
        // accepts connections without ever answering.
        server.stop();
        // takes connections and says nothing, closing each after 3 s
        try (ServerSocket silent = new ServerSocket(443, 50, InetAddress.getByName("127.0.0.1"))) {
            // Accepts in a loop and holds each connection on its own thread for 3 s before closing
            // it. Closing the ServerSocket at the end of the try makes accept throw, which ends
            // the loop.
            new Thread(() -> {
                try {
                    while (true) {
                        Socket s = silent.accept();
                        new Thread(() -> {
                            try (Socket c = s) {
                                Thread.sleep(3000);
                            } catch (Exception ignored) {
                            }
                        }).start();
                    }
                } catch (Exception closed) {
                }
            }).start();
            // Opening must take under 2 s although each silent connection lasts 3 s, so the
            // opening does not wait for the socket.
            long opened = System.currentTimeMillis();
            start(LiveActivity.class, lesson("1", "1", true));
            assertTrue(System.currentTimeMillis() - opened < 2000);
            // The socket is closed once the listener drops the connection.
            await(LiveActivity.client::isClosed);
            // Advancing 30 s fires the heartbeat, which must also return within 2 s while any
            // reconnect meets the silent listener.
            long beat = System.currentTimeMillis();
            advance(30000);
            assertTrue(System.currentTimeMillis() - beat < 2000);
        }
    }

    @Test
    public void heartbeatRunsEvery30sAndReconnectsAfterADrop() throws Exception {
        LiveActivity live = start(LiveActivity.class, lesson("1", "1", true));
        // Without a session the screen shows 请先登录 but still opens its socket.
        awaitToast("请先登录");
        advance(30000);
        // After 30 s a frame carrying action 4 is received, so the heartbeat has run.
        await(() -> received("\"action\":4"));
        assertFalse(received("\"action\":1")); // no login frame without a stored user id
        JWebSocketClient socket = LiveActivity.client;
        socket.closeBlocking();
        await(socket::isClosed); // the library marks it closed only after closeBlocking returns
        // a line sent on a closed socket reconnects it and stays in the input
        live.findViewById(R.id.tv_add_msg).performClick();
        send(live, "在吗");
        // Sending on the closed socket reopens it, and the unsent line stays in the input.
        await(socket::isOpen);
        assertEquals("在吗", ((EditText) live.findViewById(R.id.ed_comment_reply)).getText().toString());
        // the heartbeat goes on after that reconnect, and reconnects a socket dropped again
        socket.closeBlocking();
        await(socket::isClosed);
        // With the socket closed again, the next heartbeat 30 s later reopens it.
        advance(30000);
        await(socket::isOpen);
    }
}
