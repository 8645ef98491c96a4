/*
 * Drives a video screen: it loads paged video lists and single issue videos through a
 * LiveVideoLoader, runs a one-second countdown to the next issue, and asks once before playing
 * over mobile data. attachView must run first, because every load method uses the view and
 * dataSource it sets. loadNextIssue either starts the countdown or loads the issue video at once.
 * When the countdown reaches zero, the Handler calls loadIssueVideo with the stored lotteryKey and
 * countdownIssue. requestPlay keeps the mobile-data answer in allowMobileData for the life of this
 * presenter.
 */
package com.pelmebex.common.presenter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.callback.ContentView;
import com.pelmebex.common.fragment.upload.OrderView;
import com.pelmebex.common.model.LiveVideo;
import com.pelmebex.common.model.callback.DataCallback;
import com.pelmebex.common.model.impl.LiveVideoLoader;
import com.pelmebex.core.R;
import com.pelmebex.core.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class VideoPlayPresenter implements ContentView {
	private OrderView view;
	private DataCallback dataSource;
	/**
	 * Replaced as a whole on each successful page load; results are never appended.
	 */
	private List<LiveVideo> items = new ArrayList<LiveVideo>();
	private LiveVideo currentItem;
	// 是否允许使用移动流量
	private boolean allowMobileData;
	
	private String lotteryKey;
	private String countdownIssue;

	/**
	 * Stays true until the first play without Wi-Fi; after that, the answer stored in
	 * allowMobileData is reused and the user is not asked again.
	 */
	private boolean wifiTipPending = true;

	private Button confirmButton;
	private Button cancelButton;
	private Dialog wifiDialog;

	/**
	 * One day is 86,400,000 ms, so a countdown held in the int remainingMillis covers at most
	 * about 24.8 days.
	 */
	private final int MILLIS_PER_DAY =24 * 60 * 60*1000;
	private final int MILLIS_PER_HOUR = 60 * 60*1000;
	private final int MILLIS_PER_MINUTE = 60*1000;
	//剩余毫秒数
	private int remainingMillis;
	
	/**
	 * Built without a Looper argument, so it runs on the thread that creates the presenter.
	 * Message 0 is one tick: it subtracts a second, updates the view and schedules itself again
	 * while time remains. At exactly zero it shows all zeros and loads the issue video. A negative
	 * value does nothing.
	 */
	private Handler timerHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				remainingMillis = remainingMillis - 1000;

				if (remainingMillis > 0) {
					updateCountdownView();
					timerHandler.sendEmptyMessageDelayed(0, 1000);
				} else if (remainingMillis == 0) {
					updateCountdownView();
					// 倒计时结束
					loadIssueVideo(lotteryKey, countdownIssue);
					// Drops any tick still queued so the countdown cannot fire again.
					timerHandler.removeCallbacksAndMessages(null);
				}
			}
		};
	};

	/**
	 * Splits remainingMillis into whole units, largest first; for example, 90,061,000 ms gives 1
	 * day, 1 hour, 1 minute and 1 second, shown as "01","01","01","01".
	 */
	private void updateCountdownView() {
		int days = remainingMillis / MILLIS_PER_DAY;
		int hours = (remainingMillis - days * MILLIS_PER_DAY) / MILLIS_PER_HOUR;
		int minutes = (remainingMillis - days * MILLIS_PER_DAY - hours * MILLIS_PER_HOUR) / MILLIS_PER_MINUTE;
		int seconds = (remainingMillis - days * MILLIS_PER_DAY - hours * MILLIS_PER_HOUR
				- minutes * MILLIS_PER_MINUTE) / 1000;
		String d = String.valueOf(days);
		String h = String.valueOf(hours);
		String m = String.valueOf(minutes);
		String s = String.valueOf(seconds);
		d = padTwoDigits(d);
		h = padTwoDigits(h);
		m = padTwoDigits(m);
		s = padTwoDigits(s);
		view.showCountdown(d, h, m, s);
	}

	/**
	 * Prefixes a single "0" only to strings shorter than two characters, so 5 becomes "05" but 100
	 * days stays "100".
	 */
	protected String padTwoDigits(String num) {
		if (num.length() < 2) {
			return "0" + num;
		} else {
			return num;
		}
	}

	@Override
	public void attachView(OrderView v) {
		this.view = v;
		// A new loader is created on each attach.
		dataSource = new LiveVideoLoader();
	}

	@Override
	public void detachView() {
		// Removing every queued message stops the countdown; the view reference is kept.
		timerHandler.removeCallbacksAndMessages(null);
	}

	@Override
	public void loadVideos(String lottery, int page, final int pageSize) {
		dataSource.loadVideos(new DataCallback.ListCallback2() {

			@Override
			public void onFailure() {
				view.onVideoListFailed();
			}

			@Override
			public void onItems(final List<LiveVideo> list) {
				// A null result, or one shorter than pageSize, tells the view there are no more
				// pages, and the list is still shown below.
				if (list == null || list.size() < pageSize) {
					// 不足一页
					view.onNoMoreVideos();
				}

				// Clearing first means showVideos receives only this page; a null list shows an
				// empty list.
				items.clear();
				if (list != null) {
					items.addAll(list);
				}
				view.showVideos(items);
			}

		}, lottery, page, pageSize);
	}

	@Override
	public void loadNextIssue(String lottery) {
		// Stored so the load at the end of the countdown uses the same lottery.
		this.lotteryKey = lottery;

		view.showProgress();
		dataSource.loadNextIssueCountdown(new DataCallback.SingleCallback() {

			@Override
			public void onFailure() {
			}

			@Override
			public void onSingle(final LiveVideo item) {
				// openTime is multiplied by 1000, so it counts seconds. With openTime 5, ticks
				// leave 4000, 3000, 2000, 1000 and then 0 ms, and the zero tick loads the video. A
				// value of zero or below loads it at once.
				if (item.getOpenTime() > 0) {
					remainingMillis = item.getOpenTime() * 1000;
					countdownIssue = item.getIssue();
					// The first tick fires one second from now.
					timerHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					loadIssueVideo(lotteryKey, item.getIssue());
				}

				view.onNextIssueLoaded(item);
			}

		});
	}

	@Override
	public void loadIssueVideo(String lotteryKey, String issue) {
		view.showProgress();
		dataSource.loadVideo(new DataCallback.ItemCallback() {

			@Override
			public void onFailure() {
				view.onIssueVideoFailed();
			}

			@Override
			public void onItem(final LiveVideo video) {
				view.onIssueVideoLoaded(video);
			}

		}, lotteryKey, issue);
	}

	@Override
	public void requestPlay(LiveVideo video, Context container) {
		// Stored so the dialog buttons act on the most recent request.
		currentItem = video;

		// 已经处于wifi网络状态
		if (AppUtil.isWifiConnected(DoubleBallApplication.getInstance())) {
			view.playVideo(video);
		} else {
			// 第一次非wifi状态播放,需要获取用户是否允许非wifi的流量
			if (wifiTipPending) {
				// Cleared before the dialog shows, so closing the dialog without a button still
				// counts as asked; allowMobileData then stays false and later plays show as
				// paused.
				wifiTipPending = false;

				// Built once with the Context from the first call; the texts and button references
				// are set only here.
				if (wifiDialog == null) {
					wifiDialog = new Dialog(container, R.style.common_dialog);
					wifiDialog.setContentView(R.layout.dialog_goto_login);
					TextView content = (TextView) wifiDialog.findViewById(R.id.content);
					confirmButton = (Button) wifiDialog.findViewById(R.id.btn_ok);
					cancelButton = (Button) wifiDialog.findViewById(R.id.btn_cancel);

					confirmButton.setText("观看");
					cancelButton.setText("不看");
					content.setText("当前非wifi连接,\r\n观看视频将会消耗流量,\r\n是否观看?");
				}
				wifiDialog.show();

				// Listeners read currentItem at click time, so they act on the video most recently
				// passed to requestPlay.
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allowMobileData = true;
						view.playVideo(currentItem);
						wifiDialog.dismiss();
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						allowMobileData = false;
						view.showVideoPaused(currentItem);
						wifiDialog.dismiss();
					}
				});
			} else {
				// 已经询问过是否允许非wifi网络观看视频
				if (allowMobileData) {
					view.playVideo(video);
				} else {
					view.showVideoPaused(video);
				}
			}
		}
	}

}
