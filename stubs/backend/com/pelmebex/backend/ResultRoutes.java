/*
 * Stand-in (not the real backend): draw results of the backend stand-in. Pages of a lottery's draw
 * history, one draw with its prize table, where prizes were won, and a lottery's open status, all
 * computed from backend.seed's draws and seed-results.json beside this file.
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

public class ResultRoutes {

    /** The stand-in's clock for open status (a test may set it to a moment around a draw). */
    public static java.util.function.LongSupplier clock = System::currentTimeMillis;
    /** The seed's draw dates and times are Beijing times. */
    static final java.util.TimeZone BEIJING = java.util.TimeZone.getTimeZone("GMT+8");

    static JSONObject results;

    static void add(BackendServer s) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-results.json")) {
            results = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        JSONObject draws = s.seed.getJSONObject("draws");
        int size = results.getInt("pageSize");
        for (Iterator<String> it = draws.keys(); it.hasNext(); ) {
            final String key = it.next();
            final JSONArray list = draws.getJSONArray(key);
            final int total = (list.length() + size - 1) / size;
            // page "total" is the newest, page 1 the oldest; -1 asks for the newest, 0 is past the end
            for (int p = -1; p <= total; p++) {
                final int page = p < 0 ? total : p;
                s.route("api/v6/lotterynums/list/" + key + "/" + p, c -> {
                    JSONArray entries = new JSONArray();
                    for (int i = (total - page) * size; page > 0 && i < Math.min(list.length(), (total - page + 1) * size); i++) {
                        entries.put(entry(key, list.getJSONObject(i), false));
                    }
                    return new JSONObject().put("status", 0).put("current", page).put("total", total).put("entries", entries);
                });
            }
            s.route("api/v6/lotterynums/list/" + key, s.routes.get("api/v6/lotterynums/list/" + key + "/-1")); // no page: the first page, as -1
            for (int i = 0; i < list.length(); i++) {
                final JSONObject draw = list.getJSONObject(i);
                s.route("api/v6/lotterynums/detail/" + key + "/" + draw.getString("issue"),
                        c -> BackendServer.ok(entry(key, draw, true)));
            }
            s.route("api/v6/lotterynums/detail/" + key, c -> status(key, list.getJSONObject(0)));
        }
        s.route("api/v6/lottery/numquerybigshit", c -> numberQuery(c.param("key", ""), c.param("kind", ""), draws.optJSONArray(c.param("key", ""))));
        s.route("api/v6/lottery/sameissue", c -> {
            // the same issue number of other years: the last three digits, after the year (2026140, 26141)
            String issue = c.param("issue", "");
            JSONArray list = draws.optJSONArray(c.param("key", "")), out = new JSONArray();
            for (int i = 0; list != null && i < list.length(); i++) {
                String other = list.getJSONObject(i).getString("issue");
                if (other.length() > 3 && issue.length() > 3 && other.endsWith(issue.substring(issue.length() - 3))) {
                    out.put(entry(c.param("key", ""), list.getJSONObject(i), false));
                }
            }
            return BackendServer.ok(out);
        });
        s.route("api/v6/lottery/sameweek", c -> {
            String key = c.param("key", "");
            JSONArray list = draws.optJSONArray(key), out = new JSONArray();
            Calendar cal = Calendar.getInstance(BEIJING);
            for (int i = 0; list != null && i < list.length(); i++) {
                cal.setTimeInMillis(openMillis(key, list.getJSONObject(i).getString("date")));
                if (String.valueOf((cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1).equals(c.param("week", ""))) {
                    out.put(entry(key, list.getJSONObject(i), false));
                }
            }
            return BackendServer.ok(out);
        });
        // draw videos: one recorded video per seeded draw, newest first; the next draw's countdown
        s.route("api/v6/live/livevideos", c -> {
            String key = c.param("lottery", "");
            JSONArray list = draws.optJSONArray(key), out = new JSONArray();
            int page = Integer.parseInt(c.param("page", "0")), count = Integer.parseInt(c.param("count", "20"));
            for (int i = page * count; list != null && i < Math.min(list.length(), (page + 1) * count); i++) {
                JSONObject d = list.getJSONObject(i);
                out.put(new JSONObject().put("id", i + 1).put("open_time", (int) (openMillis(key, d.getString("date")) / 1000))
                        .put("issue", d.getString("issue")).put("lottery", key).put("url", videoUrl(s, key, d.getString("issue"))));
            }
            return BackendServer.ok(out).put("status", "0");
        });
        s.route("api/v6/live/livevideo", c -> BackendServer.ok(new JSONObject().put("issue", c.param("issue", ""))
                .put("url", videoUrl(s, c.param("lottery", ""), c.param("issue", ""))).put("live", false)).put("status", "0"));
        s.route("api/v6/chatroom/nextissuecountdown", c -> {
            JSONObject st = status("shuangseqiu", draws.getJSONArray("shuangseqiu").getJSONObject(0));
            boolean waiting = "preopen".equals(st.getString("open_status"));
            return new JSONObject().put("status", 0).put("opentime_count_down", waiting ? (int) st.getLong("time_to_next") : 0)
                    .put("video_issue", waiting ? st.getString("next_issue") : draws.getJSONArray("shuangseqiu").getJSONObject(0).getString("issue"));
        });
        s.route("api/v7/provinces/lotteryinfo", c -> {
            JSONObject byKey = results.getJSONObject("winwhere").optJSONObject(c.param("key", ""));
            JSONArray rows = byKey == null ? null : byKey.optJSONArray(c.param("issue", ""));
            return BackendServer.ok(rows == null ? new JSONArray() : rows);
        });
    }

    /**
     * Number statistics over the latest 30/50/100/200/500 draws, one group per column (红球, 蓝球...):
     * max_miss the longest run of draws without the number, avg_miss the average such run, lian_hao
     * the longest run of draws with it, total_appear how often it was drawn.
     */
    static JSONObject numberQuery(String key, String kind, JSONArray list) throws Exception {
        JSONObject data = new JSONObject();
        JSONArray columns = results.getJSONObject("columns").optJSONArray(key);
        for (int amount : new int[]{30, 50, 100, 200, 500}) {
            JSONArray groups = new JSONArray();
            int n = list == null ? 0 : Math.min(amount, list.length());
            for (int g = 0; columns != null && g < columns.length(); g++) {
                JSONArray col = columns.getJSONArray(g);
                JSONArray items = new JSONArray();
                for (int num = col.getInt(1); num <= col.getInt(2); num++) {
                    int hits = 0, run = 0, longestHit = 0, miss = 0, longestMiss = 0, misses = 0, missSum = 0;
                    for (int d = 0; d < n; d++) {
                        String[] balls = list.getJSONObject(d).getString("result").split(",");
                        boolean hit = false;
                        for (int b = col.getInt(3); b < col.getInt(3) + col.getInt(4) && b < balls.length; b++) {
                            hit |= balls[b].trim().matches("\\d+") && Integer.parseInt(balls[b].trim()) == num;
                        }
                        if (hit) {
                            hits++;
                            longestHit = Math.max(longestHit, ++run);
                            if (miss > 0) { misses++; missSum += miss; }
                            miss = 0;
                        } else {
                            run = 0;
                            longestMiss = Math.max(longestMiss, ++miss);
                        }
                    }
                    if (miss > 0) { misses++; missSum += miss; }
                    int value = "max_miss".equals(kind) ? longestMiss : "avg_miss".equals(kind) ? (misses == 0 ? 0 : missSum / misses)
                            : "lian_hao".equals(kind) ? longestHit : hits;
                    items.put(new JSONObject().put("name", String.format(col.getInt(2) > 9 ? "%02d" : "%d", num)).put("data", value));
                }
                groups.put(new JSONObject().put("name", col.getString(0)).put("data", items));
            }
            data.put("data_" + amount, groups);
        }
        return BackendServer.ok(data);
    }

    static String videoUrl(BackendServer s, String key, String issue) {
        return "http://" + s.host() + "/static/video/" + key + "/" + issue + ".mp4";
    }

    /** One draw as the app parses it (LotteryConfig.parseResultWithOpenTime); with its prize table when asked. */
    static JSONObject entry(String key, JSONObject draw, boolean withPrizes) throws Exception {
        JSONObject e = new JSONObject().put("issue", draw.getString("issue"))
                .put("open_time", openMillis(key, draw.getString("date")) / 1000)
                .put("result", draw.getString("result"));
        JSONObject byKey = results.getJSONObject("prizes").optJSONObject(key);
        JSONObject prizes = byKey == null ? null : byKey.optJSONObject(draw.getString("issue"));
        if (prizes != null) {
            e.put("sales", prizes.optString("sales", "")).put("balance", prizes.optString("balance", ""));
            if (withPrizes) {
                JSONArray detail = new JSONArray();
                JSONArray rows = prizes.getJSONArray("detail");
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray r = rows.getJSONArray(i);
                    detail.put(new JSONObject().put("name", r.getString(0)).put("count", r.getInt(1)).put("money", r.getString(2)));
                }
                e.put("detail", detail);
            }
        }
        return e;
    }

    static long openMillis(String key, String date) throws Exception {
        JSONObject sched = results.getJSONObject("schedule").optJSONObject(key);
        String time = date.length() > 10 ? "" : " " + (sched == null ? "21:00" : sched.getString("time"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(BEIJING);
        return format.parse(date + time).getTime();
    }

    /** Open status of a lottery: the next draw after the latest seeded one, by its weekly schedule. */
    static JSONObject status(String key, JSONObject latest) throws Exception {
        long now = clock.getAsLong();
        long next = 0;
        JSONObject sched = results.getJSONObject("schedule").optJSONObject(key);
        if (sched != null) {
            Calendar cal = Calendar.getInstance(BEIJING);
            cal.setTimeInMillis(openMillis(key, latest.getString("date")));
            JSONArray days = sched.getJSONArray("weekdays");
            for (int d = 1; d <= 7 && next == 0; d++) {
                cal.add(Calendar.DAY_OF_MONTH, 1);
                int weekday = (cal.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1; // Monday 1 .. Sunday 7
                for (int i = 0; i < days.length(); i++) {
                    if (days.getInt(i) == weekday) next = cal.getTimeInMillis();
                }
            }
        }
        String state = next > now ? "preopen" : next > 0 && now < next + 30 * 60 * 1000L ? "opening" : "opened";
        long issue = Long.parseLong(latest.getString("issue")) + 1;
        return BackendServer.ok(entry(key, latest, true)).put("open_status", state)
                .put("next_issue", String.valueOf(issue)).put("next_open_time", next)
                .put("time_to_next", Math.max(0, (next - now) / 1000));
    }
}
