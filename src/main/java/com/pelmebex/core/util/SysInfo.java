/*
 * Holds process-wide app, device and feature-switch state in static fields that init fills from a
 * Context. init reads package info, device helpers, the install channel and manifest metadata. It
 * compares the stored version code with the current one to run onFirstInstall or the onUpgrade
 * preference migrations. It then sets the feature flags by package name through configureForApp,
 * and it loads the device id last. Until init runs, the fields keep their declared defaults, so it
 * must be called before they are read.
 */
package com.pelmebex.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.pelmebex.core.device.DeviceIdentifier;
import com.pelmebex.core.database.MyNumsDbManager;

import java.io.File;

public class SysInfo {
    public static File filesDir;

    public static String packageName;
    public static String deviceModel = "";
    public static int sdkVersion;

    public static boolean debugMode;
    public static int versionCode;
    public static String versionName;
    /**
     * Set by init to the string "null" when the helper throws.
     */
    public static String deviceUuid;
    public static String appLabel;
    /**
     * Falls back to the package name when the signature helper throws.
     */
    public static String signatureSha1;
    /** The client device id DeviceIdentifier keeps; stats and crash reports send it. */
    public static String clientDeviceId;
    /**
     * Read from Build when the class loads, not in init.
     */
    public static String osVersion = Build.VERSION.RELEASE;
    /** Prefix of per-app cache keys (the app flag, set in init). */
    public static String keyPrefix = "";

    /** Preference key of the ad switch, and the channel marker of builds without ads. */
    public static final String AD_SWITCH_KEY = "key_ad_switch";
    public static final String NO_AD_CHANNEL = "noad";
    /** Preference key of the switch that lets prediction pushes open their pages. */
    public static final String predictionSwitchKey = "key_prediction_switch";

    public static String channel = "";
    /**
     * The channel seen on first run, persisted under "_installChannel". Later runs keep it even
     * when channel differs.
     */
    public static String installChannel = "";

    public static String weixinAppId = null;
    public static String qqAppId = null;
    public static String weiboAppKey = null;
    public static String appFlag = null;

    /**
     * volatile, so a write from one thread is seen by readers on other threads.
     */
    public static volatile String currentLottery = "shuangseqiu";
    public static boolean supportsSubscribe = false;

    public static void init(Context context, boolean debug) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        int currentVersionCode;

        // A first install is detected by the install-channel key being absent, not by the version
        // code.
        boolean firstInstall = false;

        filesDir = context.getFilesDir();

        packageName = context.getPackageName();
        sdkVersion = Build.VERSION.SDK_INT;
        deviceModel = Build.MODEL;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            versionCode = packageInfo.versionCode;
            versionName = packageInfo.versionName;
            appLabel = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        try {
            // The values are kept exactly as the helpers return them.
            deviceUuid = AppUtil.getDeviceUuid(context);
        } catch (Exception e) {
            deviceUuid = "null";
        }

        try {
            signatureSha1 = AppUtil.getSignatureSha1(context);
        } catch (Exception e) {
            signatureSha1 = context.getPackageName();
        }

        // 获取渠道信息
        channel = AppUtil.getChannelId(context);

        installChannel = preferences.getString("_installChannel", null);
        if (installChannel == null) {
            installChannel = channel;
            // 保存下安装渠道
            editor.putString("_installChannel", installChannel).apply();
            firstInstall = true; // 是第一次安装
        }

        // ////////////////应用版本信息处理/////////////////
        debugMode = debug;

        currentVersionCode = versionCode;
        // Reads -1 when no version code was ever stored.
        int previousVersionCode = preferences.getInt("__version_code_x3312x__", -1);
        if (previousVersionCode != currentVersionCode) {
            // The flag is only ever turned on here; once true it is left alone. It becomes true
            // when a stored code exists and is at most 20160322. Example: 20151124 gives true,
            // while -1 or 20170101 gives false.
            if (!preferences.getBoolean("tip_joy_and_other_model", false)) {
                editor.putBoolean("tip_joy_and_other_model", !(previousVersionCode == -1 || previousVersionCode > 20160322)).apply();
            }
            // Equal version codes skip this whole block, so the migrations run once per version
            // change.
            editor.putInt("__version_code_x3312x__", currentVersionCode).apply();

            if (firstInstall) {
                onFirstInstall(currentVersionCode, context);
            } else {
                // If the install-channel key exists but no version code was stored,
                // previousVersionCode is -1. That is below every threshold in onUpgrade, so all
                // migrations run.
                onUpgrade(currentVersionCode, previousVersionCode, context);
            }
        }

        weixinAppId = AppUtil.getMetaDataString(context, "WEIXIN_APP_ID", null);
        qqAppId = AppUtil.getMetaDataString(context, "QQ_APP_ID", null);
        weiboAppKey = AppUtil.getMetaDataString(context, "WEIBO_APP_KEY", null);
        appFlag = AppUtil.getMetaDataString(context, "APP_FLAG", null);
        if (TextUtils.isEmpty(appFlag)) {
            // The fallback flag is the package name without dots, e.g. "com.pelmebex.daletou"
            // becomes "compelmebexdaletou".
            appFlag = packageName.replaceAll("\\.", "");
        }
        keyPrefix = appFlag;

        // 按包名配置功能开关
        configureForApp(packageName, channel, versionCode);

        DeviceIdentifier.getInstance().loadDeviceId();
    }

    public static String currentLotteryName = "";

    /**
     * Writes the install time and the first version code through PreferenceHelper's editor. The
     * one apply after the second put submits both writes. versionCode here equals
     * currentVersionCode, since init copied it.
     */
    public static void onFirstInstall(int currentVersionCode, Context context) {
        LogUtils.debug("sysinfo", "App first install. Current version: " + currentVersionCode);

        PreferenceHelper helper = PreferenceHelper.getInstance();
        SharedPreferences.Editor editor = helper.getEditor();

        // 记录安装时间
        editor.putLong("__vct_x3412x__", System.currentTimeMillis());

        //记录第一次安装的版本号
        editor.putInt("__vcf_x3912x__", versionCode).apply();

        // 定阅第一个彩种
        helper.setSubscribed("shuangseqiu", true);
    }

    /**
     * Each block runs when the previous version code is below its threshold, so -1 runs them all.
     * Preference edits collect in one editor that is applied at the end. Database work runs on its
     * own thread with exceptions only printed, so init does not wait for it.
     */
    public static void onUpgrade(int currentVersionCode, int previousVersionCode, Context context) {
        LogUtils.debug("sysinfo", "App update. Current version: " + currentVersionCode + ", previous version:" + previousVersionCode);

        PreferenceHelper helper = PreferenceHelper.getInstance();
        SharedPreferences preferences = helper.getPreferences();
        SharedPreferences.Editor editor = preferences.edit();

        if (20141211 > previousVersionCode) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        MyNumsDbManager.importLotteryFromProvider(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        // 清除掉website_id配置信息
        if (20150501 > previousVersionCode) {
            PreferenceHelper preferenceHelper = PreferenceHelper.getInstance();
            preferenceHelper.getEditor().remove("website_id");
        }

        // 迁移彩种订阅关系
        if (20151023 > previousVersionCode) {
            // Folds the three old per-lottery booleans into one semicolon-separated list, removes
            // the old keys and cuts the trailing separator. Example: shuangseqiu and fucai3d set
            // gives "shuangseqiu;fucai3d". With none set, no list is written.
            StringBuilder sb = new StringBuilder();
            if (preferences.getBoolean("key_sub_prefix_shuangseqiu", false)) {
                sb.append("shuangseqiu;");
            }
            if (preferences.getBoolean("key_sub_prefix_daletou", false)) {
                sb.append("daletou;");
            }
            if (preferences.getBoolean("key_sub_prefix_fucai3d", false)) {
                sb.append("fucai3d;");
            }
            editor.remove("key_sub_prefix_shuangseqiu").remove("key_sub_prefix_daletou").remove("key_sub_prefix_fucai3d");

            if (sb.length() > 0) {
                sb.setLength(sb.length() - 1);
                editor.putString("key_lottery_subscription", sb.toString());
            }
        }

        if (20151124 > previousVersionCode) {
            // Reads the stored preferences, which do not yet include the edits pending above. An
            // absent key returns the "empty" default and is removed harmlessly, as is any stored
            // value containing "empty".
            if (preferences.getString("key_lottery_subscription", "empty").indexOf("empty") != -1) {
                editor.remove("key_lottery_subscription");
            }
        }

        if (20160707 > previousVersionCode) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        MyNumsDbManager.fixNumsType(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }

        // Submits, asynchronously, every removal and put made on this editor above.
        editor.apply();
    }

    /*
     * App功能配置
     */
    public static boolean lotteryEnabled = false;
    /**
     * Defaults that stay in force for any package configureForApp does not match.
     */
    public static boolean supportsDoubleColor = false;
    public static boolean showMyNumsScore = false;
    public static boolean supportsNotify = false;
    public static boolean supportsResult = false;
    public static boolean showPrizeTip = true;
    public static boolean supportsStats = false;
    public static boolean supportsTrend = false;
    public static boolean supportsHistory = false;
    public static boolean supportsPredict = false;
    public static boolean supportsBonus = false;
    /*
     * App功能配置end
     */

    public static boolean isLotteryEnabled() {
        return lotteryEnabled;
    }

    public static boolean isPushEnabled() {
        return supportsNotify;
    }

    /**
     * Each branch assigns only the flags it names, so other flags keep their current values and an
     * unmatched package changes nothing.
     */
    public static void configureForApp(String pkgName, String channel, int versionCode) {
        if ("com.pelmebex.doubleball".equals(pkgName)) {
            supportsDoubleColor = true;
            supportsTrend = true;
            supportsStats = true;
            supportsHistory = true;
            supportsResult = true;
            supportsNotify = true;
            lotteryEnabled = true;
            supportsBonus = true;
            showPrizeTip = true;
            supportsSubscribe = true;
            supportsPredict = true;
        } else if ("com.pelmebex.daletou".equals(pkgName)) {
            supportsDoubleColor = true;
            showPrizeTip = false;
            supportsStats = true;
            supportsTrend = true;
            supportsHistory = true;
            supportsResult = true;
            supportsNotify = true;
            lotteryEnabled = true;
            supportsBonus = false;
            supportsSubscribe = true;
            supportsPredict = true;
        } else if ("fucai3d.main".equals(pkgName)) {
            showPrizeTip = false;
            supportsResult = true;
            supportsNotify = true;
            lotteryEnabled = true;
            supportsTrend = true;
            supportsStats = true;
            supportsHistory = true;
            supportsPredict = true;
        } else if ("com.pelmebex.kaijiang".equals(pkgName)) {
            supportsResult = true;
            supportsNotify = true;
            lotteryEnabled = true;
            supportsStats = true;
            supportsTrend = true;
            showPrizeTip = false;
            supportsHistory = true;
            supportsPredict = true;
            supportsBonus = false;
        } else if ("com.pelmebex.kaijiangdaquan".equals(pkgName)) {
            // Only sets trend off, which is already its default.
            supportsTrend = false;
        } else if ("com.pelmebex.kaijiangthreed".equals(pkgName) || "wangcai.doubleball".equals(pkgName)) {
            lotteryEnabled = true;
            supportsResult = true;
        } else if("com.renronia.predict".equals(pkgName)) {
        	lotteryEnabled = false;
            supportsSubscribe = true;
            supportsDoubleColor = true;
            supportsStats = true;
            supportsTrend = false;
            supportsHistory = true;
            supportsResult = true;
            supportsNotify = true;
            supportsPredict = true;
        } else if("wangcai.tuijian".equals(pkgName)) {
            lotteryEnabled = false;
            supportsSubscribe = true;
        	supportsStats = true;
        	supportsTrend = false;
        	supportsHistory = true;
        	supportsNotify = true;
        	supportsPredict = true;
        	supportsResult = true;
        } else if ("com.nx.ssq".equals(pkgName)) {
            lotteryEnabled = false;
            supportsSubscribe = true;
            supportsDoubleColor = true;
            supportsStats = true;
            supportsTrend = true;
            supportsHistory = true;
            supportsResult = true;
            supportsNotify = true;
            supportsPredict = true;
        }

    }

    /**
     * Returns null until init has run.
     */
    public static String getAppFlag(){
        return appFlag;
    }
}
