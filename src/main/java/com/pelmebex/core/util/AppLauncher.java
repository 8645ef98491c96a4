package com.pelmebex.core.util;

import android.content.Context;

/**
 * Opens another app of the family, or its page in the app store.
 */
public class AppLauncher {

    /**
     * Starts the app when it is installed; returns false (and starts nothing) otherwise.
     */
    public static boolean launchAppIfInstalled(Context context, String packageName) {
        if (!AppUtil.isPackageInstalled(packageName, context)) {
            return false;
        }
        AppUtil.launchAppByPackage(packageName, context);
        return true;
    }

    public static boolean openInMarket(Context context, String packageName) {
        return AppUtil.openAppMarket(packageName, null, context);
    }
}
