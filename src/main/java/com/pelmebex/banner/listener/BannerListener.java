package com.pelmebex.banner.listener;

/**
 * Receives the index of each newly selected banner page.
 */
public interface BannerListener {
    void onPageSelected(int index);
}
