package com.pelmebex.experimentalprediction.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.app.Fragment
import com.pelmebex.core.datahandler.ApiUrlManager
import com.pelmebex.core.domain.User
import com.pelmebex.core.util.AppUtil
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.login.LoginActivity

/**
 * Screen helpers of the PK screens: request errors (a lapsed login clears the session and opens
 * the login page), starting screens, and web pages on the API host.
 */
object ErrorHandler {

    fun handle(context: Context?, requestType: RequestType) {
        if (context != null && requestType == RequestType.TYPE_LOGIN_OUT) {
            User.clearSession(context)
            context.startActivity(Intent(context, LoginActivity::class.java))
        }
    }

    fun handle(fragment: Fragment, requestType: RequestType) {
        handle(fragment.activity, requestType)
    }

    fun handleError(context: Context?, requestType: RequestType) {
        handle(context, requestType)
    }

    fun startActivity(context: Context, intent: Intent) {
        context.startActivity(intent)
    }

    fun startActivityForResult(activity: Activity, intent: Intent, requestCode: Int) {
        activity.startActivityForResult(intent, requestCode)
    }

    /**
     * Opens the web page of an API path, e.g. "v6/pk/pkintroduce".
     */
    fun openRoute(context: Context, path: String) {
        AppUtil.openWebPage(context, ApiUrlManager.getInstance().buildUrl(path))
    }

    fun getString(context: Context, resId: Int): String = context.getString(resId)
}
