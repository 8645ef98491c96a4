// Backend stand-in, push paths: the report URLs a push message names (each report is recorded), the pull URL
// a pull message (type 99997) long-polls, answering a message queued for its key or "wait -1", and the user
// binding of the push client id (push/v1/online, push/v1/bind/user, push/v1/unbind/user).
package com.pelmebex.backend;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushRoutes {
    /** Each report received: its path and query fields (d device, c client id, m message id, s stat id ...). */
    public static final List<Map<String, String>> reports = new ArrayList<>();
    /** Messages waiting to be pulled, by their mkey. */
    public static final Map<String, JSONObject> outbox = new HashMap<>();

    static void add(BackendServer s) {
        BackendServer.Route report = c -> {
            Map<String, String> r = new HashMap<>(c.params);
            r.put("path", c.path);
            synchronized (reports) {
                reports.add(r);
            }
            return BackendServer.ok(null);
        };
        s.route("push/v1/report", report);
        s.route("push/v1/report/fail", report);
        s.route("push/v1/pull", c -> {
            JSONObject m;
            synchronized (outbox) {
                m = outbox.remove(c.param("key", ""));
            }
            return m != null ? m.put("wait", 0) : new JSONObject().put("wait", -1);
        });
        s.route("push/v1/online", c -> {
            s.pushBindings.put(c.param("token", ""), c.param("channel_name", "") + ":" + c.param("device_id", ""));
            return BackendServer.ok(null);
        });
        s.route("push/v1/bind/user", c -> {
            s.pushBindings.put(c.param("token", ""), c.param("user_id", ""));
            return BackendServer.ok(null);
        });
        s.route("push/v1/unbind/user", c -> {
            s.pushBindings.remove(c.param("token", ""));
            return BackendServer.ok(null);
        });
    }
}
