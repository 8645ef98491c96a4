/*
 * Stand-in for the app's own backend server (not the real one): a plain JDK HttpServer on
 * 127.0.0.1 and a free port, answering only the paths the app calls, in the app's JSON envelope
 * {"status": 0 | 60000 | 40002 | ..., "msg": ..., "data": ...}. It stores what the app posts and
 * computes what it returns from the made-up seed data in seed.json beside this file. Started by the
 * tests and by the start command; the app is pointed at it through its own host settings.
 */
package com.pelmebex.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class BackendServer {

    /** One request as the routes see it: method, path below /api/ (or /push/), query and form fields. */
    public static class Call {
        public String method;
        public String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, String> cookies = new HashMap<>();
        public byte[] body = new byte[0];
        /** Headers of the answer a route sets (a Location makes it a redirect). */
        public final Map<String, String> headers = new HashMap<>();

        public String param(String name, String def) {
            String v = params.get(name);
            return v == null ? def : v;
        }
    }

    public interface Route {
        Object handle(Call call) throws Exception;
    }

    private final HttpServer server;
    final Map<String, Route> routes = new java.util.concurrent.ConcurrentHashMap<>();
    /** Every call that reached the server, "METHOD path", in order (tests read it). */
    public final List<String> calls = new ArrayList<>();
    public final JSONObject seed;
    /** Activated devices: device id -> the activation fields the app sent. */
    public final Map<String, Map<String, String>> devices = new LinkedHashMap<>();
    /** Push bindings: push client id -> device id. */
    public final Map<String, String> pushBindings = new LinkedHashMap<>();
    /** Server timestamps handed out for activation and not used yet. */
    private final List<String> timestamps = new ArrayList<>();
    private final AtomicInteger nextDevice = new AtomicInteger(1);
    /** Calls are answered one at a time, in the order they come; a route may wait on it for another call, and a test holding it keeps calls unanswered. */
    public final java.util.concurrent.locks.ReentrantLock lock = new java.util.concurrent.locks.ReentrantLock(true);
    /** Status answered for a path instead of its route, to exercise the app's error rules. */
    public final Map<String, Integer> forcedStatus = new HashMap<>();

    public static BackendServer start() throws Exception {
        BackendServer b = new BackendServer();
        b.server.start();
        return b;
    }

    private BackendServer() throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed.json")) {
            seed = new JSONObject(new String(readAll(in), StandardCharsets.UTF_8));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::serve);
        // each call on its own thread (answered one at a time under the lock), so one may wait for another
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r);
            t.setDaemon(true);
            return t;
        }));
        addLaunchRoutes();
        HomeRoutes.add(this);
        ResultRoutes.add(this);
        UserRoutes.add(this);
        MoreRoutes.add(this);
        PushRoutes.add(this);
        PredictRoutes.add(this);
        TrendRoutes.add(this);
        PayRoutes.add(this);
        AdRoutes.add(this);
        RankRoutes.add(this);
        NumberRoutes.add(this);
        ExpertRoutes.add(this);
        CommunityRoutes.add(this);
    }

    /** host:port of this server, as the app's host settings take it. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void route(String path, Route route) {
        routes.put(path, route);
    }

    public static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", 0).put("msg", "").put("data", data == null ? JSONObject.NULL : data);
    }

    public static JSONObject fail(int status, String msg) throws Exception {
        return new JSONObject().put("status", status).put("msg", msg);
    }

    private void addLaunchRoutes() {
        // online settings, in the app's own schema (no envelope)
        route("api/v1/c/p", c -> new JSONObject()
                .put("formatVersion_1", 1)
                .put("updateConfig_1", new JSONObject().put("android", new JSONObject().put("versionCode", 0)))
                .put("channelConfig_1", new JSONObject().put("default", new JSONObject()
                        .put("duobaoEnabled", false).put("splashAd", "self").put("socialAd", "self")))
                .put("lotteryPageConfig_1", new JSONArray())
                .put("banner_1", new JSONObject())
                .put("pushChannelConfig", "default")
                .put("reportStaticsConfig", new JSONObject().put("reportEnabled", false).put("channel", new JSONArray())));
        route("api/v5/server/timestamp", c -> {
            String t = String.valueOf(System.currentTimeMillis() / 1000);
            synchronized (timestamps) {
                timestamps.add(t);
            }
            return ok(new JSONObject().put("errno", 0).put("timestamp", t));
        });
        route("api/v5/server/activate", this::activate);
        route("api/v5/server/config", c -> {
            Map<String, String> device = devices.isEmpty() ? null : devices.values().iterator().next();
            if (device != null) {
                device.put("lng", c.param("lng", ""));
                device.put("lat", c.param("lat", ""));
            }
            return new JSONObject().put("errno", 0);
        });
        route("push/v1/bind/device", c -> {
            pushBindings.put(c.param("token", ""), c.param("device_id", ""));
            return ok(null);
        });
        route("api/v6/lotterynums/config", c -> ok(seed.getJSONArray("lotteries")));
        route("api/v7/config/ad", this::ads);
        route("api/v7/config/adtest", this::ads);
    }

    /** Checks the activation signature the app computes and hands out a new device id. */
    private Object activate(Call c) throws Exception {
        String t = c.param("t", "");
        boolean known;
        synchronized (timestamps) {
            known = timestamps.remove(t);
        }
        String preSign = "a=" + c.param("a", "") + "&c=" + c.param("c", "") + "&d=" + c.param("d", "")
                + "&i=" + c.param("i", "") + "&l=" + c.param("l", "") + "&m=" + c.param("m", "")
                + "&n=" + c.param("n", "") + "&o=" + c.param("o", "") + "&p=" + c.param("p", "")
                + "&s=" + c.param("s", "") + "&t=" + t + "0";
        if (!known || !sha256Hex(preSign).equalsIgnoreCase(c.param("v", ""))) {
            return ok(new JSONObject().put("errno", 2).put("errmsg", "bad signature"));
        }
        String id = "dev" + nextDevice.getAndIncrement();
        devices.put(id, new LinkedHashMap<>(c.params));
        return ok(new JSONObject().put("errno", 1).put("errmsg", id));
    }

    /** Ad config: one object per slot with its items, and the config block (no envelope). */
    private Object ads(Call c) throws Exception {
        JSONObject out = new JSONObject();
        JSONObject slots = seed.getJSONObject("ads");
        for (java.util.Iterator<String> it = slots.keys(); it.hasNext(); ) {
            String slot = it.next();
            JSONArray items = new JSONArray();
            JSONArray seeded = slots.getJSONArray(slot);
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject item = new JSONObject(seeded.getJSONObject(i).toString());
                if (item.optString("image").startsWith("/")) {
                    item.put("image", "http://" + host() + item.getString("image"));
                }
                items.put(item);
            }
            out.put(slot, new JSONObject().put("item", items));
        }
        return out.put("config", new JSONObject().put("version-blacklist", new JSONObject().put("android", "")));
    }

    private void serve(HttpExchange ex) {
        try {
            Call c = new Call();
            c.method = ex.getRequestMethod();
            String raw = ex.getRequestURI().getRawPath();
            c.path = raw.replaceFirst("^/+", "");
            parseForm(ex.getRequestURI().getRawQuery(), c.params);
            c.body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(c.method) && (type == null || type.contains("form-urlencoded"))) {
                parseForm(new String(c.body, StandardCharsets.UTF_8), c.params);
            }
            String cookie = ex.getRequestHeaders().getFirst("Cookie");
            if (cookie != null) {
                for (String kv : cookie.split(";\\s*")) {
                    int eq = kv.indexOf('=');
                    if (eq > 0) c.cookies.put(kv.substring(0, eq), kv.substring(eq + 1));
                }
            }
            synchronized (calls) {
                calls.add(c.method + " " + c.path);
            }
            Object answer;
            int code = 200;
            Integer forced = forcedStatus.get(c.path);
            Route route = routes.get(c.path);
            for (String p = c.path; route == null && p.lastIndexOf('/') > 0; p = p.substring(0, p.lastIndexOf('/'))) route = routes.get(p.substring(0, p.lastIndexOf('/')) + "/*");
            if (forced != null && forced >= 100 && forced < 600) {
                code = forced;
                answer = "";
            } else if (forced != null) {
                answer = fail(forced, forced == 60000 ? "请重新登录" : "error " + forced);
            } else if (route == null) {
                code = 404;
                answer = fail(404, "no such path: " + c.path);
            } else {
                lock.lock();
                try {
                    answer = route.handle(c);
                } finally {
                    lock.unlock();
                }
            }
            byte[] out = answer instanceof byte[] ? (byte[]) answer : String.valueOf(answer).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", String.valueOf(answer).startsWith("<html>") ? "text/html; charset=utf-8" : "application/json; charset=utf-8");
            c.headers.forEach(ex.getResponseHeaders()::set);
            if (c.headers.containsKey("Location")) code = 302;
            ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
            if (out.length > 0) ex.getResponseBody().write(out);
        } catch (Throwable e) {
            e.printStackTrace();
            try {
                ex.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
            }
        } finally {
            ex.close();
        }
    }

    static void parseForm(String form, Map<String, String> into) throws Exception {
        if (form == null || form.isEmpty()) return;
        for (String kv : form.split("&")) {
            int eq = kv.indexOf('=');
            String k = eq < 0 ? kv : kv.substring(0, eq);
            String v = eq < 0 ? "" : kv.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    static String sha256Hex(String s) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
