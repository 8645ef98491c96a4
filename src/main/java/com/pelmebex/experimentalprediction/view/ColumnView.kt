/*
 * Draws a horizontal bar with rounded ends whose length is the fraction present of the view's
 * width, with number in white near its right end. The bar is never shorter than the text plus its
 * end cap and padding.
 */
package com.pelmebex.experimentalprediction.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.pelmebex.core.util.CommonUtil as DensityUtils

class ColumnView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    /**
     * Clamped to the range 0 to 1; for example, 1.4 is stored as 1.0 and -0.2 as 0.0.
     */
    var present = 0.0
        set(value) {
            if(value>1) field = 1.0
            else if(value<0) field = 0.0
            else field = value
        }
    var number = 0
    /**
     * Copied into paint only once, when paint is created.
     */
    var color = Color.parseColor("#df6969")
    val path= Path()
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply{
        this.color = this@ColumnView.color
        style = Paint.Style.FILL
    }

    val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = Color.WHITE
        textSize = DensityUtils.sp2px(context, 13f)
    }
    val h = DensityUtils.dp2px(context, 23f)
    val padding = DensityUtils.dp2px(context, 10f)
    /**
     * Used as half the bar's height and as the radius of both end caps.
     */
    val radius = DensityUtils.sp2px(context, 12.5f)

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var width = measuredWidth.toDouble()*present
        var textWidth = paintText.measureText(number.toString())
        // Minimum length: with radius 30, text 40 and padding 25 it is 120 px, even if the
        // fraction gives less.
        if(width <radius + textWidth + 2*padding) width = (radius+textWidth+2*padding).toDouble()
        var baseLineY = measuredHeight/2

        path.reset()
        // A circle at each end and a rectangle between their centres form a bar 2*radius tall,
        // centred vertically.
        path.addCircle(radius, baseLineY.toFloat(), radius, Path.Direction.CW)
        path.addRect(radius, baseLineY - radius, width.toFloat() - radius, baseLineY + radius, Path.Direction.CW)
        path.addCircle(width.toFloat() - radius, baseLineY.toFloat(), radius, Path.Direction.CW)
        canvas?.drawPath(path, paint)

        var fontMetrics = paintText.fontMetrics
        // (descent + ascent) / 2 is the negative offset from the baseline to the text's visual
        // centre; for ascent -30 and descent 8 it is -11, so the baseline goes 11 px below the
        // centre line.
        var distance = (fontMetrics.descent + fontMetrics.ascent) / 2
        var textBaseLineY = (kotlin.math.abs(0 - distance) + baseLineY).toInt()
        // The text's right edge sits radius + padding in from the bar's end.
        canvas?.drawText(number.toString(), width.toFloat() - textWidth - radius - padding, textBaseLineY.toFloat(), paintText)
    }
}
