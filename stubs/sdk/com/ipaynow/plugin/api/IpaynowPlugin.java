// Stand-in for the ipaynow payment plugin (com.ipaynow.plugin), which no registry serves. No payment can be made
// through it: pay() answers the receiver on the main thread with respCode "02" (cancelled), so the order stays
// unpaid. Only a test's own call to answerNextPaid() makes the next pay() answer "00" (paid).
package com.ipaynow.plugin.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;

public class IpaynowPlugin {
    private static final IpaynowPlugin instance = new IpaynowPlugin();
    private static boolean nextPaid;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IpaynowLoading loading;
    private ReceivePayResult receiver;

    public static IpaynowPlugin getInstance() {
        return instance;
    }

    /** Test hook: the next pay() answers paid. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    public IpaynowPlugin init(Context context) {
        return this;
    }

    /** The plugin's own indicator; it has no view of its own here, it only keeps its state. */
    public IpaynowLoading getDefaultLoading() {
        return new IpaynowLoading() {
            private boolean showing;

            @Override
            public void show() {
                showing = true;
            }

            @Override
            public void dismiss() {
                showing = false;
            }

            @Override
            public boolean isShowing() {
                return showing;
            }
        };
    }

    public IpaynowPlugin setCustomLoading(IpaynowLoading loading) {
        this.loading = loading;
        return this;
    }

    public IpaynowPlugin setCallResultReceiver(ReceivePayResult receiver) {
        this.receiver = receiver;
        return this;
    }

    public void pay(String preSignStr) {
        final IpaynowLoading shownLoading = loading;
        final ReceivePayResult answerTo = receiver;
        final ResponseParams params = new ResponseParams();
        if (nextPaid) {
            nextPaid = false;
            params.respCode = "00";
            params.respMsg = "paid";
        } else {
            params.respCode = "02";
            params.respMsg = "cancelled";
        }
        if (shownLoading != null) {
            shownLoading.show();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (shownLoading != null) {
                    shownLoading.dismiss();
                }
                if (answerTo != null) {
                    answerTo.onIpaynowTransResult(params);
                }
            }
        });
    }
}
