// Stand-in for the Baidu ad SDK (com.baidu.mobads), which no registry serves: hears what a splash ad does.
package com.baidu.mobads;

public interface SplashAdListener {
    void onAdPresent();

    void onAdDismissed();

    void onAdFailed(String reason);

    void onAdClick();
}
