/*
 * Stand-in (not the real backend): the paths of the main screen's first pages. Latest draws of
 * every lottery grouped as the home tab reads them, the unread message count, the community lists
 * and the rank landing grid, computed from seed.json and seed-home.json (made-up data).
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class HomeRoutes {

    /** The seed-home data as loaded (RankRoutes reads its experts, predictions and follows). */
    static JSONObject seedHome;

    static void add(BackendServer s) {
        JSONObject home;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-home.json")) {
            home = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        seedHome = home;
        s.route("api/v6/lotterynums/latest/all", c -> latestAll(s.seed, home));
        s.route("api/v6/usermq/mqlen", c -> {
            Integer user = userOfSession(home, c.cookies.get("sid"));
            if (user == null) return BackendServer.fail(60000, "请重新登录");
            int unread = 0;
            JSONArray messages = home.getJSONArray("messages");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject m = messages.getJSONObject(i);
                if (m.getInt("user") == user && !m.getBoolean("read")
                        && ("all".equals(c.param("type", "all")) || m.getString("type").equals(c.param("type", "")))) unread++;
            }
            return BackendServer.ok(unread);
        });
        // community lists: newest first by id cursor, hot by upvotes with pages, hits, top/notices, follows
        s.route("api/v7/social/newlist", c -> BackendServer.ok(cursorPage(posts(home, p -> true, "publish_time"), c)));
        s.route("api/v7/social/hitlist", c -> BackendServer.ok(cursorPage(posts(home, p -> p.has("win_info"), "publish_time"), c)));
        s.route("api/v7/social/hotlist", c -> {
            List<JSONObject> all = posts(home, p -> true, "thumb_up_count");
            int count = Integer.parseInt(c.param("count", "10"));
            int from = (Integer.parseInt(c.param("page", "1")) - 1) * count;
            return BackendServer.ok(new JSONArray(all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()))));
        });
        s.route("api/v7/social/topandnoticelist", c -> BackendServer.ok(new JSONArray(posts(home, p -> p.optInt("sort") > 0, "publish_time"))));
        s.route("api/v6/social/userfollowlist", c -> {
            JSONArray followed = home.getJSONObject("follows").optJSONArray(c.param("user_id", ""));
            List<Integer> ids = new ArrayList<>();
            for (int i = 0; followed != null && i < followed.length(); i++) ids.add(followed.getInt(i));
            JSONObject answer = BackendServer.ok(cursorPage(posts(home, p -> ids.contains(p.getInt("user")), "publish_time"), c));
            return answer.put("isfollow", !ids.isEmpty());
        });
        s.route("api/v2/rank/landing", c -> rankLanding(s.seed, home, c.param("lottery_key", "shuangseqiu")));
    }

    /** The latest draw of each lottery: 全国 flat, 地方 and 高频 grouped by province. */
    static JSONObject latestAll(JSONObject seed, JSONObject home) throws Exception {
        JSONArray quanguo = new JSONArray();
        Map<String, JSONArray> difang = new LinkedHashMap<>();
        Map<String, JSONArray> gaopin = new LinkedHashMap<>();
        JSONArray lotteries = seed.getJSONArray("lotteries");
        for (int i = 0; i < lotteries.length(); i++) {
            JSONObject lottery = lotteries.getJSONObject(i);
            String key = lottery.getString("key");
            JSONObject latest = latestDraw(seed, key);
            if (latest == null) continue;
            JSONObject item = new JSONObject().put("key", key).put("issue", latest.getString("issue"))
                    .put("result", latest.getString("result"))
                    .put("open_time", ResultRoutes.openMillis(key, latest.getString("date")) / 1000);
            String province = home.getJSONObject("provinces").optString(key, "");
            switch (lottery.getString("category")) {
                case "地方": difang.computeIfAbsent(province, p -> new JSONArray()).put(item); break;
                case "高频": gaopin.computeIfAbsent(province, p -> new JSONArray()).put(item); break;
                default: quanguo.put(item);
            }
        }
        return BackendServer.ok(new JSONObject().put("quanguo", quanguo)
                .put("difang", groups(difang)).put("gaopin", groups(gaopin)));
    }

    /** A lottery of the seed by its key (empty when there is none). */
    static JSONObject lottery(JSONObject seed, String key) throws Exception {
        JSONArray lotteries = seed.getJSONArray("lotteries");
        for (int i = 0; i < lotteries.length(); i++) {
            if (key.equals(lotteries.getJSONObject(i).getString("key"))) return lotteries.getJSONObject(i);
        }
        return new JSONObject();
    }

    static JSONObject latestDraw(JSONObject seed, String key) throws Exception {
        JSONArray draws = seed.getJSONObject("draws").optJSONArray(key);
        JSONObject latest = null;
        for (int i = 0; draws != null && i < draws.length(); i++) {
            JSONObject d = draws.getJSONObject(i);
            if (latest == null || d.getString("issue").compareTo(latest.getString("issue")) > 0) latest = d;
        }
        return latest;
    }

    static JSONArray groups(Map<String, JSONArray> byProvince) throws Exception {
        JSONArray out = new JSONArray();
        for (Map.Entry<String, JSONArray> e : byProvince.entrySet()) {
            out.put(new JSONObject().put("province", e.getKey()).put("data", e.getValue()));
        }
        return out;
    }

    static Integer userOfSession(JSONObject home, String sid) throws Exception {
        JSONArray users = home.getJSONArray("users");
        for (int i = 0; sid != null && i < users.length(); i++) {
            if (sid.equals(users.getJSONObject(i).optString("sid", null))) return users.getJSONObject(i).getInt("id");
        }
        String account = sid == null ? null : UserRoutes.sessions.get(sid);
        return account == null ? null : UserRoutes.users.get(account).getInt("id");
    }

    interface PostFilter {
        boolean keep(JSONObject post) throws Exception;
    }

    /** Posts in the app's shape (user object inlined), sorted descending by the given field. */
    static List<JSONObject> posts(JSONObject home, PostFilter filter, String sortField) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray posts = home.getJSONArray("posts");
        JSONArray users = home.getJSONArray("users");
        for (int i = 0; i < posts.length(); i++) {
            JSONObject p = posts.getJSONObject(i);
            if (!filter.keep(p)) continue;
            JSONObject post = new JSONObject(p.toString());
            for (int j = 0; j < users.length(); j++) {
                JSONObject u = users.getJSONObject(j);
                if (u.getInt("id") == p.getInt("user")) {
                    JSONObject user = new JSONObject(u.toString());
                    user.remove("sid");
                    post.put("user", user);
                }
            }
            out.add(post);
        }
        out.sort(Comparator.comparingLong((JSONObject p) -> p.optLong(sortField)).reversed());
        return out;
    }

    /** One page after max_id ("0" or absent: from the top), count items. */
    static JSONArray cursorPage(List<JSONObject> sorted, BackendServer.Call c) {
        String maxId = c.param("max_id", "0");
        int count = Integer.parseInt(c.param("count", "10"));
        int from = 0;
        for (int i = 0; i < sorted.size() && !"0".equals(maxId); i++) {
            if (sorted.get(i).optString("id").equals(maxId)) from = i + 1;
        }
        return new JSONArray(sorted.subList(Math.min(from, sorted.size()), Math.min(from + count, sorted.size())));
    }

    /**
     * Rank landing grid: per category, the experts ordered by their current hit streak, computed
     * from their predictions against the seed draws.
     */
    static JSONObject rankLanding(JSONObject seed, JSONObject home, String lotteryKey) throws Exception {
        Map<String, Map<Integer, List<JSONObject>>> byCategory = new LinkedHashMap<>();
        JSONArray predictions = home.getJSONArray("predictions");
        for (int i = 0; i < predictions.length(); i++) {
            JSONObject p = predictions.getJSONObject(i);
            if (!lotteryKey.equals(p.getString("lottery"))) continue;
            byCategory.computeIfAbsent(p.getString("category"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(p.getInt("master"), k -> new ArrayList<>()).add(p);
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Map<Integer, List<JSONObject>>> cat : byCategory.entrySet()) {
            List<JSONObject> entries = new ArrayList<>();
            for (Map.Entry<Integer, List<JSONObject>> master : cat.getValue().entrySet()) {
                List<JSONObject> preds = master.getValue();
                preds.sort(Comparator.comparing((JSONObject p) -> p.optString("issue")).reversed());
                int streak = 0, best = 0, run = 0;
                boolean current = true;
                for (JSONObject p : preds) {
                    boolean hit = hits(seed, lotteryKey, p);
                    if (current && hit) streak++; else current = false;
                    run = hit ? run + 1 : 0;
                    best = Math.max(best, run);
                }
                entries.add(new JSONObject().put("master_id", String.valueOf(master.getKey()))
                        .put("master_name", nameOf(home, master.getKey())).put("recent_hit", streak)
                        .put("max_hit", best).put("issue", preds.get(0).getString("issue")));
            }
            entries.sort(Comparator.comparingInt((JSONObject e) -> e.optInt("recent_hit")).reversed());
            for (int i = 0; i < entries.size(); i++) entries.get(i).put("rank", i + 1);
            data.put(new JSONObject().put("category", cat.getKey()).put("data", new JSONArray(entries)));
        }
        return BackendServer.ok(data);
    }

    /** cover: every red drawn is among the numbers; any: one is; none: none is; blue: the blue is. */
    static boolean hits(JSONObject seed, String lotteryKey, JSONObject p) throws Exception {
        JSONArray draws = seed.getJSONObject("draws").getJSONArray(lotteryKey);
        for (int i = 0; i < draws.length(); i++) {
            JSONObject d = draws.getJSONObject(i);
            if (!d.getString("issue").equals(p.getString("issue"))) continue;
            List<String> drawn = Arrays.asList(d.getString("result").split(","));
            List<String> reds = drawn.subList(0, Math.min(6, drawn.size()));
            List<String> numbers = Arrays.asList(p.getString("numbers").split(","));
            switch (p.getString("rule")) {
                case "cover": return numbers.containsAll(reds);
                case "any": return reds.stream().anyMatch(numbers::contains);
                case "none": return reds.stream().noneMatch(numbers::contains);
                case "blue": return drawn.size() > 6 && numbers.contains(drawn.get(6));
                default: return false;
            }
        }
        return false;
    }

    static String nameOf(JSONObject home, int id) throws Exception {
        JSONArray users = home.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (users.getJSONObject(i).getInt("id") == id) return users.getJSONObject(i).getString("name");
        }
        return "";
    }
}
