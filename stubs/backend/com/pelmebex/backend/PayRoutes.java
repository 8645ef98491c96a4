/*
 * Stand-in for the payment part of the app's backend server (not the real one): coin and package
 * products, pay channels (coins offered as short when the user's balance is), trade preview, orders and
 * their status, paying with coins (the user's real balance, refused when short; a prediction bought is
 * unlocked in RankRoutes' paid), purchase records, and commission with withdrawal to Alipay
 * (account review states, withdrawals against the user's password and balance). Orders made for a
 * pay channel stay unpaid: nothing here pays them. Seed: seed-pay.json beside this file (made-up),
 * its "users" part merged into UserRoutes' users. Registered by BackendServer's constructor.
 */
package com.pelmebex.backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayRoutes {

    /** Orders by orders_id: user, business, product, price, orders_status (0 unpaid, 1 paid). */
    public static final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    /** The latest previewed item of each user (by id) that no channel list was answered for yet. */
    private static final Map<String, JSONObject> previews = new ConcurrentHashMap<>();
    private static java.util.concurrent.locks.Condition previewed;
    private static JSONObject seed;
    private static int nextId = 1;

    static void add(BackendServer s) throws Exception {
        try (InputStream in = BackendServer.class.getResourceAsStream("seed-pay.json")) {
            seed = new JSONObject(new String(BackendServer.readAll(in), StandardCharsets.UTF_8));
        }
        previewed = s.lock.newCondition();
        JSONObject seeded = seed.getJSONObject("users");
        for (String phone : names(seeded)) {
            JSONObject u = UserRoutes.users.get(phone), extra = seeded.getJSONObject(phone);
            for (String k : names(extra)) u.put(k, extra.get(k));
        }
        // the product lists are read at the top level of the answer (caibi) or as its data (taocan)
        s.route("api/v2/caibi/products", c -> BackendServer.ok(null).put("items", seed.getJSONArray("caibi")));
        s.route("api/v5/taocan/products", c -> {
            JSONObject u = UserRoutes.current(c);
            JSONArray out = new JSONArray();
            for (int i = 0; i < seed.getJSONArray("taocan").length(); i++) {
                JSONObject p = new JSONObject(seed.getJSONArray("taocan").getJSONObject(i).toString());
                JSONObject plan = u == null || !u.has("plans") ? null : u.getJSONObject("plans").optJSONObject(p.getString("id"));
                if (plan != null) p.put("start_time", plan.getLong("start_time")).put("end_time", plan.getLong("end_time"));
                out.put(p);
            }
            return BackendServer.ok(out);
        });
        s.route("api/v2/caibi/balance", c -> {
            JSONObject u = UserRoutes.current(c);
            return u == null ? BackendServer.fail(60000, "请重新登录") : BackendServer.ok(new JSONObject().put("balance", u.optInt("coins")));
        });
        // channels per business: coins can't buy coins, and are short when the price of the order's preview
        // (the app asks for both at once: the channels wait for it up to 3 s) is more than the user's coins
        s.route("api/v7/trade/paychannels", c -> {
            JSONObject channels = new JSONObject(seed.getJSONObject("channels").toString()), u = UserRoutes.current(c);
            if ("caibi".equals(c.param("business", ""))) channels.remove("caibi");
            for (long end = System.currentTimeMillis() + 3000; u != null && channels.has("caibi") && !previews.containsKey(u.getString("id")) && System.currentTimeMillis() < end; ) previewed.await(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            JSONObject previewed = u == null || !channels.has("caibi") ? null : previews.remove(u.getString("id"));
            if (previewed != null && u.optInt("coins") < Math.ceil(previewed.getDouble("price"))) channels.getJSONArray("caibi").getJSONObject(0).put("key", "caibi_lack");
            return BackendServer.ok(channels.put("sort", new JSONArray(names(channels))));
        });
        s.route("api/v3/trade/preview", c -> {
            JSONObject item = item(c), u = UserRoutes.current(c);
            if (item == null) return BackendServer.fail(40030, "商品不存在");
            if (u != null && !"caibi".equals(item.getString("business"))) previews.put(u.getString("id"), item);
            previewed.signalAll();
            JSONArray list = new JSONArray();
            for (String k : names(seed.getJSONObject("channels"))) list.put(seed.getJSONObject("channels").getJSONArray(k).get(0));
            return BackendServer.ok(null).put("subject", item.getString("subject")).put("price", item.getDouble("price")).put("channel_list", list);
        });
        s.route("api/v3/trade/orders", c -> {
            JSONObject u = UserRoutes.current(c), item = item(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            if (item == null) return BackendServer.fail(40030, "商品不存在");
            String id = "T" + (nextId++);
            orders.put(id, item.put("orders_id", id).put("user", u.getInt("id")).put("channel", c.param("channel", "")).put("orders_status", 0));
            // what the channel's SDK is handed: the order in the SDK's own form
            return BackendServer.ok("out_trade_no=\"" + id + "\"&subject=\"" + item.getString("subject") + "\"&total_fee=\"" + item.getDouble("price") + "\"")
                    .put("orders_id", id);
        });
        s.route("api/v3/trade/status", c -> {
            JSONObject o = orders.get(c.param("orders_id", ""));
            if (o == null) return BackendServer.fail(40031, "订单不存在");
            // an order a test's own call marked paid gives its user what was bought, once
            if (o.getInt("orders_status") == 1 && !o.optBoolean("delivered")) {
                deliver(UserRoutes.users.values().stream().filter(u -> u.optInt("id") == o.optInt("user")).findFirst().get(), o.put("delivered", true));
            }
            return BackendServer.ok(null).put("orders_status", o.getInt("orders_status"));
        });
        // paying with coins: the price comes off the balance, refused when it is short
        s.route("api/v2/caibi/rankpay", c -> {
            JSONObject u = UserRoutes.current(c), item = item(c);
            if (u == null) return BackendServer.fail(60000, "请重新登录");
            if (item == null || "caibi".equals(item.getString("business"))) return BackendServer.fail(40030, "商品不存在");
            int price = (int) Math.ceil(item.getDouble("price")), coins = u.optInt("coins");
            if (coins < price) return BackendServer.fail(40032, "旺彩币余额不足");
            u.put("coins", coins - price);
            UserRoutes.addHistory(u, "caibi", "消费", item.getString("subject"), coins, coins - price);
            deliver(u, item);
            return BackendServer.ok(null);
        });
        addCashout(s);
    }

    /** The thing a pay call is for, from its business and product: subject, price (yuan = coins). */
    private static JSONObject item(BackendServer.Call c) throws Exception {
        String business = c.param("business", "");
        JSONObject out = new JSONObject().put("business", business).put("product_id", c.param("product_id", ""));
        if ("rank".equals(business)) { // the expert's own price, his name and the lottery's
            String master = c.param("master_id", "0"), key = c.param("lottery_key", ""), lottery = HomeRoutes.lottery(RankRoutes.server.seed, key).optString("name");
            JSONObject e = ExpertRoutes.find("experts", master);
            String name = e != null ? e.getString("name") : HomeRoutes.nameOf(HomeRoutes.seedHome, Integer.parseInt(master));
            return out.put("subject", name + " " + lottery + "第" + c.param("issue", "") + "期预测").put("price", RankRoutes.price(master, key))
                    .put("master_id", master).put("name", name).put("lottery_key", key).put("key_name", lottery).put("issue", c.param("issue", ""));
        }
        JSONArray products = seed.optJSONArray(business);
        for (int i = 0; products != null && i < products.length(); i++) {
            JSONObject p = products.getJSONObject(i);
            if (c.param("product_id", "").equals(p.getString("id"))) {
                return out.put("subject", "caibi".equals(business) ? p.getInt("amount") + "旺彩币" : p.getString("name")).put("price", p.getDouble("sale"));
            }
        }
        int amount = Integer.parseInt(c.param("amount", "0"));
        return "caibi".equals(business) && amount > 0 ? out.put("subject", amount + "旺彩币").put("price", amount) : null;
    }

    /** What a paid package or prediction gives the user: the plan's days from now, or the prediction unlocked and its purchase record. */
    private static void deliver(JSONObject u, JSONObject item) throws Exception {
        long now = System.currentTimeMillis() / 1000;
        if ("taocan".equals(item.getString("business"))) {
            if (!u.has("plans")) u.put("plans", new JSONObject());
            for (int i = 0; i < seed.getJSONArray("taocan").length(); i++) {
                JSONObject p = seed.getJSONArray("taocan").getJSONObject(i);
                if (p.getString("id").equals(item.getString("product_id"))) {
                    u.getJSONObject("plans").put(p.getString("id"), new JSONObject().put("start_time", now).put("end_time", now + p.getInt("days") * 86400L));
                }
            }
        } else if ("rank".equals(item.getString("business"))) {
            RankRoutes.paid.add(u.getInt("id") + "|" + item.getString("master_id") + "|" + item.getString("lottery_key") + "|" + item.getString("issue"));
            JSONArray old = u.optJSONArray("purchases"), list = new JSONArray();
            list.put(new JSONObject().put("id", old == null ? 1 : old.length() + 1).put("master_id", item.getString("master_id"))
                    .put("issue", item.getString("issue")).put("lottery_key", item.getString("lottery_key")).put("key_name", item.getString("key_name"))
                    .put("result", "0").put("master", new JSONObject().put("id", Integer.parseInt(item.getString("master_id"))).put("name", item.getString("name"))));
            for (int i = 0; old != null && i < old.length(); i++) list.put(old.get(i));
            u.put("purchases", list);
        }
    }

    // ---- commission and withdrawal (v7/cashout/*); review states: 0 none, 1 in review, 2 passed, -1 rejected ----

    private static final String[] CHECKS = {"image", "id_no", "account_name"};

    private static void addCashout(BackendServer s) {
        s.route("api/v7/cashout/rmb", c -> withUser(c, u -> {
            double pending = 0, done = 0, income = 0;
            for (int i = 0; i < list(u, "withdrawals").length(); i++) {
                JSONObject o = list(u, "withdrawals").getJSONObject(i);
                if (o.getInt("state") == 0) pending += o.getDouble("amount");
                if (o.getInt("state") > 0) done += o.getDouble("amount");
            }
            for (int i = 0; i < list(u, "income").length(); i++) income += list(u, "income").getJSONObject(i).getDouble("amount");
            return BackendServer.ok(new JSONObject().put("commission", money(income)).put("available_cash", money(Double.parseDouble(u.optString("rmb", "0"))))
                    .put("cash_ing", money(pending)).put("cumulative_cash", money(done)));
        }));
        s.route("api/v7/cashout/checkaccount", c -> withUser(c, u -> {
            JSONObject states = new JSONObject();
            int state = 2;
            for (String k : CHECKS) {
                JSONObject check = check(u, k);
                states.put(k, new JSONObject(check.toString()).put("msg", STATE_TEXT.get(check.getInt("state"))));
                state = Math.min(state, check.getInt("state") == -1 ? -1 : check.getInt("state"));
            }
            boolean phone = !u.optString("phone").isEmpty();
            states.put("phone", new JSONObject().put("state", phone ? 2 : 0).put("val", u.optString("phone")).put("msg", phone ? "已绑定" : "未绑定"));
            if (!phone) state = Math.min(state, 0);
            return BackendServer.ok(null).put("state", state).put("account_state", states)
                    .put("account", check(u, "account_name").optString("account_name")).put("cash_out_account_id", String.valueOf(u.getInt("id")));
        }));
        s.route("api/v7/cashout/getaccount", c -> withUser(c, u -> BackendServer.ok(null)
                .put("is_passed", check(u, "account_name").getInt("state") == 2 ? 1 : 0).put("account_name", check(u, "account_name"))
                .put("account_state", new JSONObject())));
        s.route("api/v7/cashout/getalipay", c -> withUser(c, u -> BackendServer.ok(null).put("account_name", check(u, "account_name"))));
        s.route("api/v7/cashout/setalipay", c -> withUser(c, u -> submit(u, "account_name", new JSONObject().put("name", c.param("name", ""))
                .put("account_name", c.param("account_name", "")).put("val", c.param("account_name", "")))));
        s.route("api/v7/cashout/getrealname", c -> withUser(c, u -> BackendServer.ok(null).put("id_no", check(u, "id_no"))));
        s.route("api/v7/cashout/setrealname", c -> withUser(c, u -> submit(u, "id_no", new JSONObject().put("realname", c.param("name", ""))
                .put("id_no", c.param("id_no", "")).put("val", c.param("name", "")))));
        s.route("api/v7/cashout/getidcard", c -> withUser(c, u -> BackendServer.ok(null).put("image", check(u, "image"))));
        BackendServer.Route images = c -> withUser(c, u -> submit(u, "image", new JSONObject().put("image", c.param("image", ""))
                .put("image_front", c.param("image_front", "")).put("image_back", c.param("image_back", "")).put("val", "已上传")));
        s.route("api/v7/cashout/setidcard", images);
        s.route("api/v7/cashout/resetidcard", images);
        s.route("api/v7/cashout/withdraw", c -> withUser(c, u -> {
            if (!u.has("hash") || !UserRoutes.hash(u.getString("salt"), c.param("passwd", "")).equals(u.getString("hash"))) {
                return BackendServer.fail(2, "密码错误");
            }
            double amount = Double.parseDouble(c.param("amount", "0")), available = Double.parseDouble(u.optString("rmb", "0"));
            if (amount < 10 || amount > available) return BackendServer.fail(40040, "金额不合法");
            if (!String.valueOf(u.getInt("id")).equals(c.param("cash_out_account_id", "")) || check(u, "account_name").getInt("state") != 2) {
                return BackendServer.fail(40041, "提现账号未通过审核");
            }
            u.put("rmb", money(available - amount));
            int id = list(u, "withdrawals").length() + 1;
            JSONObject w = new JSONObject().put("id", id).put("name", "提现到支付宝").put("amount", money(amount))
                    .put("create_time", System.currentTimeMillis()).put("state", 0).put("order_number", "W" + u.getInt("id") + "-" + id)
                    .put("account_name", check(u, "account_name").optString("account_name")).put("fee", money(amount < 100 ? 2 : 0))
                    .put("real_amount", money(amount < 100 ? amount - 2 : amount)).put("msg", "预计3个工作日内到账");
            JSONArray all = new JSONArray().put(w);
            for (int i = 0; i < list(u, "withdrawals").length(); i++) all.put(list(u, "withdrawals").get(i));
            u.put("withdrawals", all);
            return BackendServer.ok(new JSONObject().put("cash_out_id", String.valueOf(id)));
        }));
        s.route("api/v7/cashout/withdrawlist", c -> withUser(c, u -> BackendServer.ok(page(list(u, "withdrawals"), c))));
        s.route("api/v7/cashout/accounthistory", c -> withUser(c, u -> BackendServer.ok(page(list(u, "income"), c))));
        s.route("api/v7/cashout/withdrawdetail", c -> withUser(c, u -> {
            for (int i = 0; i < list(u, "withdrawals").length(); i++) {
                JSONObject o = list(u, "withdrawals").getJSONObject(i);
                if (c.param("id", "").equals(String.valueOf(o.getInt("id")))) return BackendServer.ok(o);
            }
            return BackendServer.fail(40042, "提现记录不存在");
        }));
    }

    private static final Map<Integer, String> STATE_TEXT = Map.of(0, "未填写", 1, "审核中", 2, "已通过", -1, "未通过");

    private interface UserRoute {
        Object handle(JSONObject u) throws Exception;
    }

    private static Object withUser(BackendServer.Call c, UserRoute body) throws Exception {
        JSONObject u = UserRoutes.current(c);
        return u == null ? BackendServer.fail(60000, "请重新登录") : body.handle(u);
    }

    /** One review item of the user's cashout data (state 0 when never submitted). */
    private static JSONObject check(JSONObject u, String key) throws Exception {
        if (!u.has("cashout")) u.put("cashout", new JSONObject());
        JSONObject check = u.getJSONObject("cashout").optJSONObject(key);
        return check != null ? check : new JSONObject().put("state", 0).put("reason", "");
    }

    /** Stores submitted data for review; it waits in review until someone reviews it. */
    private static Object submit(JSONObject u, String key, JSONObject data) throws Exception {
        check(u, key);
        u.getJSONObject("cashout").put(key, data.put("state", 1).put("reason", ""));
        return BackendServer.ok(null);
    }

    private static JSONArray list(JSONObject u, String key) {
        JSONArray a = u.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    /** Newest first, ids below max_id (0 = from the newest), count (12 unless asked) at most. */
    static JSONArray page(JSONArray all, BackendServer.Call c) throws Exception {
        JSONArray out = new JSONArray();
        int maxId = Integer.parseInt(c.param("max_id", "0")), count = Integer.parseInt(c.param("count", "12"));
        for (int i = 0; i < all.length() && out.length() < count; i++) {
            if (maxId == 0 || all.getJSONObject(i).getInt("id") < maxId) out.put(all.get(i));
        }
        return out;
    }

    private static java.util.List<String> names(JSONObject o) {
        java.util.List<String> out = new java.util.ArrayList<>();
        o.keys().forEachRemaining(out::add);
        return out;
    }

    private static String money(double v) {
        return String.format("%.2f", v);
    }
}
