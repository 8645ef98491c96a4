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
    /** Paid predictions: "user id|master id|lottery|issue". Only a test's own call adds one. */
    public static final Set<String> paid = ConcurrentHashMap.newKeySet();
    /** Favourite experts per user id. */
    public static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();

    static void add(BackendServer s) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-rank.json")) {
            rank = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        }
        server = s;
        for (int code = 1; code <= 52; code++) {
            String category = String.valueOf(code);
            s.route("api/v2/rank/rank/" + code, c -> BackendServer.ok(ranking(c.param("lottery_key", keyOf(category)), category, c)));
            s.route("api/v3/rank/rank/" + code, c -> BackendServer.ok(ranking(c.param("lottery_key", keyOf(category)), category, c)));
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
            return BackendServer.ok(data).put("issue", issue);
        });
        s.route("api/v2/rank/relation", c -> {
            JSONObject u = UserRoutes.current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            return BackendServer.ok(null).put("has_up", 0).put("has_fav", favs(u).contains(c.param("id", "")) ? 1 : 0);
        });
        s.route("api/v2/rank/favmaster", c -> {
            JSONObject u = UserRoutes.current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            Set<String> favs = favs(u);
            boolean now = favs.add(c.param("id", "")) || !favs.remove(c.param("id", ""));
            return BackendServer.ok(null).put("state", now ? 1 : 0);
        });
    }

    static Set<String> favs(JSONObject u) throws Exception {
        return favourites.computeIfAbsent(String.valueOf(u.getInt("id")), k -> ConcurrentHashMap.newKeySet());
    }

    /** The lottery whose rank categories hold this code (RankRepository's codes). */
    static String keyOf(String category) {
        int code = Integer.parseInt(category);
        return code <= 11 ? "shuangseqiu" : code <= 22 ? "fucai3d" : code <= 33 ? "daletou" : code <= 44 ? "pailie3" : "qilecai";
    }

    static JSONObject expert(String id) {
        return rank.optJSONObject("experts").optJSONObject(id);
    }

    static double price(String master, String lottery) {
        JSONObject e = expert(master);
        return e == null ? 0 : e.optJSONObject("price").optDouble(lottery, 0);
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
                    .put("hits", hits).put("recent_hit", streak).put("max_hit", best).put("rank_change", 0)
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
