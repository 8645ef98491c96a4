/*
 * Stand-in (test source, not the real backend): the number tools of the backend stand-in, all computed
 * from the draw history in backend.seed with the ball areas of ResultRoutes: recent draws and a batch of
 * draws by issue, the next issue, each ball's current miss, recommended numbers, the shrink filter and
 * the number DNA page.
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NumberRoutes {

    static void add(BackendServer s) throws Exception {
        JSONObject draws = s.seed.getJSONObject("draws");
        JSONObject areas = ResultRoutes.results.getJSONObject("columns");
        s.route("api/v6/lotterynums/recentlist", c -> {
            String key = c.param("lottery_key", "");
            JSONArray list = draws.optJSONArray(key), out = new JSONArray();
            for (int i = 0; list != null && i < Math.min(list.length(), Integer.parseInt(c.param("count", "650"))); i++) {
                out.put(ResultRoutes.entry(key, list.getJSONObject(i), false));
            }
            return BackendServer.ok(null).put("entries", out);
        });
        s.route("api/v6/lotterynums/batch", c -> {
            String key = c.param("key", "");
            JSONArray list = draws.optJSONArray(key), out = new JSONArray();
            List<String> issues = Arrays.asList(c.param("issues", "").split(","));
            for (int i = 0; list != null && i < list.length(); i++) {
                if (issues.contains(list.getJSONObject(i).getString("issue"))) out.put(ResultRoutes.entry(key, list.getJSONObject(i), false));
            }
            return BackendServer.ok(out);
        });
        // per ball area, one row: the latest draw and each ball's miss (draws since it last came)
        s.route("api/v6/lottery/miss", c -> {
            JSONArray list = draws.getJSONArray(c.param("key", "")), cols = areas.getJSONArray(c.param("key", "")), groups = new JSONArray();
            for (int g = 0; g < cols.length(); g++) {
                JSONArray miss = new JSONArray();
                for (int v = cols.getJSONArray(g).getInt(1); v <= cols.getJSONArray(g).getInt(2); v++) {
                    int d = 0;
                    while (d < list.length() && !balls(list.getJSONObject(d), cols.getJSONArray(g)).contains(v)) d++;
                    miss.put(d);
                }
                groups.put(new JSONObject().put("name", cols.getJSONArray(g).getString(0)).put("data", new JSONArray().put(new JSONObject()
                        .put("issue", list.getJSONObject(0).getString("issue")).put("result", list.getJSONObject(0).getString("result")).put("miss", miss))));
            }
            return BackendServer.ok(null).put("groups", groups);
        });
        // ticket k takes, in each ball area, the balls ranked k, k+1, ... by how often they were drawn (ties: smaller first)
        s.route("api/v6/recommend/number", c -> {
            String key = c.param("lottery", "");
            JSONArray list = draws.getJSONArray(key), cols = areas.getJSONArray(key), out = new JSONArray();
            JSONObject next = ResultRoutes.status(key, list.getJSONObject(0));
            for (int k = 0; k < 5; k++) {
                List<String> ticket = new ArrayList<>();
                for (int g = 0; g < cols.length(); g++) {
                    JSONArray area = cols.getJSONArray(g);
                    List<Integer> ranked = new ArrayList<>();
                    for (int v = area.getInt(1); v <= area.getInt(2); v++) ranked.add(v);
                    ranked.sort((a, b) -> count(list, area, b) - count(list, area, a));
                    List<Integer> picked = new ArrayList<>(ranked.subList(k, k + area.getInt(4)));
                    if (cols.length() < 3) picked.sort(null);
                    for (int v : picked) ticket.add(TrendRoutes.ball(area, v));
                }
                out.put(String.join(",", ticket));
            }
            return BackendServer.ok(out).put("issue", next.getString("next_issue")).put("open_time", next.getLong("next_open_time") / 1000);
        });
        for (java.util.Iterator<String> it = areas.keys(); it.hasNext(); ) {
            String key = it.next();
            s.route("api/v6/shrink/filter/" + key, c -> shrink(areas.getJSONArray(key), new JSONObject(new String(c.body, "UTF-8"))));
        }
        // the DNA page of a ticket: how often and when each of its balls was last drawn
        s.route("api/v6/dna/lotterykind/*", c -> {
            String[] parts = c.path.split("/");
            JSONArray list = draws.getJSONArray(parts[4]), cols = areas.getJSONArray(parts[4]);
            if (!UserRoutes.sessions.containsKey(c.param("sid", ""))) return "<html><body>请先登录</body></html>";
            StringBuilder page = new StringBuilder("<html><body><h1>号码DNA " + parts[5] + "</h1>");
            String[] nums = parts[5].split("[,+]");
            for (int i = 0; i < nums.length; i++) {
                if (!nums[i].matches("\\d{1,2}")) continue;
                JSONArray area = cols.getJSONArray(Math.min(cols.length() - 1, i / cols.getJSONArray(0).getInt(4)));
                int v = Integer.parseInt(nums[i]), d = 0;
                while (d < list.length() && !balls(list.getJSONObject(d), area).contains(v)) d++;
                page.append("<p>").append(nums[i]).append(": 出现").append(count(list, area, v)).append("次, 遗漏").append(d).append("期</p>");
            }
            return page.append("</body></html>").toString();
        });
    }

    /**
     * Shrinks the posted numbers: every ticket the sets expand to (a set is "reds+blues" with more balls
     * than a ticket takes, or "bankers&drags+blues") is kept when each filter keeps it: a filter keeps
     * (exclude 1) or drops (exclude 0) the tickets whose value of each of its conditions is among the
     * chosen ones. Values: red_odd the odd reds, red_big the reds above half the range, red_sum their sum.
     */
    static JSONObject shrink(JSONArray cols, JSONObject body) throws Exception {
        JSONArray sets = body.getJSONArray("nums"), filters = body.getJSONArray("filters");
        JSONObject data = new JSONObject();
        int before = 0;
        for (int i = 0; i < sets.length(); i++) {
            String[] set = sets.getJSONObject(i).getString("nums").split("\\+");
            String[] reds = set[0].split("&");
            List<List<String>> redTickets = pick(Arrays.asList(reds[reds.length - 1].split(",")),
                    cols.getJSONArray(0).getInt(4) - (reds.length > 1 ? reds[0].split(",").length : 0));
            List<List<String>> blueTickets = pick(set.length > 1 ? Arrays.asList(set[1].split(",")) : List.of(), cols.length() > 1 ? cols.getJSONArray(1).getInt(4) : 0);
            for (List<String> r : redTickets) {
                List<String> red = new ArrayList<>(r);
                if (reds.length > 1) red.addAll(Arrays.asList(reds[0].split(",")));
                red.sort(null);
                for (List<String> blue : blueTickets) {
                    before++;
                    JSONObject spans = new JSONObject();
                    boolean kept = true;
                    for (int f = 0; f < filters.length(); f++) {
                        JSONArray conds = filters.getJSONObject(f).getJSONArray("conditions");
                        boolean all = true;
                        for (int k = 0; k < conds.length(); k++) {
                            JSONObject cond = conds.getJSONObject(k);
                            int value = 0;
                            for (String b : red) {
                                int n = Integer.parseInt(b);
                                value += "red_odd".equals(cond.optString("key")) ? n % 2 : "red_big".equals(cond.optString("key")) ? (n > cols.getJSONArray(0).getInt(2) / 2 ? 1 : 0) : n;
                            }
                            spans.put(cond.optString("name"), String.valueOf(value));
                            all &= String.valueOf(cond.optJSONArray("data")).contains("\"" + value + "\"");
                        }
                        kept &= all == (filters.getJSONObject(f).optInt("exclude") == 1);
                    }
                    List<String> ticket = new ArrayList<>(red);
                    ticket.addAll(blue);
                    if (kept) data.put(String.join(",", ticket), spans);
                }
            }
        }
        return BackendServer.ok(data).put("before_shrink", String.valueOf(before)).put("after_shrink", String.valueOf(data.length()))
                .put("shrink_rate", before == 0 ? "0%" : (100 - data.length() * 100 / before) + "%");
    }

    /** Every choice of n of the balls, in order. */
    static List<List<String>> pick(List<String> balls, int n) {
        List<List<String>> out = new ArrayList<>();
        if (n == 0) out.add(new ArrayList<>());
        for (int i = 0; n > 0 && i <= balls.size() - n; i++) {
            for (List<String> rest : pick(balls.subList(i + 1, balls.size()), n - 1)) {
                rest.add(0, balls.get(i));
                out.add(rest);
            }
        }
        return out;
    }

    /** The balls of a draw in one area (ResultRoutes' columns: name, lowest, highest, first index, count). */
    static List<Integer> balls(JSONObject draw, JSONArray area) throws Exception {
        String[] all = draw.getString("result").split(",");
        List<Integer> out = new ArrayList<>();
        for (int b = area.getInt(3); b < area.getInt(3) + area.getInt(4) && b < all.length; b++) {
            if (all[b].trim().matches("\\d+")) out.add(Integer.parseInt(all[b].trim()));
        }
        return out;
    }

    static int count(JSONArray list, JSONArray area, int v) {
        int n = 0;
        for (int d = 0; d < list.length(); d++) {
            try {
                n += balls(list.getJSONObject(d), area).contains(v) ? 1 : 0;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return n;
    }
}
