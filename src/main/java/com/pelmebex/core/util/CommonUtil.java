package com.pelmebex.core.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.fragment.PlansFragment;
import com.pelmebex.core.view.webview.WebviewFragment;

import java.util.HashMap;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * The same helpers as AppUtil under the names the expert-prediction, push and community code
 * uses; each member hands over to AppUtil where AppUtil already does the job.
 */
public class CommonUtil extends AppUtil {

    public static void toast(String content, Context context) {
        showToast(content, context);
    }

    /**
     * Shows the text for about duration milliseconds (long toast when more than two seconds).
     */
    public static void showToastWithDuration(String content, Context context, int duration) {
        Toast.makeText(context, content, duration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static HashMap<String, String> createParams(String... keyValuePairs) {
        return mapOf(keyValuePairs);
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static void openWeixin(Context context) {
        launchAppByPackage("com.tencent.mm", context);
    }

    public static int getScreenWidth(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int dp2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    public static boolean copyToClipboard(Context context, String text) {
        return copyToClipboard(text, context);
    }

    public static void openAd(Context context, AdItem adItem) {
        handleAdClick(context, adItem);
    }

    public static void setVisibility(View view, int visibility) {
        setVisibilityOf(view, visibility);
    }

    public static void setVisibility(View rootView, int resId, int visibility) {
        setChildVisibility(rootView, resId, visibility);
    }

    public static boolean setVisibility(int visibility, View... views) {
        return setVisibilityAll(visibility, views);
    }

    public static void setText(Object container, int resId, String content) {
        setTextById(container, resId, content);
    }

    public static void setOnClickListener(View rootView, int resId, OnClickListener listener) {
        setClickListenerById(rootView, resId, listener);
    }

    public static void setOnClickListener(View rootView, OnClickListener listener, int... resIds) {
        setClickListenerForIds(rootView, listener, resIds);
    }

    public static void setOnClickListeners(View rootView, OnClickListener listener, int... resIds) {
        setClickListenerForIds(rootView, listener, resIds);
    }

    public static void setClickListeners(View rootView, OnClickListener listener, int... resIds) {
        setClickListenerForIds(rootView, listener, resIds);
    }

    public static void bindClickListeners(View rootView, OnClickListener listener, int... resIds) {
        setClickListenerForIds(rootView, listener, resIds);
    }

    /**
     * Shows the page header's "说明" (introduction) button.
     */
    public static void setIntroduction(Activity activity, View rootView, int resId) {
        TextView introduction = (TextView) rootView.findViewById(resId);
        if (introduction != null) {
            introduction.setText("说明");
            introduction.setVisibility(View.VISIBLE);
        }
    }

    public static void openHtml(Context context, String path) {
        openWebPage(context, path);
    }

    public static void openHtmlPage(Context context, String path) {
        openWebPage(context, path);
    }

    public static void openUrl(Context context, String path) {
        openWebPage(context, path);
    }

    /**
     * Opens a full url in the web page, with extra arguments for the page.
     */
    public static void openWebPage(Context context, String url, Bundle args) {
        FragmentSpec spec = new FragmentSpec(WebviewFragment.class).putString("url", url)
                .setAnimated(false)
                .putBoolean("ksenfp_c0032_", true);
        if (args != null) {
            spec.putAll(args);
        }
        TabHostActivity.startWithFragmentSpec(context, spec);
    }

    public static void openWebViewForResult(Activity activity, String url, String title, int requestCode) {
        TabHostActivity.startForFragmentSpecResult(activity, requestCode,
                new FragmentSpec(WebviewFragment.class).putString("url", url).putString("title", title)
                        .setAnimated(false));
    }

    public static void openMonthlyPlan(Activity activity) {
        TabHostActivity.startWithFragment(activity, PlansFragment.class, null);
    }

    public static void openFeedback(Context context) {
        FeedbackAPI.openFeedbackActivity();
    }

    public static void openDetail(Context context, String lotteryKey, int masterId, String from, String predictId) {
        openExpertPredictionDetails(context, lotteryKey, masterId, from, predictId);
    }

    public static String getMetaData(Context context, String key, String defaultValue) {
        return getMetaDataString(context, key, defaultValue);
    }

    public static String getIpAddress(Context context, boolean autoOpenWifi) {
        return getLocalIpAddress(context, autoOpenWifi);
    }

    public static String getLaunchActivity(Context context) {
        return getLauncherActivityName(context);
    }

    /** Calls the url in the background (push report), ignoring the answer. */
    public static void requestUrl(String url) {
        fetchUrlInBackground(url);
    }

    public static void postNotification(int requestCode, int id, Bitmap bm, String contentTitle, String contentText,
                                        String contentInfo, RemoteViews remoteViews, PendingIntent pendingIntent,
                                        boolean isScheduled, Context context) {
        showNotification(requestCode, id, bm, contentTitle, contentText, contentInfo, remoteViews, pendingIntent,
                isScheduled, context);
    }
}
