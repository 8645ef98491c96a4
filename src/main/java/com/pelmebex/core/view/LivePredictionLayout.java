/*
 * Fills the prediction panel's header from one LivePrediction and passes the same object to
 * LivePredictionExView, which draws the numbers. The lottery type is looked up from the
 * prediction's type to show its name. The count, reward and open-time groups are shown or hidden
 * from the prediction's values.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.live.LivePrediction;
import com.pelmebex.core.R;
import com.pelmebex.core.domain.LotteryType;
import com.pelmebex.core.domain.LotteryTypeRegistry;
import com.pelmebex.core.util.DateUtil;

public class LivePredictionLayout extends RelativeLayout {
    private LivePredictionExView predictionExView;
    private TextView bonusText;
    private TextView playingMethodText;
    private TextView issueText;
    private TextView countText;
    private TextView awardText;
    private TextView dateText;
    private LinearLayout countGroup;
    private LotteryType predictionInfo; //彩种信息
    private LinearLayout timeGroup;

    public LivePredictionLayout(Context context) {
        super(context);
        setupView(context);
    }


    public LivePredictionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView(context);
    }

    private void setupView(Context context) {
        setBackgroundResource(R.drawable.livepre_bg);
        inflate(context, R.layout.live_prediction_layout, this);
        bonusText = (TextView) findViewById(R.id.roa);
        playingMethodText = (TextView) findViewById(R.id.playing_method);
        issueText = (TextView) findViewById(R.id.issue);
        countText = (TextView) findViewById(R.id.count);
        awardText = (TextView) findViewById(R.id.award);
        dateText = (TextView) findViewById(R.id.date);
        predictionExView = (LivePredictionExView) findViewById(R.id.predictionex);
        countGroup = (LinearLayout) findViewById(R.id.count_group);
        timeGroup = (LinearLayout) findViewById(R.id.time_group);
    }


    /**
     * The argument must be non-null; an unknown type or a null name leaves the play-method text
     * unchanged.
     */
    public void setLivePrediction(final LivePrediction pre) {
        predictionInfo = LotteryTypeRegistry.findById(pre.type);
        if (predictionInfo != null) {
            if (predictionInfo.name != null) {
                playingMethodText
                        .setText(predictionInfo.name);
            }
        }
        issueText.setText(pre.issue);

        // The amount is twice the count, so a count of 5 shows "10元"; a count of zero or below
        // hides the whole group.
        if (pre.totalCount > 0) {
            countGroup.setVisibility(VISIBLE);
            countText.setText("" + pre.totalCount);
            awardText.setText(pre.totalCount * 2 + "元");
        } else {
            countGroup.setVisibility(GONE);
        }

        // The reward shows only for an open draw with a positive reward, prefixed by the yen sign.
        bonusText.setVisibility((pre.isOpen && pre.reward > 0) ? VISIBLE : GONE);
        if (pre.isOpen && pre.reward > 0) {
            bonusText.setText("￥" + pre.reward);
        }
        // An open time of 0 hides the time group; any other value is formatted to the minute.
        if (pre.openTime == 0) {
            timeGroup.setVisibility(GONE);
        } else {
            timeGroup.setVisibility(VISIBLE);
            dateText.setText(DateUtil.formatMinute(pre.openTime));
        }
        predictionExView.setLivePrediction(pre);
    }
}
