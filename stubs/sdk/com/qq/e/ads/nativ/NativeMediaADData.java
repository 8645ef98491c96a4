// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves: one native (video) ad. With no ad server no
// such ad is ever made; the app only handles ones its ad list holds.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeMediaADData {
    String getTitle();

    String getDesc();

    String getIconUrl();

    String getImgUrl();

    boolean isVideoAD();

    boolean isVideoLoaded();

    void onExposured(View view);

    void onClicked(View view);

    void bindView(MediaView mediaView, boolean useDefaultController);

    void play();

    void stop();

    void resume();

    void destroy();
}
