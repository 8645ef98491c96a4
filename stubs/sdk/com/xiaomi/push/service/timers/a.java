// Stand-in for an obfuscated part of the Xiaomi MiPush SDK, which no registry serves: the keep-alive timer's
// interface (a_2), which com.xiaomi.push.service.timers.c implements.
package com.xiaomi.push.service.timers;

public class a {

    public interface a_2 {
        /** Cancels the pending ping. */
        void a();

        /** Schedules the next ping; forced means now, aligned to the interval. */
        void a(boolean force);

        /** Whether a ping is scheduled. */
        boolean b();
    }
}
