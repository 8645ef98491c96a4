// Stand-in for the QQ connect SDK (com.tencent.tauth), which no registry serves. QQ can never be reached through
// it: login() and shareToQzone() answer on the main thread with onError("QQ is not installed"), so the app's own
// failure paths run; no token is ever handed out.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {
    /** The SDK's code for "QQ is missing or too old". */
    public static final int ERROR_QQ_NOT_INSTALLED = -15;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, IUiListener listener) {
        answerNotInstalled(listener);
        return 0;
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answerNotInstalled(listener);
    }

    /** QQ answers through activity results (request codes 10103/10104); with no QQ there is none to handle. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void answerNotInstalled(final IUiListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, "QQ is not installed", null));
            }
        });
    }
}
