package com.common.view.ext.visibility

import android.view.View

/**
 * Shows and hides views (hidden means GONE), as extensions and as the ViewVisibility object.
 */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.visible() = show()

fun View.gone() = hide()

fun View.ViewVisibility() = show()

fun View.ViewVisibilityGone() = hide()

object ViewVisibility {
    @JvmStatic
    fun show(view: View?) {
        view?.show()
    }

    @JvmStatic
    fun hide(view: View?) {
        view?.hide()
    }
}
