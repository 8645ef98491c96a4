// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: hears what a splash ad does.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();

    void onADTick(long millisUntilFinished);
}
