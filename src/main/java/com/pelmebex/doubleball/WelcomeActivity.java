package com.pelmebex.doubleball;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.ads.AdManager;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.AppResources.StringRes;
import com.pelmebex.core.datahandler.OnlineSettings;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.lottery.Lottery;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Launch screen. It shows either the logo layout or a splash ad, then always leaves through
 * jumpToRedirect, which finishes this activity.
 */
public class WelcomeActivity extends Activity implements View.OnClickListener {

    private ImageView splashHolder;
    private TextView skipView;
    private ViewGroup splashContainer;

    private Handler handler = new Handler();

    private int splashDelay;

    private int defaultCountdown = 5;
    private int countdown = defaultCountdown;

    public boolean resumed = false;
    private int timerTicks = 0;
    private Timer timer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean skipSplash = getIntent().getBooleanExtra("key_skip_splash", false);

        SysInfo.currentLottery = TrendUtil.getCode(Lottery.LotteryType.SHUANGSEQIU);

        int logo = getResources().getIdentifier("logo_" + SysInfo.channel, "drawable", SysInfo.packageName);

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirst = sharedPreferences.getBoolean("isfirst", true);
        // The shortcut is created once on first launch, except on the "xiaomi" channel. The flag
        // is written whether or not the shortcut call succeeds.
        if(isFirst && !SysInfo.channel.equals("xiaomi")){
            AppUtil.createDesktopShortcut(WelcomeActivity.class,
                    getString(StringRes.app_name), DrawableRes.icon, this);
            sharedPreferences.edit().putBoolean("isfirst", false).commit();
        }

        showSplash(skipSplash, logo);
        initSocialAds();
    }

    /**
     * 根据广告配置信息判断是否需要展示闪屏广告
     */
    public void showSplash(boolean skipSplash, int logo){
        // splash_channel selects the ad source, and a missing entry means "none". For the vivo,
        // oppo and xiaomi channels, the URL-mismatch check is replaced by the install-age check.
        Object value = OnlineSettings.getInstance().settingsMap.get("splashAd");
        String splashAdChannel = value != null ? (String)value : "none";

        boolean isMismatch = AdConfigManager.getInstance().isUrlMismatch();
        String channel = SysInfo.channel;
        boolean isInstalledLongAgo = false;

        if(channel.equals("vivo") || channel.equals("oppo") || channel.equals("xiaomi")){
            isInstalledLongAgo = isInstalledLongAgo();
            isMismatch = isInstalledLongAgo;
        }

        // If the ad path is taken but no usable splash item exists, or a baidu/tencent id is
        // missing, the logo layout is shown.
        if(isMismatch && !splashAdChannel.equals("none"))
        {
            if(splashAdChannel.equals("self") || !Boolean.parseBoolean(AppUtil.getMetaDataString(this, "IS_NEED_AD", "true")))
            {
                ArrayList<AdItem> aliveItemList = AdConfigManager.getInstance().getAdItemMap().get("splash");
                if(aliveItemList != null && aliveItemList.size() > 0 && aliveItemList.get(0) != null)
                {
                    AdItem adItem = aliveItemList.get(0);
                    if(adItem == null && !TextUtils.isEmpty(adItem.link)) {
                        showWelcomeLayout(skipSplash, logo);
                    } else {
                        showSplashAd(adItem);
                    }
                }
                else
                {
                    showWelcomeLayout(skipSplash, logo);
                }
            }
            else if(splashAdChannel.equals("baidu") && AdManager.hasBaiduPlaceId(this))
            {
                showBaiduSplash();
            }
            else if(splashAdChannel.equals("tencent") && AdManager.hasSplashAppKey(this))
            {
                showTencentSplash();
            }
            else
            {
                showWelcomeLayout(skipSplash, logo);
            }
        }
        else
        {
            showWelcomeLayout(skipSplash, logo);
        }
    }

    private void showSplashAd(final AdItem adItem){
        // A duration of 0 falls back to 5 seconds.
        countdown = adItem.duration == 0 ? defaultCountdown : adItem.duration;
        setContentView(LayoutRes.activity_splash);
        splashHolder = (ImageView) findViewById(IdRes.splash_holder);
        splashHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpToRedirect();
                AppUtil.handleAdClick(WelcomeActivity.this, adItem);
            }
        });
        skipView = (TextView) findViewById(IdRes.skip_view);
        skipView.setText(String.format("点击跳过 %d", countdown));
        skipView.setOnClickListener(this);
        skipView.bringToFront();

        startSplashFlow("self");
    }

    public void showTencentSplash() {
        setContentView(LayoutRes.activity_splash);
        splashContainer = (ViewGroup) findViewById(IdRes.splash_container);

        skipView = (TextView) findViewById(IdRes.skip_view);
        skipView.setOnClickListener(this);
        splashHolder = (ImageView) findViewById(IdRes.splash_holder);
        startSplashFlow("tencent");
    }

    /**
     * The same channel rules as the splash: on vivo, oppo and xiaomi, install age alone decides,
     * and the "tencent" social channel requirement is dropped.
     */
    public void initSocialAds(){
        Object value = OnlineSettings.getInstance().settingsMap.get("socialAd");
        String socialAdChannel = value != null ? (String)value : "none";
        boolean isMismatch = AdConfigManager.getInstance().isUrlMismatch() && socialAdChannel.equals("tencent");
        String channel = SysInfo.channel;
        boolean isInstalledLongAgo = false;
        if(channel.equals("vivo") || channel.equals("oppo") || channel.equals("xiaomi")){
            isInstalledLongAgo = isInstalledLongAgo();
            isMismatch = isInstalledLongAgo;
        }

        if(isMismatch && AdManager.hasSocialAds(this))
            AdManager.getInstance().setContext(this);
    }

    public void showWelcomeLayout(boolean skipSplash, int logo){
        setContentView(LayoutRes.activity_welcome);
        setupLogoView(skipSplash, logo);
        startSplashFlow("normal");
    }

    public void showBaiduSplash(){
        setContentView(LayoutRes.activity_splash);
        splashContainer = (ViewGroup) findViewById(IdRes.splash_container);

        skipView = (TextView) findViewById(IdRes.skip_view);
        skipView.setOnClickListener(this);
        skipView.setText(String.format("点击跳过 %d", defaultCountdown));

        startSplashFlow("baidu");
    }

    public boolean isInstalledLongAgo(){
        boolean rs=true;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(SysInfo.packageName, PackageManager.GET_ACTIVITIES);
            long firstInstallTime = info.firstInstallTime;
            long nowTime = System.currentTimeMillis();
            long last = nowTime - firstInstallTime;
            // 3 h = 3*60*60*1000 = 10,800,000 ms. If the package lookup fails, the install is
            // treated as new.
            long hours3 = 3 * 60 * 60 * 1000;
            rs = last >= hours3 ? true : false;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            rs=false;
        }
        return rs;
    }

    /**
     * The first start in this process is reported as "cold" and always navigates. Later starts are
     * reported as "hot" and skip the splash if it was shown within 12 h (43,200,000 ms), since the
     * last-shown time is stored under "splash".
     */
    private void startSplashFlow(String splashAdChannel){
        StaticsReportAgent.getInstance().report("welcome", "store", "start_method", "start_method",
                DoubleBallApplication.developMode ? "hot" : "cold");
        if (!DoubleBallApplication.developMode) {
            DoubleBallApplication.developMode = true;
            navigateByChannel(splashAdChannel);
            return;
        }
        long time = CacheUtil.getLong2(this, "splash");
        if (time != 0L) {
            long now = System.currentTimeMillis();
            if (now - time < 43200000L) {
                jumpToRedirect();
                return;
            }
        }
        CacheUtil.putLong(this, "splash", System.currentTimeMillis());
        navigateByChannel(splashAdChannel);
    }

    /**
     * The "baidu" channel does not navigate from here. The "tencent" channel leaves after the
     * default countdown.
     */
    public void navigateByChannel(String splashAdChannel){
        if("normal".equals(splashAdChannel))
            delayJumpToMain(splashDelay);
        else if("tencent".equals(splashAdChannel))
            delayJumpToMain(defaultCountdown * 1000);
        else if("self".equals(splashAdChannel)){
            showSelfSplashAd();
        }
    }

    /**
     * A 3 s watchdog starts with the load. A successful load cancels it and starts the one-second
     * countdown, and a failed load goes straight on. The Timer thread calls jumpToRedirect off the
     * main thread.
     */
    private void showSelfSplashAd(){
        ArrayList<AdItem> itemList = AdConfigManager.getInstance().getAdItemMap().get("splash");
        AdItem adItem = itemList.get(0);

        Glide.with(this).load(adItem.imageUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                timer.cancel();

                countdownHandler.postDelayed(countdownRunnable, 1000L);
                skipView.setVisibility(View.VISIBLE);
                splashHolder.setImageBitmap(resource);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);

                timer.cancel();

                jumpToRedirect();
            }

            @Override
            public void onLoadStarted(Drawable placeholder) {
                super.onLoadStarted(placeholder);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timerTicks ++;
                        //图片3秒没加载出来，就进首页
                        if(timerTicks >= 3){
                            timer.cancel();
                            jumpToRedirect();
                            return;
                        }
                    }
                }, 0, 1000);
            }
        });
    }

    private void setupLogoView(boolean skipSplash, int logo) {
        if (skipSplash) {
            // With skipSplash, the delay is 0 and the logo is left unset.
            splashDelay = 0;
            return;
        }

        splashDelay = 1500;
        if (logo != 0) {
            ImageView imageView = (ImageView) findViewById(IdRes.logo_market);
            if (imageView != null) {
                imageView.setImageResource(logo);
                imageView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void delayJumpToMain(int gap) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToRedirect();
            }
        }, gap);
    }

    Handler countdownHandler = new Handler();
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            // The countdown only advances while the activity is resumed, but it keeps rescheduling
            // itself every second until it reaches 0 or onDestroy clears the handler.
            if(resumed){
                countdown --;
                skipView.setText(String.format("点击跳过 %d", countdown));
                if(countdown <= 0){
                    countdownHandler.removeCallbacksAndMessages(null);
                    jumpToRedirect();
                }
            }
            countdownHandler.postDelayed(this, 1000);
        }
    };
    private void jumpToRedirect(){
        Intent intent = new Intent();
        // The target is resolved by action within this package. SINGLE_TOP lets an existing top
        // instance receive it through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction("com.pelmebex.push.redirect");
        intent.setPackage(SysInfo.packageName);
        startActivity(intent);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        countdownHandler.removeCallbacksAndMessages(null);
    }

    private void handleResumeSkip() {
        if (resumed) {
            jumpToRedirect();
        } else {
            resumed = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A resume that follows an earlier resume, such as returning from an ad click, skips
        // straight to the redirect.
        if (resumed) {
            handleResumeSkip();
        }
        resumed = true;
    }

    @Override
    public void onClick(View view) {
        jumpToRedirect();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is swallowed so the splash cannot be dismissed that way.
        if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME){
            return true;
        } else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
