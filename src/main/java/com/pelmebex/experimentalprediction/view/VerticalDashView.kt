/*
 * Draws one dashed grey vertical line down the horizontal centre of the view. The paint is
 * configured once at construction, onLayout records the view's bounds, and onDraw takes the line's
 * position and length from those bounds.
 */
package com.pelmebex.experimentalprediction.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.graphics.Rect
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View

class VerticalDashView(context: Context, attrs: AttributeSet) : View(context, attrs) {
    private val paint = Paint()
    /**
     * Assigned in initPaint during construction, before any layout or draw, so later dereferences
     * find it set.
     */
    private var bounds: Rect? = null

    init {
        initPaint()
    }

    @SuppressLint("InlinedApi", "NewApi")
    private fun initPaint() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // On API 11 and above the view draws through a software layer.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }
        val metric = resources.displayMetrics
        // The stroke is 1 dp wide, and the dash pattern is 3 dp drawn then 3 dp gap.
        val onPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, metric)
        val offPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, metric)
        val onPx2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, metric)
        paint.color = Color.parseColor("#d8d8d8")
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = onPx
        paint.isAntiAlias = true
        paint.pathEffect = DashPathEffect(floatArrayOf(onPx2, offPx), 0f)
        bounds = Rect()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // These are the coordinates in the parent, but onDraw only uses their differences, which
        // equal the view's width and height.
        bounds!!.left = left
        bounds!!.top = top
        bounds!!.right = right
        bounds!!.bottom = bottom
    }

    override fun onDraw(canvas: Canvas) {
        val width = bounds!!.right - bounds!!.left.toFloat()
        // The line runs from the top down the full height at half the width.
        val centerx = width / 2
        val height = bounds!!.bottom - bounds!!.top.toFloat()
        canvas.drawLine(centerx, 0f, centerx, height, paint)
    }
}
