/*
 * Stand-in for the account part of the app's backend server (not the real one): users with a
 * salted password hash, sessions (sid), SMS verification codes, registration, login, logout,
 * password reset and phone binding. Seed users come from seed-users.json beside this file.
 * SMS codes are generated here; tests read them from smsCodes (the stand-in's "SMS").
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserRoutes {

    /** Users by phone (or "weixin:<code>" / "qq:<token>" for third-party accounts). */
    public static final Map<String, JSONObject> users = new ConcurrentHashMap<>();
    /** Sessions: sid -> the user's key in users. */
    public static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** SMS codes sent: sms_id -> {phone, code}. A test reads the code here, as the user reads the SMS. */
    public static final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static int nextId = 2000;

    static void add(BackendServer s) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-users.json")) {
            JSONArray seeded = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8)).getJSONArray("users");
            for (int i = 0; i < seeded.length(); i++) {
                JSONObject u = seeded.getJSONObject(i);
                users.put(u.getString("phone"), u);
            }
        }
        // the verify answers are read at the top level of the envelope
        s.route("api/v2/verify/gettime", c -> BackendServer.ok(null).put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)));
        s.route("api/v2/verify/sendcode", c -> {
            String phone = c.param("phone", "");
            if (phone.isEmpty() || c.param("_t", "").isEmpty()) return BackendServer.fail(40010, "参数错误");
            String smsId = "sms" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            smsCodes.put(smsId, new String[]{phone, String.format("%04d", random.nextInt(10000))});
            return BackendServer.ok(null).put("sms_id", smsId);
        });
        s.route("api/v2/verify/checkcode", c -> BackendServer.ok(null)
                .put("valid", codeMatches(c.param("phone", ""), c.param("sms_id", ""), c.param("code", "")) ? 1 : 0));
        s.route("api/v6/user/phoneisregistered", c -> BackendServer.ok(null)
                .put("is_registered", users.containsKey(c.param("phone", "")) ? 1 : 0));
        s.route("api/v6/user/nicknamecanuse", c -> {
            String name = c.param("name", "").trim();
            boolean taken = users.values().stream().anyMatch(u -> u.optString("name").equals(name));
            return BackendServer.ok(null).put("can_use", taken ? "0" : "1").put("reason", taken ? "昵称已被使用" : "");
        });
        s.route("api/v6/user/reg", c -> {
            String phone = c.param("phone", "");
            if (users.containsKey(phone)) return BackendServer.fail(40003, "手机号已注册");
            if (!codeMatches(phone, c.param("sms_id", ""), c.param("code", ""))) return BackendServer.fail(40004, "验证码错误");
            JSONObject u = new JSONObject().put("id", nextId++).put("phone", phone).put("name", c.param("name", ""))
                    .put("description", "").put("label", "").put("icon", "").put("coins", 0).put("points", 0).put("rmb", "0.00");
            setPassword(u, c.param("passwd", ""));
            users.put(phone, u);
            smsCodes.remove(c.param("sms_id", ""));
            return BackendServer.ok(session(u));
        });
        s.route("api/v6/user/phonelogin", c -> {
            JSONObject u = users.get(c.param("phone", ""));
            if (u == null) return BackendServer.fail(40001, "该手机号尚未注册");
            if (!hash(u.getString("salt"), c.param("passwd", "")).equals(u.getString("hash"))) {
                return BackendServer.fail(40002, "密码错误，请重新输入");
            }
            return BackendServer.ok(session(u));
        });
        // WeChat / QQ sign-in: the code or token the SDK handed the app names one account per type
        s.route("api/v6/user/login", c -> {
            String key = c.param("type", "") + ":" + c.param("token", "");
            if (c.param("token", "").isEmpty()) return BackendServer.fail(40005, "授权失败");
            JSONObject u = users.get(key);
            if (u == null) {
                int id = nextId++;
                u = new JSONObject().put("id", id).put("phone", "").put("name", ("weixin".equals(c.param("type", "")) ? "微信用户" : "QQ用户") + id)
                        .put("description", "").put("label", "").put("icon", "").put("coins", 0).put("points", 0).put("rmb", "0.00");
                users.put(key, u);
            }
            return BackendServer.ok(session(u, key));
        });
        s.route("api/v6/user/logout", c -> {
            String sid = sid(c);
            if (sid != null) sessions.remove(sid);
            return BackendServer.ok(null);
        });
        s.route("api/v7/user/myinfo", c -> {
            JSONObject u = current(c);
            return u == null ? BackendServer.fail(60000, "请重新登录") : BackendServer.ok(userJson(u));
        });
        s.route("api/v6/user/account", c -> {
            JSONObject u = current(c);
            return u == null ? BackendServer.fail(60000, "请重新登录") : BackendServer.ok(new JSONObject()
                    .put("rmb", u.optString("rmb", "0")).put("caibi", String.valueOf(u.optInt("coins")))
                    .put("jifen", String.valueOf(u.optInt("points"))));
        });
        s.route("api/v5/userinfo/userdesc", c -> {
            JSONObject u = current(c);
            return u == null ? BackendServer.fail(60000, "请重新登录")
                    : BackendServer.ok(new JSONArray().put(new JSONObject().put("description", u.optString("description"))));
        });
        s.route("api/v5/userinfo/userlabel", c -> {
            JSONObject u = current(c);
            return u == null ? BackendServer.fail(60000, "请重新登录")
                    : BackendServer.ok(new JSONArray().put(new JSONObject().put("label", u.optString("label"))));
        });
        s.route("api/v6/user/updateinfo", c -> {
            JSONObject u = current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            String name = c.params.get("name");
            if (name != null) {
                if (users.values().stream().anyMatch(o -> o != u && o.optString("name").equals(name))) {
                    return BackendServer.fail(40006, "昵称已被使用");
                }
                u.put("name", name);
            }
            if (c.params.containsKey("passwd_new")) {
                if (u.has("hash") && !hash(u.getString("salt"), c.param("passwd_old", "")).equals(u.getString("hash"))) {
                    return BackendServer.fail(40002, "原密码错误");
                }
                setPassword(u, c.param("passwd_new", ""));
            }
            if (c.params.containsKey("icon")) u.put("icon", c.params.get("icon"));
            return BackendServer.ok(null);
        });
        // signature and labels, as the profile pages post them
        for (String field : new String[]{"description", "label"}) {
            s.route("api/v6/user/update" + ("label".equals(field) ? "label" : "desc"), c -> {
                JSONObject u = current(c);
                if (u == null) return BackendServer.fail(60000, "请重新登录");
                u.put(field, c.param(field, ""));
                return BackendServer.ok(null);
            });
        }
        // account history per kind ("caibi", "jifen", ...), newest first, 10 a page
        s.route("api/v6/user/accounthistory/caibi", UserRoutes::history);
        s.route("api/v6/user/accounthistory/jifen", UserRoutes::history);
        // the points mall: a one-time login URL of the mall for the current user
        s.route("api/v6/thirdpart/dblogin", c -> {
            JSONObject u = current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            String ticket = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            return BackendServer.ok("http://" + s.host() + "/mall/autologin?uid=" + u.getInt("id") + "&credits=" + u.optInt("points")
                    + "&ticket=" + ticket + "&redirect=" + java.net.URLEncoder.encode(c.param("redirect", ""), "UTF-8"));
        });
        // daily sign-in: 10 points a day, and the month's awards after 3, 10, 15 and 20 days
        s.route("api/v6/user/attendstatus", c -> {
            JSONObject u = current(c);
            return u == null ? BackendServer.fail(60000, "请重新登录") : attendStatus(u, BackendServer.ok(null));
        });
        s.route("api/v6/user/newattend", c -> {
            JSONObject u = current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            if (monthDays(u).contains(today())) return BackendServer.fail(40007, "今天已经签到过了");
            if (!u.has("attend")) u.put("attend", new JSONArray());
            u.getJSONArray("attend").put(today());
            int days = monthDays(u).size(), gained = 10;
            JSONObject out = BackendServer.ok(null);
            for (int i = 0; i < AWARD_DAYS.length; i++) {
                if (days == AWARD_DAYS[i]) {
                    gained += AWARD_POINTS[i];
                    out.put("award", new JSONObject().put("content", AWARD_POINTS[i] + "积分").put("days", AWARD_DAYS[i]));
                }
            }
            addHistory(u, "jifen", "签到", today() + "签到", u.optInt("points"), u.optInt("points") + gained);
            u.put("points", u.optInt("points") + gained);
            for (int i = 0; i < AWARD_DAYS.length; i++) {
                if (days < AWARD_DAYS[i]) {
                    out.put("next_award_days", AWARD_DAYS[i] - days).put("next_award_content", AWARD_POINTS[i] + "积分");
                    break;
                }
            }
            if (!out.has("next_award_days")) out.put("next_award_days", 0).put("next_award_content", "");
            return out.put("jifen", gained).put("attend_status", attendStatus(u, new JSONObject()));
        });
        s.route("push/v1/unbind/user", c -> BackendServer.ok(null));
        s.route("push/v1/bind/user", c -> BackendServer.ok(null));
        s.route("api/v6/user/resetpasswd", c -> {
            JSONObject u = users.get(c.param("phone", ""));
            if (u == null) return BackendServer.fail(40001, "该手机号尚未注册");
            if (!codeMatches(c.param("phone", ""), c.param("sms_id", ""), c.param("code", ""))) return BackendServer.fail(40004, "验证码错误");
            setPassword(u, c.param("passwd", ""));
            return BackendServer.ok(null);
        });
        s.route("api/v7/user/bindphone", c -> {
            JSONObject u = current(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            String phone = c.param("phone", "");
            if (!codeMatches(phone, c.param("sms_id", ""), c.param("code", ""))) return BackendServer.fail(40004, "验证码错误");
            if (users.containsKey(phone)) return BackendServer.fail(40003, "该手机号已被绑定");
            String oldKey = sessions.get(sid(c));
            users.remove(oldKey);
            u.put("phone", phone);
            users.put(phone, u);
            sessions.replaceAll((sid, key) -> key.equals(oldKey) ? phone : key);
            return BackendServer.ok(null);
        });
    }

    private static final int[] AWARD_DAYS = {3, 10, 15, 20};
    private static final int[] AWARD_POINTS = {20, 100, 200, 400};

    static Object history(BackendServer.Call c) throws Exception {
        JSONObject u = current(c);
        if (u == null) return BackendServer.fail(60000, "请重新登录");
        JSONObject all = u.optJSONObject("history");
        JSONArray list = all == null ? null : all.optJSONArray(c.path.substring(c.path.lastIndexOf('/') + 1));
        JSONArray page = new JSONArray();
        int from = (Integer.parseInt(c.param("page", "1")) - 1) * 10;
        for (int i = from; list != null && i < list.length() && i < from + 10; i++) page.put(list.get(i));
        return BackendServer.ok(page);
    }

    static void addHistory(JSONObject u, String kind, String type, String body, int before, int after) throws Exception {
        if (!u.has("history")) u.put("history", new JSONObject());
        JSONArray old = u.getJSONObject("history").optJSONArray(kind);
        JSONArray list = new JSONArray().put(new JSONObject().put("id", old == null ? 1 : old.length() + 1).put("type", type)
                .put("body", body).put("before_balance", before).put("after_balance", after)
                .put("amount", Math.abs(after - before)).put("create_time", System.currentTimeMillis() / 1000));
        for (int i = 0; old != null && i < old.length(); i++) list.put(old.get(i));
        u.getJSONObject("history").put(kind, list);
    }

    static String today() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
    }

    /** The sign-in days of this month ("yyyy-MM-dd"). */
    static java.util.List<String> monthDays(JSONObject u) throws Exception {
        java.util.List<String> days = new java.util.ArrayList<>();
        JSONArray all = u.optJSONArray("attend");
        for (int i = 0; all != null && i < all.length(); i++) {
            if (all.getString(i).startsWith(today().substring(0, 8))) days.add(all.getString(i));
        }
        return days;
    }

    /** The sign-in status fields as the app reads them (top level of the answer). */
    static JSONObject attendStatus(JSONObject u, JSONObject into) throws Exception {
        java.util.List<String> days = monthDays(u);
        JSONArray dates = new JSONArray();
        for (String d : days) dates.put(Integer.parseInt(d.substring(8)));
        JSONArray awards = new JSONArray();
        for (int i = 0; i < AWARD_DAYS.length; i++) {
            awards.put(new JSONObject().put("award", AWARD_POINTS[i] + "积分").put("days", AWARD_DAYS[i])
                    .put("has_got", days.size() >= AWARD_DAYS[i] ? 1 : 0));
        }
        return into.put("now", System.currentTimeMillis()).put("is_attend", days.contains(today()))
                .put("illustrate", new JSONArray().put("每天签到得10积分").put("本月累计签到3、10、15、20天另有奖励"))
                .put("date", dates).put("award_list", awards);
    }

    /** The logged-in user of a call (cookie sid, or sid parameter), or null. */
    public static JSONObject current(BackendServer.Call c) {
        String sid = sid(c);
        String phone = sid == null ? null : sessions.get(sid);
        return phone == null ? null : users.get(phone);
    }

    static String sid(BackendServer.Call c) {
        String sid = c.params.get("sid");
        return sid != null && !sid.isEmpty() ? sid : c.cookies.get("sid");
    }

    /** The user object in the shape User.fromJson reads. */
    static JSONObject userJson(JSONObject u) throws Exception {
        JSONObject cashout = u.optJSONObject("cashout"), idNo = cashout == null ? null : cashout.optJSONObject("id_no"); // as setrealname stored it (PayRoutes)
        return new JSONObject()
                .put("user", new JSONObject().put("id", u.getInt("id")).put("name", u.getString("name"))
                        .put("icon", u.optString("icon")).put("v_tag", 0))
                .put("profile", new JSONObject().put("user_id", u.getInt("id")).put("phone", u.getString("phone"))
                        .put("description", u.optString("description")).put("label", u.optString("label"))
                        .put("fans_count", 0).put("follow_count", 0).put("ups", 0))
                .put("has_password", u.has("hash"))
                .putOpt("id_no", idNo == null ? null : new JSONObject().put("status", idNo.getInt("state"))
                        .put("name", idNo.optString("realname")).put("id_no", idNo.optString("id_no")));
    }

    private static JSONObject session(JSONObject u) throws Exception {
        return session(u, u.getString("phone"));
    }

    private static JSONObject session(JSONObject u, String key) throws Exception {
        String sid = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        sessions.put(sid, key);
        return userJson(u).put("sid", sid).put("token", Long.toHexString(random.nextLong() & Long.MAX_VALUE));
    }

    private static boolean codeMatches(String phone, String smsId, String code) {
        String[] sent = smsCodes.get(smsId);
        return sent != null && sent[0].equals(phone) && sent[1].equals(code);
    }

    private static void setPassword(JSONObject u, String password) throws Exception {
        String salt = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        u.put("salt", salt).put("hash", hash(salt, password));
    }

    static String hash(String salt, String password) throws Exception {
        return BackendServer.sha256Hex(salt + password);
    }
}
