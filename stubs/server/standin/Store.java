/*
 * The stand-in server's data, all in memory: the records read from stubs/data/seed.json at start
 * (users, categories, courses, sections, comments, ratings, messages, banner slides, hot keywords,
 * agreement texts, version info, join codes, chat room settings) plus what the endpoints add later
 * (tokens, SMS codes, uploads). Nothing is written back, so every start begins from the seed.
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {
    static class User {
        String id, phone, password = "", name, icon = "", device = "", openid = "";
        boolean wxBanded;
        List<String> joined = new ArrayList<>();
        Set<String> praised = new LinkedHashSet<>();
    }
    static class Tag { int id, pid; String title; }
    static class Course {
        String id, title, cover, tags, nickname, orderInfo;
        int courseType, isPublic, learnNum, courseStatus;
    }
    static class Section {
        String id, courseId, title, timeLengthStr, startTime, videoUrl;
        int playNum, learnNum;
    }
    /** A section comment: pid "" for a top-level one (grade 1), else the id of its top-level comment. */
    static class Comment {
        String id, sectionId, pid = "", userId = "", nickname, faceUrl = "", content, atUser = "", createTime;
        int grade = 1;
        Integer delicacy = 0, top = 0;
    }
    static class Rating { String id, courseId, userId = "", nickname, faceUrl = "", content, createTime; int commentGrade; }
    static class SysMsg { String id, userId, title, content, createTime; }
    static class CourseMsg { String id, userId, courseId, msg, content, createTime; }
    static class Banner { String imgUrl, imgLink; }
    /** A join code: type 0 course code, 1 user code, 2 agent (parent) code, 3 exchange code (used once). */
    static class QCode { String id, courseId; int type; boolean used; }
    static class Room { String roomId; int nicknameStatus = 1, chatStatus = 1; }
    static class Update { String versionCode, downloadUrl; }

    List<User> users = new ArrayList<>();
    List<Tag> tags = new ArrayList<>();
    List<Course> courses = new ArrayList<>();
    List<Section> sections = new ArrayList<>();
    List<Comment> comments = new ArrayList<>();
    List<Rating> ratings = new ArrayList<>();
    List<SysMsg> sysmsgs = new ArrayList<>();
    List<CourseMsg> coursemsgs = new ArrayList<>();
    List<Banner> banners = new ArrayList<>();
    List<String> hotKeywords = new ArrayList<>();
    Map<String, String> agreements = new LinkedHashMap<>();
    Update update = new Update();
    List<String> reviewVersions = new ArrayList<>();
    List<QCode> qcodes = new ArrayList<>();
    List<Room> rooms = new ArrayList<>();

    // state made at run time (transient: not read from the seed)
    transient Map<String, String> tokenUser = new HashMap<>();     // live token -> user id
    transient Map<String, String> userToken = new HashMap<>();     // user id -> its live token
    transient Set<String> replacedTokens = new HashSet<>();        // tokens replaced by a later login
    transient Map<String, String> codes = new HashMap<>();         // phone -> last SMS code
    transient Set<String> verifiedPhones = new HashSet<>();        // passed checkMessageCode, may reset the password
    transient Map<String, byte[]> uploads = new HashMap<>();       // file name -> bytes, served at /upload/<name>
    transient int seq = 1000;

    /** Reads the seed file and the images under stubs/data/upload (served like uploads). */
    static Store load(String seedFile, String uploadDir) throws IOException {
        Store s = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8), Store.class);
        Path dir = Paths.get(uploadDir);
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(dir)) {
                for (Path f : files) s.uploads.put(f.getFileName().toString(), Files.readAllBytes(f));
            }
        }
        return s;
    }

    String nextId(String prefix) { return prefix + (++seq); }

    static String now() { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()); }

    User userById(String id) {
        for (User u : users) if (u.id.equals(id)) return u;
        return null;
    }
    User userByPhone(String phone) {
        for (User u : users) if (u.phone.equals(phone)) return u;
        return null;
    }
    Course course(String id) {
        for (Course c : courses) if (c.id.equals(id)) return c;
        return null;
    }
    Section section(String id) {
        for (Section s : sections) if (s.id.equals(id)) return s;
        return null;
    }
    Comment comment(String id) {
        for (Comment c : comments) if (c.id.equals(id)) return c;
        return null;
    }
    Room room(String roomId) {
        for (Room r : rooms) if (r.roomId.equals(roomId)) return r;
        Room r = new Room();
        r.roomId = roomId;
        rooms.add(r);
        return r;
    }
}
