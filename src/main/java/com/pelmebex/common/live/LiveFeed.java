package com.pelmebex.common.live;

/**
 * A feed of live messages that fetches its content on demand; the specialist page loads it when
 * its tab first becomes visible.
 */
public interface LiveFeed {
    void load();
}
