package com.pelmebex.doubleball;

import android.os.Looper;

import com.pelmebex.backend.BackendServer;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.UrlBuilder;

import java.util.function.Supplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own Application, with its host settings (the ones the test page SysInfoFragment
 * changes) pointed at the backend stand-in before its start-up runs.
 */
public class StandInApplication extends DoubleBallApplication {
    public static BackendServer backend;

    @Override
    public void onCreate() {
        try {
            if (backend == null) {
                backend = BackendServer.start();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        AppConfig config = AppConfig.getInstance();
        config.s0Host = config.userHost = config.tradeHost = config.apiHost = config.pushHost = backend.host();
        UrlBuilder.getInstance().setHost(backend.host());
        UrlBuilder.getInstance().forceHttp = true;
        config.pushUrl = "http://" + backend.host() + "/img/";
        config.staticBaseUrl = "http://" + backend.host() + "/static/lottery";
        try { // the Qiniu SDK's default zone asks its query server for the upload host: the stand-in answers
            java.lang.reflect.Field query = com.qiniu.android.common.AutoZone.class.getDeclaredField("ucServer");
            query.setAccessible(true);
            query.set(com.qiniu.android.common.AutoZone.autoZone, "http://" + backend.host());
            // a fresh Glide and image queue for each test: Robolectric drops the main-thread messages of an image
            // still loading when a test ends, and the shared Volley queue would hold a later load of it forever
            java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
            java.lang.reflect.Field manager = com.bumptech.glide.manager.RequestManagerRetriever.class.getDeclaredField("applicationManager");
            manager.setAccessible(true);
            manager.set(com.bumptech.glide.manager.RequestManagerRetriever.get(), null);
            java.lang.reflect.Field queue = com.pelmebex.core.base.glidemodule.VolleyUrlLoader.Factory.class.getDeclaredField("sharedQueue");
            queue.setAccessible(true);
            queue.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // the ids a phone has (this host has none), which device activation signs and posts
        shadowOf(getSystemService(android.telephony.TelephonyManager.class)).setDeviceId("865166020000001");
        android.provider.Settings.Secure.putString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        super.onCreate();
    }

    /** Runs the main looper (and its clock) until the condition holds, for up to a minute. */
    public static <T> T await(Supplier<T> condition) {
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        throw new AssertionError("timed out waiting");
    }
}
