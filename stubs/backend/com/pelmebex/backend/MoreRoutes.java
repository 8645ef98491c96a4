/*
 * Stand-in for the app's own backend server (not the real one): the paths of issue 11 (the update
 * offered by the online settings and its APK, news). Seed: seed-more.json (made-up). Registered by BackendServer's constructor.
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
        // the release's APK file (made-up content)
        s.route("download/doubleball-" + release.getString("versionName") + ".apk", c -> "PK made-up apk " + release.getString("versionName"));
    }
}
