/*
 * The stand-in server's HTTP endpoints: one method per path the app calls, each reading the
 * request as the app sends it (form fields in the body or query, or a JSON body) and answering
 * {"status", "msg", "data"} from the in-memory Store. Status values follow the app: 0 success,
 * 200 success of user/getUserInfo and user/logOffAccount, 300 account bound to another device,
 * 301 device bound to another account, 304 token replaced by a later login, 10010 no or unknown
 * token. Callers hold the Store's lock.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;

class Api {

    /** One request: headers, form/query fields, the JSON body if any and uploaded files. */
    static class Req {
        String method, host, path, token = "", device = "";
        Map<String, String> form = new HashMap<>();
        JsonObject json;
        Map<String, byte[]> files = new HashMap<>();
        Map<String, String> fileNames = new HashMap<>();

        boolean has(String k) {
            return (json != null && json.has(k) && !json.get(k).isJsonNull()) || form.containsKey(k);
        }
        String s(String k) {
            if (json != null && json.has(k) && !json.get(k).isJsonNull()) {
                JsonElement e = json.get(k);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            String v = form.get(k);
            return v == null ? "" : v.trim();
        }
        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(s(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** Thrown by an endpoint to answer with a status other than success. */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;
        Fail(int status, String msg) {
            super(msg, null, false, false);
            this.status = status;
        }
    }

    private final Store S;
    private final StandInServer server;
    private final SecureRandom random = new SecureRandom();
    final Map<String, Function<Req, Object>> routes = new HashMap<>();

    Api(Store store, StandInServer server) {
        this.S = store;
        this.server = server;
        routes.put("/user/getMessage", this::getMessage);
        routes.put("/user/checkMessageCode", this::checkMessageCode);
        routes.put("/user/loginByPassword", this::loginByPassword);
        routes.put("/user/loginByPhoneWithApp", this::loginByPhone);
        routes.put("/user/bindPhoneWithOpenId", this::bindPhoneWithOpenId);
        routes.put("/user/bindPhoneDevice", this::bindPhoneDevice);
        routes.put("/user/getUserInfo", this::getUserInfo);
        routes.put("/user/changeUserDetailInfo", this::changeUserDetailInfo);
        routes.put("/user/changeUserPassword", this::changeUserPassword);
        routes.put("/user/forgetPassword", this::forgetPassword);
        routes.put("/user/logOffAccount", this::logOffAccount);
        routes.put("/user/getSystemInfo", this::getSystemInfo);
        routes.put("/update/checkUpdateInfo", r -> ok(m("versionCode", S.update.versionCode, "downloadUrl", S.update.downloadUrl)));
        routes.put("/app-controller/version", r -> ok(!S.reviewVersions.contains(r.s("version"))));
        routes.put("/api-search/hotkeyword", r -> ok(new ArrayList<>(S.hotKeywords)));
        routes.put("/home/getHomeRotationList", this::rotationList);
        routes.put("/course-tag/list", this::tagList);
        routes.put("/course/index", r -> ok(page(S.courses, r, c -> true, this::courseRow)));
        routes.put("/course/list", this::courseList);
        routes.put("/course/search", this::courseSearch);
        routes.put("/course/detail", this::courseDetail);
        routes.put("/course/student", this::student);
        routes.put("/course/join-free", this::joinFree);
        routes.put("/course/verify-course-qcode", r -> verifyCode(r, 0));
        routes.put("/course/verify-user-qcode", r -> verifyCode(r, 1));
        routes.put("/market-qcode/vparent", r -> verifyCode(r, 2));
        routes.put("/market-qcode/vchild", r -> verifyCode(r, 3));
        routes.put("/course/join-auth", r -> joinByCode(r, 0));
        routes.put("/course/join-auth2", r -> joinByCode(r, 1));
        routes.put("/market-qcode/pjoin", r -> joinByCode(r, 2));
        routes.put("/market-qcode/cjoin", r -> joinByCode(r, 3));
        routes.put("/section/list", this::sectionList);
        routes.put("/section/search", this::sectionSearch);
        routes.put("/section/search-video", this::searchVideo);
        routes.put("/section/praise", this::praise);
        routes.put("/section/comment-parent", this::commentParent);
        routes.put("/section/comment-child", this::commentChild);
        routes.put("/section/comment", this::comment);
        routes.put("/coursecount/info", this::courseCountInfo);
        routes.put("/coursecount/comment-list", this::courseCommentList);
        routes.put("/coursecount/comment", this::courseComment);
        routes.put("/sysmsg/mylist", this::sysmsgList);
        routes.put("/sysmsg/delmy", this::sysmsgDelete);
        routes.put("/sysmsg/mycourse", this::courseMsgList);
        routes.put("/sysmsg/mydelcourse", this::courseMsgDelete);
        routes.put("/mtem-upload/image", this::uploadImage);
        routes.put("/chat-room/join", this::chatJoin);
        routes.put("/chat-room/exit", this::chatExit);
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) map.put((String) kv[i], kv[i + 1]);
        return map;
    }
    static Map<String, Object> res(int status, String msg, Object data) {
        return m("status", status, "msg", msg, "data", data);
    }
    static Map<String, Object> ok(Object data) { return res(0, "成功", data); }

    /** Filters, then cuts page `page` (from 1) of `size` rows: {total, data}. */
    <T> Map<String, Object> page(List<T> all, Req r, Predicate<T> keep, Function<T, Object> row) {
        List<T> hits = new ArrayList<>();
        for (T t : all) if (keep.test(t)) hits.add(t);
        int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("size", 10));
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(hits.size(), page * size); i++) rows.add(row.apply(hits.get(i)));
        return m("total", hits.size(), "data", rows);
    }

    /** The user of the request's token: no or unknown token -> 10010, replaced token -> 304. */
    Store.User me(Req r) {
        if (r.token.isEmpty()) throw new Fail(10010, "请先登录");
        if (S.replacedTokens.contains(r.token)) throw new Fail(304, "登录已过期，账号已在其他设备登录");
        Store.User u = S.userById(S.tokenUser.get(r.token));
        if (u == null) throw new Fail(10010, "登录失效，请重新登录");
        return u;
    }
    /** For endpoints that also work logged out: null without a (known) token, 304 for a replaced one. */
    Store.User meIfAny(Req r) {
        if (r.token.isEmpty()) return null;
        if (S.replacedTokens.contains(r.token)) throw new Fail(304, "登录已过期，账号已在其他设备登录");
        return S.userById(S.tokenUser.get(r.token));
    }

    static String device(String d) {
        return d == null || d.trim().isEmpty() || d.trim().equals("null") ? "" : d.trim();
    }
    private String phone(Req r) {
        String phone = r.s("phone");
        if (phone.isEmpty()) throw new Fail(1, "请输入手机号");
        return phone;
    }
    private void checkCode(String phone, Req r) {
        String code = r.s("code");
        if (code.isEmpty()) throw new Fail(1, "请输入验证码");
        if (!code.equals(S.codes.get(phone))) throw new Fail(1, "验证码错误");
    }
    private Store.Course course(String id) {
        Store.Course c = S.course(id);
        if (c == null) throw new Fail(1, "课程不存在");
        return c;
    }
    private Store.Section section(String id) {
        Store.Section s = S.section(id);
        if (s == null) throw new Fail(1, "课节不存在");
        return s;
    }
    static String fullUrl(String url) {
        return url != null && url.startsWith("/") ? "https://api.example" + url : url;
    }
    private String name(String userId, String fallback) {
        Store.User u = S.userById(userId);
        return u != null ? u.name : fallback;
    }
    private String face(String userId, String fallback) {
        Store.User u = S.userById(userId);
        return u != null ? fullUrl(u.icon) : fallback;
    }

    Map<String, Object> courseRow(Store.Course c) {
        return m("id", c.id, "title", c.title, "cover", c.cover, "courseType", c.courseType, "tags", c.tags,
                "isPublic", c.isPublic, "learnNum", c.learnNum, "nickname", c.nickname, "orderInfo", c.orderInfo,
                "courseStatus", c.courseStatus);
    }
    Map<String, Object> sectionRow(Store.Section s) {
        Store.Course c = S.course(s.courseId);
        return m("id", s.id, "courseId", s.courseId, "title", s.title, "timeLengthStr", s.timeLengthStr,
                "startTime", s.startTime, "videoUrl", s.videoUrl, "playNum", s.playNum, "learnNum", s.learnNum,
                "courseType", c == null ? 0 : c.courseType, "cover", c == null ? "" : c.cover,
                "nickname", c == null ? "" : c.nickname);
    }

    // ---------------------------------------------------------------- accounts

    Object getMessage(Req r) {
        String phone = phone(r);
        if (!phone.matches("1\\d{10}")) throw new Fail(1, "手机号格式不正确");
        String code = String.format("%06d", random.nextInt(1000000));
        S.codes.put(phone, code);
        System.out.println("[stand-in SMS] " + phone + " -> " + code);
        return res(0, "验证码已发送", null);
    }

    Object checkMessageCode(Req r) {
        String phone = phone(r);
        checkCode(phone, r);
        S.verifiedPhones.add(phone);
        return res(0, "验证成功", null);
    }

    /** 301 if the device is bound to another account, 300 if the account is bound to another device. */
    private void checkDevice(Store.User u, String d) {
        if (!d.isEmpty()) {
            for (Store.User o : S.users) {
                if (o != u && d.equals(o.device)) throw new Fail(301, "该设备已绑定其他账号，请使用原账号登录");
            }
        }
        if (u != null && !u.device.isEmpty() && !u.device.equals(d)) throw new Fail(300, "账号已在其他设备登录，是否绑定本设备");
    }

    /** Binds the device (first one for an unbound account) and issues a token that replaces the user's last one. */
    private Object issueToken(Store.User u, String d) {
        u.device = d;
        String old = S.userToken.remove(u.id);
        if (old != null) {
            S.tokenUser.remove(old);
            S.replacedTokens.add(old);
        }
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder t = new StringBuilder();
        for (byte x : b) t.append(String.format("%02x", x));
        S.tokenUser.put(t.toString(), u.id);
        S.userToken.put(u.id, t.toString());
        return res(0, "登录成功", m("user_token", t.toString(), "wx_banded", u.wxBanded));
    }

    private String loginDevice(Req r) {
        return device(r.has("device") ? r.s("device") : r.device);
    }

    private Store.User newUser(String phone, String name) {
        Store.User u = new Store.User();
        u.id = S.nextId("");
        u.phone = phone;
        u.name = name == null || name.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : name;
        S.users.add(u);
        return u;
    }

    Object loginByPassword(Req r) {
        Store.User u = S.userByPhone(phone(r));
        if (u == null) throw new Fail(1, "该手机号未注册");
        if (r.s("password").isEmpty()) throw new Fail(1, "请输入密码");
        if (!r.s("password").equals(u.password)) throw new Fail(1, "密码错误");
        String d = loginDevice(r);
        checkDevice(u, d);
        return issueToken(u, d);
    }

    Object loginByPhone(Req r) {
        String phone = phone(r);
        checkCode(phone, r);
        Store.User u = S.userByPhone(phone);
        String d = loginDevice(r);
        checkDevice(u, d);
        if (u == null) u = newUser(phone, null);
        return issueToken(u, d);
    }

    Object bindPhoneWithOpenId(Req r) {
        String phone = phone(r);
        checkCode(phone, r);
        String openid = r.s("open_id");
        if (openid.isEmpty() || openid.equals("null")) throw new Fail(1, "缺少微信授权信息");
        Store.User u = S.userByPhone(phone);
        for (Store.User o : S.users) {
            if (o != u && openid.equals(o.openid)) throw new Fail(1, "该微信已绑定其他账号");
        }
        String d = loginDevice(r);
        checkDevice(u, d);
        if (u == null) u = newUser(phone, r.s("user_name").equals("null") ? "" : r.s("user_name"));
        u.openid = openid;
        u.wxBanded = true;
        return issueToken(u, d);
    }

    Object bindPhoneDevice(Req r) {
        Store.User u = S.userByPhone(phone(r));
        if (u == null) throw new Fail(1, "该手机号未注册");
        String d = device(r.s("device"));
        for (Store.User o : S.users) {
            if (o != u && !d.isEmpty() && d.equals(o.device)) throw new Fail(301, "该设备已绑定其他账号");
        }
        u.device = d;
        return res(0, "绑定成功", null);
    }

    Object getUserInfo(Req r) {
        Store.User u = me(r);
        return res(200, "成功", m("user_id", u.id, "user_name", u.name, "user_icon", fullUrl(u.icon)));
    }

    Object changeUserDetailInfo(Req r) {
        Store.User u = me(r);
        if (!r.has("user_name") && !r.has("user_icon")) throw new Fail(1, "没有要修改的信息");
        if (r.has("user_name")) {
            if (r.s("user_name").isEmpty()) throw new Fail(1, "昵称不能为空");
            u.name = r.s("user_name");
        }
        if (r.has("user_icon")) u.icon = r.s("user_icon");
        return res(0, "修改成功", null);
    }

    Object changeUserPassword(Req r) {
        Store.User u = me(r);
        String phone = phone(r);
        if (!phone.equals(u.phone)) throw new Fail(1, "手机号与当前账号不一致");
        checkCode(phone, r);
        if (r.s("password").isEmpty()) throw new Fail(1, "请输入新密码");
        u.password = r.s("password");
        return res(0, "修改成功", null);
    }

    Object forgetPassword(Req r) {
        String phone = phone(r);
        Store.User u = S.userByPhone(phone);
        if (u == null) throw new Fail(1, "该手机号未注册");
        if (!S.verifiedPhones.contains(phone)) throw new Fail(1, "请先验证手机号");
        if (r.s("password").isEmpty()) throw new Fail(1, "请输入新密码");
        u.password = r.s("password");
        S.verifiedPhones.remove(phone);
        return res(0, "密码已重置", null);
    }

    Object logOffAccount(Req r) {
        Store.User u = me(r);
        String phone = phone(r);
        if (!phone.equals(u.phone)) throw new Fail(1, "手机号与当前账号不一致");
        checkCode(phone, r);
        server.leaveAllRooms(u.id);
        S.users.remove(u);
        String t = S.userToken.remove(u.id);
        if (t != null) S.tokenUser.remove(t);
        return res(200, "注销成功", null);
    }

    Object getSystemInfo(Req r) {
        String text = S.agreements.get(r.s("title"));
        if (text == null) throw new Fail(1, "未找到该协议");
        return ok(m("systemContent", text));
    }

    // ---------------------------------------------------------------- courses

    Object rotationList(Req r) {
        List<Object> rows = new ArrayList<>();
        for (Store.Banner b : S.banners) rows.add(m("imgUrl", b.imgUrl, "imgLink", b.imgLink));
        return ok(rows);
    }

    Object tagList(Req r) {
        int pid = r.i("pid", 0);
        List<Object> rows = new ArrayList<>();
        for (Store.Tag t : S.tags) if (t.pid == pid) rows.add(m("id", t.id, "title", t.title));
        return ok(rows);
    }

    Object courseList(Req r) {
        int type = r.i("courseType", -1);
        String tag = r.s("tags");
        return ok(page(S.courses, r, c -> (type < 0 || c.courseType == type) && (tag.isEmpty() || tag.equals(c.tags)), this::courseRow));
    }

    private static boolean matches(String title, String keyword) {
        return title.toLowerCase().contains(keyword.toLowerCase());
    }

    Object courseSearch(Req r) {
        meIfAny(r);
        String k = r.s("keyword");
        return ok(page(S.courses, r, c -> matches(c.title, k), this::courseRow));
    }

    Object sectionSearch(Req r) {
        meIfAny(r);
        String k = r.s("keyword");
        int type = r.i("courseType", -1);
        return ok(page(S.sections, r, s -> {
            Store.Course c = S.course(s.courseId);
            return c != null && (type < 0 || c.courseType == type) && matches(s.title, k);
        }, this::sectionRow));
    }

    Object courseDetail(Req r) {
        Store.User u = meIfAny(r);
        Store.Course c = course(r.s("id"));
        Map<String, Object> row = courseRow(c);
        row.put("isJoin", u != null && u.joined.contains(c.id) ? 1 : 0);
        return ok(row);
    }

    Object student(Req r) {
        Store.User u = me(r);
        int status = r.i("courseStatus", 0);
        List<Store.Course> mine = new ArrayList<>();
        for (String id : u.joined) if (S.course(id) != null) mine.add(S.course(id));
        return ok(page(mine, r, c -> c.courseStatus == status, this::courseRow));
    }

    /** Adds the course to the user's courses, counts the learner and leaves a course message. */
    private Object join(Store.User u, Store.Course c) {
        if (u.joined.contains(c.id)) throw new Fail(1, "您已加入该课程");
        u.joined.add(c.id);
        c.learnNum++;
        Store.CourseMsg msg = new Store.CourseMsg();
        msg.id = S.nextId("cm");
        msg.userId = u.id;
        msg.courseId = c.id;
        msg.msg = "报名成功";
        msg.content = "您已成功报名 " + c.title;
        msg.createTime = Store.now();
        S.coursemsgs.add(msg);
        return res(0, "加入课程成功", m("courseId", c.id, "title", c.title));
    }

    Object joinFree(Req r) {
        Store.User u = me(r);
        Store.Course c = course(r.s("id"));
        if (c.isPublic != 0) throw new Fail(1, "该课程需扫码或兑换后加入");
        return join(u, c);
    }

    private Store.QCode code(Req r, int type) {
        for (Store.QCode q : S.qcodes) {
            if (q.type == type && q.id.equals(r.s("id"))) {
                if (q.used) throw new Fail(1, "兑换码已使用");
                return q;
            }
        }
        throw new Fail(1, type == 3 ? "兑换码无效" : "二维码无效");
    }

    Object verifyCode(Req r, int type) {
        Store.User u = me(r);
        Store.Course c = course(code(r, type).courseId);
        if (u.joined.contains(c.id)) throw new Fail(1, "您已加入该课程");
        return ok(m("courseId", c.id, "title", c.title));
    }

    Object joinByCode(Req r, int type) {
        Store.User u = me(r);
        Store.QCode q = code(r, type);
        Object result = join(u, course(q.courseId));
        if (type == 3) q.used = true;
        return result;
    }

    // ---------------------------------------------------------------- sections and comments

    Object sectionList(Req r) {
        meIfAny(r);
        String courseId = r.s("courseId");
        course(courseId);
        List<Store.Section> list = new ArrayList<>(S.sections);
        if (r.i("order", 0) == 1) Collections.reverse(list);
        return ok(page(list, r, s -> s.courseId.equals(courseId), this::sectionRow));
    }

    Object searchVideo(Req r) {
        Store.User u = meIfAny(r);
        Store.Section s = section(r.s("sectionId"));
        s.playNum++;
        return ok(m("videoUrl", s.videoUrl, "isPraise", u != null && u.praised.contains(s.id) ? 1 : 0));
    }

    Object praise(Req r) {
        Store.User u = me(r);
        Store.Section s = section(r.s("sectionId"));
        boolean on = !u.praised.remove(s.id);
        if (on) u.praised.add(s.id);
        return res(0, on ? "点赞成功" : "已取消点赞", m("isPraise", on ? 1 : 0));
    }

    private Map<String, Object> commentRow(Store.Comment c) {
        return m("id", c.id, "createTime", c.createTime, "nickname", name(c.userId, c.nickname), "content", c.content,
                "atUser", c.atUser, "faceUrl", face(c.userId, c.faceUrl), "grade", c.grade,
                "delicacy", c.delicacy, "top", c.top);
    }
    private List<Store.Comment> replies(String pid) {
        List<Store.Comment> list = new ArrayList<>();
        for (Store.Comment c : S.comments) if (pid.equals(c.pid)) list.add(c);
        list.sort(Comparator.comparing(c -> c.createTime));
        return list;
    }

    Object commentParent(Req r) {
        meIfAny(r);
        String sectionId = r.s("sectionId");
        List<Store.Comment> parents = new ArrayList<>();
        for (Store.Comment c : S.comments) if (c.sectionId.equals(sectionId) && c.pid.isEmpty()) parents.add(c);
        // pinned first, then newest first
        parents.sort(Comparator.comparing((Store.Comment c) -> c.top != null && c.top == 1 ? 0 : 1)
                .thenComparing(c -> c.createTime, Comparator.reverseOrder()));
        return ok(page(parents, r, c -> true, c -> {
            Map<String, Object> row = commentRow(c);
            List<Store.Comment> kids = replies(c.id);
            List<Object> first = new ArrayList<>();
            for (int i = 0; i < Math.min(2, kids.size()); i++) first.add(commentRow(kids.get(i)));
            row.put("child", m("total", kids.size(), "data", first));
            return row;
        }));
    }

    Object commentChild(Req r) {
        meIfAny(r);
        return ok(page(replies(r.s("pid")), r, c -> true, this::commentRow));
    }

    /** A comment, or with pid a reply: to a top-level comment (grade 2) or to a reply (grade 3, in the same thread). */
    Object comment(Req r) {
        Store.User u = me(r);
        Store.Section s = section(r.s("sectionId"));
        if (r.s("content").isEmpty()) throw new Fail(1, "请输入评论内容");
        Store.Comment c = new Store.Comment();
        if (!r.s("pid").isEmpty()) {
            Store.Comment target = S.comment(r.s("pid"));
            if (target == null) throw new Fail(1, "评论不存在");
            c.pid = target.pid.isEmpty() ? target.id : target.pid;
            c.grade = target.pid.isEmpty() ? 2 : 3;
            c.atUser = name(target.userId, target.nickname);
        }
        c.id = S.nextId("c");
        c.sectionId = s.id;
        c.userId = u.id;
        c.nickname = u.name;
        c.faceUrl = fullUrl(u.icon);
        c.content = r.s("content");
        c.createTime = Store.now();
        S.comments.add(c);
        return res(0, "评论成功", m("id", c.id));
    }

    // ---------------------------------------------------------------- course ratings (10..50; good = 40 and 50, the other tab = 10 to 30)

    private static boolean inTab(Store.Rating x, int grade) {
        return grade == 1 ? x.commentGrade >= 40 : grade != 2 || x.commentGrade < 40;
    }

    Object courseCountInfo(Req r) {
        String courseId = r.s("courseId");
        int all = 0, good = 0;
        for (Store.Rating x : S.ratings) {
            if (!x.courseId.equals(courseId)) continue;
            all++;
            if (x.commentGrade >= 40) good++;
        }
        return ok(m("allNum", all, "goodeNum", good, "badNum", all - good));
    }

    Object courseCommentList(Req r) {
        String courseId = r.s("courseId");
        int grade = r.i("grade", 0);
        List<Store.Rating> list = new ArrayList<>(S.ratings);
        list.sort(Comparator.comparing((Store.Rating x) -> x.createTime).reversed());
        return ok(page(list, r, x -> x.courseId.equals(courseId) && inTab(x, grade), x -> m(
                "id", x.id, "faceUrl", face(x.userId, x.faceUrl), "nickname", name(x.userId, x.nickname),
                "content", x.content, "createTime", x.createTime, "commentGrade", x.commentGrade)));
    }

    Object courseComment(Req r) {
        Store.User u = me(r);
        Store.Course c = course(r.s("courseId"));
        int g = r.i("commentGrade", 0);
        if (g < 10 || g > 50 || g % 10 != 0) throw new Fail(1, "请选择评分");
        if (r.s("content").isEmpty()) throw new Fail(1, "请输入评论");
        Store.Rating x = new Store.Rating();
        x.id = S.nextId("r");
        x.courseId = c.id;
        x.userId = u.id;
        x.nickname = u.name;
        x.faceUrl = fullUrl(u.icon);
        x.content = r.s("content");
        x.commentGrade = g;
        x.createTime = Store.now();
        S.ratings.add(x);
        return res(0, "评价已提交", null);
    }

    // ---------------------------------------------------------------- messages

    Object sysmsgList(Req r) {
        Store.User u = me(r);
        List<Store.SysMsg> list = new ArrayList<>(S.sysmsgs);
        list.sort(Comparator.comparing((Store.SysMsg x) -> x.createTime).reversed());
        return ok(page(list, r, x -> x.userId.equals(u.id), x -> m("id", x.id, "title", x.title, "content", x.content, "createTime", x.createTime)));
    }

    Object sysmsgDelete(Req r) {
        Store.User u = me(r);
        S.sysmsgs.removeIf(x -> x.userId.equals(u.id));
        return res(0, "已清空", null);
    }

    /** Pages the user's course messages (newest first) and groups the page's rows by date. */
    Object courseMsgList(Req r) {
        Store.User u = me(r);
        List<Store.CourseMsg> list = new ArrayList<>(S.coursemsgs);
        list.sort(Comparator.comparing((Store.CourseMsg x) -> x.createTime).reversed());
        Map<String, Object> p = page(list, r, x -> x.userId.equals(u.id), x -> {
            Store.Course c = S.course(x.courseId);
            return m("id", x.id, "courseId", x.courseId, "msg", x.msg, "courseStatus", c == null ? 0 : c.courseStatus,
                    "cover", c == null ? "" : c.cover, "createTime", x.createTime, "title", c == null ? "" : c.title,
                    "content", x.content);
        });
        Map<String, List<Object>> byDate = new LinkedHashMap<>();
        for (Object row : (List<?>) p.get("data")) {
            String date = ((String) ((Map<?, ?>) row).get("createTime")).substring(0, 10);
            byDate.computeIfAbsent(date, k -> new ArrayList<>()).add(row);
        }
        List<Object> groups = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : byDate.entrySet()) groups.add(m("date", e.getKey(), "list", e.getValue()));
        p.put("data", groups);
        return ok(p);
    }

    Object courseMsgDelete(Req r) {
        Store.User u = me(r);
        S.coursemsgs.removeIf(x -> x.userId.equals(u.id));
        return res(0, "已清空", null);
    }

    // ---------------------------------------------------------------- upload and chat room

    Object uploadImage(Req r) {
        me(r);
        byte[] bytes = r.files.get("images");
        if (bytes == null) throw new Fail(1, "请选择图片");
        String original = r.fileNames.getOrDefault("images", "");
        String ext = original.contains(".") ? original.substring(original.lastIndexOf('.')).toLowerCase() : ".jpg";
        String name = S.nextId("img") + ext;
        S.uploads.put(name, bytes);
        List<Object> rows = new ArrayList<>();
        rows.add(m("url", "/upload/" + name, "domainUrl", "https://api.example/upload/" + name));
        return res(0, "上传成功", rows);
    }

    Object chatJoin(Req r) {
        Store.User u = me(r);
        Store.Section s = S.section(r.s("roomId"));
        if (s == null) throw new Fail(1, "房间不存在");
        Store.Room room = S.room(s.id);
        server.joinRoom(s.id, u.id);
        return ok(m("nicknameStatus", room.nicknameStatus, "chatStatus", room.chatStatus));
    }

    Object chatExit(Req r) {
        Store.User u = meIfAny(r);
        if (u != null) server.leaveRoom(r.s("roomId"), u.id);
        return res(0, "已退出", null);
    }
}
