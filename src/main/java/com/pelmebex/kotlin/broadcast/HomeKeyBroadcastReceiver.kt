/*
 * Watches for the system-dialog-close broadcast and calls the registered listener only when the
 * intent's reason extra equals the home-key tag. The companion keeps both strings behind private
 * getters, and setListener replaces the single listener, or clears it with null.
 */
package com.pelmebex.kotlin.broadcast

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * 监听Home键：系统对话框关闭且原因为homekey时，通知监听器
 */
class HomeKeyBroadcastReceiver : BroadcastReceiver() {

    companion object {
        private fun getReasonExtraName() = reasonExtra
        private var reasonExtra = "reason"
        private fun getHomeKeyTag() = homeKeyValue
        private var homeKeyValue = "homekey"
    }

    private var listener:OnHomeKeyListener? = null

    interface OnHomeKeyListener{
        fun onHomeKey()
    }

    fun setListener(listener:OnHomeKeyListener?){
        this.listener = listener
    }

    override fun onReceive(context: Context?, intent: Intent?) {

        // A null intent makes the action compare as null, so a null intent or any other action is
        // ignored.
        if (intent?.getAction() == Intent.ACTION_CLOSE_SYSTEM_DIALOGS){
            val reason = intent?.getStringExtra(getReasonExtraName())
            if (reason != null && reason == getHomeKeyTag()){
                listener?.onHomeKey()
            }
        }

    }


}
