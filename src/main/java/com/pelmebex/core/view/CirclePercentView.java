/*
 * Draws a progress ring: a light grey full circle, a red arc for the current fraction starting at
 * the top, a grey caption, and the fraction as a whole percentage in the centre. Nothing is drawn
 * until setPercent receives a value of zero or more, and each call triggers a redraw.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.pelmebex.core.util.AppUtil;

public class CirclePercentView extends View {

    /*
    * 百分比，0~1之间
     */
    private float percent = -1;
    private Paint paint = new Paint();
    /**
     * Pixel sizes converted from dp once in the constructor, so they scale with screen density.
     */
    private int strokeInset, titleOffset, percentOffset;
    private int circleWidth, percentTextSize, titleTextSize;
    private RectF arcRect;

    public CirclePercentView(Context context) {
        this(context, null);
    }

    public CirclePercentView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CirclePercentView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        paint.setAntiAlias(true);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeWidth( AppUtil.dpToPx(getContext(), 2));
        arcRect = new RectF();
        strokeInset = AppUtil.dpToPx(getContext(), 2);
        percentTextSize =  AppUtil.dpToPx(getContext(), 15);
        titleTextSize =  AppUtil.dpToPx(getContext(), 12);
        titleOffset = AppUtil.dpToPx(getContext(), 5);
        percentOffset = AppUtil.dpToPx(getContext(), 10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (percent < 0) return;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.rgb(242, 242, 242));
        int width = getWidth();
        // Only the width sets the centre and radius, so the ring fills the top square of the view;
        // the radius is inset by the stroke width so the 2 dp stroke is not clipped at the edge.
        canvas.drawCircle(width / 2, width / 2, width / 2 - strokeInset, paint);

        paint.setColor(Color.rgb(200, 52, 61));
        arcRect.set(strokeInset, strokeInset, width - strokeInset, width - strokeInset);
        // The sweep is cut to whole degrees: for percent 0.37, 360 × 0.37 = 133.2 becomes 133
        // degrees, measured clockwise from -90, the top. A sweep of 360 or more draws the full
        // circle.
        canvas.drawArc(arcRect, -90, (int) (360 * percent), false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.rgb(136, 136, 136));
        paint.setTextSize(titleTextSize);
        canvas.drawText("命中率", width / 2, width / 2 - titleOffset, paint);

        paint.setColor(Color.rgb(68, 68, 68));
        paint.setTextSize(percentTextSize);
        // The percentage is truncated, not rounded, so 0.379 shows 37%.
        canvas.drawText((int) (percent * 100) + "%", width / 2, width / 2 + percentOffset, paint);
    }

    public void setPercent(float percent) {
        this.percent = percent;
        invalidate();
    }
}
