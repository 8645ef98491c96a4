/*
 * Shows the launch splash screen and hands its content to SplashAdController, which later calls
 * show() to place the ad view and openPushRedirect() to leave. When the intent carries the boolean
 * extra "home", the ad loads at once. Otherwise the ad config is requested with this activity as
 * listener and a 300 ms timer is armed; whichever comes first, the config reply or the timer,
 * starts loading the ad. The back key is swallowed, so the screen ends only through the
 * controller.
 */
package com.pelmebex.doubleball.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.lottery.Lottery.LotteryType;

public class SplashActivity extends Activity implements ResponseListener {

	private FrameLayout splashContainer;
	private SplashAdController adController;
	private Handler delayHandler;
	/**
	 * Set only by the 300 ms timer; once true, a late config reply no longer triggers another ad
	 * load.
	 */
	private boolean adDelayElapsed;
	private boolean launchedFromHome = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置layout
		setContentView(AppResources.LayoutRes.activity_main_splash);

		// 创建桌面图标
		setupFirstRunShortcut();

		splashContainer = (FrameLayout) findViewById(AppResources.IdRes.activity_main_splash);
		adController = new SplashAdController(this,
				DoubleBallApplication.getInstance());
		// The start method is reported as "hot" when DoubleBallApplication.developMode is set and
		// "cold" otherwise.
		StaticsReportAgent
				.getInstance()
				.report("welcome",
						"store",
						"start_method",
						"start_method",
						DoubleBallApplication.developMode ? "hot" : "cold");

		launchedFromHome = getIntent().getBooleanExtra("home", false);
		if (launchedFromHome) {
			// 直接显示广告页
			adController.loadAndShowAd();
		} else {
			// Request type 0 comes back to onSuccess; its reply and the timer below race to start
			// the ad.
			AdConfigManager.getInstance().requestAds(this, 0);
			scheduleDelayedAd();
		}
	}

	// 创建快捷方式
	private void setupFirstRunShortcut() {
		// Besides the shortcut, this sets the current lottery to the SHUANGSEQIU code on every
		// launch, before any ad logic runs.
		SysInfo.currentLottery = TrendUtil.getCode(LotteryType.SHUANGSEQIU);
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean isFirst = settings.getBoolean("isfirst", true);
		// The flag is cleared only after a shortcut is made, so on the "xiaomi" channel it stays
		// true and no shortcut is created.
		if (isFirst && !SysInfo.channel.equals("xiaomi")) {
			AppUtil.createDesktopShortcut(SplashActivity.class,
					this.getString(AppResources.StringRes.app_name),
					AppResources.DrawableRes.icon, this);
			settings.edit().putBoolean("isfirst", false).commit();
		}
	}

	private void scheduleDelayedAd() {
		delayHandler = new Handler();
		delayHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				adDelayElapsed = true;
				adController.loadAndShowAd();
			}
		}, 300);
	}

	@Override
	public void onSuccess(int type, Object data, Object requestData) {
		// If the config arrives before the 300 ms timer, the pending timer is dropped so the ad is
		// not loaded a second time by it.
		if (!adDelayElapsed) {
			delayHandler.removeCallbacksAndMessages(null);
			adController.loadAndShowAd();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		adController.pauseCountdown();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// If onPause cancelled a running countdown, returning here ends the splash instead of
		// resuming it.
		adController.resumeFinish();
	}

	@Override
	public boolean onError(int type, Object errorMsg, Object requestData) {
		// Errors are consumed here; the 300 ms timer still starts loading the ad.
		return true;
	}

	public void openPushRedirect() {
		// When opened from home the activity just finishes; otherwise an implicit redirect intent,
		// limited to this app's package, is started first.
		if (!launchedFromHome) {
			Intent intent = new Intent();
			intent.setAction("com.pelmebex.push.redirect");
			intent.setPackage(SysInfo.packageName);
			startActivity(intent);
		}
		finish();
	}

	public void show(View view) {
		splashContainer.removeAllViews();
		splashContainer.addView(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is swallowed so the user cannot leave mid-ad; the splash ends through the
		// controller's finish path.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the controller's pending 2 s fallback and this activity's 300 ms timer, so
		// neither fires after destroy; delayHandler is null when launched from home.
		adController.cancelCallbacks();

		if (delayHandler != null) {
			delayHandler.removeCallbacksAndMessages(null);
		}
	}
}
