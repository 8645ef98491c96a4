/*
 * Chooses and shows a splash ad for SplashActivity and decides when the splash ends. loadAndShowAd
 * reads the "splash" ad items, then either schedules a 2 s fallback or, by the numeric item type,
 * shows a Tencent SDK ad, a Baidu SDK ad or an image loaded with Glide into a freshly inflated
 * layout. The end paths (skip click, countdown reaching zero, SDK dismiss or failure, image load
 * error, fallback) all go through finishSplash, which acts at most once and asks the activity to
 * redirect and finish. The activity's pause and resume drive pauseCountdown and resumeFinish.
 */
package com.pelmebex.doubleball.wxapi;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.ads.AdManager;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class SplashAdController implements View.OnClickListener {
	
	private SplashActivity activity;
	private Context context;
	private TextView skipView;
	private ViewGroup adContainer;
	/**
	 * Seconds left on the skip label, decremented on the UI thread by the countdown task.
	 */
	private int countdownSeconds;
	private Timer countdownTimer;
	private ImageView splashHolderView;
	private View splashView;
	private Handler handler = new Handler();
	private ArrayList<AdItem> adItems;
	private AdItem currentAdItem;

	/**
	 * Set when the countdown timer is cancelled, by onPause or after reaching zero; resumeFinish
	 * reads it.
	 */
	private boolean timerCancelled;
	/**
	 * Guards finishSplash so the redirect and finish happen once even when several end paths fire.
	 */
	private boolean finished;

	public SplashAdController(SplashActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	public void loadAndShowAd() {
		adItems = AdConfigManager.getInstance()
				.getAdItemMap().get("splash");
		AdItem adItem = null;
		boolean isNeedAd = Boolean.parseBoolean(AppUtil.getMetaDataString(
				context, "IS_NEED_AD", "true"));
		// The loop leaves adItem as the last element of the list; a null or empty list, or
		// IS_NEED_AD meta-data that parses to false, leaves it null.
		if (adItems != null && adItems.size() > 0 && isNeedAd) {
			for (int i = 0; i < adItems.size(); i++) {
				adItem = adItems.get(i);
			}
		}

		// The fallback is also chosen when isUrlMismatch() returns false, even if an item is
		// available.
		if (adItem == null || !AdConfigManager.getInstance().isUrlMismatch()) {
			// 无可用广告，2秒后关闭
			scheduleFallback();
		} else {
			// Reads the duration from the chosen item; a zero or negative duration gives 5.
			countdownSeconds = adItem.duration <= 0 ? 5 : adItem.duration;
			currentAdItem = adItem;
			// A null or non-digit type becomes 0 and falls to the unsupported branch; "10105"
			// gives 10105 and an image ad. Only digit-only types reach the show branches, so the
			// parseInt in recordAdShown sees a number.
			int adType = adItem.type != null && adItem.type.matches("\\d+") ? Integer.parseInt(adItem.type) : 0;

			if (adType == 10002) {
				// 百度广告
				showBaiduAd();
			} else if (adType == 10003) {
				// 腾讯广告
				showTencentAd();
			} else if (adType == 10000) {
				// 2秒后关闭
				scheduleFallback();
			} else if (adType > 10099) {
				// 图片广告
				showImageAd(adItem);
			} else {
				// 不支持的类型，2秒后关闭
				scheduleFallback();
			}
		}
	}

	/**
	 * Ends the splash 2 s later on the main-thread handler; cancelCallbacks removes it if the
	 * activity is destroyed first.
	 */
	public void scheduleFallback() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				finishSplash();
			}
		}, 2000);
	}

	private void showTencentAd() {
		inflateSplashView();
		// The Tencent SDK gets skipView directly and drives its text through onADTick; no local
		// countdown runs for this type.
		new SplashAD(activity, adContainer, skipView,
				AdManager.getSplashPosId(context),
				AdManager.getSplashAppKey(context), new TencentAdListener(), 0);
		recordAdShown();
	}

	private void showBaiduAd() {

		inflateSplashView();
		// The Baidu SDK does not take the skip view, so its clicks come to onClick here and end
		// the splash.
		skipView.setOnClickListener(this);
		new SplashAd(activity, adContainer, new BaiduAdListener(),
				AdManager.getBaiduPlaceId(context), true);
		recordAdShown();
	}

	private void showImageAd(AdItem adItem) {
		inflateSplashView();
		// The countdown starts and clicks are enabled only once Glide delivers the picture; a load
		// failure ends the splash at once.
		Glide.with(context).load(adItem.imageUrl).crossFade()
				.listener(new RequestListener<String, GlideDrawable>() {
					@Override
					public boolean onException(Exception e, String model,
							Target<GlideDrawable> target,
							boolean isFirstResource) {
						finishSplash();
						return false;
					}

					@Override
					public boolean onResourceReady(GlideDrawable resource, String model,
							Target<GlideDrawable> target,
							boolean isFromMemoryCache, boolean isFirstResource) {
						splashHolderView.setOnClickListener(SplashAdController.this);
						skipView.setOnClickListener(SplashAdController.this);
						skipView.bringToFront();
						startCountdown();
						return false;
					}
				}).into(splashHolderView);
		recordAdShown();
	}

	/**
	 * Increments the persisted "splash_ad_count" and reports a "show" event with the item's type.
	 * It runs right after the ad request is made, before the ad has appeared.
	 */
	private void recordAdShown() {
		CacheUtil.putInt(context, "splash_ad_count",
				CacheUtil.getInt2(context, "splash_ad_count") + 1);
		ApiRequester.getInstance().reportAdClick(0,
				Integer.parseInt(currentAdItem.type), "show", null);
	}

	/**
	 * Ticks every 1000 ms from now; each tick shows the current value, then decrements it. With
	 * countdownSeconds 3, ticks at 0, 1 and 2 s show 3, 2 and 1, and the third tick reaches 0,
	 * finishes the splash and cancels the timer.
	 */
	private void startCountdown() {
		countdownTimer = new Timer();
		countdownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// The Timer runs on its own thread, so view updates are posted to the UI thread.
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						skipView.setText(String.format(Locale.CHINA, "点击跳过 %d",
								countdownSeconds <= 0 ? 0 : countdownSeconds--));
						if (countdownSeconds <= 0) {
							// When onPause has already cancelled the timer, a tick queued before
							// the cancel does not finish here; resumeFinish covers that case.
							if (!timerCancelled) {
								finishSplash();
							}
							pauseCountdown();
						}
					}
				});
			}
		}, 0, 1000);
	}

	/**
	 * Cancels the timer outright rather than pausing it, and the flag makes resumeFinish end the
	 * splash on the next resume. It does nothing before a countdown has started, as with Tencent
	 * ads or the fallback.
	 */
	public void pauseCountdown() {
		if (countdownTimer != null) {
			timerCancelled = true;
			countdownTimer.cancel();
		}
	}

	/**
	 * Replaces the activity's content with a new splash layout and caches its ad container, skip
	 * label and placeholder image for the ad branches.
	 */
	private void inflateSplashView() {
		splashView = LayoutInflater.from(context).inflate(
				AppResources.LayoutRes.activity_splash, null);
		activity.show(splashView);
		adContainer = (ViewGroup) splashView
				.findViewById(AppResources.IdRes.splash_container);
		skipView = (TextView) splashView
				.findViewById(AppResources.IdRes.skip_view);
		splashHolderView = (ImageView) splashView
				.findViewById(AppResources.IdRes.splash_holder);
	}

	/**
	 * Stops any countdown and hands control back to the activity, which finishes.
	 */
	private void finishSplash() {
		if (!finished) {
			finished = true;
			if (countdownTimer != null)
				countdownTimer.cancel();
			activity.openPushRedirect();
		}
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		if (id == AppResources.IdRes.skip_view) {
			// skip ad
			finishSplash();
		} else if (id == AppResources.IdRes.splash_holder) {
			// The placeholder is disabled after its first click, so an ad click is handled at most
			// once.
			view.setEnabled(false);
			AppUtil.handleAdClick(context, currentAdItem);
		}
	}

	private class TencentAdListener implements SplashADListener {
		@Override
		public void onADDismissed() {
			finishSplash();
		}

		@Override
		public void onNoAD(int code) {
			finishSplash();
		}

		@Override
		public void onADPresent() {
			// Hides the placeholder image so the SDK's ad in adContainer is seen.
			splashHolderView.setVisibility(View.INVISIBLE);
		}

		@Override
		public void onADClicked() {
			ApiRequester.getInstance().reportAdClick(0,
					10003, "click", null);
		}

		@Override
		public void onADTick(long millis) {
			// Rounds remaining milliseconds to whole seconds; 2600 ms shows 3 and 2400 ms shows 2.
			skipView.setText(String.format(Locale.CHINA, "点击跳过 %d",
					Math.round(millis / 1000f)));
		}
	}

	private class BaiduAdListener implements SplashAdListener {
		@Override
		public void onAdPresent() {
			// Baidu ads use the local countdown, started from countdownSeconds.
			startCountdown();
		}

		@Override
		public void onAdFailed(String msg) {
			// Ends the splash first, then logs the failure message if it is non-empty.
			finishSplash();
			if (!TextUtils.isEmpty(msg)) {
				EventLogger.logEvent("AD_BAIDU", context, "errorMessage", msg);
			}
		}

		@Override
		public void onAdClick() {
			ApiRequester.getInstance().reportAdClick(0,
					10002, "click", null);
		}

		@Override
		public void onAdDismissed() {
		}
	}


	public void cancelCallbacks() {
		handler.removeCallbacksAndMessages(null);
	}

	public void resumeFinish() {
		// True only after a countdown timer was cancelled, so a resume before any countdown does
		// nothing.
		if (timerCancelled)
			finishSplash();
	}
}
