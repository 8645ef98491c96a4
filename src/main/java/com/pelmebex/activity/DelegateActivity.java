/*
 * Trampoline screen that reads a push message and a wrapped target intent from its launch extras.
 * It starts the target when present, reports the message to PushCenter with false, then finishes
 * itself.
 */
package com.pelmebex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.push.PushCenter;
import com.pelmebex.push.message.PushMessageBase;

public class DelegateActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent oriIntent = getIntent();
        PushMessageBase message = oriIntent.getParcelableExtra("message");
        Intent destIntent = oriIntent.getParcelableExtra("real-intent");
        if (destIntent != null) {
            startActivity(destIntent);
        }
        PushCenter.getInstance().reportMessage(message, false, this);
        finish();
    }

}
