/*
 * No-argument callback; BannerIndicator calls it once a loaded bitmap is set.
 */
package com.pelmebex.banner.listener;

public interface OnClickListener {
    void onClick();
}
