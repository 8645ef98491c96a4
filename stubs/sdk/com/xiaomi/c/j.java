// Stand-in for an obfuscated part of the Xiaomi MiPush SDK, which no registry serves: gives the interval between
// two keep-alive pings, read by com.xiaomi.push.service.timers.c.
package com.xiaomi.c;

public class j {
    /** Five minutes, in milliseconds. */
    private static final long PING_INTERVAL = 300000L;

    public static long c() {
        return PING_INTERVAL;
    }
}
