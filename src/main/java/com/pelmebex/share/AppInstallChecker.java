/*
 * Reports whether each of three share target apps is installed by asking the PackageManager for
 * package info under a fixed package name. A missing package makes getPackageInfo throw
 * NameNotFoundException, and each method turns that into false.
 */
package com.pelmebex.share;

import android.content.Context;
import android.content.pm.PackageManager;

import com.pelmebex.core.util.AppUtil;

/**
 * 检测是否安装微博，QQ，微信应用。
 * */
public class AppInstallChecker {
     
    public static boolean isWeiboInstalled(Context context) {
        // Starts as true and is cleared by any exception, not only by a missing package.
        boolean installed = true;
        try {
            context.getPackageManager().getPackageInfo("com.sina.weibo", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            installed = false;
        }
         
        return installed;
    }
     
    public static boolean isQqInstalled(Context context) {
        boolean installed = true;
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        } catch (Exception e) {
        	// Unlike the other checks, an unexpected failure also shows the user an error dialog with the
        	// stack trace.
        	AppUtil.showErrorDialog(context, AppUtil.getStackTraceString(e));
            installed = false;
        }
         
        return installed;
    }
     
    public static boolean isWeChatInstalled(Context context) {
        boolean installed = true;
        try {
        	context.getPackageManager().getPackageInfo("com.tencent.mm", PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            installed = false;
        }
         
        return installed;
    }
     
}
