/*
 * Android application class that runs one-time startup only in the main process, which it finds by
 * matching the current process name to the package name. In that process it first sets up
 * preferences, logging, settings, ad config, networking, cookies, the saved user and lottery
 * configuration, then statistics reporting, push, praise preferences, the external cache directory
 * and analytics. Static fields hold the single instance and the cache directory path for use
 * through static access. attachBaseContext installs MultiDex before onCreate runs.
 */
package com.pelmebex.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.os.Process;
import android.support.multidex.MultiDex;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.config.GameConfigCache;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.OnlineSettings;
import com.pelmebex.core.datahandler.config.CrashHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PraiseUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.RequestManager;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.push.PushCenter;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * App启动入口点
 * <br />
 *
 */
public class DoubleBallApplication extends Application {
    /**
     * Set at the start of onCreate in every process, so getInstance returns null only before the
     * application object is created.
     */
    private static DoubleBallApplication instance;
    public static boolean developMode = false;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        String processName = AppUtil.getProcessName(Process.myPid(), this);
        // Any other process of this app also creates this Application, but the name check makes
        // those skip all the initialization below.
        boolean isMainProcess = getPackageName().equals(processName);
        if (isMainProcess) {
            //主进程
            initSdks(this);
            initCaches(this);
            PushCenter.getInstance().init(this);
            PraiseUtil.initPrefs(this);
            initCacheDir();
            //判断状态
            boolean isDevelop = CacheUtil.getBoolean2(this, "develop_mode_cache");
            MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(instance, "YOUR_UMENG_APP_KEY", AppUtil.getChannelId(instance)));//友盟统计
            // When the cached develop flag is true, analytics stops catching uncaught exceptions
            // and CrashHandler is installed instead; otherwise analytics keeps its own crash
            // capture.
            if (isDevelop) {
                MobclickAgent.setCatchUncaughtExceptions(false);
                CrashHandler.getInstance().init(this);

            }

        }
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes from secondary dex files
        // can be loaded during startup.
        MultiDex.install(this);
    }

    public static boolean initialized = false;

    private void initCaches(Context context) {
        StaticsReportAgent.getInstance().init(context);
        // Reporting is scheduled only after init has given the agent its context.
        StaticsReportAgent.getInstance().scheduleReport();
    }

    /**
     * 初始化各种库
     *
     * @param context
     */
    private final void initSdks(Context context) {
        PreferenceHelper prefsHelper = PreferenceHelper.getInstance();
        prefsHelper.init(context);

        ApplicationInfo ai = context.getApplicationInfo();
        // 0x2 is ApplicationInfo.FLAG_DEBUGGABLE, so debugMode follows the debuggable setting of
        // the installed build and drives logging and the info dump.
        boolean debugMode = ((ai.flags & 0x2) != 0);
        LogUtils.enabled = debugMode;

        SharedPreferences pref = prefsHelper.getPreferences();

        // Load the sub systems
        SysInfo.init(context, debugMode);
        OnlineSettings.getInstance().attachContext(context);
        AdConfigManager.getInstance().loadConfigCache();

        // Must come after SysInfo.init because it reads SysInfo.channel; a release build on the
        // "debug" channel still gets logging.
        if (!debugMode && "debug".equals(SysInfo.channel)) {
            // Print log if release mode is packaged using debug channel.
            LogUtils.enabled = true;
        }

        RequestManager.getInstance().init(context);

        // The legacy CookieSyncManager instance is created before CookieManager is used, and
        // cookies are accepted for all web views.
        CookieSyncManager.createInstance(context);
        CookieManager cm = CookieManager.getInstance();
        cm.setAcceptCookie(true);

        // Load current user from disk if it exists
        User.loadFromPreferences(context);
        LotteryConfigLoader.loadConfig(context);

        // Game config loads on a background thread so onCreate does not wait for it; nothing here
        // joins the thread.
        new Thread() {
            @Override
            public void run() {
                GameConfigCache.getInstance().load();
            }
        }.start();

        // Check if lottery config from server has expired and update possibly new configurations from server.
        boolean timeExpired = DateUtil.isTimeExpired(pref, "__klcut_o00134oms__", AppConfig.getInstance().cacheTimeoutMs);
        // The timestamp is saved right after the request is started, not when it completes, so the
        // next request waits a full cacheTimeoutMs from this moment.
        if (timeExpired) {
            LogUtils.d("setting", "Going to update lottery config from server.");
            ApiRequester.getInstance().loadLotteryConfig(0, null, true);
            DateUtil.saveCurrentTime(pref, "__klcut_o00134oms__");
        } else {
            LogUtils.d("setting", "Not going to update lottery config from server, time not expired since last update.");
        }


        // Dump all the application information at debug mode
        if (debugMode) {
            logApplicationInfo();
        }

    }

    private final void logApplicationInfo() {
        LogUtils.v("setting", "\n");
        LogUtils.v("setting", "\n");

        LogUtils.v("setting", "######################## APPLICATION INFORMATION ############################");
        LogUtils.v("setting", "\n");

        LogUtils.v("setting", AppUtil.dumpObject(SysInfo.class));
        LogUtils.v("setting", "\n");
        LogUtils.v("setting", "\n");

        LogUtils.v("setting", AppUtil.dumpObject(OnlineSettings.getInstance()));
        LogUtils.v("setting", "\n");

        // getCurrent is null when no user was loaded from preferences, so the id line is skipped.
        User current = User.getCurrent();
        if (current != null) {
            LogUtils.d("setting", "Current user logged in with id " + current.id);
        }

        LogUtils.v("setting", "###################### EDD APPLICATION INFORMATION ##########################");
        LogUtils.v("setting", "\n");
        LogUtils.v("setting", "\n");
    }

    public static String cacheDirPath;

    /**
     * cacheDirPath stays null when external storage is not mounted or mkdirs fails, e.g. it
     * becomes /storage/.../Android/data/<package>/cache only on success.
     */
    public void initCacheDir() {
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }
        File fileDir = new File(Environment.getExternalStorageDirectory()
                .getPath() + "/Android/data/" + getPackageName() + "/cache");
        if (!fileDir.exists()) {
            if (fileDir.mkdirs()) {
                cacheDirPath = fileDir.getAbsolutePath();
            }
        } else {
            cacheDirPath = fileDir.getAbsolutePath();
        }
    }

    public static DoubleBallApplication getInstance() {
        return instance;
    }
}
