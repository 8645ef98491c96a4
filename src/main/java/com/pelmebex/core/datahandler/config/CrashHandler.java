/*
 * Process-wide handler for uncaught exceptions, kept as a single instance created eagerly. init
 * stores a Context and installs the handler. On a crash it builds a text report of app, device and
 * user details, passes it to CrashActivity as an Intent extra, and ends the process.
 * restoreDefaultHandler puts back the handler that existed when this class was loaded.
 */
package com.pelmebex.core.datahandler.config;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.login.LoginManager;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;

    private static CrashHandler instance = new CrashHandler();

    private CrashHandler() {
        // This runs once, when the static instance is created at class load, so it saves whatever
        // handler was installed before init replaces it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }
    public static CrashHandler getInstance() {
        return instance;
    }

    /**
     * Call this before any crash can occur, because uncaughtException uses context, which stays
     * null until init sets it.
     */
    public void init(Context context) {
        this.context = context;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    public void restoreDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Intent intent = new Intent(context, CrashActivity.class);
        intent.putExtra("message", buildCrashReport(ex));
        // The stored Context need not be an Activity, and starting an activity from a non-Activity
        // context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        // Exits right after requesting the crash screen, so the saved default handler is never
        // called for this exception.
        System.exit(10);
    }

    private String buildCrashReport(Throwable e) {
        StringBuilder builder = new StringBuilder();
        builder.append("\nAppName :: " + SysInfo.appLabel)
                .append("\nChannel :: " + SysInfo.channel)
                .append("\nDeviceId :: " + SysInfo.deviceUuid)
                .append("\nClientDeviceId :: " + SysInfo.clientDeviceId)
                .append("\nClientVersionName :: " + SysInfo.versionName)
                .append("\nClientVersionCode :: " + SysInfo.versionCode)
                .append("\nPackageName :: " + SysInfo.packageName)
                .append("\nPhoneModel :: " + Build.MODEL)
                .append("\nPhoneRelease :: " + Build.VERSION.RELEASE)
                .append("\nSDK :: " + Build.VERSION.SDK);
        // The user fields are added only when User.current is set; otherwise a single fixed
        // UserInfo line is appended instead.
        if (User.isLoggedIn()) {
            User user = LoginManager.getInstance().getUser();
            builder.append("\nUserID :: " + user.id)
                    .append("\nUserName :: " + user.name)
                    .append("\nUserIcon :: " + user.icon);
        } else {
            builder.append("UserInfo :: 未登录");
        }
        builder.append("\nException :: " + AppUtil.getStackTraceString(e));
        return builder.toString();
    }
}
