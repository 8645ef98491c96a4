/*
 * Stand-in for the app's own backend server (not the real one): the paths of issue 11 (settings,
 * more, update, news, ads). Registered by BackendServer's constructor.
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class MoreRoutes {
    /** Sessions ended by a log-out, by their sid cookie, in order. */
    public static final List<String> endedSessions = new ArrayList<>();

    /** The newest published release (seed-more.json): what the online settings offer as update. */
    public static JSONObject release;

    static void add(BackendServer s) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-more.json")) {
            release = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)).getJSONObject("release");
        }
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
        // the release's APK file (made-up content)
        s.route("download/doubleball-" + release.getString("versionName") + ".apk", c -> "PK made-up apk " + release.getString("versionName"));
        // log out: ends the session the sid cookie names (the app clears its own session at once,
        // so the request may come without one; it is answered alike)
        s.route("api/v6/user/logout", c -> {
            synchronized (endedSessions) {
                endedSessions.add(c.cookies.getOrDefault("sid", ""));
            }
            return BackendServer.ok(null);
        });
    }
}
