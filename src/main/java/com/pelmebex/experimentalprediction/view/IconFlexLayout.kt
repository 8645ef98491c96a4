/*
 * Shows a row of circular avatar images loaded by ImageLoader, overlapping, with a fixed more
 * icon. Setting urls rebuilds the children, adding the more view first and then one circle per URL
 * in reverse order. onLayout places the first child at the right and each later child one slot
 * further left. With the default negative space, neighbouring avatars overlap.
 */
package com.pelmebex.experimentalprediction.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.pelmebex.core.util.CommonUtil as DensityUtils
import com.pelmebex.core.AppResources
import com.pelmebex.experimentalprediction.util.ImageLoader

class IconFlexLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    /**
     * Each of these setters takes dp and stores px, so reading the property back gives pixels.
     */
    var border = DensityUtils.dp2px(context, 1f)
        set(value) {
            field = DensityUtils.dp2px(context, value.toFloat())
        }
    /**
     * The negative default makes each avatar overlap its neighbour by 7 dp.
     */
    var space = DensityUtils.dp2px(context, -7f)
        set(value) {
            field = DensityUtils.dp2px(context, value.toFloat())
        }
    var diameter = DensityUtils.dp2px(context, 32f)
        set(value) {
            field = DensityUtils.dp2px(context, value.toFloat())
        }

    var urls: List<String> = ArrayList()
        set(value) {
            // The slots that fit, minus one for the more icon; for example, width 300, no padding,
            // diameter 96 and space -21 give 279 / 75 = 3, minus 1 = 2.
            ImageLoader.limitCount(value, (width + space - paddingLeft - paddingRight) / (diameter + space) - 1)
            removeAllViews()
            value.asReversed()
            // Added first, so it becomes child 0 and is laid out at the right end.
            addView(createMoreView())
            value.reversed().forEach(addSubImgage)
        }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        //reset r
        var right = childCount * (diameter + space) - paddingRight - space

        for (i in 0..(childCount - 1)) {
            getChildAt(i).layout(
                right - getChildAt(i).measuredWidth,
                paddingTop,
                right,
                paddingTop + getChildAt(i).measuredHeight
            )
            // The next child's right edge moves left by this child's width plus space; a negative
            // space makes them overlap.
            right = right - getChildAt(i).measuredWidth - space
        }
    }

    private val addSubImgage: (String) -> Unit = {
        addView(createCircleView(it))
    }

    private fun createCircleView(url: String): CircleImageView {
        val imageView = CircleImageView(context).apply {
            layoutParams = LayoutParams(diameter, diameter)
        }
        ImageLoader.loadImage(imageView.context, imageView, url)
        return imageView
    }

    private fun createMoreView(): ImageView {
        val imageView = ImageView(context).apply {
            layoutParams = LayoutParams(diameter, diameter)
        }
        imageView.setImageResource(AppResources.ResourceDrawables.ic_avatar_more)
        return imageView
    }

    /**
     * An inner class, so the stroke width takes the outer border value when each circle is
     * created.
     */
    private inner class CircleImageView(context: Context) : ImageView(context) {
        val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = border.toFloat()
        }

        override fun onDraw(canvas: Canvas?) {
            super.onDraw(canvas)
            // Draws a white ring on the view's edge over the loaded image.
            canvas?.drawCircle(width.toFloat() / 2, height.toFloat() / 2, width.toFloat() / 2, paint)
        }
    }
}
