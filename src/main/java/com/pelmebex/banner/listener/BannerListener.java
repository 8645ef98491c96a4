package com.pelmebex.banner.listener;

/**
 * Receives clicks on banner pages; positions start at 1.
 */
public interface BannerListener {
    void onBannerClick(int position);
}
