// Stand-in for the GDT ad SDK (com.qq.e), which no registry serves. There is no ad server: loadAD() answers
// onNoAD(5004 "no ad") on the main thread, so the feed shows no GDT ads.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

import java.util.List;

public class NativeMediaAD {
    /** GDT's code for "no ad to fill this request". */
    public static final int NO_AD = 5004;

    private final NativeMediaADListener listener;

    public NativeMediaAD(Context context, String appId, String posId, NativeMediaADListener listener) {
        this.listener = listener;
    }

    public void loadAD(int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(new AdError(NO_AD, "no ad"));
            }
        });
    }

    public interface NativeMediaADListener {
        void onADLoaded(List<NativeMediaADData> ads);

        void onNoAD(AdError error);
    }
}
