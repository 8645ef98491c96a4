/*
 * Singleton that decides when to show a feedback and rating dialog, and shows it. Its state lives
 * in preferences keyed with the package name: the start time of the current waiting period, and a
 * count of "no tip" presses. show checks a disable flag, network availability and
 * shouldShowDialog. shouldShowDialog allows the dialog at most once per 14 days, and only while
 * the count is at most 1, restarting the period each time it allows. Each dialog button dismisses
 * the dialog: one raises the count, one opens feedback and one opens the market.
 */
package com.pelmebex.common.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelmebex.common.fragment.more.FeedBackEntry;
import com.pelmebex.common.fragment.more.MarketEntry;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;

public class FeedbackRateManager {
    /**
     * Created eagerly, so the constructor and its preference write run when the class is first
     * used.
     */
    private static FeedbackRateManager instance = new FeedbackRateManager();
    private boolean disabled = false;
    private static final long RATE_INTERVAL_MILLIS = 14L * DateUtil.ONE_DAY;

    public static FeedbackRateManager getInstance() {
        return instance;
    }

    /**
     * The first-seen time is stored only if absent, so the first 14-day wait counts from the first
     * use of the manager rather than from each launch.
     */
    private FeedbackRateManager() {
        String initTimeKey = "feedback_rate_init_time" + SysInfo.packageName;
        if (!PreferenceHelper.getInstance().getPreferences().contains(initTimeKey)) {
            PreferenceHelper.getInstance().putLong(initTimeKey, System.currentTimeMillis());
        }
    }

    public void disable() {
        this.disabled = true;
    }

    public void show(final Context context) {

        // Any early return clears the disable flag, so disable() suppresses just the next call to
        // show; later calls are checked normally.
        if (disabled || !AppUtil.isNetworkAvailable(context) || !shouldShowDialog()) {
            disabled = false;
            return;
        }
        final Dialog dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
        dialog.setContentView(AppResources.LayoutRes.dialog_feedback_rate);
        // The dialog can't be cancelled with back, so it closes only through one of its three
        // buttons.
        dialog.setCancelable(false);
        dialog.findViewById(AppResources.IdRes.not_tip_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press raises the stored count. After two presses the count is 2, which
                // fails the <= 1 test in shouldShowDialog, so the dialog stops appearing for good.
                int count = PreferenceHelper.getInstance().getInt("show_feedback_count" + SysInfo.packageName);
                PreferenceHelper.getInstance().putInt("show_feedback_count" + SysInfo.packageName, (count + 1));
                dialog.dismiss();
            }
        });
        dialog.findViewById(AppResources.IdRes.feedback_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackEntry.openFeedBack(v.getContext());
                dialog.dismiss();
            }
        });
        dialog.findViewById(AppResources.IdRes.praise_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MarketEntry.openMarket(context);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private boolean shouldShowDialog() {
        // A missing count reads as 0, so the dialog is allowed while the count is 0 or 1.
        boolean showed = PreferenceHelper.getInstance().getIntOrDefault("show_feedback_count" + SysInfo.packageName, 0) <= 1;

        String initTimeKey = "feedback_rate_init_time" + SysInfo.packageName;
        if (showed) {
            // If the key is missing here, the current time is stored and false is returned, which
            // starts a fresh 14-day wait.
            if (!PreferenceHelper.getInstance().getPreferences().contains(initTimeKey)) {
                PreferenceHelper.getInstance().putLong(initTimeKey, System.currentTimeMillis());
            } else {
                long interval = System.currentTimeMillis() - PreferenceHelper.getInstance().getLong(initTimeKey);
                // Example: a start time 15 days ago gives an interval of at least 14 days, so the
                // start resets to now and true is returned; the next chance is 14 days later. At
                // 13 days false is returned and the start time is left alone.
                if (interval >= RATE_INTERVAL_MILLIS) {
                    PreferenceHelper.getInstance().putLong(initTimeKey, System.currentTimeMillis());
                    return true;
                }
            }
        }

        return false;
    }
}
