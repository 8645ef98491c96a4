package com.pelmebex.core.listener;

/**
 * Told when AdOnlineSettings has loaded new ad settings.
 */
public interface OnAdSettingsListener {
    public void onAdSettingsChanged();
}
