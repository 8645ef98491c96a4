/*
 * Stand-in for the app's own backend server (not the real one): the paths of the update
 * offered by the online settings and its APK, of news, and of the web pages the app opens. Seed: seed-more.json (made-up). Registered by BackendServer's constructor.
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MoreRoutes {
    /** The newest published release (seed-more.json): what the online settings offer as update. */
    public static JSONObject release;
    private static JSONObject seed;

    static void add(BackendServer s) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-more.json")) {
            seed = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        }
        release = seed.getJSONObject("release");
        // online settings: the launch answer with the published release as the update config,
        // its download paths made absolute on this server
        BackendServer.Route settings = s.routes.get("api/v1/c/p");
        s.route("api/v1/c/p", c -> {
            JSONObject update = new JSONObject(release.toString());
            JSONArray download = new JSONArray();
            for (int i = 0; i < release.getJSONArray("download").length(); i++) {
                String d = release.getJSONArray("download").getString(i);
                download.put(d.startsWith("/") ? "http://" + s.host() + d : d);
            }
            update.put("download", download);
            return ((JSONObject) settings.handle(c)).put("updateConfig_1", new JSONObject().put("android", update));
        });
        // news per lottery and type, newest first, paged by maxid (ids below it) and count;
        // lotterykey "all" takes every lottery
        JSONArray news = seed.getJSONArray("news");
        s.route("api/v1/news/list", c -> {
            String lottery = c.param("lotterykey", "all");
            int type = Integer.parseInt(c.param("newstype", "0"));
            int maxId = Integer.parseInt(c.param("maxid", "0"));
            int count = Integer.parseInt(c.param("count", "20"));
            List<JSONObject> hits = new ArrayList<>();
            for (int i = 0; i < news.length(); i++) {
                JSONObject n = news.getJSONObject(i);
                if (("all".equals(lottery) || lottery.equals(n.getString("lottery")))
                        && (type <= 0 || type == n.getInt("type")) && (maxId <= 0 || n.getInt("id") < maxId)) {
                    hits.add(n);
                }
            }
            hits.sort((a, b) -> b.optInt("id") - a.optInt("id"));
            JSONArray matches = new JSONArray();
            for (JSONObject n : hits.subList(0, Math.min(count, hits.size()))) {
                matches.put(new JSONObject().put("id", n.getInt("id")).put("type", n.getInt("type"))
                        .put("title", n.getString("title")).put("source", n.getString("source"))
                        .put("publish_time", n.getString("publish_time")).put("url", ""));
            }
            return new JSONObject().put("matches", matches);
        });
        // one article as a web page
        s.route("api/v1/news/content", c -> {
            for (int i = 0; i < news.length(); i++) {
                JSONObject n = news.getJSONObject(i);
                if (c.param("id", "").equals(String.valueOf(n.getInt("id")))) {
                    return "<html><body><h1>" + n.getString("title") + "</h1><p>" + n.getString("body") + "</p></body></html>";
                }
            }
            return "<html><body>文章不存在</body></html>";
        });
        // lottery school: one rules page per lottery, under /static/lottery/
        JSONObject school = seed.getJSONObject("school");
        for (java.util.Iterator<String> it = school.keys(); it.hasNext(); ) {
            String file = it.next();
            String title = school.getString(file);
            s.route("static/lottery/" + file, c -> "<html><body><h1>" + title + "</h1></body></html>");
        }
        // the published release's APK file (made-up content), under the download path it names
        s.route("download/*", c -> {
            for (int i = 0; i < release.getJSONArray("download").length(); i++) {
                if (("/" + c.path).equals(release.getJSONArray("download").getString(i))) return "PK made-up apk " + release.getString("versionName");
            }
            return BackendServer.fail(404, "no such path: " + c.path);
        });
        addPages(s);
    }

    /** The web pages the app opens: draw live, nine-ring help, bonus calculator, the signed web login, number search and heat. */
    private static void addPages(BackendServer s) throws Exception {
        // a lottery's latest draw and its open status (ResultRoutes' schedule)
        s.route("static/live/*", c -> {
            String key = c.path.substring("static/live/".length()).replace(".html", "");
            JSONObject latest = HomeRoutes.latestDraw(s.seed, key);
            if (latest == null) return BackendServer.fail(404, "no such path: " + c.path);
            JSONObject status = ResultRoutes.status(key, latest);
            java.text.SimpleDateFormat time = new java.text.SimpleDateFormat("MM月dd日 HH:mm");
            time.setTimeZone(ResultRoutes.BEIJING);
            String state = status.getString("open_status"), next = "第" + status.getString("next_issue") + "期";
            next = "preopen".equals(state) ? next + time.format(new java.util.Date(status.getLong("next_open_time"))) + "开奖" : "opening".equals(state) ? next + "正在开奖" : "已开奖";
            return "<html><body><h1>" + HomeRoutes.lottery(s.seed, key).optString("name") + "开奖直播</h1><p>第" + latest.getString("issue") + "期开奖号码："
                    + latest.getString("result") + "</p><p>" + next + "</p></body></html>";
        });
        s.route("static/ninering/nine_ring.html", c -> "<html><body><h1>九转连环图说明</h1><p>每个方块是一期开奖，红球按号码排成九宫格，"
                + "开出的号码点亮；切换1、9、17、33期可看号码在各期之间的连出与转移。</p></body></html>");
        // the lottery's prize table
        s.route("api/v6/bonus_calculate/bonuscalculate", c -> {
            JSONObject lottery = HomeRoutes.lottery(s.seed, c.param("lottery", ""));
            StringBuilder page = new StringBuilder("<html><body><h1>" + lottery.optString("name") + "奖金计算器</h1><table>");
            JSONArray prizes = lottery.has("play_method") ? lottery.getJSONArray("play_method").getJSONObject(0).getJSONArray("prizesm") : new JSONArray();
            for (int i = 0; i < prizes.length(); i++) {
                page.append("<tr><td>").append(prizes.getJSONArray(i).getString(0)).append("</td><td>").append(prizes.getJSONArray(i).getString(1)).append("</td></tr>");
            }
            return page.append("</table></body></html>").toString();
        });
        // the signed web login: a logged-in session (sid parameter or cookie) goes on to the page the action names
        s.route("api/v1/user/weblogin", c -> {
            if (UserRoutes.current(c) == null) return "<html><body>请先登录</body></html>";
            c.headers.put("Set-Cookie", "sid=" + UserRoutes.sid(c) + "; Path=/");
            c.headers.put("Location", c.param("action", "/"));
            return "";
        });
        s.route("static/search_number.html", c -> "<html><body><h1>号码查询大师</h1><p>输入号码，查看它在历次开奖中的出现</p></body></html>");
        // how often each ball of the lottery came in its draws
        s.route("static/lottery/heat/betheat.html", c -> {
            String key = c.param("key", "");
            JSONArray draws = s.seed.getJSONObject("draws").optJSONArray(key), areas = ResultRoutes.results.getJSONObject("columns").optJSONArray(key);
            StringBuilder page = new StringBuilder("<html><body><h1>" + HomeRoutes.lottery(s.seed, key).optString("name") + "号码热度</h1>");
            for (int g = 0; draws != null && areas != null && g < areas.length(); g++) {
                JSONArray area = areas.getJSONArray(g);
                page.append("<h2>").append(area.getString(0)).append("（近").append(draws.length()).append("期开出次数）</h2><p>");
                for (int v = area.getInt(1); v <= area.getInt(2); v++) page.append(TrendRoutes.ball(area, v)).append(':').append(NumberRoutes.count(draws, area, v)).append(' ');
                page.append("</p>");
            }
            return page.append("</body></html>").toString();
        });
    }
}
