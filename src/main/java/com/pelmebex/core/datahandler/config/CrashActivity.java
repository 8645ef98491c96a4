package com.pelmebex.core.datahandler.config;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Developer mode crash page: shows the report CrashHandler put in the "message" extra.
 */
public class CrashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView textView = new TextView(this);
        textView.setTextIsSelectable(true);
        textView.setPadding(20, 20, 20, 20);
        textView.setText(getIntent().getStringExtra("message"));
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(textView);
        setContentView(scrollView);
        setTitle("程序崩溃了");
    }
}
