package com.pelmebex.push.util;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.pelmebex.core.util.AppUtil;
import com.pelmebex.push.message.UrlVisitMessage;

/**
 * 推送用到的小工具
 */
public class PushUtils {

    /**
     * 小米设备（MIUI）默认走小米推送
     */
    public static boolean isMiuiDevice() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * 只在主进程注册小米推送
     */
    public static boolean shouldInit(Context context) {
        return context.getPackageName().equals(AppUtil.getProcessName(Process.myPid(), context));
    }

    public static void visitUrl(UrlVisitMessage message) {
        AppUtil.fetchUrlInBackground(message.url);
    }
}
