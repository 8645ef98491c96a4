/*
 * Follows one lottery draw by chaining two requests through a single Handler. The detail request
 * (method 0) and the live request (method 1) both return to onSuccess, which routes by method id.
 * The detail status "preopen" starts a one-second countdown, "opening" switches to live polling,
 * and "opened" reports the final result. Live state "1" stops polling, "3" goes back to the detail
 * request, and any other state re-polls after the server's "freq" seconds. start begins with a
 * detail request; stop and any error cancel everything posted on the handler.
 */
package com.pelmebex.common.lotteryopen;

import android.os.Handler;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedBlueLotteryResult;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.LotteryConfigLoader;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class LotteryOpenStatusManager implements ResponseListener {
	public interface StatusListener {
		/**
		 * Extras carry the next-issue tip and next open time for detail statuses, or the state
		 * text for live updates.
		 */
		public void onStatusChanged(String status, Object object, long countDown, String... extras);
	}
	private StatusListener listener;
	private String lotteryId = "";
	private long preOpenCountdown = 0;
	private long pollInterval = 0;
	/**
	 * Every runnable is posted to this one handler, so removeCallbacksAndMessages(null) cancels
	 * the countdown, the status poller and the next live poll together.
	 */
	private Handler handler = new Handler();
	private Runnable statusPoller = new Runnable() {
		@Override
		public void run() {
			requestStatus(lotteryId);
			// This reposts itself every minute until the handler is cleared, which happens
			// whenever a new detail response is handled.
			handler.postDelayed(statusPoller, DateUtil.ONE_MINUTE);
		}
	};
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// Ticks once a second. For example, with a countdown of 3 it reports 2, then 1, then
			// reaches 0, clears the handler and asks for status again.
			preOpenCountdown--;
			LogUtils.debug("LotteryOpenStatusManager", "正在开奖倒计时=======================(detail)preopen : " + preOpenCountdown);
			if (preOpenCountdown <= 0) {
				preOpenCountdown = 0;
				// The handler is cleared before requesting so a pending status poll does not also
				// fire.
				handler.removeCallbacksAndMessages(null);
				requestStatus(lotteryId);
			} else {
				if (listener != null) {
					listener.onStatusChanged("time_count_down", null, preOpenCountdown);
				}
				handler.postDelayed(countdownTask, DateUtil.ONE_SECOND);
			}
		}
	};
	private Runnable nextOpenTask = new Runnable() {
		@Override
		public void run() {
			LogUtils.debug("LotteryOpenStatusManager", "正在到达下次正在开奖间隔");
			// Each run makes one live request, and handleLive decides whether to schedule the next
			// one.
			requestLive(lotteryId);
		}
	};
	private FragmentBase fragment;
	public LotteryOpenStatusManager(FragmentBase fragment, String lotteryId) {
		this.lotteryId = lotteryId;
		this.fragment = fragment;
	}
	public void requestStatus(String lotteryId) {
		ApiRequester.getInstance().loadLotteryNumDetailById(0, this, lotteryId);
	}
	private void requestLive(String lotteryId) {
		ApiRequester.getInstance().loadLiveData(1, this, lotteryId);
	}
	private void handleDetail(JSONObject obj) throws JSONException {
		// The config for this lottery id must already be loaded, because parseResultWithOpenTime
		// is called on it unconditionally.
		LotteryConfig config = LotteryConfigLoader.lotteryConfigs.get(lotteryId);

		String status = obj.optString("open_status");
		String tip = obj.optString("next_issue");
		long nextTime = obj.optLong("next_open_time");
		long timeToNext = obj.optLong("time_to_next");
		String nextOpenTime = String.valueOf(nextTime);
		JSONObject joLast = obj.optJSONObject("data");
		// The parsed result is built for every status but only delivered to the listener for
		// "opened".
		LotteryResult latestResult = config.parseResultWithOpenTime(joLast, null);
		latestResult.timeToNext = timeToNext;
		if ("preopen".equals(status)) {
			LogUtils.debug("LotteryOpenStatusManager", "开始开奖倒计时=======================(detail)preopen");
			// Pending tasks are cleared first so repeated "preopen" responses do not stack several
			// countdown ticks.
			handler.removeCallbacksAndMessages(null);
			preOpenCountdown = timeToNext;
			if (listener != null) {
				listener.onStatusChanged(status, null, preOpenCountdown, tip, nextOpenTime);
			}
			handler.postDelayed(countdownTask, DateUtil.ONE_SECOND);
			// Long countdowns are checked again with the server. For example, with 300 seconds
			// left, a status request fires after 60 s, and if the status is still "preopen" the
			// countdown restarts from the server's value.
			if (preOpenCountdown > 60) {
				handler.postDelayed(statusPoller, DateUtil.ONE_SECOND * 60);
			}
		} else if ("opening".equals(status)) {
			LogUtils.debug("LotteryOpenStatusManager", "倒计时完成或者进来就是正在开奖状态切换到正在开奖=======================(detail)opening");
			// Old tasks are cancelled before the live request, so from here only live polling
			// keeps the draw updated.
			handler.removeCallbacksAndMessages(null);
			requestLive(lotteryId);
			if (listener != null) {
				listener.onStatusChanged(status, null, 0, tip, nextOpenTime);
			}
		} else if ("opened".equals(status)) {
			LogUtils.debug("LotteryOpenStatusManager", "已有开奖数据=======================(detail)opened");
			handler.removeCallbacksAndMessages(null);
			if (listener != null) {
				listener.onStatusChanged(status, latestResult, 0);
			}
		}
	}

	/**
	 * Builds a six-red, one-blue result from the "value" object. Any missing ball key becomes "?".
	 */
	private LotteryResult toRedBlueResult(JSONObject item) {
		RedBlueLotteryResult result = new RedBlueLotteryResult();
		JSONObject joValue = item.optJSONObject("value");
		// red balls
		String red1 = joValue.optString("red1", "?");
		String red2 = joValue.optString("red2", "?");
		String red3 = joValue.optString("red3", "?");
		String red4 = joValue.optString("red4", "?");
		String red5 = joValue.optString("red5", "?");
		String red6 = joValue.optString("red6", "?");
		// blue ball
		String blue = joValue.optString("blue", "?");
		result.redNumbers = new String[] {
				red1, red2, red3, red4, red5, red6
		};
		result.blueNumbers = new String[] {
			blue
		};
		return result;
	}

	private void handleLive(JSONObject object) {
		LotteryResult result = toRedBlueResult(object);
		JSONObject joValue = object.optJSONObject("value");
		String stateCode = joValue.optString("state");
		String stateText = joValue.optString("state_info");
		// Live state codes: "1" means finished, "3" means delayed, and any other value is treated
		// as the draw still in progress.
		if (!"1".equals(stateCode) && !"3".equals(stateCode)) {
			// opening
			LogUtils.debug("LotteryOpenStatusManager", "正在开奖============>  (live)opening 设置新开奖号码:red:" + Arrays.toString(((RedBlueLotteryResult) result).redNumbers) + "  blue:" + Arrays.toString(((RedBlueLotteryResult) result).blueNumbers));
			// "freq" is in seconds; for example, freq 5 schedules the next live request 5000 ms
			// later. A missing freq gives 0, so the next request is posted with no delay.
			pollInterval = object.optInt("freq");
			// The old task is removed before posting so only one live poll is ever pending.
			handler.removeCallbacks(nextOpenTask);
			handler.postDelayed(nextOpenTask, pollInterval * DateUtil.ONE_SECOND);
			if (listener != null) {
				// Both the in-progress and finished live states report status "2", with the
				// numbers drawn so far and the server's state text.
				listener.onStatusChanged("2", result, 0, stateText);
			}
		} else if ("1".equals(stateCode)) {
			LogUtils.debug("LotteryOpenStatusManager", "开奖已完成============  (live)opened   停留在live接口");
			if (listener != null) {
				listener.onStatusChanged("2", result, 0, stateText);
			}
		} else if ("3".equals(stateCode)) {
			LogUtils.debug("LotteryOpenStatusManager", "开奖延迟============  (live)opendelay 返回到detail接口, 此时拿到的是上期的数据");
			// On a delay the detail endpoint takes over again, and its open_status picks the next
			// step.
			requestStatus(lotteryId);
		}
	}
	@Override
	public void onSuccess(int method, Object obj, Object owner) throws JSONException {
		// These method ids match those passed in requestStatus (0) and requestLive (1).
		if (method == 0) {
			handleDetail((JSONObject) obj);
		} else if (method == 1) {
			handleLive((JSONObject) obj);
		}
	}
	@Override
	public boolean onError(int method, Object obj, Object owner) {
		// Any failed request stops all polling before the error is passed to the fragment.
		handler.removeCallbacksAndMessages(null);
		return fragment.onError(method, obj, owner);
	}
	public void setListener(StatusListener listener) {
		this.listener = listener;
	}
	public void start() {
		requestStatus(lotteryId);
	}
	public void stop() {
		handler.removeCallbacksAndMessages(null);
	}
}
