/*
 * Stand-in for the app's own backend server (not the real one): the paths of ads and analytics.
 * The ad campaigns of seed-ads.json (made-up) go into the served ad config (BackendServer's v7/config/ad)
 * when published; their images, landing page (with a link to an APK of its own) and advertised APK are served
 * here. The online settings name this server as the receiver of ad show/click/download reports and of the
 * app's own event uploads, which are unpacked (multipart, gzip) and kept. Registered by BackendServer's constructor.
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

public class AdRoutes {
    /** Each ad report received: ad_entry_id, package and type (show, click, download). */
    public static final List<Map<String, String>> adReports = new ArrayList<>();
    /** Every event the app uploaded, as it sent them. */
    public static final JSONArray events = new JSONArray();
    private static JSONObject campaigns;
    private static BackendServer server;

    static void add(BackendServer s) throws Exception {
        server = s;
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-ads.json")) {
            campaigns = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        }
        // online settings: reports and event uploads go to this server, from every channel
        BackendServer.Route settings = s.routes.get("api/v1/c/p");
        s.route("api/v1/c/p", c -> ((JSONObject) settings.handle(c)).put("reportStaticsConfig", new JSONObject()
                .put("reportUrl", "http://" + s.host() + "/dbcoll/v1/statics")
                .put("reportAdvertisementUrl", "http://" + s.host() + "/dbcoll/v1/advertisement")
                .put("reportEnabled", true).put("interval", 5).put("channel", new JSONArray().put("all"))));
        s.route("dbcoll/v1/advertisement", c -> {
            synchronized (adReports) {
                adReports.add(new HashMap<>(c.params));
            }
            return BackendServer.ok(null);
        });
        s.route("dbcoll/v1/statics", c -> {
            // the one file part: from the blank line after its headers to the closing boundary
            String body = new String(c.body, StandardCharsets.ISO_8859_1);
            int start = body.indexOf("\r\n\r\n") + 4;
            byte[] gz = body.substring(start, body.lastIndexOf("\r\n--")).getBytes(StandardCharsets.ISO_8859_1);
            JSONArray sent = new JSONArray(new String(BackendServer.readAll(new GZIPInputStream(new ByteArrayInputStream(gz))), StandardCharsets.UTF_8));
            synchronized (events) {
                for (int i = 0; i < sent.length(); i++) events.put(sent.get(i));
            }
            return BackendServer.ok(null);
        });
        for (String image : new String[]{"banner1", "banner2", "pop", "close", "feed", "splash"}) {
            s.route("static/ad/" + image + ".png", c -> png());
        }
        s.route("static/ad/page.html", c -> "<html><head><title>会员专享</title></head><body>幸运号码会员"
                + " <a href=\"/static/ad/tools.apk\">下载选号工具</a></body></html>");
        s.route("static/ad/app.apk", c -> "PK made-up apk of the advertised app");
        s.route("static/ad/tools.apk", c -> "PK made-up apk of the number tools");
    }

    /** Puts a campaign of seed-ads.json into the served ad config, under its slot (the name before '-'). */
    public static JSONArray publish(String name) throws Exception {
        JSONArray items = new JSONArray(campaigns.getJSONArray(name).toString());
        for (int i = 0; i < items.length(); i++) {
            for (String key : new String[]{"target", "image_cancel"}) {
                if (items.getJSONObject(i).optString(key).startsWith("/")) {
                    items.getJSONObject(i).put(key, "http://" + server.host() + items.getJSONObject(i).getString(key));
                }
            }
        }
        server.seed.getJSONObject("ads").put(name.split("-")[0], items);
        return items;
    }

    /** A small one-colour PNG. */
    private static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 32, java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
