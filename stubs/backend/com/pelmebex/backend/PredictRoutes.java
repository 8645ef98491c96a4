package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (test source) for the renronia variant's probability prediction: v1/predict/<key>/nums
 * computes numbers from the seed draw history by the type and weights sent in "refs" ("<type>"
 * or "3" + one SeekView symbol per weight), v1/predict/predictscore/predict backtests the same
 * prediction against each seeded draw. Answers sit at the top of the envelope, as the screens read them.
 */
public class PredictRoutes {
    /** Each "refs" the app sent, in order. */
    public static final List<String> refsSent = new ArrayList<>();
    static final String S100 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()_+-=\u0153\u2211\u00ae\u2020\u00a5\u00f8\u03c0\u00e5\u00df\u2202\u0192\u00a9\u02d9\u2206\u02da\u00ac\u03a9\u2248\u00e7\u221a\u222b\u00b5\u2264";

    static void add(BackendServer s) throws Exception {
        // the variant predicts the double colour ball (6 reds + 1 blue) only
        for (String key : new String[] {"shuangseqiu"}) {
            s.route("api/v1/predict/" + key + "/nums", c -> {
                String refs = c.param("refs", "3");
                synchronized (refsSent) {
                    refsSent.add(refs);
                }
                JSONArray draws = s.seed.getJSONObject("draws").getJSONArray(key);
                JSONObject last = draws.getJSONObject(0);
                int[] p = predict(draws, 0, refs);
                JSONObject out = BackendServer.ok(null)
                        .put("issue", String.valueOf(Long.parseLong(last.getString("issue")) + 1))
                        .put("date", last.getString("date"));
                String reds = join(p, 0, p.length - 4);
                out.put("nums", new JSONArray().put(reds + "," + two(p[p.length - 4])).put(reds + "," + two(p[p.length - 3])));
                return out.put("killreds", two(p[p.length - 2])).put("killblues", two(p[p.length - 1]));
            });
        }
        s.route("api/v1/predict/predictscore/predict", c -> {
            JSONArray draws = s.seed.getJSONObject("draws").getJSONArray(c.param("lotterykey", "shuangseqiu"));
            int reds = 0, blues = 0, tried = 0, picked = 0;
            for (int i = 0; i + 1 < draws.length(); i++) {
                int[] p = predict(draws, i + 1, "1");
                List<String> drawn = List.of(draws.getJSONObject(i).getString("result").split(","));
                for (int j = 0; j < p.length - 4; j++) reds += drawn.subList(0, 6).contains(two(p[j])) ? 1 : 0;
                blues += drawn.get(6).equals(two(p[p.length - 4])) || drawn.get(6).equals(two(p[p.length - 3])) ? 1 : 0;
                picked += p.length - 4;
                tried++;
            }
            // random picks of the same size hit picked * 6 / 33 reds
            double up = tried == 0 || picked == 0 ? 0 : (reds - picked * 6.0 / 33) * 100.0 / (picked * 6.0 / 33);
            return BackendServer.ok(null).put("hit_reds", reds + "/" + tried + "期").put("hit_blues", blues + "/" + tried + "期")
                    .put("upby", Math.round(up) + "%");
        });
    }

    /**
     * From draws[from..]: reds ranked by type (0 most drawn, 1 longest missing, 2 the latest draw
     * first, 3 most drawn with 6 + mean weight / 25 reds), then two blues, a red and a blue to kill.
     */
    static int[] predict(JSONArray draws, int from, String refs) throws Exception {
        int type = refs.isEmpty() ? 3 : refs.charAt(0) - '0';
        int[] redScore = new int[34], blueScore = new int[17];
        for (int i = from; i < draws.length(); i++) {
            String[] n = draws.getJSONObject(i).getString("result").split(",");
            for (int j = 0; j < 6; j++) {
                int r = Integer.parseInt(n[j]);
                redScore[r] += type == 1 ? -(draws.length() - i) : type == 2 && i == from ? 100 : 1;
            }
            blueScore[Integer.parseInt(n[6])] += 1;
        }
        int count = 8;
        if (type == 3 && refs.length() > 1) {
            int sum = 0;
            for (int i = 1; i < refs.length(); i++) sum += Math.max(0, S100.indexOf(refs.charAt(i)));
            count = 6 + sum / (refs.length() - 1) / 25;
        }
        List<Integer> red = ranked(redScore), blue = ranked(blueScore);
        int[] out = new int[count + 4];
        List<Integer> pick = new ArrayList<>(red.subList(0, count));
        pick.sort(null);
        for (int i = 0; i < count; i++) out[i] = pick.get(i);
        out[count] = blue.get(0);
        out[count + 1] = blue.get(1);
        out[count + 2] = red.get(red.size() - 1);
        out[count + 3] = blue.get(blue.size() - 1);
        return out;
    }

    static List<Integer> ranked(int[] score) {
        List<Integer> l = new ArrayList<>();
        for (int i = 1; i < score.length; i++) l.add(i);
        l.sort((a, b) -> score[b] != score[a] ? score[b] - score[a] : a - b);
        return l;
    }

    static String two(int n) {
        return (n < 10 ? "0" : "") + n;
    }

    static String join(int[] p, int from, int to) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < to; i++) sb.append(i > from ? "," : "").append(two(p[i]));
        return sb.toString();
    }
}
