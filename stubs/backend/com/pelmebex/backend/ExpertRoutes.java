package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in (test source) for the expert prediction module: v7/rank/* (expert detail, rankings by hits
 * and streaks computed from the seeded predictions against the seed draws, week/month boards,
 * latest publications, favourites and the user's counts, purchases), v7/predict/* (the prediction filter counts) and
 * v6/pk/* (PK games: orders paid with the user's coins from UserRoutes, refused when too few).
 * Seed data: seed-experts.json beside this file.
 */
public class ExpertRoutes {
    static JSONObject data;
    /** Favourite experts: user id -> expert ids. */
    public static final Map<String, Set<String>> favourites = new ConcurrentHashMap<>();
    /** Orders by id: kind "pk" or "predict", user, expert, lottery, issue, price, paid. */
    public static final Map<String, JSONObject> orders = java.util.Collections.synchronizedMap(new LinkedHashMap<>());
    private static int nextOrder = 1;
    private static final int COINS_PER_PK_UNIT = 10;

    static void add(BackendServer s) throws Exception {
        try (InputStream in = ExpertRoutes.class.getResourceAsStream("seed-experts.json")) {
            data = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        }
        for (JSONObject p : list("predictions")) p.put("rule", byId("plans", p.getInt("plan")).getString("rule"));
        s.route("api/v7/rank/userpredictdetail", c -> detail(s, c));
        s.route("api/v7/rank/favmaster", c -> fav(c, true));
        s.route("api/v7/rank/unfavmaster", c -> fav(c, false));
        s.route("api/v7/rank/ranklist", c -> {
            String key = c.param("lottery_key", ""), type = c.param("master_type", "all");
            List<JSONObject> rows = ranking(s, key, Integer.parseInt(c.param("predict_id", "0")), "1".equals(c.param("rank_type", "0")), type);
            if ("1".equals(c.param("is_predict", "0"))) rows.removeIf(m -> m.optJSONObject("now") == null);
            int count = Integer.parseInt(c.param("count", "20"));
            // the v7 list pages by page; the older grid's detail by the rank of its last row, in its own row shape
            int from = c.params.containsKey("max_rank") ? Integer.parseInt(c.param("max_rank", "0")) : Integer.parseInt(c.param("page", "0")) * count;
            JSONArray out = new JSONArray();
            for (JSONObject m : rows.subList(Math.min(from, rows.size()), Math.min(from + count, rows.size()))) {
                out.put(c.params.containsKey("max_rank") ? gridRow(m) : m);
            }
            return BackendServer.ok(out);
        });
        s.route("api/v7/rank/recommendmaster", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject m : ranking(s, c.param("lottery_key", ""), 0, false, "all")) {
                if (m.optJSONObject("now") != null) out.put(m.put("recRea", m.getString("record")));
            }
            return BackendServer.ok(out);
        });
        s.route("api/v7/rank/rank", c -> {
            JSONArray groups = new JSONArray();
            for (JSONObject plan : list("plans")) {
                JSONArray masters = new JSONArray();
                for (JSONObject m : ranking(s, c.param("lottery_key", ""), plan.getInt("id"), "1".equals(c.param("rank_type", "0")), "all")) {
                    if (masters.length() < 3) masters.put(gridRow(m));
                }
                groups.put(new JSONObject().put("id", plan.getInt("id")).put("name", plan.getString("title")).put("predict_icon", "").put("masters", masters));
            }
            return BackendServer.ok(groups);
        });
        s.route("api/v7/rank/periodranklistindex", c -> {
            JSONArray plans = new JSONArray();
            for (JSONObject plan : list("plans")) {
                plans.put(new JSONObject().put("predict_id", plan.getInt("id")).put("predict_name", plan.getString("title"))
                        .put("week_rank", board(s, c.param("lottery_key", ""), plan.getInt("id"), 7)).put("month_rank", board(s, c.param("lottery_key", ""), plan.getInt("id"), 30)));
            }
            return BackendServer.ok(plans).put("description", "周榜按近7天、月榜按近30天的命中期数排名");
        });
        s.route("api/v7/rank/periodranklist", c -> {
            int days = "1".equals(c.param("type", "0")) ? 30 : 7;
            JSONArray masters = new JSONArray();
            for (JSONObject m : periodRanking(s, c.param("lottery_key", ""), Integer.parseInt(c.param("predict_id", "0")), days)) masters.put(m);
            return BackendServer.ok(new JSONObject().put("masters", masters).put("issues", new JSONArray().put(current(s, c.param("lottery_key", ""))))
                    .put("noticeItems", new JSONArray().put(days == 7 ? "周榜：近7天命中期数排名" : "月榜：近30天命中期数排名")));
        });
        s.route("api/v7/rank/lastpredict", c -> {
            String key = c.param("lottery_key", ""), issue = current(s, key);
            JSONArray out = new JSONArray();
            for (JSONObject e : list("experts")) {
                if ("unwin".equals(c.param("master_type", "")) && e.getInt("refund") != 1) continue;
                for (JSONObject p : list("predictions")) {
                    if (p.getInt("master") == e.getInt("id") && key.equals(p.getString("lottery")) && issue.equals(p.getString("issue"))) {
                        out.put(master(e).put("record", byId("plans", p.getInt("plan")).getString("title"))
                                .put("info", new JSONObject().put("issue", issue).put("cursor", e.getString("id"))));
                        break;
                    }
                }
            }
            return BackendServer.ok(out);
        });
        s.route("api/v7/rank/myfav", c -> {
            JSONObject u = UserRoutes.current(c);
            JSONArray masters = new JSONArray();
            for (String id : u == null ? Set.<String>of() : favourites.getOrDefault(u.getString("id"), Set.of())) {
                JSONObject e = byId("experts", Integer.parseInt(id));
                masters.put(new JSONObject().put("id", e.getInt("id")).put("user_id", e.getInt("id")).put("is_predicted", published(s, e, "shuangseqiu") ? 1 : 0)
                        .put("master", new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name")).put("is_master", 1)));
            }
            return BackendServer.ok(new JSONObject().put("lottery_key_list", new JSONArray().put("shuangseqiu")).put("lottery_key", "shuangseqiu").put("masters", masters));
        });
        s.route("api/v7/rank/curpredict", c -> {
            JSONObject e = byId("experts", Integer.parseInt(c.param("master_id", "0"))), detail = ((JSONObject) detail(s, c)).getJSONObject("data");
            JSONArray infos = new JSONArray(), now = new JSONArray();
            String key = c.param("lottery_key", ""), issue = current(s, key);
            for (JSONObject plan : list("plans")) {
                JSONObject row = ranking(s, key, plan.getInt("id"), false, "all").stream().filter(m -> m.optString("id").equals(e.optString("id"))).findFirst().orElse(null);
                if (row == null) continue;
                infos.put(new JSONObject().put("predict_id", plan.getInt("id")).put("predict_name", plan.getString("title")).put("m", row.getString("hits"))
                        .put("n", row.getString("recent")).put("max_m", row.getInt("streak")).put("rank", row.getJSONObject("ranking").getInt("rank")));
                if (row.optJSONObject("now") != null) {
                    String numbers = e.getInt("paid") == 0 || detail.getJSONObject("extra").getInt("price") > 0 ? row.getJSONObject("now").getString("numbers") : "";
                    now.put(new JSONObject().put("predict_id", plan.getInt("id")).put("predict_name", plan.getString("title")).put("user_id", e.getInt("id"))
                            .put("lottery_key", key).put("issue", issue).put("data", numbers));
                }
            }
            return BackendServer.ok(new JSONObject().put("is_predicted", now.length() > 0 ? 1 : 0).put("master_type", e.getInt("paid"))
                    .put("is_paid", detail.getJSONObject("extra").getInt("price") > 0 ? 1 : 0).put("issue", issue).put("predict_info", infos).put("cur_predict", now));
        });
        s.route("api/v7/rank/predictitems", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject plan : list("plans")) out.put(new JSONObject().put("id", plan.getString("id")).put("name", plan.getString("title")));
            return BackendServer.ok(out);
        });
        s.route("api/v7/rank/previouspredict", c -> {
            String key = c.param("lottery_key", ""), before = c.param("max_id", "0");
            JSONArray out = new JSONArray(), draws = s.seed.getJSONObject("draws").getJSONArray(key);
            for (JSONObject p : list("predictions")) {
                if (!p.getString("master").equals(c.param("master_id", "")) || !key.equals(p.getString("lottery")) || !p.getString("plan").equals(c.param("predict_id", ""))
                        || !"0".equals(before) && p.getString("issue").compareTo(before) >= 0) continue;
                for (int i = 0; i < draws.length(); i++) {
                    if (!draws.getJSONObject(i).getString("issue").equals(p.getString("issue"))) continue;
                    boolean hit = HomeRoutes.hits(s.seed, key, p);
                    out.put(new JSONObject().put("id", p.getInt("issue")).put("issue", p.getString("issue")).put("open_result", draws.getJSONObject(i).getString("result"))
                            .put("data", p.getString("numbers")).put("hit", hit ? "中" : "未中").put("result", hit ? 1 : 0)
                            .put("predict_name", byId("plans", p.getInt("plan")).getString("title"))
                            .put("w_rank", boardRank(s, key, p, 7)).put("m_rank", boardRank(s, key, p, 30)));
                }
            }
            return BackendServer.ok(out);
        });
        s.route("api/v7/user/profile", c -> {
            String id = c.param("user_id", "");
            return BackendServer.ok(new JSONObject().put("favs_num", favourites.getOrDefault(id, Set.of()).size())
                    .put("fans_num", favourites.values().stream().filter(f -> f.contains(id)).count()));
        });
        s.route("api/v7/rank/fanslist", c -> {
            JSONArray out = new JSONArray();
            for (String id : favourites.getOrDefault(c.param("user_id", ""), Set.of())) {
                JSONObject e = byId("experts", Integer.parseInt(id));
                out.put(new JSONObject().put("lottery_key", "shuangseqiu").put("master", new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name"))));
            }
            return BackendServer.ok(out);
        });
        s.route("api/v7/rank/mypurchase", c -> {
            JSONObject u = UserRoutes.current(c);
            JSONArray out = new JSONArray();
            for (JSONObject o : orders.values()) {
                if (u == null || !o.getString("user").equals(u.getString("id")) || !o.getBoolean("paid") || !"predict".equals(o.getString("kind"))) continue;
                JSONObject e = byId("experts", o.getInt("master"));
                out.put(new JSONObject().put("id", o.getInt("id")).put("master_id", e.getInt("id")).put("issue", o.getString("issue")).put("lottery_key", o.getString("lottery"))
                        .put("key_name", o.getString("name")).put("result", "").put("master", new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name"))));
            }
            // and the purchases paid through PayRoutes' channels
            for (int i = 0; u != null && u.has("purchases") && i < u.getJSONArray("purchases").length(); i++) out.put(u.getJSONArray("purchases").get(i));
            return BackendServer.ok(PayRoutes.page(out, c));
        });
        s.route("api/v7/predict/filter", c -> {
            JSONArray plans = new JSONArray();
            for (JSONObject plan : list("plans")) plans.put(new JSONObject().put("name", plan.getString("title")).put("value", plan.getString("id")));
            return BackendServer.ok(new JSONObject().put("code", UserRoutes.current(c) == null ? 0 : 1).put("predictions", plans)
                    .put("masters", new JSONArray().put(option("全部专家", "all")).put(option("免费专家", "free")).put(option("收费专家", "paid")))
                    .put("rankings", new JSONArray().put(option("前10名", "10")).put(option("前20名", "20"))));
        });
        s.route("api/v7/predict/filterresult", c -> filterResult(s, c));
        s.route("api/v7/predict/predictcountlist", c -> {
            String key = c.param("lottery_key", ""), before = c.param("issue", "");
            JSONArray out = new JSONArray(), draws = s.seed.getJSONObject("draws").getJSONArray(key);
            for (int i = 0; i < draws.length() && out.length() < Integer.parseInt(c.param("count", "20")); i++) {
                String issue = draws.getJSONObject(i).getString("issue");
                if (!before.isEmpty() && issue.compareTo(before) >= 0) continue;
                JSONArray awards = new JSONArray();
                for (JSONObject plan : list("plans")) {
                    awards.put(new JSONObject().put("award_key", plan.getString("id")).put("award", plan.getString("title")).put("count", String.valueOf(hitsOf(s, key, issue, plan).size())));
                }
                out.put(new JSONObject().put("issue", issue).put("awards", awards));
            }
            return BackendServer.ok(out);
        });
        s.route("api/v7/predict/predictcountdetail", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject p : hitsOf(s, c.param("lottery_key", ""), c.param("issue", ""), byId("plans", Integer.parseInt(c.param("award_key", "0"))))) {
                out.put(new JSONObject().put("name", byId("experts", p.getInt("master")).getString("name")).put("prediction", p.getString("numbers")));
            }
            return BackendServer.ok(out);
        });

        s.route("api/v6/pk/list", c -> {
            JSONArray games = new JSONArray();
            String after = c.param("key", "");
            for (JSONObject g : list("games")) {
                if (!g.getString("lottery").equals(c.param("lottery_key", "")) || (!after.isEmpty() && g.getString("pk_id").compareTo(after) <= 0)) continue;
                games.put(new JSONObject().put("pk_id", g.getString("pk_id")).put("title", g.getString("title")).put("desc", g.getString("desc")).put("key", g.getString("pk_id")));
            }
            return BackendServer.ok(new JSONObject().put("issue", current(s, c.param("lottery_key", ""))).put("status", 0).put("games", games));
        });
        s.route("api/v6/pk/carousel", c -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : orders.values()) {
                if (!"pk".equals(o.getString("kind")) || !o.getBoolean("paid") || !o.getString("lottery").equals(c.param("lottery_key", ""))) continue;
                String name = userName(o.getString("user"));
                out.put(new JSONObject().put("title", name).put("name", name).put("amount", o.getInt("price") + "旺彩币").put("multiple", o.getString("multiple") + "倍")
                        .put("time", "本期").put("pk_id", o.getString("pk_id")));
            }
            return BackendServer.ok(out);
        });
        s.route("api/v6/pk/detail", c -> {
            JSONObject g = game(c.param("pk_id", "")), e = byId("experts", g.getInt("master"));
            JSONObject u = UserRoutes.current(c);
            String issue = current(s, g.getString("lottery"));
            String pkId = g.getString("pk_id");
            long joined = orders.values().stream().filter(o -> "pk".equals(o.optString("kind")) && o.optBoolean("paid") && pkId.equals(o.optString("pk_id"))).count();
            return BackendServer.ok(new JSONObject().put("pk_id", g.getString("pk_id")).put("lottery_code", g.getString("lottery")).put("lottery_title", "双色球")
                    .put("issue", issue).put("issue_no", "").put("progress", (int) Math.min(100, joined * 10)).put("desc", g.getString("desc"))
                    .put("collect_state", u != null && favourites.getOrDefault(u.getString("id"), Set.of()).contains(e.getString("id")) ? 1 : 0)
                    .put("user", new JSONObject().put("id", e.getString("id")).put("name", e.getString("name")).put("avatar_url", "").put("rev_num", "0").put("fans_num", "0"))
                    .put("master_prediction", new JSONObject().put("title", byId("plans", g.getInt("plan")).getString("title")))
                    .put("predictions", g.getJSONArray("plans")));
        });
        s.route("api/v6/pk/order", c -> {
            JSONObject u = UserRoutes.current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            JSONObject g = game(c.param("pk_id", "")), plan = null;
            for (int i = 0; i < g.getJSONArray("plans").length(); i++) {
                if (g.getJSONArray("plans").getJSONObject(i).getString("plan_id").equals(c.param("plan_id", ""))) plan = g.getJSONArray("plans").getJSONObject(i);
            }
            if (plan == null) return BackendServer.fail(40004, "没有这个方案");
            JSONObject o = order(u, "pk", g.getInt("master"), g.getString("lottery"), current(s, g.getString("lottery")), plan.getString("title"),
                    Integer.parseInt(c.param("amount", "0")) * COINS_PER_PK_UNIT).put("pk_id", g.getString("pk_id")).put("multiple", plan.getString("multiple"));
            return BackendServer.ok(new JSONObject().put("order_id", o.getString("id")).put("name", o.getString("name")).put("price", o.getInt("price")).put("count", u.optInt("coins")));
        });
        s.route("api/v6/pk/pay", c -> {
            JSONObject u = UserRoutes.current(c), o = orders.get(c.param("order_id", ""));
            if (u == null || o == null || !o.getString("user").equals(u.getString("id"))) return BackendServer.fail(40004, "订单不存在");
            synchronized (u) {
                if (o.getBoolean("paid")) return BackendServer.ok(o);
                if (u.optInt("coins") < o.getInt("price")) return BackendServer.fail(40010, "旺彩币不足");
                u.put("coins", u.optInt("coins") - o.getInt("price"));
                o.put("paid", true);
            }
            return BackendServer.ok(o);
        });
        s.route("api/v6/pk/completelist", c -> {
            JSONObject u = UserRoutes.current(c);
            JSONArray out = new JSONArray();
            for (JSONObject o : orders.values()) {
                if (u == null || !"pk".equals(o.getString("kind")) || !o.getBoolean("paid") || !o.getString("user").equals(u.getString("id"))
                        || !o.getString("lottery").equals(c.param("lottery_key", ""))) continue;
                out.put(new JSONObject().put("id", o.getString("id")).put("title", o.getString("issue") + "期 " + o.getString("name")).put("result", pkResult(s, o) < 0 ? "等待开奖" : pkResult(s, o) == 1 ? "PK成功" : "PK失败"));
            }
            return BackendServer.ok(out);
        });
        s.route("api/v6/pk/orderdetail", c -> {
            JSONObject o = orders.get(c.param("order_id", ""));
            if (o == null) return BackendServer.fail(40004, "订单不存在");
            JSONObject e = byId("experts", o.getInt("master"));
            return BackendServer.ok(new JSONObject().put("lottery_title", "双色球").put("issue_year", o.getString("issue")).put("issue_number", "").put("status", pkResult(s, o))
                    .put("pk_user", new JSONObject().put("nickname", e.getString("name")).put("avatar_url", "").put("rev_count", "0").put("fans_count", "0"))
                    .put("master_prediction", new JSONObject().put("text", byId("plans", game(o.getString("pk_id")).getInt("plan")).getString("title")))
                    .put("user_prediction", new JSONObject().put("text", o.getString("name")).put("rate", o.getString("multiple") + "倍"))
                    .put("refund", String.valueOf(pkResult(s, o) == 1 ? Math.round(o.getInt("price") * Double.parseDouble(o.getString("multiple"))) : 0))
                    .put("limit", String.valueOf(o.getInt("price"))));
        });
    }

    /** The expert's page: his plans in the lottery with hit records, and what the viewer may see of the coming issue. */
    static Object detail(BackendServer s, BackendServer.Call c) throws Exception {
        JSONObject e = byId("experts", Integer.parseInt(c.param("master_id", "0"))), u = UserRoutes.current(c);
        String key = c.param("lottery_key", ""), issue = current(s, key);
        int paidPrice = 0;
        for (JSONObject o : orders.values()) {
            if (u != null && o.getString("user").equals(u.getString("id")) && o.getBoolean("paid") && "predict".equals(o.getString("kind"))
                    && o.getInt("master") == e.getInt("id") && issue.equals(o.getString("issue"))) paidPrice = o.getInt("price");
        }
        if (u != null && RankRoutes.paid.contains(u.getInt("id") + "|" + e.getInt("id") + "|" + key + "|" + issue)) paidPrice = e.getInt("price"); // paid through PayRoutes
        JSONArray predicts = new JSONArray();
        for (JSONObject plan : list("plans")) {
            JSONObject row = ranking(s, key, plan.getInt("id"), false, "all").stream().filter(m -> m.optString("id").equals(e.optString("id"))).findFirst().orElse(null);
            if (row == null) continue;
            JSONObject now = row.optJSONObject("now");
            boolean visible = e.getInt("paid") == 0 || paidPrice > 0;
            predicts.put(new JSONObject().put("title", plan.getString("title")).put("lotteryKey", key).put("categoryId", plan.getString("id"))
                    .put("recentCount", row.getString("recent")).put("hitCount", row.getString("hits")).put("rank", "第" + row.getJSONObject("ranking").getInt("rank") + "名")
                    .put("streakCount", row.getInt("streak")).put("displayMode", 0).put("numbers", now != null && visible ? now.getString("numbers") : "").put("drawNumbers", ""));
        }
        Set<String> favs = u == null ? Set.of() : favourites.getOrDefault(u.getString("id"), Set.of());
        JSONObject master = master(e).put("predicts", predicts).put("price", published(s, e, key) ? 1 : 0)
                .put("collectCount", String.valueOf(favourites.values().stream().filter(f -> f.contains(e.optString("id"))).count()));
        boolean free = e.getInt("paid") == 0;
        // the older detail page (rank.ExpertsPredictionDetailsFragment) reads its keys beside master and extra
        return BackendServer.ok(new JSONObject().put("fav_count", Integer.parseInt(master.getString("collectCount"))).put("honor_count", e.getJSONArray("honors").length())
                .put("is_fav", favs.contains(e.getString("id"))).put("review_count", e.getInt("views")).put("medals", new JSONArray())
                .put("user", new JSONObject().put("id", e.getInt("id")).put("name", e.getString("name")).put("icon", ""))
                .put("master", master).put("extra", new JSONObject().put("loginStatus", u == null ? 0 : 1)
                .put("collected", favs.contains(e.getString("id")) ? 1 : 0).put("price", paidPrice).put("issue", issue).put("freeVisible", free ? e.getInt("open") : 0)
                .put("payHint", "").put("iconUrls", new JSONArray())
                .put("shareTitle", free ? "免费专家预测" : "").put("shareContent", free ? e.getString("name") + "的" + issue + "期预测" : "")
                .put("shareUrl", free ? "http://" + s.host() + "/static/share.html" : "").put("shareImage", free ? "http://" + s.host() + "/static/share.png" : "")));
    }

    static Object fav(BackendServer.Call c, boolean add) throws Exception {
        JSONObject u = UserRoutes.current(c);
        if (u == null) return BackendServer.fail(60000, "请重新登录");
        Set<String> f = favourites.computeIfAbsent(u.getString("id"), k -> ConcurrentHashMap.newKeySet());
        if (add) f.add(c.param("master_id", "")); else f.remove(c.param("master_id", ""));
        return BackendServer.ok(null);
    }

    /**
     * The experts of a plan (0: any plan) ordered by hits of their drawn predictions (or by current
     * streak), each with "recent", "hits", "streak", "ranking" and "now" (the coming issue's prediction).
     */
    static List<JSONObject> ranking(BackendServer s, String key, int planId, boolean byStreak, String type) throws Exception {
        String issue = current(s, key);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject e : list("experts")) {
            if ("paid".equals(type) && e.getInt("paid") != 1 || "free".equals(type) && e.getInt("paid") != 0) continue;
            List<JSONObject> preds = new ArrayList<>();
            JSONObject now = null;
            for (JSONObject p : list("predictions")) {
                if (p.getInt("master") != e.getInt("id") || !key.equals(p.getString("lottery")) || planId != 0 && p.getInt("plan") != planId) continue;
                if (issue.equals(p.getString("issue"))) now = p; else preds.add(p);
            }
            if (preds.isEmpty() && now == null) continue;
            preds.sort(Comparator.comparing((JSONObject p) -> p.optString("issue")).reversed());
            int hits = 0, streak = 0;
            boolean running = true;
            for (JSONObject p : preds) {
                boolean hit = HomeRoutes.hits(s.seed, key, p);
                hits += hit ? 1 : 0;
                running &= hit;
                streak += running ? 1 : 0;
            }
            rows.add(master(e).put("recent", String.valueOf(preds.size())).put("hits", String.valueOf(hits)).put("streak", streak).put("now", now)
                    .put("record", "近" + preds.size() + "期中" + hits + "期").put("masterInfo", new JSONObject().put("code", String.valueOf(planId))
                            .put("viewCount", String.valueOf(e.getInt("views"))).put("buyCount", String.valueOf(orders.values().stream()
                                    .filter(o -> o.optBoolean("paid") && o.optInt("master") == e.optInt("id")).count()))));
        }
        rows.sort(Comparator.comparingInt((JSONObject m) -> byStreak ? m.optInt("streak") : Integer.parseInt(m.optString("hits"))).reversed());
        for (int i = 0; i < rows.size(); i++) rows.get(i).put("ranking", new JSONObject().put("rank", i + 1).put("change", 0));
        return rows;
    }

    /** A ranking row in the shape of the older rank grids: streak, hits, rank and the user. */
    static JSONObject gridRow(JSONObject m) throws Exception {
        return new JSONObject().put("id", m.getInt("id")).put("rank", m.getJSONObject("ranking").getInt("rank")).put("max_m", String.valueOf(m.getInt("streak")))
                .put("n_in_m", m.getString("hits")).put("rank_change", 0).put("review_count", m.getString("viewCount"))
                .put("user", new JSONObject().put("id", m.getInt("id")).put("name", m.getString("name")).put("is_master", 1));
    }

    /** Experts of a plan by their hits on the draws of the last days before the latest draw. */
    static List<JSONObject> periodRanking(BackendServer s, String key, int planId, int days) throws Exception {
        return periodRanking(s, key, planId, days, s.seed.getJSONObject("draws").getJSONArray(key).getJSONObject(0).getString("issue"));
    }

    /** Experts of a plan by their hits on the draws of the last days up to the draw of the given issue. */
    static List<JSONObject> periodRanking(BackendServer s, String key, int planId, int days, String through) throws Exception {
        JSONArray draws = s.seed.getJSONObject("draws").getJSONArray(key);
        java.time.LocalDate last = null;
        for (int i = 0; i < draws.length(); i++) {
            if (draws.getJSONObject(i).getString("issue").equals(through)) last = java.time.LocalDate.parse(draws.getJSONObject(i).getString("date").substring(0, 10));
        }
        Map<Integer, Integer> hits = new TreeMap<>();
        for (JSONObject p : list("predictions")) {
            if (!key.equals(p.getString("lottery")) || p.getInt("plan") != planId) continue;
            for (int i = 0; i < draws.length(); i++) {
                JSONObject d = draws.getJSONObject(i);
                java.time.LocalDate date = java.time.LocalDate.parse(d.getString("date").substring(0, 10));
                if (d.getString("issue").equals(p.getString("issue")) && !date.isBefore(last.minusDays(days - 1)) && !date.isAfter(last)) {
                    hits.merge(p.getInt("master"), HomeRoutes.hits(s.seed, key, p) ? 1 : 0, Integer::sum);
                }
            }
        }
        List<JSONObject> out = new ArrayList<>();
        hits.entrySet().stream().sorted(Map.Entry.<Integer, Integer>comparingByValue().reversed()).forEach(h -> {
            try {
                out.add(master(byId("experts", h.getKey())).put("record", h.getValue() + "中").put("ranking", new JSONObject().put("rank", out.size() + 1).put("change", 0)));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        });
        return out;
    }

    /** The rank of a drawn prediction's expert on its plan's board of the days up to its draw, 0 when he is not on it. */
    static int boardRank(BackendServer s, String key, JSONObject p, int days) throws Exception {
        for (JSONObject m : periodRanking(s, key, p.getInt("plan"), days, p.getString("issue"))) {
            if (m.getString("id").equals(p.getString("master"))) return m.getJSONObject("ranking").getInt("rank");
        }
        return 0;
    }

    static JSONArray board(BackendServer s, String key, int planId, int days) throws Exception {
        JSONArray out = new JSONArray();
        for (JSONObject m : periodRanking(s, key, planId, days)) {
            out.put(new JSONObject().put("rank", m.getJSONObject("ranking").getInt("rank")).put("user", new JSONObject().put("id", m.getInt("id")).put("name", m.getString("name"))));
        }
        return out;
    }

    /**
     * The experts the filter picks (plan, free/paid/all, the top N of the plan's ranking or the
     * ranks start..end) and, for each ball of the coming issue, how many of them predicted it.
     */
    static Object filterResult(BackendServer s, BackendServer.Call c) throws Exception {
        String key = c.param("lottery_key", "");
        int planId = Integer.parseInt(c.param("predict_key", "0"));
        List<JSONObject> rows = ranking(s, key, planId, false, c.param("rank_key", "all"));
        String start = c.param("start", ""), end = c.param("end", "");
        int from = start.isEmpty() || end.isEmpty() ? 1 : Integer.parseInt(start);
        int to = start.isEmpty() || end.isEmpty() ? Integer.parseInt(c.param("ranking_key", "10")) : Integer.parseInt(end);
        Map<Integer, Integer> balls = new TreeMap<>();
        int unpublished = 0;
        for (JSONObject m : rows.subList(Math.min(from - 1, rows.size()), Math.min(to, rows.size()))) {
            if (m.optJSONObject("now") == null) {
                unpublished++;
                continue;
            }
            for (String n : m.getJSONObject("now").getString("numbers").split(",")) balls.merge(Integer.parseInt(n), 1, Integer::sum);
        }
        JSONArray result = new JSONArray();
        for (Map.Entry<Integer, Integer> b : balls.entrySet()) result.put(new JSONObject().put("ball_num", b.getKey()).put("recur_num", b.getValue()));
        String title = "blue".equals(byId("plans", planId).getString("rule")) ? "蓝球" : "红球";
        return BackendServer.ok(new JSONArray().put(new JSONObject().put("title", title).put("unpredict_num", String.valueOf(unpublished)).put("result", result)));
    }

    /** The predictions of a plan for a drawn issue that hit. */
    static List<JSONObject> hitsOf(BackendServer s, String key, String issue, JSONObject plan) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject p : list("predictions")) {
            if (key.equals(p.getString("lottery")) && issue.equals(p.getString("issue")) && p.getInt("plan") == plan.getInt("id") && HomeRoutes.hits(s.seed, key, p)) out.add(p);
        }
        return out;
    }

    /** -1: not drawn yet; 1: the expert's prediction missed, so the PK against it won; 0: lost. */
    static int pkResult(BackendServer s, JSONObject o) throws Exception {
        JSONObject g = game(o.getString("pk_id"));
        for (JSONObject p : list("predictions")) {
            if (p.getInt("master") == g.getInt("master") && p.getInt("plan") == g.getInt("plan") && p.getString("issue").equals(o.getString("issue"))) {
                boolean drawn = !current(s, o.getString("lottery")).equals(o.getString("issue"));
                return !drawn ? -1 : HomeRoutes.hits(s.seed, o.getString("lottery"), p) ? 0 : 1;
            }
        }
        return -1;
    }

    /** A new unpaid order of the user. */
    public static synchronized JSONObject order(JSONObject u, String kind, int master, String lottery, String issue, String name, int price) throws Exception {
        JSONObject o = new JSONObject().put("id", String.valueOf(nextOrder++)).put("kind", kind).put("user", u.getString("id")).put("master", master)
                .put("lottery", lottery).put("issue", issue).put("name", name).put("price", price).put("paid", false);
        orders.put(o.getString("id"), o);
        return o;
    }

    /** The coming issue of a lottery: the one after its latest seeded draw. */
    public static String current(BackendServer s, String key) throws Exception {
        return String.valueOf(Long.parseLong(s.seed.getJSONObject("draws").getJSONArray(key).getJSONObject(0).getString("issue")) + 1);
    }

    static boolean published(BackendServer s, JSONObject e, String key) throws Exception {
        String issue = current(s, key);
        return list("predictions").stream().anyMatch(p -> p.optInt("master") == e.optInt("id") && key.equals(p.optString("lottery")) && issue.equals(p.optString("issue")));
    }

    static JSONObject master(JSONObject e) throws Exception {
        return new JSONObject().put("id", e.getString("id")).put("masterId", e.getString("id")).put("name", e.getString("name")).put("avatar", "")
                .put("description", e.getString("description")).put("paid", e.getInt("paid")).put("paidFlag", e.getInt("paid"))
                .put("viewCount", String.valueOf(e.getInt("views"))).put("honors", e.getJSONArray("honors"));
    }

    static JSONObject option(String name, String value) throws Exception {
        return new JSONObject().put("name", name).put("value", value);
    }

    static String userName(String id) {
        return UserRoutes.users.values().stream().filter(u -> id.equals(u.optString("id"))).map(u -> u.optString("name")).findFirst().orElse("");
    }

    static JSONObject game(String pkId) throws Exception {
        return list("games").stream().filter(g -> pkId.equals(g.optString("pk_id"))).findFirst().orElseThrow();
    }

    /** A row of the table by its id, null when there is none. */
    static JSONObject find(String table, String id) throws Exception {
        return list(table).stream().filter(x -> id.equals(x.optString("id"))).findFirst().orElse(null);
    }

    static JSONObject byId(String table, int id) throws Exception {
        return list(table).stream().filter(x -> x.optInt("id") == id).findFirst().orElseThrow();
    }

    static List<JSONObject> list(String table) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < data.getJSONArray(table).length(); i++) out.add(data.getJSONArray(table).getJSONObject(i));
        return out;
    }
}
