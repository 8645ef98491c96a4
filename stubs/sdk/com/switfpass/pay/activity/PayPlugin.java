// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no registry serves. As the SDK does, a payment
// opens the SDK's page for a result (WapPayActivity); the host hears the answer in onActivityResult as the extra
// "resultCode": "NOTPAY" (not paid) unless a test's own call to answerNextPaid() made it "SUCCESS".
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static final int REQUEST_CODE = 0x5F;

    static boolean nextPaid;

    /** Test hook: the next payment answers paid. */
    public static void answerNextPaid() {
        nextPaid = true;
    }

    public static void unifiedH5Pay(Activity host, RequestMsg msg) {
        Intent intent = new Intent(host, WapPayActivity.class);
        intent.putExtra("token_id", msg.getTokenId());
        intent.putExtra("trade_type", msg.getTradeType());
        host.startActivityForResult(intent, REQUEST_CODE);
    }

    /** The obfuscated name of unifiedH5Pay as the other PayFragment calls it. */
    public static void a(Activity host, com.switfpass.pay.a.b msg) {
        unifiedH5Pay(host, msg);
    }
}
