/*
 * Stand-in (not the real backend): the community paths. Posts, users and follows are the ones
 * HomeRoutes lists (seed-home.json); comments come from seed-community.json. It stores what the
 * app posts: new posts, comments, likes of posts and comments, follows, reports, the users' message
 * queues, and the images uploaded through the Qiniu SDK (its zone query and form upload), served at img/<key>.
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommunityRoutes {

    /** Reports received: the fields the app sent and the reporting user's id. */
    public static final List<Map<String, String>> reports = new ArrayList<>();
    /** Muted users: user id -> seconds of the mute left. */
    public static final Map<Integer, Long> muted = new ConcurrentHashMap<>();
    /** Uploaded files by their key. */
    public static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    static JSONObject home;
    private static int nextId = 100000;

    static void add(BackendServer s) throws Exception {
        home = HomeRoutes.seedHome;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-community.json")) {
            home.put("comments", new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)).getJSONArray("comments"));
        }
        JSONArray posts = home.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) posts.getJSONObject(i).put("comment_count", comments(posts.getJSONObject(i).getString("id"), "0", 1000).size());
        JSONArray messages = home.getJSONArray("messages");
        for (int i = 0; i < messages.length(); i++) messages.getJSONObject(i).put("id", i + 1).put("create_time", (1765600000L + i) * 1000);
        for (int i = 0; i < posts.length(); i++) detailRoute(s, posts.getJSONObject(i).getString("id"));
        s.route("api/v6/social/commentlist", c -> BackendServer.ok(new JSONArray(comments(c.param("message_id", ""),
                c.param("max_id", "0"), Integer.parseInt(c.param("count", "10"))))));
        s.route("api/v6/social/comment", c -> {
            JSONObject me = me(c), post = post(c.param("message_id", ""));
            if (me == null) return BackendServer.fail(60000, "请重新登录");
            if (muted.containsKey(me.getInt("id"))) return muteNotice(me);
            if (post == null) return BackendServer.fail(40001, "帖子不存在");
            ensureUser(me);
            JSONObject comment = new JSONObject().put("id", ++nextId).put("message_id", post.getString("id"))
                    .put("user", me.getInt("id")).put("content", c.param("content", "")).put("publish_time", System.currentTimeMillis())
                    .put("reply_to_comment_id", Integer.parseInt(c.param("reply_to_comment", "0"))).put("thumb_up_count", 0);
            synchronized (home) {
                home.getJSONArray("comments").put(comment);
                post.put("comment_count", post.optInt("comment_count") + 1);
                notify(post.getInt("user"), "comment", me, post, comment);
            }
            return BackendServer.ok(null).put("comment", commentJson(comment));
        });
        s.route("api/v6/social/upmessage", c -> like(c, 1));
        s.route("api/v6/social/unupmessage", c -> like(c, -1));
        s.route("api/v6/social/upcomment", c -> {
            if (me(c) == null) return BackendServer.fail(60000, "请重新登录");
            for (String id : c.param("comment_id", "").split(",")) {
                JSONObject comment = find(home.getJSONArray("comments"), id);
                if (comment != null) comment.put("thumb_up_count", comment.optInt("thumb_up_count") + 1);
            }
            return BackendServer.ok(null);
        });
        s.route("api/v6/social/isfollow", c -> {
            JSONObject me = me(c);
            return me == null ? BackendServer.fail(60000, "请重新登录")
                    : BackendServer.ok(null).put("followed", follows(me).contains(Integer.parseInt(c.param("user_id", "0"))));
        });
        s.route("api/v6/social/inform", c -> {
            JSONObject me = me(c);
            if (me == null) return BackendServer.fail(60000, "请重新登录");
            Map<String, String> r = new ConcurrentHashMap<>(c.params);
            r.put("reporter", String.valueOf(me.getInt("id")));
            synchronized (reports) {
                reports.add(r);
            }
            return BackendServer.ok(null).put("msg", "举报成功，我们会尽快处理");
        });
        s.route("api/v6/social/issilence", c -> {
            JSONObject me = me(c);
            return me == null ? BackendServer.fail(60000, "请重新登录") : muted.containsKey(me.getInt("id")) ? muteNotice(me) : BackendServer.ok(null);
        });
        s.route("api/v6/social/timestamp", c -> BackendServer.ok(null).put("timestamp", System.currentTimeMillis() / 1000));
        s.route("api/v6/thirdpart/qiniuauth", c -> {
            if (me(c) == null) return BackendServer.fail(60000, "请重新登录");
            String policy = new JSONObject().put("scope", "community").put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
            return BackendServer.ok(null).put("token", "standin:" + BackendServer.sha256Hex(policy).substring(0, 28) + ":"
                    + Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8)));
        });
        s.route("api/v6/social/publish", c -> publish(s, c));
        s.route("api/v6/usermq/mqlist", c -> {
            JSONObject me = me(c);
            if (me == null) return BackendServer.fail(60000, "请重新登录");
            int maxId = Integer.parseInt(c.param("max_id", "0"));
            JSONArray page = new JSONArray();
            for (int i = messages.length() - 1; i >= 0 && page.length() < 10; i--) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getInt("user") != me.getInt("id") || !m.getString("type").equals(c.param("type", "")) || (maxId > 0 && m.getInt("id") >= maxId)) continue;
                JSONObject out = new JSONObject().put("id", m.getInt("id")).put("type", m.getString("type")).put("content", m.optString("content"))
                        .put("create_time", m.getLong("create_time")).put("is_read", m.getBoolean("read") ? 1 : 0);
                if (m.has("act_user")) out.put("act_user", userJson(m.getInt("act_user")));
                if (m.has("message")) out.put("message", HomeRoutes.posts(home, p -> p.getString("id").equals(m.getString("message")), "id").get(0).put("state", 1));
                if (m.has("comment")) out.put("comment", commentJson(find(home.getJSONArray("comments"), m.getString("comment"))));
                page.put(out);
            }
            return BackendServer.ok(page);
        });
        s.route("api/v6/usermq/mqread", c -> {
            JSONObject me = me(c);
            if (me == null) return BackendServer.fail(60000, "请重新登录");
            for (int i = 0; i < messages.length(); i++) {
                if (messages.getJSONObject(i).getInt("user") == me.getInt("id")) messages.getJSONObject(i).put("read", true);
            }
            return BackendServer.ok(null);
        });
        // Qiniu: the zone query names this server as the upload host; the form upload stores the file under its key
        s.route("v2/query", c -> {
            JSONObject main = new JSONObject().put("main", new JSONArray().put(s.host())).put("backup", new JSONArray());
            return new JSONObject().put("ttl", 86400).put("up", new JSONObject().put("acc", main).put("src", main)
                    .put("old_acc", main).put("old_src", main));
        });
        s.route("", c -> {
            String body = new String(c.body, StandardCharsets.ISO_8859_1);
            String boundary = body.substring(0, body.indexOf("\r\n"));
            String key = null;
            byte[] file = null;
            for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
                int start = part.indexOf("\r\n\r\n");
                if (start < 0) continue;
                String value = part.substring(start + 4, part.length() - 2);
                if (part.contains("name=\"key\"")) key = value;
                if (part.contains("name=\"file\"")) file = value.getBytes(StandardCharsets.ISO_8859_1);
            }
            if (key == null || file == null) return BackendServer.fail(400, "bad upload");
            uploads.put(key, file);
            return new JSONObject().put("key", key).put("hash", BackendServer.sha256Hex(body));
        });
        // the uploads at the image host the app joins their keys to (AppConfig.pushUrl)
        s.route("img/*", c -> uploads.containsKey(c.path.substring(4)) ? uploads.get(c.path.substring(4)) : BackendServer.fail(404, "no such image"));
    }

    /** The post detail at its own path: the post, its likers, hot and first comments, whether I follow its author. */
    static void detailRoute(BackendServer s, String id) {
        s.route("api/v6/social/message/" + id, c -> {
            JSONObject me = me(c), post = post(id);
            JSONArray likers = new JSONArray();
            JSONArray liked = post.optJSONArray("likers");
            for (int i = 0; liked != null && i < liked.length(); i++) likers.put(new JSONObject().put("user", userJson(liked.getInt(i))));
            List<JSONObject> hot = new ArrayList<>();
            for (JSONObject comment : comments(id, "0", 1000)) if (comment.optInt("thumb_up_count") >= 3 && hot.size() < 3) hot.add(comment);
            return BackendServer.ok(null).put("message", HomeRoutes.posts(home, p -> p.getString("id").equals(id), "id").get(0))
                    .put("thumb_ups", likers).put("hot_comments", new JSONArray(hot)).put("comments", new JSONArray(comments(id, "0", 10)))
                    .put("isfollow", me != null && follows(me).contains(post.getInt("user"))).put("allow_comment", 1);
        });
    }

    static Object publish(BackendServer s, BackendServer.Call c) throws Exception {
        JSONObject me = me(c);
        if (me == null) return BackendServer.fail(60000, "请重新登录");
        if (muted.containsKey(me.getInt("id"))) return muteNotice(me);
        String content = c.param("message", "").trim();
        if (content.length() < 5) return BackendServer.fail(40005, "字数不足");
        JSONArray posts = home.getJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            if (posts.getJSONObject(i).getInt("user") == me.getInt("id") && posts.getJSONObject(i).getString("content").equals(content)) {
                return BackendServer.fail(40003, "您已发布相同内容");
            }
        }
        JSONObject post = new JSONObject().put("id", String.valueOf(++nextId)).put("user", me.getInt("id")).put("content", content)
                .put("publish_time", System.currentTimeMillis()).put("thumb_up_count", 0).put("comment_count", 0).put("sort", 0)
                .put("type", Integer.parseInt(c.param("type", "0")));
        if (!c.param("images", "").isEmpty()) post.put("images", new JSONArray(c.param("images", "").split(",")));
        if (!c.param("win_info", "").isEmpty()) post.put("win_info", new JSONObject(c.param("win_info", "")));
        if (!c.param("key_name", "").isEmpty()) post.put("key_name", c.param("key_name", ""));
        String predict = new JSONObject(new String(c.body, StandardCharsets.UTF_8)).optString("predict_data", "");
        if (!predict.isEmpty()) post.put("predict_data", new JSONObject(predict));
        if (!c.param("landmarker", "").isEmpty()) {
            String signed = "longitude=" + c.param("longitude", "") + "&latitude=" + c.param("latitude", "")
                    + "&landmarker=" + c.param("landmarker", "") + c.param("timestamp", "");
            java.security.MessageDigest md5 = java.security.MessageDigest.getInstance("MD5");
            if (!String.format("%032x", new java.math.BigInteger(1, md5.digest(signed.getBytes(StandardCharsets.UTF_8)))).equals(c.param("secret_key", ""))) {
                return BackendServer.fail(40010, "签名错误");
            }
            post.put("position", new JSONObject().put("landmarker", c.param("landmarker", ""))
                    .put("latitude", Double.parseDouble(c.param("latitude", ""))).put("longitude", Double.parseDouble(c.param("longitude", ""))));
        }
        synchronized (home) {
            ensureUser(me);
            posts.put(post);
            detailRoute(s, post.getString("id"));
        }
        return BackendServer.ok(null).put("message", HomeRoutes.posts(home, p -> p == post, "id").get(0));
    }

    static Object like(BackendServer.Call c, int delta) throws Exception {
        JSONObject me = me(c);
        if (me == null) return BackendServer.fail(60000, "请重新登录");
        for (String id : c.param("message_id", "").split(",")) {
            JSONObject post = post(id);
            if (post == null) continue;
            synchronized (home) {
                if (!post.has("likers")) post.put("likers", new JSONArray());
                JSONArray likers = post.getJSONArray("likers");
                int at = -1;
                for (int i = 0; i < likers.length(); i++) if (likers.getInt(i) == me.getInt("id")) at = i;
                if ((delta > 0) == (at >= 0)) continue;
                if (delta > 0) likers.put(me.getInt("id")); else likers.remove(at);
                post.put("thumb_up_count", post.optInt("thumb_up_count") + delta);
                if (delta > 0) notify(post.getInt("user"), "thumb_up", me, post, null);
            }
        }
        return BackendServer.ok(null);
    }

    static List<Integer> follows(JSONObject me) throws Exception {
        return RankRoutes.follows(me.getInt("id"));
    }

    /** A post's comments, newest first, after the comment max_id ("0": from the newest). */
    static List<JSONObject> comments(String postId, String maxId, int count) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = home.getJSONArray("comments");
        for (int i = all.length() - 1; i >= 0 && out.size() < count; i--) {
            JSONObject comment = all.getJSONObject(i);
            if (comment.getString("message_id").equals(postId) && ("0".equals(maxId) || comment.getInt("id") < Integer.parseInt(maxId))) {
                out.add(commentJson(comment));
            }
        }
        return out;
    }

    static JSONObject commentJson(JSONObject comment) throws Exception {
        JSONObject out = new JSONObject(comment.toString()).put("user", userJson(comment.getInt("user")));
        JSONObject replyTo = find(home.getJSONArray("comments"), String.valueOf(comment.optInt("reply_to_comment_id")));
        if (replyTo != null) out.put("reply_to", new JSONObject(replyTo.toString()).put("user", userJson(replyTo.getInt("user"))));
        return out;
    }

    /** Queues a message for the user (not for one's own doings). */
    static void notify(int user, String type, JSONObject actor, JSONObject post, JSONObject comment) throws Exception {
        if (user == actor.getInt("id")) return;
        ensureUser(actor);
        JSONArray messages = home.getJSONArray("messages");
        JSONObject m = new JSONObject().put("id", messages.length() + 1).put("user", user).put("type", type).put("read", false)
                .put("create_time", System.currentTimeMillis()).put("act_user", actor.getInt("id")).put("message", post.getString("id"));
        if (comment != null) m.put("comment", String.valueOf(comment.getInt("id"))).put("content", comment.getString("content"));
        messages.put(m);
    }

    static JSONObject muteNotice(JSONObject me) throws Exception {
        return BackendServer.fail(40002, "您已被禁言").put("time", muted.get(me.getInt("id")));
    }

    /** The logged-in user (UserRoutes): the session cookie first, as some calls send other values as "sid". */
    static JSONObject me(BackendServer.Call c) {
        String key = UserRoutes.sessions.get(String.valueOf(c.cookies.get("sid")));
        return key != null ? UserRoutes.users.get(key) : UserRoutes.current(c);
    }

    /** Makes an account known to the community's user list (name and icon as the account has them). */
    static void ensureUser(JSONObject u) throws Exception {
        JSONArray users = home.getJSONArray("users");
        if (find(users, String.valueOf(u.getInt("id"))) == null) {
            users.put(new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name")).put("icon", u.optString("icon"))
                    .put("is_master", 0).put("v_tag", 0));
        }
    }

    static JSONObject userJson(int id) throws Exception {
        JSONObject u = new JSONObject(find(home.getJSONArray("users"), String.valueOf(id)).toString());
        u.remove("sid");
        return u;
    }

    public static JSONObject post(String id) {
        return find(home.optJSONArray("posts"), id);
    }

    static JSONObject find(JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optJSONObject(i).optString("id").equals(id)) return list.optJSONObject(i);
        }
        return null;
    }
}
