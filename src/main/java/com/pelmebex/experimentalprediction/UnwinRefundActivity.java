package com.pelmebex.experimentalprediction;

import android.os.Bundle;

import com.pelmebex.core.base.ActivityBase;

/**
 * 不中退款: the latest plans of the experts whose plans are refunded when they miss, for the lottery in "lottery_key".
 */
public class UnwinRefundActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("不中退款");
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    LastPredictFragment.newInstance("unwin", getIntent().getStringExtra("lottery_key"))).commit();
        }
    }
}
