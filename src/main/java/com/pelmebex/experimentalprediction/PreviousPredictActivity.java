package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.rank.PreviousForecastFragment;

/**
 * The previous predictions of an expert's plan: hosts PreviousForecastFragment.
 */
public class PreviousPredictActivity extends ActivityBase {

    public static Intent createIntent(Context context, String masterId, String lotteryKey, String predictId, String predictName) {
        Intent intent = new Intent(context, PreviousPredictActivity.class);
        intent.putExtra("master_id", masterId);
        intent.putExtra("lottery_key", lotteryKey);
        intent.putExtra("predict_id", predictId);
        intent.putExtra("predict_name", predictName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        setTitle(intent.getStringExtra("predict_name"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                    PreviousForecastFragment.newInstance(intent.getStringExtra("master_id"),
                            intent.getStringExtra("lottery_key"), intent.getStringExtra("predict_id"))).commit();
        }
    }
}
