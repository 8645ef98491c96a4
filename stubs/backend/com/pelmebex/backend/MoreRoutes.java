/*
 * Stand-in for the app's own backend server (not the real one): the paths of issue 11 (settings,
 * more, update, news, ads). Registered by BackendServer's constructor.
 */
package com.pelmebex.backend;

import java.util.ArrayList;
import java.util.List;

public class MoreRoutes {
    /** Sessions ended by a log-out, by their sid cookie, in order. */
    public static final List<String> endedSessions = new ArrayList<>();

    static void add(BackendServer s) {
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
