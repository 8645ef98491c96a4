/*
 * Renders rows of number balls inside this vertical LinearLayout, with each row being a
 * FlowLayout. renderNumbers takes comma-separated number strings. When balls contains "*", each
 * "*"-separated layer becomes its own row, headed by a digit-place label and matched against its
 * own win mask entry; otherwise one row is matched against winBalls. setPredictData builds rows
 * from PredictData entries and their BallData hit flags instead. Both methods remove the existing
 * children first, pick a colour scheme by whether ballColorZone contains the checked character,
 * and post a requestLayout after adding rows.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.FlowLayout;
import com.pelmebex.experimentalprediction.module.BallData;
import com.pelmebex.experimentalprediction.module.PredictData;

import java.util.List;

public class PredictionNums extends LinearLayout {
    /**
     * Index 0 is the lowest place. renderNumbers labels layered rows from the highest place down
     * and rejects more layers than these eight labels.
     */
    public String[] digitUnits = new String[]{"个位", "十位", "百位", "千位", "万位", "十万位", "百万位", "千万位"};

    public PredictionNums(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PredictionNums(Context context) {
        this(context, null);
    }

    public void renderNumbers(Context context, String balls, String winBalls, String winMask, String ballColorZone, boolean isCenterDisplay, boolean isWithNumTitle) {
        if (context != null) {
            // ballColorZone must not be null here, because calling contains on null throws.
            boolean bBlueBall = ballColorZone.contains("蓝");
            removeAllViews();
            if (balls.contains("*")) {
                String[] ballLayers = balls.split("\\*");
                // The children were already removed, so input with too many layers leaves the view
                // empty.
                if (ballLayers.length > digitUnits.length)
                    return;
                String[] winMaskLayers = splitNumbers(winMask);
                // Each layer gets the mask entry at the same index, or "" when there are fewer
                // mask entries. For example, balls "1,2*3*4,5" with winMask "2,3" gives masks "2",
                // "3" and "". The rows are labelled digitUnits[2], [1] and [0], with 2 and 3
                // highlighted and nothing highlighted in the last row.
                String[] ballLayerWinsStrings = new String[ballLayers.length];
                for (int i = 0; i < ballLayers.length; i++) {
                    if (i < winMaskLayers.length) {
                        ballLayerWinsStrings[i] = winMaskLayers[i];
                    } else ballLayerWinsStrings[i] = "";
                }
                for (int i = 0; i < ballLayers.length; i++) {
                    String[] mBallLayer = splitNumbers(ballLayers[i]);
                    FlowLayout flowLayout = createRowLayout(context, isCenterDisplay);
                    addView(flowLayout);
                    TextView textView = (TextView) LayoutInflater.from(context).inflate(
                            AppResources.LayoutResource.item_predict_num_content, flowLayout, false);
                    textView.setText(digitUnits[ballLayers.length - 1 - i]);
                    flowLayout.addView(textView);
                    String maskStr = ballLayerWinsStrings[i];
                    // The whole mask entry is wrapped as a one-element array, so a number in a
                    // layer counts as a win only when it equals that entry exactly; an empty entry
                    // becomes null, meaning no wins.
                    addNumberViews(context, mBallLayer, flowLayout, TextUtils.isEmpty(maskStr) ? null : new String[]{maskStr}, bBlueBall);
                }
            } else {
                FlowLayout layout = createRowLayout(context, isCenterDisplay);
                addView(layout);
                // Without layers, every ball is compared against every winBalls entry in a single
                // row.
                addNumberViews(context, splitNumbers(balls), layout, splitNumbers(winBalls), bBlueBall);
            }

            // Lay out again once the newly added rows are attached
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PredictionNums.this.requestLayout();
                }
            }, 0);
        }
    }

    @NonNull
    private FlowLayout createRowLayout(Context context, boolean isCenterDisplay) {
        FlowLayout layout = (FlowLayout) LayoutInflater.from(context).inflate(
                AppResources.LayoutResource.item_predict_num_group, this, false);
        layout.setHorizontalSpacing(CommonUtil.dp2px(context, 5.0F));
        layout.setVerticalSpacing(CommonUtil.dp2px(context, 5.0F));
        layout.setCenter(isCenterDisplay);
        return layout;
    }

    private void addNumberViews(Context context, String[] strings, FlowLayout layout, String[] winStrings, boolean bBlueBall) {
        // A number is a win when it equals any winStrings entry as a string. A win gets white text
        // on the circle background, and any other number gets the non-winning style; null
        // winStrings means nothing wins.
        for (int j = 0; j < strings.length; j++) {
            TextView textView = (TextView) LayoutInflater.from(context).inflate(
                    AppResources.LayoutResource.item_predict_num_text, layout, false
            );
            String num = strings[j];
            textView.setText(num);

            boolean isWinNum = false;
            if (winStrings != null) {
                for (int k = 0; k < winStrings.length; k++) {
                    if (num != null && num.equals(winStrings[k])) {
                        isWinNum = true;
                        break;
                    }
                }
            }

            if (isWinNum) {
                textView.setTextColor(Color.rgb(255, 255, 255));
                setBallBackground(bBlueBall, textView);
            } else {
                styleNumberView(bBlueBall, textView);
            }
            layout.addView(textView);
        }
    }

    public void setPredictData(Context context, List<PredictData> data, String ballColorZone, boolean isCenterDisplay, boolean isWithNumTitle) {
        // Null data leaves the current views untouched. The loop stops at the first entry whose
        // datas is null, so that entry and any later ones produce no row.
        if (data != null) {
            boolean bBlueBall = ballColorZone.contains("蓝");
            removeAllViews();
            for (int i = 0; i < data.size(); i++) {
                PredictData predictData = data.get(i);
                if (predictData.getDatas() == null) {
                    break;
                }
                FlowLayout layout = createRowLayout(context, isCenterDisplay);
                addView(layout);
                TextView textView = (TextView) LayoutInflater.from(context).inflate(AppResources.LayoutResource.item_predict_num_content, layout, false);
                textView.setText(predictData.getTitle() == null ? "" : predictData.getTitle());
                layout.addView(textView);
                for (int j = 0; j < predictData.getDatas().size(); j++) {
                    BallData ballData = (BallData) predictData.getDatas().get(j);

                    TextView numBall = (TextView) LayoutInflater.from(context).inflate(AppResources.LayoutResource.item_predict_num_text, layout, false);
                    // With isWithNumTitle, hits and misses are styled as in renderNumbers. Without
                    // it, only the text colour changes: red for a hit and black otherwise. A null
                    // isHit counts as a miss.
                    if (isWithNumTitle) {
                        if (ballData.isHit() != null && ballData.isHit() == 1) {
                            numBall.setTextColor(Color.rgb(255, 255, 255));
                            setBallBackground(bBlueBall, numBall);
                        } else {
                            styleNumberView(bBlueBall, numBall);
                        }
                    } else {
                        if (ballData.isHit() != null && ballData.isHit() == 1) {
                            numBall.setTextColor(Color.rgb(217, 29, 54));
                        } else {
                            numBall.setTextColor(Color.rgb(0, 0, 0));
                        }
                    }

                    numBall.setText(ballData.getNumber() == null ? "" : ballData.getNumber());
                    layout.addView(numBall);
                }
            }

            // Lay out again once the newly added rows are attached
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    PredictionNums.this.requestLayout();
                }
            }, 0);
        }
    }

    /**
     * Background for a winning ball; the drawable depends on the bBlueBall flag.
     */
    private void setBallBackground(boolean bBlueBall, TextView textView) {
        if (bBlueBall) {
            textView.setBackgroundResource(AppResources.ResourceDrawables.shap_bg_green_circle);
        } else {
            textView.setBackgroundResource(AppResources.ResourceDrawables.shap_bg_red_circle);
        }
    }

    /**
     * Style for a non-winning ball: the background and a text colour chosen as a matching pair for
     * the flag.
     */
    private void styleNumberView(boolean bBlueBall, TextView textView) {
        if (bBlueBall) {
            textView.setBackgroundResource(AppResources.ResourceDrawables.bg_predict_num_blue);
            textView.setTextColor(Color.rgb(74, 144, 226));
        } else {
            textView.setBackgroundResource(AppResources.ResourceDrawables.bg_predict_num_red);
            textView.setTextColor(Color.rgb(217, 29, 54));
        }
    }

    private String[] splitNumbers(String numbers) {
        // String.split drops trailing empty strings, so "1,2," yields two items, while an empty
        // string yields a single empty item.
        return numbers.split(",");
    }
}
