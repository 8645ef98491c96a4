/*
 * Stand-in (not the real backend): expert predictions, rankings and profiles. The experts are the
 * community users of seed-home.json with their drawn predictions there; seed-rank.json beside this
 * file adds their prices, views and the predictions uploaded for the coming issues. Rankings and
 * hit records are computed from the stored predictions against backend.seed's draws; favourites,
 * follows, views, published forecasts and purchases are stored here (made-up data).
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RankRoutes {

    static JSONObject rank;
    static BackendServer server;
    /** Paid predictions, "user id|master id|lottery|issue": the seeded past purchases, those paid through PayRoutes and those a test's own call adds. */
    public static final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Users who liked (upmaster) an expert, per expert id. */
    static final Map<String, Set<String>> ups = new ConcurrentHashMap<>();
    /** Favourite experts per user id. */
    public static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

    static void add(BackendServer s) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-rank.json")) {
            rank = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        }
        server = s;
        for (int i = 0; i < rank.getJSONArray("purchases").length(); i++) paid.add(rank.getJSONArray("purchases").getString(i));
        JSONObject seeded = rank.getJSONObject("favourites");
        for (java.util.Iterator<String> it = seeded.keys(); it.hasNext(); ) {
            String user = it.next();
            for (int i = 0; i < seeded.getJSONArray(user).length(); i++) favs(new JSONObject().put("id", user)).add(seeded.getJSONArray(user).getString(i));
        }
        for (int code = 1; code <= 52; code++) {
            String category = String.valueOf(code);
            s.route("api/v2/rank/rank/" + code, c -> BackendServer.ok(ranking(keyOf(category), category, c)));
            s.route("api/v3/rank/rank/" + code, c -> BackendServer.ok(ranking(keyOf(category), category, c)));
        }
        s.route("api/v2/rank/views", c -> {
            JSONObject e = expert(c.param("master_id", ""));
            if (e != null) e.put("views", e.optInt("views") + 1);
            return BackendServer.ok(null);
        });
        // one expert's current prediction and the record of one category
        s.route("api/v2/rank/recentprediction", c -> {
            String lottery = c.param("lottery_key", ""), master = c.param("master_id", "");
            int maxId = Integer.parseInt(c.param("max_id", "0")), count = Integer.parseInt(c.param("issue_count", "20"));
            JSONArray history = new JSONArray();
            for (JSONObject p : drawn(lottery, c.param("category", ""), master)) {
                if ((maxId == 0 || p.getInt("id") < maxId) && history.length() < count) history.put(record(lottery, p));
            }
            return BackendServer.ok(null).put("current_prediction", current(lottery, master)).put("history", history).put("summary", new JSONArray());
        });
        // all categories of one expert's issue: locked while a paid expert's issue is unpaid
        s.route("api/v2/rank/issueprediction", c -> {
            String lottery = c.param("lottery_key", ""), master = c.param("master_id", ""), issue = c.param("issue", "");
            JSONObject u = UserRoutes.current(c);
            double price = price(master, lottery);
            if (price > 0 && (u == null || !paid.contains(u.getInt("id") + "|" + master + "|" + lottery + "|" + issue))) {
                return BackendServer.ok(null).put("is_paid", "0").put("price", price).put("can_use_exchange_code", "0")
                        .put("balance", new JSONObject().put("caibi", u == null ? 0 : u.optInt("coins")));
            }
            JSONArray data = new JSONArray();
            for (JSONObject p : pending(lottery, master)) {
                if (p.getString("issue").equals(issue)) data.put(new JSONObject().put("id", p.optInt("id")).put("category", p.getString("category"))
                        .put("issue", issue).put("prediction", p.getString("numbers")));
            }
            for (JSONObject p : ExpertRoutes.list("predictions")) { // a prediction module's expert: his plans', under the rank category of the same pick
                if (p.getString("master").equals(master) && p.getString("lottery").equals(lottery) && p.getString("issue").equals(issue)) {
                    data.put(new JSONObject().put("category", ExpertRoutes.byId("plans", p.getInt("plan")).getString("category")).put("issue", issue).put("prediction", p.getString("numbers")));
                }
            }
            return BackendServer.ok(data).put("issue", issue);
        });
        // the record table: per drawn issue (newest first), hit or not in each selected category
        s.route("api/v2/rank/recentresult", c -> {
            String lottery = c.param("lottery_key", ""), master = c.param("master_id", "");
            JSONArray draws = server.seed.getJSONObject("draws").getJSONArray(lottery), data = new JSONArray();
            for (int i = 0; i < draws.length() && i < Integer.parseInt(c.param("issue_count", "10")); i++) {
                String issue = draws.getJSONObject(i).getString("issue");
                JSONArray row = new JSONArray().put(issue);
                for (String category : c.param("selected_category", "").split(",")) {
                    JSONObject p = null;
                    for (JSONObject d : drawn(lottery, category, master)) if (d.getString("issue").equals(issue)) p = d;
                    boolean hit = p != null && HomeRoutes.hits(server.seed, lottery, p);
                    row.put(new JSONArray().put(hit ? "1" : "0").put(p == null ? "-" : hit ? "中" : "未中"));
                }
                data.put(row);
            }
            return BackendServer.ok(data).put("current_prediction", current(lottery, master));
        });
        s.route("api/v2/rank/predictiondata", c -> {
            String category = c.param("category", ""), lottery = keyOf(category);
            for (JSONObject p : drawn(lottery, category, c.param("master_id", ""))) {
                if (p.getString("issue").equals(c.param("issue", ""))) return BackendServer.ok(record(lottery, p));
            }
            return BackendServer.fail(40004, "该期没有预测");
        });
        s.route("api/v2/rank/relation", c -> {
            JSONObject u = UserRoutes.current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            return BackendServer.ok(null).put("has_up", ups.getOrDefault(c.param("id", ""), Set.of()).contains(String.valueOf(u.getInt("id"))) ? 1 : 0).put("has_fav", favs(u).contains(c.param("id", "")) ? 1 : 0);
        });
        s.route("api/v2/rank/favmaster", c -> {
            JSONObject u = UserRoutes.current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            Set<String> favs = favs(u);
            boolean now = favs.add(c.param("id", "")) || !favs.remove(c.param("id", ""));
            return BackendServer.ok(null).put("state", now ? 1 : 0);
        });
        s.route("api/v6/rank/masterhot", c -> BackendServer.ok(new JSONArray(experts(""))));
        s.route("api/v6/rank/searchmaster", c -> {
            List<JSONObject> found = experts(c.param("kword", ""));
            int from = Integer.parseInt(c.param("page", "0")) * 20;
            return BackendServer.ok(new JSONArray(found.subList(Math.min(from, found.size()), Math.min(from + 20, found.size()))));
        });
        // the user's favourite experts, by id descending after max_id, ten a page
        s.route("api/v2/rank/favlist", c -> {
            JSONObject u = UserRoutes.current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            List<JSONObject> list = experts("");
            int maxId = Integer.parseInt(c.param("max_id", "0"));
            list.removeIf(e -> !favs(u).contains(e.optString("id")) || maxId > 0 && e.optInt("id") >= maxId);
            list.sort(Comparator.comparingInt((JSONObject e) -> e.optInt("id")).reversed());
            return BackendServer.ok(new JSONArray(list.subList(0, Math.min(10, list.size()))));
        });
        // the master-home page: the links the app's JS bridge (open-page-v1) opens, per lottery
        s.route("api/v4/user/masterlogin", c -> {
            JSONObject me = UserRoutes.current(c);
            if (me == null) return "<html><body>请先登录</body></html>";
            StringBuilder page = new StringBuilder("<html><body><h3>" + me.getString("name") + "的专家主页</h3>");
            for (String key : new String[]{"shuangseqiu", "daletou", "fucai3d", "pailie3", "qilecai"}) {
                page.append("<p>").append(NAMES.get(key)).append(" 已发布").append(mine(me, key).size()).append("期")
                        .append(" <a href=\"javascript:WangcaiJsBridgeV1.invoke('open-page-v1','master-submit-prediction").append(key).append("')\">发布预测</a>")
                        .append(" <a href=\"javascript:WangcaiJsBridgeV1.invoke('open-page-v1','master-prediction-history").append(key).append("')\">预测历史</a></p>");
            }
            return page.append("</body></html>");
        });
        s.route("api/v2/master/publish", RankRoutes::publish);
        s.route("api/v3/master/publish", RankRoutes::publish);
        s.route("api/v2/master/myprediction", c -> {
            JSONObject me = UserRoutes.current(c);
            if (me == null) return BackendServer.fail(60000, "请重新登录");
            List<JSONObject> list = mine(me, c.param("lottery_key", ""));
            int start = Integer.parseInt(c.param("start", "0")), count = Integer.parseInt(c.param("count", "20"));
            return BackendServer.ok(new JSONArray(list.subList(Math.min(start, list.size()), Math.min(start + count, list.size()))));
        });
        // one master's predictions of one issue, every category, with the draw when there is one
        s.route("api/v3/rank/predictiondetail", c -> {
            String lottery = c.param("lottery_key", ""), master = c.param("master_id", "");
            java.util.TreeSet<String> issues = new java.util.TreeSet<>();
            List<JSONObject> all = drawn(lottery, null, master);
            all.addAll(pending(lottery, master));
            for (JSONObject p : all) issues.add(p.getString("issue"));
            String issue = c.param("issue", issues.isEmpty() ? "" : issues.last());
            JSONArray data = new JSONArray();
            String open = "";
            for (JSONObject p : all) {
                if (!p.getString("issue").equals(issue)) continue;
                JSONObject r = record(lottery, p);
                open = r.getString("open");
                data.put(r);
            }
            return BackendServer.ok(data).put("info", new JSONObject().put("ready", price(master, lottery) <= 0).put("price", price(master, lottery))
                    .put("issue", issue).put("open_result", open).put("previous_issue", issues.lower(issue) == null ? "" : issues.lower(issue))
                    .put("next_issue", issues.higher(issue) == null ? "" : issues.higher(issue)));
        });
        // top lists: masters by predictions sold, buyers by predictions bought per lottery (from the purchases)
        s.route("api/v5/toplist/salelist", c -> {
            List<JSONObject> list = experts("");
            list.sort(Comparator.comparingLong((JSONObject e) -> paid.stream().filter(k -> k.split("\\|")[1].equals(e.optString("id"))).count()).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject e : list) {
                StringBuilder labels = new StringBuilder();
                for (String key : NAMES.keySet()) if (!pending(key, e.getString("id")).isEmpty()) labels.append(labels.length() > 0 ? "," : "").append(key).append("_").append(NAMES.get(key));
                out.put(new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name")).put("icon", e.getString("icon"))
                        .put("description", e.getString("message")).put("label", labels.toString()).put("v_tag", e.getInt("v_tag")));
            }
            return BackendServer.ok(out);
        });
        s.route("api/v5/toplist/buylist", c -> {
            Map<String, JSONObject> buyers = new java.util.TreeMap<>();
            for (String k : paid) {
                String[] f = k.split("\\|");
                JSONObject u = person(f[0], null);
                JSONObject b = buyers.computeIfAbsent(f[0], id -> new JSONObject());
                b.put("user_id", Integer.parseInt(f[0])).put("name", u == null ? "" : u.getString("name")).put("icon", "").put(f[2], b.optInt(f[2]) + 1);
            }
            return BackendServer.ok(new JSONArray(buyers.values()));
        });
        s.route("api/v2/rank/masterinfo", c -> {
            String id = c.param("id", "");
            JSONObject e = expert(id), u = person(id, null);
            if (e == null || u == null) return BackendServer.fail(40001, "专家不存在");
            JSONArray predicted = new JSONArray();
            for (String key : NAMES.keySet()) {
                if (!pending(key, id).isEmpty() || !drawn(key, null, id).isEmpty()) predicted.put(new JSONObject().put("lottery_kay", key)
                        .put("cur_issue", Integer.parseInt(nextIssue(key))).put("latest_issue", pending(key, id).isEmpty() ? 0 : Integer.parseInt(nextIssue(key))));
            }
            return BackendServer.ok(null).put("master_id", Integer.parseInt(id)).put("name", u.getString("name")).put("icon", u.optString("icon"))
                    .put("message", e.optString("description")).put("views", e.optInt("views")).put("ups", e.optInt("ups") + ups.getOrDefault(id, Set.of()).size())
                    .put("favs", experts(u.getString("name")).get(0).getInt("favs")).put("predicted", predicted);
        });
        s.route("api/v2/rank/upmaster", c -> {
            JSONObject u = UserRoutes.current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            Set<String> by = ups.computeIfAbsent(c.param("id", ""), k -> ConcurrentHashMap.newKeySet());
            boolean now = by.add(String.valueOf(u.getInt("id"))) || !by.remove(String.valueOf(u.getInt("id")));
            return BackendServer.ok(null).put("state", now ? 1 : 0);
        });
        // profiles: the user, counts, follows, the record per category, posts and tips received
        s.route("api/v6/user/info", c -> {
            JSONObject me = UserRoutes.current(c), p = person(c.param("user_id", ""), me);
            if (p == null) return BackendServer.fail(40001, "用户不存在");
            JSONObject out = pair(p);
            out.getJSONObject("user").put("is_followed", me != null && follows(me.getInt("id")).contains(p.getInt("id")));
            return BackendServer.ok(out);
        });
        s.route("api/v6/user/follow", c -> follow(c, true));
        s.route("api/v6/user/unfollow", c -> follow(c, false));
        s.route("api/v6/social/followlist", c -> relations(c, follows(Integer.parseInt(c.param("user_id", "0")))));
        s.route("api/v6/social/followerlist", c -> relations(c, fans(Integer.parseInt(c.param("user_id", "0")))));
        s.route("api/v6/rank/achievement", c -> {
            JSONArray out = new JSONArray();
            for (int code = 1; code <= 52; code++) {
                JSONArray rows = ranking(keyOf(String.valueOf(code)), String.valueOf(code), new BackendServer.Call());
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject r = rows.getJSONObject(i);
                    if (r.getString("master_id").equals(c.param("user_id", ""))) out.put(new JSONObject().put("predict_id", code)
                            .put("hit", r.getInt("hits") + "/" + r.getInt("total")).put("continuous", r.getInt("recent_hit")).put("rank", r.getInt("rank")));
                }
            }
            return BackendServer.ok(out);
        });
        s.route("api/v6/social/userlist", c -> BackendServer.ok(HomeRoutes.cursorPage(HomeRoutes.posts(HomeRoutes.seedHome,
                p -> String.valueOf(p.getInt("user")).equals(c.param("user_id", "")), "publish_time"), c)));
        s.route("api/v4/reward/list", c -> {
            JSONArray all = rank.getJSONArray("rewards"), out = new JSONArray();
            int maxId = Integer.parseInt(c.param("max_id", "0"));
            for (int i = all.length() - 1; i >= 0; i--) {
                JSONObject r = all.getJSONObject(i);
                if (r.getString("master_id").equals(c.param("master_id", c.param("sid", ""))) && (maxId == 0 || r.getInt("id") < maxId)) out.put(r);
            }
            return BackendServer.ok(out);
        });
        s.route("api/v4/reward/state", c -> {
            JSONArray all = rank.getJSONArray("rewards");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).optString("id").equals(c.param("id", ""))) all.getJSONObject(i).put("state", Integer.parseInt(c.param("state", "0")));
            }
            return BackendServer.ok(null);
        });
    }

    static final Map<String, String> NAMES = new java.util.TreeMap<>(Map.of("shuangseqiu", "双色球", "daletou", "大乐透", "fucai3d", "福彩3D", "pailie3", "排列3", "qilecai", "七乐彩"));

    /** The user's published forecasts of a lottery, newest first, as {create_time, issue}. */
    static List<JSONObject> mine(JSONObject me, String lottery) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = rank.getJSONArray("published");
        for (int i = all.length() - 1; i >= 0; i--) {
            JSONObject p = all.getJSONObject(i);
            if (p.getInt("master") == me.getInt("id") && p.getString("lottery").equals(lottery)) out.add(p);
        }
        return out;
    }

    /**
     * Stores a master's forecast for the coming issue: the posted fields as sent, and the numbers
     * of each category they fill (seed-rank.json "publish"), replacing an earlier one of the issue.
     */
    static Object publish(BackendServer.Call c) throws Exception {
        JSONObject me = UserRoutes.current(c);
        if (me == null) return BackendServer.fail(60000, "请重新登录");
        String lottery = c.param("lottery_key", ""), issue = nextIssue(lottery), master = String.valueOf(me.getInt("id"));
        boolean digits = lottery.equals("fucai3d") || lottery.equals("pailie3"); // balls of two digits elsewhere
        JSONObject fields = new JSONObject(new String(c.body, StandardCharsets.UTF_8)), table = rank.getJSONObject("publish").optJSONObject(lottery);
        JSONArray kept = new JSONArray(), pending = rank.getJSONArray("pending");
        for (int i = 0; i < pending.length(); i++) {
            JSONObject p = pending.getJSONObject(i);
            if (!(String.valueOf(p.getInt("master")).equals(master) && p.getString("lottery").equals(lottery) && p.getString("issue").equals(issue))) kept.put(p);
        }
        for (java.util.Iterator<String> it = fields.keys(); table != null && it.hasNext(); ) {
            String field = it.next();
            String[] numbers = fields.getString(field).split(",");
            JSONObject categories = table.optJSONObject(field);
            for (java.util.Iterator<String> cats = categories == null ? java.util.Collections.emptyIterator() : categories.keys(); cats.hasNext(); ) {
                String code = cats.next();
                StringBuilder picked = new StringBuilder();
                for (int i = 0; i < categories.getInt(code) && i < numbers.length; i++) {
                    picked.append(i > 0 ? "," : "").append(digits ? numbers[i] : String.format("%02d", Integer.parseInt(numbers[i].trim())));
                }
                kept.put(new JSONObject().put("master", me.getInt("id")).put("lottery", lottery).put("category", code).put("issue", issue)
                        .put("numbers", picked.toString()).put("time", System.currentTimeMillis() / 1000));
            }
        }
        rank.put("pending", kept);
        rank.getJSONArray("published").put(new JSONObject().put("master", me.getInt("id")).put("lottery", lottery).put("issue", issue)
                .put("create_time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date())).put("fields", fields));
        return BackendServer.ok(null);
    }

    /** A user by id: the caller himself, else the community user (seed-home), else an account. */
    static JSONObject person(String id, JSONObject me) throws Exception {
        if (me != null && String.valueOf(me.getInt("id")).equals(id)) return me;
        JSONArray users = HomeRoutes.seedHome.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            if (String.valueOf(users.getJSONObject(i).getInt("id")).equals(id)) return users.getJSONObject(i);
        }
        for (JSONObject u : UserRoutes.users.values()) if (String.valueOf(u.optInt("id")).equals(id)) return u;
        return null;
    }

    /** {user, profile} of a person as the profile and relation lists read them. */
    static JSONObject pair(JSONObject p) throws Exception {
        int id = p.getInt("id");
        JSONObject e = expert(String.valueOf(id));
        String description = p.optString("description", e == null ? "" : e.optString("description"));
        return new JSONObject().put("id", id)
                .put("user", new JSONObject().put("id", id).put("name", p.getString("name")).put("icon", p.optString("icon"))
                        .put("v_tag", p.optInt("v_tag")).put("is_master", e == null ? 0 : 1))
                .put("profile", new JSONObject().put("user_id", id).put("description", description).put("fans_count", fans(id).size())
                        .put("follow_count", follows(id).size()).put("ups", e == null ? 0 : e.optInt("ups")));
    }

    static List<Integer> follows(int user) throws Exception {
        List<Integer> out = new ArrayList<>();
        JSONArray list = HomeRoutes.seedHome.getJSONObject("follows").optJSONArray(String.valueOf(user));
        for (int i = 0; list != null && i < list.length(); i++) out.add(list.getInt(i));
        return out;
    }

    static List<Integer> fans(int user) throws Exception {
        List<Integer> out = new ArrayList<>();
        JSONObject all = HomeRoutes.seedHome.getJSONObject("follows");
        for (java.util.Iterator<String> it = all.keys(); it.hasNext(); ) {
            String fan = it.next();
            if (follows(Integer.parseInt(fan)).contains(user)) out.add(Integer.parseInt(fan));
        }
        return out;
    }

    /** Stores a follow or unfollow of user_id by the caller in the community's follows. */
    static Object follow(BackendServer.Call c, boolean follow) throws Exception {
        JSONObject me = UserRoutes.current(c);
        if (me == null) return BackendServer.fail(60000, "请重新登录");
        List<Integer> list = follows(me.getInt("id"));
        Integer other = Integer.valueOf(c.param("user_id", "0"));
        list.remove(other);
        if (follow) list.add(other);
        HomeRoutes.seedHome.getJSONObject("follows").put(String.valueOf(me.getInt("id")), new JSONArray(list));
        return BackendServer.ok(null);
    }

    /** A page of people (ids) after max_id, as {id, user, profile}. */
    static Object relations(BackendServer.Call c, List<Integer> ids) throws Exception {
        JSONArray out = new JSONArray();
        int maxId = Integer.parseInt(c.param("max_id", "0"));
        for (int id : ids) {
            JSONObject p = person(String.valueOf(id), null);
            if (p != null && (maxId == 0 || id < maxId)) out.put(pair(p));
        }
        return BackendServer.ok(out);
    }

    /** The experts (seed-home users with an entry in seed-rank) in the shapes the lists read, by views. */
    static List<JSONObject> experts(String kword) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray users = HomeRoutes.seedHome.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject u = users.getJSONObject(i), e = expert(String.valueOf(u.getInt("id")));
            if (e == null || !u.getString("name").contains(kword)) continue;
            int fans = 0;
            for (Set<String> f : favourites.values()) fans += f.contains(String.valueOf(u.getInt("id"))) ? 1 : 0;
            out.add(new JSONObject().put("id", u.getInt("id")).put("master_id", u.getInt("id")).put("master_name", u.getString("name"))
                    .put("name", u.getString("name")).put("master_icon", u.optString("icon")).put("icon", u.optString("icon"))
                    .put("v_tag", u.optInt("v_tag")).put("views", e.optInt("views")).put("ups", e.optInt("ups"))
                    .put("favs", e.optInt("favs") + fans).put("message", e.optString("description")));
        }
        out.sort(Comparator.comparingInt((JSONObject e) -> e.optInt("views")).reversed());
        return out;
    }

    static Set<String> favs(JSONObject u) {
        return favourites.computeIfAbsent(String.valueOf(u.optInt("id")), k -> ConcurrentHashMap.newKeySet());
    }

    /** The lottery whose rank categories hold this code (RankRepository's codes). */
    static String keyOf(String category) {
        int code = Integer.parseInt(category);
        return code <= 11 ? "shuangseqiu" : code <= 22 ? "fucai3d" : code <= 33 ? "daletou" : code <= 44 ? "pailie3" : "qilecai";
    }

    static JSONObject expert(String id) {
        return rank.optJSONObject("experts").optJSONObject(id);
    }

    /** An expert's price in a lottery; the prediction module's experts (ExpertRoutes) have one price. */
    static double price(String master, String lottery) throws Exception {
        JSONObject e = expert(master);
        if (e == null) {
            JSONObject other = ExpertRoutes.find("experts", master);
            return other == null ? 0 : other.optDouble("price", 0);
        }
        return e.optJSONObject("price").optDouble(lottery, 0);
    }

    /** Drawn predictions (seed-home) of a lottery, category and master (null: any), newest first, with ids. */
    static List<JSONObject> drawn(String lottery, String category, String master) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = HomeRoutes.seedHome.getJSONArray("predictions");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("lottery").equals(lottery) && (category == null || p.getString("category").equals(category))
                    && (master == null || String.valueOf(p.getInt("master")).equals(master))) out.add(p.put("id", i + 1));
        }
        out.sort(Comparator.comparing((JSONObject p) -> p.optString("issue")).reversed());
        return out;
    }

    /** Predictions uploaded for issues not drawn yet. */
    static List<JSONObject> pending(String lottery, String master) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray all = rank.getJSONArray("pending");
        for (int i = 0; i < all.length(); i++) {
            JSONObject p = all.getJSONObject(i);
            if (p.getString("lottery").equals(lottery) && (master == null || String.valueOf(p.getInt("master")).equals(master))) out.add(p.put("id", 1000 + i));
        }
        return out;
    }

    /** The issue after the latest draw of a lottery. */
    static String nextIssue(String lottery) throws Exception {
        String latest = HomeRoutes.latestDraw(server.seed, lottery).getString("issue");
        return String.format("%0" + latest.length() + "d", Long.parseLong(latest) + 1);
    }

    static JSONObject current(String lottery, String master) throws Exception {
        String issue = nextIssue(lottery);
        boolean ready = pending(lottery, master).stream().anyMatch(p -> p.optString("issue").equals(issue));
        return new JSONObject().put("issue", issue).put("price", price(master, lottery)).put("state", ready ? 1 : 0);
    }

    /** One drawn prediction with the draw and the numbers it hit. */
    static JSONObject record(String lottery, JSONObject p) throws Exception {
        String open = "";
        JSONArray draws = server.seed.getJSONObject("draws").getJSONArray(lottery);
        for (int i = 0; i < draws.length(); i++) {
            if (draws.getJSONObject(i).getString("issue").equals(p.getString("issue"))) open = draws.getJSONObject(i).getString("result");
        }
        List<String> all = Arrays.asList(open.split(",")), drawn = "blue".equals(p.optString("rule"))
                ? all.subList(Math.min(6, all.size()), all.size()) : all.subList(0, Math.min(6, all.size()));
        StringBuilder hit = new StringBuilder();
        for (String n : p.getString("numbers").split(",")) {
            if (drawn.contains(n)) hit.append(hit.length() > 0 ? "," : "").append(n);
        }
        return new JSONObject().put("id", p.getInt("id")).put("category", p.getString("category")).put("issue", p.getString("issue"))
                .put("prediction", p.getString("numbers")).put("open", open).put("hit", hit.toString())
                .put("result", HomeRoutes.hits(server.seed, lottery, p) ? 1 : 0);
    }

    /**
     * The ranking of one category: every expert with drawn predictions in it, by hits among their
     * predictions (order_by recent_result), current streak (recent_hit) or views; paid or free.
     */
    static JSONArray ranking(String lottery, String category, BackendServer.Call c) throws Exception {
        Map<String, List<JSONObject>> byMaster = new java.util.LinkedHashMap<>();
        for (JSONObject p : drawn(lottery, category, null)) byMaster.computeIfAbsent(String.valueOf(p.getInt("master")), k -> new ArrayList<>()).add(p);
        List<JSONObject> rows = new ArrayList<>();
        String type = c.param("master_type", "");
        for (Map.Entry<String, List<JSONObject>> m : byMaster.entrySet()) {
            double price = price(m.getKey(), lottery);
            if (type.equals("paid") && price <= 0 || type.equals("free") && price > 0) continue;
            if ("1".equals(c.param("has_predicted", "")) && current(lottery, m.getKey()).getInt("state") == 0) continue;
            int hits = 0, streak = 0, best = 0, run = 0;
            boolean current = true;
            for (JSONObject p : m.getValue()) {
                boolean hit = HomeRoutes.hits(server.seed, lottery, p);
                hits += hit ? 1 : 0;
                if (current && hit) streak++; else current = false;
                run = hit ? run + 1 : 0;
                best = Math.max(best, run);
            }
            JSONObject e = expert(m.getKey());
            rows.add(new JSONObject().put("master_id", m.getKey()).put("master_name", HomeRoutes.nameOf(HomeRoutes.seedHome, Integer.parseInt(m.getKey())))
                    .put("master_icon", "").put("v_tag", 0).put("price", price).put("views", e == null ? 0 : e.optInt("views"))
                    .put("hits", hits).put("total", m.getValue().size()).put("recent_hit", streak).put("max_hit", best).put("rank_change", 0)
                    .put("recent_result", "近" + m.getValue().size() + "期中" + hits + "期").put("issue", m.getValue().get(0).getString("issue")));
        }
        String order = c.param("order_by", "recent_result");
        String field = order.equals("recent_hit") ? "recent_hit" : order.equals("views") ? "views" : "hits";
        rows.sort(Comparator.comparingInt((JSONObject r) -> r.optInt(field)).thenComparingInt(r -> r.optInt("recent_hit")).reversed());
        JSONArray out = new JSONArray();
        int start = Integer.parseInt(c.param("start", "0")), count = Integer.parseInt(c.param("count", "20"));
        for (int i = start; i < rows.size() && i < start + count; i++) out.put(rows.get(i).put("rank", i + 1));
        return out;
    }
}
