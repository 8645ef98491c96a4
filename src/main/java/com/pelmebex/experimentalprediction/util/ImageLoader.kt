package com.pelmebex.experimentalprediction.util

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide

/**
 * Span, list and image helpers of the PK screens.
 */
object ImageLoader {

    /**
     * Makes the text from start to its end clickable.
     */
    fun buildSpannable(text: SpannableString, context: Context, start: Int, onClick: (View) -> Unit): CharSequence {
        text.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                onClick(widget)
            }
        }, start, text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    fun colorSpan(text: SpannableString, start: Int, end: Int, color: Int): CharSequence {
        text.setSpan(ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return text
    }

    fun isNotEmpty(list: Collection<*>?): Boolean = list != null && !list.isEmpty()

    /**
     * Cuts the list down to its first count items (none for a negative count).
     */
    fun <T> limitCount(list: List<T>, count: Int): List<T> {
        if (list is MutableList<T>) {
            while (list.size > Math.max(count, 0)) list.removeAt(list.size - 1)
        }
        return list
    }

    fun loadImage(context: Context, imageView: ImageView, url: String?) {
        Glide.with(context).load(url).into(imageView)
    }
}

fun Collection<*>?.hasItems(): Boolean = ImageLoader.isNotEmpty(this)
