/*
 * Header view of the prediction detail screen, driven by the fragment that owns it. bindData
 * writes the issue text, labels the two side buttons from the meta's neighbour labels and picks
 * the description or a parsed result to show. Clicks on the side buttons are turned into "left" or
 * "right" tags for the listener. The fragment calls setEnabled around each load so the buttons are
 * off while a request runs.
 */
package com.pelmebex.rank.predictiondetail;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.LotteryResultView;
import com.pelmebex.rank.dom.PredictionDetail;
import com.pelmebex.rank.dom.PredictionMeta;

/**
 * Shows the issue, neighbour-issue navigation and either a description or the drawn result.
 */
public class PredictionDetailHeader extends LinearLayout implements View.OnClickListener {
    private TextView issueView;
    private TextView leftView;
    private TextView rightView;
    private TextView descriptionView;
    private LotteryResultView lotteryResultView;
    /**
     * Set by the owning fragment; while it is null, clicks are ignored.
     */
    public OnSideClickListener listener;

    public PredictionDetailHeader(Context context) {
        super(context);
        // Both constructors inflate the same layout, so creation from code and from XML yields the
        // same child views.
        initViews();
    }

    public PredictionDetailHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    private void initViews() {
        // Inflated with this as the root, so the children are attached here and findViewById on
        // this finds them.
        LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.fragment_prediction_detail_header, this);

        issueView = (TextView) findViewById(AppResources.IdRes.issue);
        leftView = (TextView) findViewById(AppResources.IdRes.left);
        rightView = (TextView) findViewById(AppResources.IdRes.right);
        descriptionView = (TextView) findViewById(AppResources.IdRes.description);
        lotteryResultView = (LotteryResultView) findViewById(AppResources.IdRes.lottery_result);

        // The result view is drawn at 0.8 scale to fit in the header.
        lotteryResultView.setScale(0.8f);

        leftView.setOnClickListener(this);
        rightView.setOnClickListener(this);
    }

    public void bindData(PredictionDetail detail, String lotteryType) {
        PredictionMeta meta = detail.meta;

        issueView.setText(meta.issue + " 期");

        // INVISIBLE, not GONE, so the button still takes up its space.
        if (TextUtils.isEmpty(meta.rightLabel)) {
            AppUtil.setVisibilityAll(INVISIBLE, leftView);
        } else {
            // The left button shows "< " followed by rightLabel, and the fragment loads rightLabel
            // when it is clicked, so the text and the load match.
            leftView.setText("< " + meta.rightLabel);
            AppUtil.setVisibilityAll(VISIBLE, leftView);
        }

        if (TextUtils.isEmpty(meta.leftLabel)) {
            AppUtil.setVisibilityAll(INVISIBLE, rightView);
        } else {
            rightView.setText(meta.leftLabel + " >");
            AppUtil.setVisibilityAll(VISIBLE, rightView);
        }

        if (TextUtils.isEmpty(meta.lotteryResult)) {
            AppUtil.setVisibilityAll(VISIBLE, descriptionView);
            AppUtil.setVisibilityAll(INVISIBLE, lotteryResultView);
        } else {
            // lotteryType must be a key in lotteryConfigs; otherwise get returns null and
            // createResult throws.
            LotteryConfig lotteryConfig = LotteryConfigLoader.lotteryConfigs.get(lotteryType);
            LotteryResult lotteryResult = lotteryConfig.createResult();
            // Parses the raw result string into the fresh result object through the lottery's own
            // config.
            lotteryConfig.applyResult(meta.lotteryResult, lotteryResult);
            AppUtil.setVisibilityAll(INVISIBLE, descriptionView);
            AppUtil.setVisibilityAll(VISIBLE, lotteryResultView);
            lotteryResultView.setLotteryResult(lotteryResult);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the side buttons change; the layout's own enabled state is left as it was.
        leftView.setEnabled(enabled);
        rightView.setEnabled(enabled);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        int id = v.getId();
        // The tags "left" and "right" must match the strings the listener compares, or clicks do
        // nothing.
        if (AppResources.IdRes.left == id) {
            listener.onSideClick("left");
        } else if (AppResources.IdRes.right == id) {
            listener.onSideClick("right");
        }
    }

    public interface OnSideClickListener {
        /**
         * tag is "left" or "right", as sent by onClick.
         */
        void onSideClick(String tag);
    }
}
