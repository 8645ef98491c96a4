/*
 * Forwards each click to the ad data's onClicked, passing the clicked view.
 */
package com.pelmebex.kotlin.widget

import android.view.View

import com.qq.e.ads.nativ.NativeMediaADData

internal class AdClickListener(private val data: NativeMediaADData?) : View.OnClickListener {

    override fun onClick(v: View?) {
        data!!.onClicked(v)
    }

}
