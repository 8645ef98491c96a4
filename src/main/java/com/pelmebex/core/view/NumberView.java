/*
 * Draws a TextView's label over filled circles: an optional outer ring and an inner disc, with
 * colors set by whether the view is enabled and selected. The factory methods build instances from
 * a fixed pair of colors and set the starting selection. createGray starts from the createBlue
 * setup and then zeroes its background colors. onDraw takes the disc radius from the text size
 * times textSizeScale and draws the circles first. It then resets the text color from the current
 * state and lets TextView paint the text on top.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class NumberView extends TextView {
    /**
     * Used for both circle draws in onDraw; created with anti-aliasing in init and recolored
     * before each drawCircle.
     */
    private Paint paint = null;
    public int selectedBgColor = 0;
    public int normalBgColor = 0;
    public int selectedTextColor = 0xff4a4a4a;
    public int unselectedTextColor = 0xff4a4a4a;
    public int disabledBgColor = 0xfff6f6f6;
    public int disabledTextColor = 0xffBBBBBB;
    public int disabledRingColor = 0xfff0f0f0;
    public int ringColor = 0xfff8f8f8;
    /**
     * Multiplies the text size to give the inner disc radius and, in circle mode, the measured
     * side; e.g. 20 px text at 0.85 gives a radius of 17 px.
     */
    public float textSizeScale = 0.85f;
    /**
     * Pixels added to the disc radius for the outer ring; init drops it to 1 on screens at or
     * below high density.
     */
    public float ringWidth = 2.25f;
    public boolean showRing = true;
    /**
     * Position set by the owning container when the view is added; read back on click to find
     * which number was tapped.
     */
    public int index = 0;
    /**
     * When true, onMeasure ignores the incoming specs and sizes the view from its text length.
     */
    private boolean circle = false;

    public NumberView(Context context) {
        super(context);
        init();
    }

    public static NumberView createRed(Context context, String text, boolean selected) {
        return createRed(context, text, selected, 0.85f, TypedValue.COMPLEX_UNIT_SP, 0);
    }

    public static NumberView createRed(Context context, String text, float scale, boolean selected, int textSize) {
        return createRed(context, text, selected, scale, TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * textType is passed to setTextSize as the unit; the two shorter overloads pass
     * COMPLEX_UNIT_SP. A textSize of 0 or below keeps the inherited size.
     */
    public static NumberView createRed(Context context, String text, boolean selected, float scale, int textType, int textSize) {
        NumberView view = new NumberView(context);
        view.setText(text);
        view.textSizeScale = scale;
        if (textSize > 0) view.setTextSize(textType, textSize);
        view.selectedBgColor = Color.parseColor("#ffe00000");
        view.normalBgColor = Color.parseColor("#FFfff0f0");
        view.selectedTextColor = Color.parseColor("#FFfff0f0");
        view.unselectedTextColor = Color.parseColor("#ffe00000");
        view.setNeedShowOutRingColor(Color.parseColor("#ffd7d7"));
        view.setGravity(Gravity.CENTER);
        // onDraw reads this state on every pass to choose the disc, ring and text colors.
        view.setSelected(selected);
        return view;
    }

    public static NumberView createBlue(Context context, String text, boolean selected) {
        return createBlue(context, text, selected, 0.85f, TypedValue.COMPLEX_UNIT_SP, 0);
    }

    public static NumberView createBlue(Context context, String text, float scale, boolean selected, int textSize) {
        return createBlue(context, text, selected, scale, TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    public static NumberView createBlue(Context context, String text, boolean selected, float scale, int textType, int textSize) {
        NumberView view = new NumberView(context);
        view.setText(text);
        view.textSizeScale = scale;
        if (textSize > 0) view.setTextSize(textType, textSize);
        view.selectedBgColor = Color.parseColor("#FF0080e0");
        view.normalBgColor = Color.parseColor("#FFeef9fe");
        view.selectedTextColor = Color.parseColor("#FFeef9fe");
        view.unselectedTextColor = Color.parseColor("#FF0080e0");
        view.setNeedShowOutRingColor(Color.parseColor("#d6f2fe"));
        view.setGravity(Gravity.CENTER);
        view.setSelected(selected);
        return view;
    }

    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        setGravity(Gravity.CENTER);
        if (getResources().getDisplayMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH)
            ringWidth = 1;
    }

    public void refreshTextColor(boolean newSelectedState) {
        int textColor;
        if (this.isEnabled()) {
            // Disabled wins over selection; the argument only chooses between the selected and
            // unselected colors of an enabled view.
            if (true == newSelectedState) {
                textColor = selectedTextColor;
            } else {
                textColor = unselectedTextColor;
            }
        } else {
            textColor = disabledTextColor;
        }
        setTextColor(textColor);
    }

    public void setNeedShowOutRingColor(int ringColor) {
        this.ringColor = ringColor;
        invalidate();
    }

    public void setNeedCircle(boolean circle) {
        this.circle = circle;
        // Switching mode changes the measured size, so a layout pass is needed, not just a redraw.
        this.requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!circle) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        } else {
            // Square side is characters × 0.8 × text size × scale; e.g. "07" at 30 px and 0.85
            // gives 2 × 0.8 × 30 × 0.85 = 40.8, truncated to 40. Empty text gives 0.
            float size = getText().toString().length() * 0.8f * getTextSize() * textSizeScale;
            setMeasuredDimension((int) (size), (int) (size));
            return;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int radius = (int) (getTextSize() * textSizeScale);
        if (showRing) {
            // A selected view uses the disc color for its ring, so ring and disc merge; otherwise
            // ringColor or, when disabled, disabledRingColor.
            paint.setColor(isEnabled() ? (isSelected() ? selectedBgColor : ringColor) : disabledRingColor);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius + ringWidth, paint);
        }

        paint.setColor(isEnabled() ? (isSelected() ? selectedBgColor : normalBgColor) : disabledBgColor);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);

        // Text color is recomputed on each draw, so a state change shows up without a separate
        // refresh call.
        refreshTextColor(isSelected());
        getPaint().setFakeBoldText(true);
        // Called last so the text lies on top of the circles.
        super.onDraw(canvas);
    }

    public static NumberView createGray(Context context, String text) {
        NumberView ve = createBlue(context, text, false);
        ve.selectedTextColor = Color.DKGRAY;
        ve.unselectedTextColor = Color.DKGRAY;
        // A color int of 0 has zero alpha, so ring and disc draw invisibly and only the dark gray
        // text shows.
        ve.selectedBgColor = 0;
        ve.normalBgColor = 0;
        ve.ringColor = 0;
        ve.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        return ve;
    }

}
