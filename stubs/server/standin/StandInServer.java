/*
 * Stand-in for the app's backend: one Undertow server on https://127.0.0.1:443 that answers every
 * placeholder host the app calls (they all point here through stubs/hosts), serving the JSON
 * endpoints of Api, the uploaded images at /upload/<name>, and the chat WebSocket at /ws. The TLS
 * key is stubs/tls/server.p12 (password changeit); the data is loaded fresh from
 * stubs/data/seed.json on every start (paths relative to the working directory, the project root).
 *
 * Chat: a socket becomes a user's by the login frame (action 1, extend.ACCESSTOKEN) and gets
 * heartbeat answers (action 4). Room members are users, added by chat-room/join and removed by
 * chat-room/exit or when the user's last socket closes; joins and leaves are told to the room
 * (8, 9) with the member count (12), and a chat line (7) goes to every other socket in the room.
 * Every frame sent has the shape {"action":n,"chatMsg":{"msg":...,"extend":{...}}}.
 *
 * For tests: start(), stop(), setOnline(online), lastCode(phone), broadcast(roomId, action,
 * extend, msg), setReviewVersions(...) and setLatestVersion(code, url). Each request is logged in
 * one line to stdout.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.BlockingHandler;
import io.undertow.server.handlers.form.FormData;
import io.undertow.server.handlers.form.FormDataParser;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.util.Headers;
import io.undertow.websockets.core.AbstractReceiveListener;
import io.undertow.websockets.core.BufferedTextMessage;
import io.undertow.websockets.core.WebSocketChannel;
import io.undertow.websockets.core.WebSockets;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StandInServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final Store S;
    private final Api api;
    private Undertow undertow;
    private final Map<String, Set<String>> roomMembers = new HashMap<>();          // room id -> user ids
    private final Map<String, Set<WebSocketChannel>> userSockets = new HashMap<>(); // user id -> logged-in sockets

    private StandInServer(Store store) {
        S = store;
        api = new Api(store, this);
    }

    /** Loads the seed, builds the TLS context now (after Robolectric set up its providers) and listens on 127.0.0.1:443. */
    public static StandInServer start() {
        try {
            StandInServer server = new StandInServer(Store.load("stubs/data/seed.json", "stubs/data/upload"));
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/tls/server.p12")) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server.undertow = Undertow.builder()
                    .addHttpsListener(443, "127.0.0.1", ssl)
                    .setHandler(Handlers.path()
                            .addPrefixPath("/ws", Handlers.websocket((exchange, channel) -> {
                                channel.getReceiveSetter().set(new AbstractReceiveListener() {
                                    @Override
                                    protected void onFullTextMessage(WebSocketChannel ch, BufferedTextMessage message) {
                                        server.onFrame(ch, message.getData());
                                    }
                                });
                                channel.addCloseTask(server::onSocketClosed);
                                channel.resumeReceives();
                            }))
                            .addPrefixPath("/", new BlockingHandler(server::handle)))
                    .build();
            server.undertow.start();
            System.out.println("[stand-in] listening on https://127.0.0.1:443");
            return server;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public void stop() {
        if (undertow != null) undertow.stop();
        undertow = null;
    }

    /** Stops listening (a network failure for the app) or listens again, keeping the data. */
    public void setOnline(boolean online) {
        if (online) undertow.start();
        else undertow.stop();
    }

    /** The last SMS code issued for the phone (codes stay valid until the next one), or null. */
    public String lastCode(String phone) {
        synchronized (S) {
            return S.codes.get(phone);
        }
    }

    /** Versions for which app-controller/version answers false. */
    public void setReviewVersions(String... versions) {
        synchronized (S) {
            S.reviewVersions = new ArrayList<>(Arrays.asList(versions));
        }
    }

    /** The version code and download address update/checkUpdateInfo reports. */
    public void setLatestVersion(String versionCode, String downloadUrl) {
        synchronized (S) {
            S.update.versionCode = versionCode;
            S.update.downloadUrl = downloadUrl;
        }
    }

    /**
     * Sends {action, chatMsg:{msg, extend}} to every socket in the room. Action 10 with
     * extend.chatStatus and 11 with extend.nicknameStatus also change the room's settings, which
     * later chat-room/join answers report.
     */
    public void broadcast(String roomId, int action, Map<String, Object> extend, String msg) {
        synchronized (S) {
            Map<String, Object> e = extend == null ? new LinkedHashMap<>() : extend;
            if (action == 10 && e.get("chatStatus") != null) S.room(roomId).chatStatus = Integer.parseInt(e.get("chatStatus").toString());
            if (action == 11 && e.get("nicknameStatus") != null) S.room(roomId).nicknameStatus = Integer.parseInt(e.get("nicknameStatus").toString());
            sendToRoom(roomId, frame(action, msg, e), null, null);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpServerExchange ex) throws Exception {
        Api.Req r = new Api.Req();
        r.method = ex.getRequestMethod().toString();
        r.host = ex.getHostName();
        r.path = ex.getRequestPath();
        r.token = header(ex, "ACCESSTOKEN");
        r.device = header(ex, "DEVICE_ID");
        parseForm(ex.getQueryString(), r.form);
        String type = header(ex, "Content-Type").toLowerCase();
        if (type.startsWith("multipart/form-data")) {
            FormDataParser parser = FormParserFactory.builder().withDefaultCharset("UTF-8").build().createParser(ex);
            FormData data = parser.parseBlocking();
            for (String name : data) {
                for (FormData.FormValue v : data.get(name)) {
                    if (v.isFileItem()) {
                        try (InputStream in = v.getFileItem().getInputStream()) {
                            r.files.put(name, in.readAllBytes());
                        }
                        r.fileNames.put(name, v.getFileName() == null ? "" : v.getFileName());
                    } else {
                        r.form.put(name, v.getValue());
                    }
                }
            }
        } else {
            String body = new String(ex.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) r.json = JsonParser.parseString(body).getAsJsonObject();
            else parseForm(body, r.form);
        }

        if (r.path.startsWith("/upload/")) {
            byte[] bytes;
            synchronized (S) {
                bytes = S.uploads.get(r.path.substring("/upload/".length()));
            }
            System.out.println("[stand-in] " + r.method + " " + r.host + r.path + " -> " + (bytes == null ? 404 : 200));
            if (bytes == null) {
                ex.setStatusCode(404);
                ex.getResponseSender().send("not found");
            } else {
                String p = r.path.toLowerCase();
                ex.getResponseHeaders().put(Headers.CONTENT_TYPE, p.endsWith(".png") ? "image/png"
                        : p.endsWith(".jpg") || p.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
                ex.getResponseSender().send(ByteBuffer.wrap(bytes));
            }
            return;
        }

        Map<String, Object> out;
        Function<Api.Req, Object> route = api.routes.get(r.path);
        if (route == null) {
            out = Api.res(404, "接口不存在", null);
        } else {
            synchronized (S) {
                try {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> o = (Map<String, Object>) route.apply(r);
                    out = o;
                } catch (Api.Fail f) {
                    out = Api.res(f.status, f.getMessage(), null);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    out = Api.res(500, "服务器错误", null);
                }
            }
        }
        System.out.println("[stand-in] " + r.method + " " + r.host + r.path + " " + params(r) + " -> " + out.get("status") + " " + out.get("msg"));
        ex.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json;charset=UTF-8");
        ex.getResponseSender().send(gson.toJson(out), StandardCharsets.UTF_8);
    }

    private static String header(HttpServerExchange ex, String name) {
        String v = ex.getRequestHeaders().getFirst(name);
        return v == null ? "" : v.trim();
    }

    private static void parseForm(String s, Map<String, String> into) throws Exception {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(k, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** The request's fields for the log line, secrets hidden. */
    private static String params(Api.Req r) {
        Map<String, Object> p = new LinkedHashMap<>(r.form);
        if (r.json != null) for (Map.Entry<String, JsonElement> e : r.json.entrySet()) p.put(e.getKey(), e.getValue());
        for (String k : r.files.keySet()) p.put(k, "<" + r.files.get(k).length + " bytes>");
        if (p.containsKey("password")) p.put("password", "***");
        String s = p.toString();
        return s.length() > 160 ? s.substring(0, 160) + "…}" : s;
    }

    // ---------------------------------------------------------------- chat rooms (callers hold the lock on S)

    private String frame(int action, String msg, Map<String, Object> extend) {
        return gson.toJson(Api.m("action", action, "chatMsg", Api.m("msg", msg == null ? "" : msg, "extend", extend)));
    }

    private void sendToRoom(String roomId, String frame, String exceptUser, WebSocketChannel exceptSocket) {
        Set<String> members = roomMembers.get(roomId);
        if (members == null) return;
        for (String userId : members) {
            if (userId.equals(exceptUser)) continue;
            for (WebSocketChannel ch : userSockets.getOrDefault(userId, new LinkedHashSet<>())) {
                if (ch != exceptSocket && ch.isOpen()) WebSockets.sendText(frame, ch, null);
            }
        }
    }

    private String nickname(String userId) {
        Store.User u = S.userById(userId);
        return u == null ? "" : u.name;
    }

    void joinRoom(String roomId, String userId) {
        Set<String> members = roomMembers.computeIfAbsent(roomId, k -> new LinkedHashSet<>());
        if (members.add(userId)) sendToRoom(roomId, frame(8, "", Api.m("nickname", nickname(userId))), userId, null);
        sendToRoom(roomId, frame(12, "", Api.m("memberNum", String.valueOf(members.size()))), null, null);
    }

    void leaveRoom(String roomId, String userId) {
        Set<String> members = roomMembers.get(roomId);
        if (members == null || !members.remove(userId)) return;
        sendToRoom(roomId, frame(9, "", Api.m("nickname", nickname(userId))), null, null);
        sendToRoom(roomId, frame(12, "", Api.m("memberNum", String.valueOf(members.size()))), null, null);
    }

    void leaveAllRooms(String userId) {
        for (String roomId : new ArrayList<>(roomMembers.keySet())) leaveRoom(roomId, userId);
    }

    private static JsonObject object(JsonElement e) {
        if (e == null || e.isJsonNull()) return new JsonObject();
        if (e.isJsonObject()) return e.getAsJsonObject();
        try {
            return JsonParser.parseString(e.getAsString()).getAsJsonObject();
        } catch (RuntimeException notJson) {
            return new JsonObject();
        }
    }
    private static String text(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    private void onFrame(WebSocketChannel ch, String data) {
        synchronized (S) {
            JsonObject o;
            try {
                o = JsonParser.parseString(data).getAsJsonObject();
            } catch (RuntimeException e) {
                System.out.println("[stand-in] WS dropped a frame that is not a JSON object");
                return;
            }
            int action = o.has("action") ? o.get("action").getAsInt() : 0;
            JsonObject chat = object(o.get("chatMsg"));
            String userId = (String) ch.getAttribute("userId");
            System.out.println("[stand-in] WS action " + action + " from user " + (userId == null ? "-" : userId));
            if (action == 1) {
                String token = text(object(o.get("extend")), "ACCESSTOKEN");
                String id = S.replacedTokens.contains(token) ? null : S.tokenUser.get(token);
                if (id != null) {
                    ch.setAttribute("userId", id);
                    userSockets.computeIfAbsent(id, k -> new LinkedHashSet<>()).add(ch);
                }
                WebSockets.sendText(frame(1, id != null ? "登录成功" : "登录失效", Api.m()), ch, null);
            } else if (action == 4) {
                WebSockets.sendText(frame(4, "", Api.m()), ch, null);
            } else if (action == 7 && userId != null) {
                String roomId = text(chat, "roomId");
                Set<String> members = roomMembers.get(roomId);
                if (members == null || !members.contains(userId) || S.room(roomId).chatStatus == 0) return;
                sendToRoom(roomId, frame(7, text(chat, "msg"), Api.m("nickname", nickname(userId))), null, ch);
            }
        }
    }

    private void onSocketClosed(WebSocketChannel ch) {
        synchronized (S) {
            String userId = (String) ch.getAttribute("userId");
            if (userId == null) return;
            Set<WebSocketChannel> sockets = userSockets.get(userId);
            if (sockets != null) sockets.remove(ch);
            if (sockets == null || sockets.isEmpty()) {
                userSockets.remove(userId);
                leaveAllRooms(userId);
            }
        }
    }
}
