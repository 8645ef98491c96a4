// Stand-in for the SwiftPass payment SDK (com.switfpass.pay), which no registry serves: the SDK's payment page.
// No payment can be made here, so it closes at once and answers "NOTPAY" ("SUCCESS" only after a test's own
// PayPlugin.answerNextPaid()). The manifest declares it.
package com.switfpass.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class WapPayActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        answer.putExtra("resultCode", PayPlugin.nextPaid ? "SUCCESS" : "NOTPAY");
        PayPlugin.nextPaid = false;
        setResult(RESULT_OK, answer);
        finish();
    }
}
