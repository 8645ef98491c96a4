/*
 * Stand-in (test source, not the real backend): trend charts of the backend stand-in. The charts a
 * lottery offers (v6/lottery/trend), each chart computed from the draw history in backend.seed with
 * the ball areas of ResultRoutes (v6/lottery/trendgroup), and the next issue by ResultRoutes' draw
 * schedule (v6/lottery/nextissue).
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.IntSummaryStatistics;
import java.util.List;

public class TrendRoutes {
    /** The charts the stand-in computes, keyed by the app's names of chart types (TrendUtil.TrendType). */
    static final String[] CHARTS = {"WINNUMDISTRIBUTION", "RED_AND_SYNTHESIZE", "SPAN_SYNTHESIZE"};
    static final String[] NAMES = {"基本走势", "和值走势", "跨度走势"};

    static void add(BackendServer s) throws Exception {
        JSONObject draws = s.seed.getJSONObject("draws");
        s.route("api/v6/lottery/trend", c -> {
            JSONArray out = new JSONArray();
            if (ResultRoutes.results.getJSONObject("columns").has(c.param("lotteryKey", ""))) {
                for (int i = 0; i < CHARTS.length; i++) out.put(new JSONObject().put("key", CHARTS[i]).put("name", NAMES[i]));
            }
            return BackendServer.ok(out);
        });
        s.route("api/v6/lottery/trendgroup", c -> group(c.param("lotteryKey", ""), Arrays.asList(CHARTS).indexOf(c.param("trendGroup", "")),
                Integer.parseInt(c.param("amount", "30")), draws.optJSONArray(c.param("lotteryKey", ""))));
        s.route("api/v6/lottery/nextissue", c -> {
            JSONArray list = draws.optJSONArray(c.param("key", ""));
            return BackendServer.ok(null).put("issue", list == null ? "" : ResultRoutes.status(c.param("key", ""), list.getJSONObject(0)).getString("next_issue"));
        });
    }

    /**
     * Chart "chart" (an index of CHARTS) over the latest "amount" draws, oldest first: the issue
     * column, then for 基本走势 one block per ball area (a hit cell shows the ball, a miss cell the
     * draws since the ball last came, counted over the whole history), else the sum or the span
     * (largest - smallest) of the first area.
     */
    static JSONObject group(String key, int chart, int amount, JSONArray list) throws Exception {
        JSONArray areas = ResultRoutes.results.getJSONObject("columns").optJSONArray(key);
        if (chart < 0 || areas == null || list == null) return BackendServer.fail(404, "no such chart");
        int n = Math.min(amount, list.length());
        JSONArray spans = new JSONArray().put(new JSONObject().put("name", "").put("length", 1));
        JSONArray issues = new JSONArray(), values = new JSONArray(), sub = new JSONArray();
        for (int d = n - 1; d >= 0; d--) {
            IntSummaryStatistics first = NumberRoutes.balls(list.getJSONObject(d), areas.getJSONArray(0)).stream().mapToInt(Integer::intValue).summaryStatistics();
            issues.put(row(list.getJSONObject(d).getString("issue")));
            values.put(row(String.valueOf(chart == 1 ? first.getSum() : first.getMax() - first.getMin())));
        }
        sub.put(block("期号", "none", "#333333", "", "", issues));
        for (int a = 0; chart == 0 && a < areas.length(); a++) {
            JSONArray area = areas.getJSONArray(a), rows = new JSONArray();
            int[] miss = new int[area.getInt(2) + 1];
            StringBuilder labels = new StringBuilder();
            for (int v = area.getInt(1); v <= area.getInt(2); v++) labels.append(v > area.getInt(1) ? "," : "").append(ball(area, v));
            for (int d = list.length() - 1; d >= 0; d--) {
                List<Integer> drawn = NumberRoutes.balls(list.getJSONObject(d), area);
                JSONArray cells = new JSONArray();
                for (int v = area.getInt(1); v <= area.getInt(2); v++) {
                    miss[v] = drawn.contains(v) ? 0 : miss[v] + 1;
                    cells.put(new JSONArray().put(miss[v] == 0 ? ball(area, v) : String.valueOf(miss[v])).put(miss[v] == 0 ? "1" : "0"));
                }
                if (d < n) rows.put(cells);
            }
            sub.put(block(area.getString(0), "ball", "#ffffff", a == 0 ? "#e53935" : "#1e88e5", labels.toString(), rows).put("xuanhao", "1"));
            spans.put(new JSONObject().put("name", area.getString(0)).put("length", 1));
        }
        if (chart > 0) {
            sub.put(block(chart == 1 ? "和值" : "跨度", "none", "#e53935", "", "", values));
        }
        return BackendServer.ok(new JSONObject().put("title", NAMES[chart]).put("inner_group", spans).put("sub", sub));
    }

    static JSONObject block(String title, String style, String color, String styleColor, String labels, JSONArray rows) throws Exception {
        return new JSONObject().put("xuanhao", "0").put("data", rows).put("config", new JSONObject().put("title", title)
                .put("style", style).put("color", color).put("style-color", styleColor).put("sub_title", labels).put("background", ""));
    }

    static JSONArray row(String text) {
        return new JSONArray().put(new JSONArray().put(text).put("1"));
    }

    static String ball(JSONArray area, int v) throws Exception {
        return String.format(area.getInt(2) > 9 ? "%02d" : "%d", v);
    }
}
