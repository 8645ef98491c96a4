package com.pelmebex.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.WrapLinearLayout;

/**
 * Draws a draw result ("04,05,07,09,10+03": red part, then blue part after '+') as filled balls.
 */
public class NumsWidgetUtils {

    /** Fills container with the balls of openResult; lotteryType names the lottery the result is of. */
    public static void showActualNums(Context context, WrapLinearLayout container, String openResult, String lotteryType) {
        container.removeAllViews();
        if (TextUtils.isEmpty(openResult)) {
            return;
        }
        String[] parts = openResult.split("\\+");
        for (int p = 0; p < parts.length; p++) {
            boolean blue = p > 0;
            for (String num : parts[p].split(",")) {
                if (TextUtils.isEmpty(num.trim())) {
                    continue;
                }
                TextView ball = new TextView(context);
                ball.setGravity(Gravity.CENTER);
                ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                ball.setTextColor(Color.WHITE);
                ball.setText(num.trim());
                ball.setBackgroundResource(blue ? AppResources.ResourceDrawables.shap_bg_green_circle
                        : AppResources.ResourceDrawables.shap_bg_red_circle);
                container.addView(ball);
            }
        }
    }
}
