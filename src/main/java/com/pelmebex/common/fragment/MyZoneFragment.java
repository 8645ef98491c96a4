/*
 * Builds the user's personal zone screen: account balances, an unread-message badge, banner ads,
 * navigation entries and a monthly check-in dialog. The fragment registers itself with the
 * LoginManager singleton and with AdConfigManager. Login events 100, 101 and 102 rebind or reset
 * the view, and an ad-config callback rebuilds the banners. Server replies come back through
 * onSuccess and onError, keyed by request code: 1002 balances, 1003 check-in status, 1004 profile,
 * 1005 points-mall URL. The 1003 reply fills the check-in fields that showSignDialog later reads
 * to draw the calendar and progress bar. A new check-in runs through one or two result dialogs
 * that end in markTodaySigned.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.adapter.SignCalendarStyleProvider;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.fragment.more.FeedBackEntry;
import com.pelmebex.common.fragment.more.MoreFragmentN11x5;
import com.pelmebex.common.model.Counter;
import com.pelmebex.common.model.Ranking;
import com.pelmebex.common.model.Wager;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources.DrawableRes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.AppResources.StyleRes;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.listener.SimpleCallback;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppLauncher;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.SignCalendarView;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.scoremall.CreditActivity;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

/**
 * One instance handles the clicks of every registered id, the login and ad-config callbacks, and
 * the responses to its own requests. Nested anonymous listeners handle the requests whose results
 * it does not route through onSuccess.
 */
public class MyZoneFragment extends FragmentBase implements OnClickListener,
		SimpleCallback, EventCallback, ResponseListener {

	private Button integralBtn;
	/**
	 * Ads of the "attend" slot. They are re-read on every loadAttendAds call and shown in the
	 * check-in dialog's recommendation row.
	 */
	private ArrayList<AdItem> attendAds;
	private SignCalendarView signCalendar;
	private boolean signedToday = false; // 是否已签到
	/**
	 * Check-in rules text from the 1003 reply. Each instruction is followed by a newline.
	 */
	private String instructions = "";
	private TextView monthTv, tv3Days, tv10Days, tv15Days, tv20Days,tvInstructions;
	private TextView btnAttend;
	private TextView btnHasAttend;
	private TextView signAllDayTv;
	private TextView tvJifen20, tvJifen100, tvJifen200, tvJifen400, adTxt,
			monthTitleTv;
	private RelativeLayout rlly0, rlly1, rlly2, rlly3;
	/**
	 * One Counter per day of the month, 31 in all, where index 0 is day 1. buildSignCalendar
	 * creates it and markTodaySigned changes one entry.
	 */
	private List<Counter> signList;
	private ImageView recommendAdHole, img1, img2;
	private LinearLayout rlRecommendAd;
	/**
	 * Day thresholds of the four reward tiers, read from status items 0 to 3.
	 */
	private int days3 = 0, days10 = 0, days15 = 0, days20 = 0;
	/**
	 * signedDates holds the days of the month already signed. signDays holds the claimed flags per
	 * tier from the status reply, and awardDays holds the flags returned by a new check-in.
	 * signDaysCount holds each tier's day threshold. All three per-tier arrays have four slots.
	 */
	private int[] signedDates, signDays = new int[4],
			awardDays = new int[4], signDaysCount = new int[4];
	/**
	 * Award type from the last check-in reply; the value 20 selects showJifenDialog.
	 */
	private int awardType = 0;
	/**
	 * allowSignRetry becomes false after certain 1003 errors and true again on the next 1003
	 * success. jifenMallRequested is true while a 1005 request is pending.
	 */
	private boolean allowSignRetry = true, jifenMallRequested;
	private Dialog signDialog;
	private TextView progressTv;
	/**
	 * Measured width of the dialog's progress track, set on its first layout pass.
	 */
	private int progressWidth;
	private View progressView;
	private ImageView dialogClose;
	private View rootView;
	/**
	 * serverTime comes from the 1003 reply and drives the dialog's month and calendar.
	 * stayStartTime is nonzero only while a stay interval is open.
	 */
	private long serverTime, stayStartTime = 0;
	private User user;
	private LoginManager loginManager;
	/**
	 * Reward texts of the four tiers, read from status items 0 to 3.
	 */
	private String jifen20Text, jifen100Text, jifen200Text, jifen400Text;
	private TextView msgTipView;

	/**
	 * Expects the arguments bundle to be set, because initTitleBar reads it without a null check.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				LayoutRes.fragment_myzone, container, false);
		initTitleBar(rootView);
		msgTipView = (TextView) rootView.findViewById(IdRes.msg_tip_view);
		// Both attend buttons are looked up before initLoginState, because showLoginView changes
		// their visibility.
		btnAttend = (TextView) rootView.findViewById(IdRes.btn_attend);
		btnHasAttend = (TextView) rootView.findViewById(IdRes.btn_has_attend);
		// loginManager must be assigned here, before loadAttendAds and initLoginState, which both
		// use it.
		loginManager = LoginManager.getInstance();
		loginManager.addListener(this);
		loadAttendAds();
		// Every id in this list dispatches to onClick below.
		AppUtil.setClickListenerForIds(rootView, this, new int[] { IdRes.master,
				IdRes.btn_back, IdRes.feedback, IdRes.btn_attend,
				IdRes.touch_area,IdRes.number_library, IdRes.item_caibi, IdRes.item_jifen,
				IdRes.item_rmb, IdRes.numbers, IdRes.settings,
				IdRes.more, IdRes.jifen_mall,
				IdRes.predict_taocan, IdRes.btn_has_attend });
		initLoginState();
		// The numbers entry is shown only when SysInfo.supportsTrend is set, and the master entry
		// only when SysInfo.showPrizeTip is set.
		AppUtil.setChildVisibility(rootView, IdRes.numbers,
				SysInfo.supportsTrend ? View.VISIBLE : View.GONE);
		AppUtil.setChildVisibility(rootView, IdRes.master,
				SysInfo.showPrizeTip ? View.VISIBLE : View.GONE);
		// The money entry is shown when the package name is empty or equals one fixed package, and
		// hidden otherwise.
		AppUtil.setChildVisibility(
				rootView,
				IdRes.item_rmb,
				TextUtils.isEmpty(SysInfo.packageName)
						|| SysInfo.packageName.equals("com.pelmebex.doubleball") ? View.VISIBLE
						: View.GONE);
		loadBannerAds();
		// The sign dialog is created once and refilled by showSignDialog on every opening.
		signDialog = new Dialog(getActivity(),
				StyleRes.common_dialog);
		// signedToday is still false at this point, so the unsigned button shows until a 1003
		// reply sets the real state.
		showAttendButton(signedToday);
		// Registering here makes the ad-config callback rebuild the banners through onFinished.
		AdConfigManager.getInstance().addListener(this);
		return rootView;
	}

	/**
	 * When a user exists, showLoading is called here and the 1004 reply calls hideLoading2 to end
	 * it.
	 */
	private void initLoginState() {
		// Without a user the login view is shown instead of the user zone.
		if (loginManager.getUser() == null) {
			showLoginView(true);
		} else {
			showLoading();
			bindUserInfo(loginManager.getUser());
			showLoginView(false);
		}
	}

	/**
	 * Besides loading ads, this wires the message-center icon and, for a logged-in user, requests
	 * check-in status 1003. Several paths call it to refresh status, including the 1004 reply,
	 * closing the dialog and tapping attend before any status has loaded.
	 */
	private void loadAttendAds() {
		rootView.findViewById(IdRes.xiaoxizhongxin)
				.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						StaticsReportAgent.getInstance().report("my", "click",
								"message_center");
						// Without a login, the message-center spec is handed to the login screen
						// instead of opening the page directly.
						if (!User.isLoggedIn()) {
							LoginActivity.startWithFragmentSpec(MyZoneFragment.this.getActivity(),
									new FragmentSpec(MessageCenterFragment.class));
						} else {
							TabHostActivity
									.startWithFragment(MyZoneFragment.this.getActivity(),
											MessageCenterFragment.class, null);
						}
					}
				});
		// No status request is sent without a user, so signedDates stays null for logged-out
		// users.
		if (loginManager.getUser() != null) {
			loginManager.getAttendStatus(1003, this);
		}
		attendAds = AdConfigManager.getInstance().getAdItemMap()
				.get("attend");
	}

	/**
	 * Exactly one of the two attend buttons is visible after each call.
	 */
	private void showAttendButton(boolean signedIn) {
		if (signedIn) {
			btnAttend.setVisibility(View.GONE);
			btnHasAttend.setVisibility(View.VISIBLE);
		} else {
			btnAttend.setVisibility(View.VISIBLE);
			btnHasAttend.setVisibility(View.GONE);
		}
	}

	/**
	 * Rebuilds the banner row from the latest ad configuration when notified.
	 */
	@Override
	public void onFinished() {
		loadBannerAds();
	}
	/**
	 * Rebuilds the "personal_center" banner row from scratch. The row is cleared first so that
	 * repeated calls do not stack duplicate items.
	 */
	private void loadBannerAds() {
		ArrayList<AdItem> bannerAds = AdConfigManager.getInstance()
				.getAdItemMap().get("personal_center");
		LinearLayout layoutBanner = (LinearLayout) rootView
				.findViewById(IdRes.ll_banner);
		layoutBanner.removeAllViews();
		// A null or empty slot hides the whole row.
		if (bannerAds == null || bannerAds.size() <= 0) {
			layoutBanner.setVisibility(View.GONE);
			return;
		}
		layoutBanner.setVisibility(View.VISIBLE);
		for (int i = 0; i < bannerAds.size(); i++) {
			final AdItem adItem = bannerAds.get(i);
			// An item is added only when it is non-null and isUrlMismatch() is true. Otherwise the
			// row stays visible but has no children.
			if (adItem != null && AdConfigManager.getInstance().isUrlMismatch()) {
				LinearLayout adLayout = (LinearLayout) View.inflate(
						getActivity().getApplicationContext(),
						LayoutRes.ll_item_banner, null);
				NetworkImageView icon = (NetworkImageView) adLayout
						.findViewById(IdRes.img);
				TextView txtTitle = (TextView) adLayout
						.findViewById(IdRes.title_item);
				TextView txtTitle2 = (TextView) adLayout
						.findViewById(IdRes.text_item);
				icon.setImageUrl(adItem.imageUrl, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
				txtTitle.setText(adItem.title);
				txtTitle2.setText(adItem.description);
				layoutBanner.addView(adLayout);
				final LinearLayout layoutItem = (LinearLayout) adLayout
						.findViewById(IdRes.ll_item);
				layoutItem.setOnClickListener(new OnClickListener() {
					public void onClick(final View view) {
						EventLogger.logEvent("AD_CLICK", getActivity(),
								new String[] { "name", adItem.title });
						// The tapped item is disabled for 1000 ms, so a double tap does not fire
						// the ad action twice.
						view.setEnabled(false);
						new Handler().postDelayed(new Runnable() {
							public void run() {
								view.setEnabled(true);
							}
						}, 1000);
						StaticsReportAgent.getInstance().report("my", "click",
								adItem.title);
						AppUtil.handleAdClick(getActivity(), adItem);
					}
				});
			}
		}
	}

	/**
	 * Reads two booleans from the arguments, "isShowTitlebar" and "ik_need_btn_back", both
	 * defaulting to false. The back button of the shown header finishes the host activity.
	 */
	private void initTitleBar(View view) {
		boolean showTitleBar = getArguments().getBoolean("isShowTitlebar", false);
		AppUtil.setChildVisibility(view, IdRes.btn_back,
				getArguments().getBoolean("ik_need_btn_back", false) ? View.VISIBLE : View.GONE);
		if (showTitleBar) {
			view.findViewById(IdRes.page_header_root).setVisibility(View.VISIBLE);
			view.findViewById(IdRes.page_header_back_btn).setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MyZoneFragment.this.getActivity().finish();
				}
			});
		}
	}

	// Reports how long the page was shown
	@Override
	public void onLoadData() {
		// Sends the time elapsed since onReleaseData, then resets the start to 0 so the same
		// interval is not sent twice. For example, a release at 10000 ms and a load at 25000 ms
		// sends "15000". A zero start means no interval is open, and nothing is sent.
		if (this.stayStartTime != 0) {
			StaticsReportAgent.getInstance().report("my", "stay", "none",
					"stay_time",
					String.valueOf(System.currentTimeMillis() - this.stayStartTime));
			this.stayStartTime = 0;
		}
	}

	/**
	 * Opens a stay interval that the next onLoadData or onDestroy closes.
	 */
	@Override
	public void onReleaseData() {
		this.stayStartTime = System.currentTimeMillis();
	}

	/**
	 * Flushes any open stay interval, then unregisters from both managers so their callbacks no
	 * longer reach this fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		onLoadData();
		this.loginManager.removeListener(this);
		AdConfigManager.getInstance().removeListener(this);
	}

	/**
	 * Name and portrait are set at once from the given user, while balances (1002) and the full
	 * profile (1004) arrive later through onSuccess.
	 */
	private void bindUserInfo(User user) {
		this.loginManager.getAccount(1002, this);
		this.loginManager.getMyInfo(1004, this);
		AppUtil.setTextById(this.rootView, IdRes.username, user.name);
		((HeadPortraitView) this.rootView.findViewById(IdRes.icon))
				.setPortrait(user.icon, false);
	}

	/**
	 * Dispatches on the clicked id. Most branches first send a click statistic, and entries that
	 * need an account open the login screen when no user exists.
	 */
	@Override
	public void onClick(View view) {
		LoginManager loginManager = LoginManager.getInstance();
		Context context = view.getContext();
		int viewId = view.getId();
		if (viewId == IdRes.touch_area){
			if(loginManager.getUser()!=null){
				Intent intent = new Intent(getActivity(), SpecialistActivity.class);
				// The user id is turned into a string for the config, and the trailing argument is
				// 0.
				intent.putExtra("config", SpecialistActivity.createConfig(loginManager.getUser().id + "",
						 loginManager.getUser().icon, 
						 loginManager.getUser().name,
						0));
				LoginManager.getInstance().requireLoginForIntent(getActivity(), intent);
			}else{
				LoginActivity.launchWithFragmentSpec(context, null);
			}
		}else if (viewId == IdRes.number_library) {
			StaticsReportAgent.getInstance().report("my", "click",
					"number_library");
			TabHostActivity.startWithFragment(getContext(),
					MyNums2Fragment.class, null);

		} else if (viewId == IdRes.predict_taocan) {
			StaticsReportAgent.getInstance().report("my", "click",
					"privilege_plan");
			// For one package name, a logged-in user gets a web page with the session id appended.
			// Other packages go through requireLogin with the plans fragment.
			if("fucaithreed.yuce".equals(SysInfo.packageName)){
				LoginManager.getInstance().getUser();
				if (User.isLoggedIn()){
					EventLogger.logSimpleEvent("BAOYUEGUANGGAO", getContext());
					AppUtil.openWebPage(getActivity(),"html/mytaocan?sid="+LoginManager.getInstance().getUser().sessionId);
				}else{
					LoginActivity.startWithFragmentSpec(getActivity(),null);
				}
			}else{
				loginManager
						.requireLogin(getActivity(), new FragmentSpec(PlansFragment.class));
			}
		} else if (viewId == IdRes.btn_back) {
			getActivity().onBackPressed();
		}else if (viewId == IdRes.numbers) {
			StaticsReportAgent.getInstance().report("my", "click",
					"number_library");
			TabHostActivity.startWithFragment(getContext(),
					MyNums2Fragment.class, null);
		} else if (viewId == IdRes.master) {
			// master and item_rmb act only when needDoubleBallDownload returns false, that is when
			// the app runs as the one fixed package.
			if (!needDoubleBallDownload()) {
				StaticsReportAgent.getInstance().report("my", "click",
						"master_home");
				loginManager.requireLogin(
						context,
						WebviewFragmentWithRefreshOnResume.buildRefreshSpec(
								ApiRequester.getInstance().getMasterLoginUrl(
										"master_home_page_v1"),
								"加载中...", true, true, true, false).putBoolean(
								"ksenfp_c0032_", true).putBoolean(
								"KUWTAST_c0032_", true).setAnimated(false));
			}
		} else if (viewId == IdRes.more) {
			StaticsReportAgent.getInstance().report("my", "click", "more");
			// One package opens MoreFragmentN11x5 with "isFeedBack" true. Every other package
			// sends the "com.pelmebex.flag.MORE" action, limited to its own package.
			if("com.pelmebex.n11x5".equals(SysInfo.packageName)){
				Bundle args = new Bundle();
				args.putBoolean("isFeedBack", true);
				TabHostActivity.startWithFragment(getActivity(),
						MoreFragmentN11x5.class, args);
			}else{
				Intent moreIntent = new Intent("com.pelmebex.flag.MORE");
				moreIntent.setPackage(SysInfo.packageName);
				getActivity().startActivity(moreIntent);
			}
		} else if (viewId == IdRes.settings) {
			StaticsReportAgent.getInstance().report("my", "click", "settings");
			TabHostActivity.startWithFragment(getActivity(),
					SettingsFragment.class, null);
		} else if (viewId == IdRes.item_caibi) {
			StaticsReportAgent.getInstance().report("my", "click",
					"coin_button");
			if (loginManager.getUser() == null) {
				LoginActivity.startWithFragmentSpec(context, null);
			} else {
				// The balance is passed on as the text currently displayed, not re-read from the
				// server.
				TabHostActivity.startWithFragmentSpec(getContext(),
						new FragmentSpec(AccountCaibiFragment.class).putString(
								"caibi_amount", ((TextView) this.rootView
										.findViewById(IdRes.text_caibi))
										.getText().toString()));
			}
		} else if (viewId == IdRes.item_jifen) {
			StaticsReportAgent.getInstance().report("my", "click",
					"jifen_button");
			if (loginManager.getUser() == null) {
				LoginActivity.startWithFragmentSpec(context, null);
			} else {
				TabHostActivity
						.startWithFragmentSpec(
								getContext(),
								new FragmentSpec(AccountJifenFragment.class)
										.putBoolean("attend",
												(this.user == null || !this.user.attend) ? false
														: true)
										.putString(
												"jifen_amount",
												((TextView) this.rootView
														.findViewById(IdRes.text_jifen))
														.getText().toString()));
			}
		} else if (viewId == IdRes.item_rmb) {
			if (!needDoubleBallDownload()) {
				StaticsReportAgent.getInstance().report("my", "click", "money_button");
				if (loginManager.getUser() == null) {
					LoginActivity.startWithFragmentSpec(context, null);
				} else {
					TabHostActivity
							.startWithFragmentSpec(
									getContext(),
									new FragmentSpec(WithdrawDepositFragment.class)
											.putString(
													"rmb_amount",
													((TextView) this.rootView
															.findViewById(IdRes.text_rmb))
															.getText()
															.toString()));
				}
			}
		}else if(viewId == IdRes.btn_attend || viewId == IdRes.btn_has_attend){
			// The dialog opens only when status has loaded and no blocking 1003 error happened.
			// Otherwise status is reloaded, and when allowSignRetry was false, that reload's
			// success opens the dialog itself.
			if (loginManager.getUser() == null) {
				LoginActivity.startWithFragmentSpec(context, null);
			} else if (this.allowSignRetry && this.signedDates != null) {
				showSignDialog();
			} else {
				loadAttendAds();
			}	
		}else if(viewId == IdRes.jifen_mall){
			StaticsReportAgent.getInstance().report("my", "click", "jifen_mall");
			// Guards against firing a second third-party login request while one is pending. The
			// flag is cleared in openCreditPage or when the 1005 request fails.
			if (!this.jifenMallRequested) {
				ApiRequester.getInstance().loadThirdPartLogin(1005, this,"");
				this.jifenMallRequested = true;
			}
		}else if(viewId == IdRes.dialog_close){
			// Closing the dialog refreshes check-in status. Balances are requested again only when
			// today is not signed and the network is up.
			this.signDialog.dismiss();
			loadAttendAds();
			if (!this.signedToday
					&& AppUtil.isNetworkAvailable(getActivity())) {
				LoginManager.getInstance().getAccount(1002, this);
			}
		}else if (viewId == IdRes.feedback) {
			StaticsReportAgent.getInstance().report("my", "click", "feedback");
			FeedBackEntry.openFeedBack(getActivity());
		}
	}

	/**
	 * Returns true whenever the current package differs from the fixed one. It first tries to
	 * launch that app, and if it is not installed it shows a confirm dialog whose OK button opens
	 * the app's market listing. It returns false only when running as that package.
	 */
	private boolean needDoubleBallDownload() {
		if (!SysInfo.packageName.equals("com.pelmebex.doubleball")) {
			if (!AppLauncher.launchAppIfInstalled(getActivity(), "com.pelmebex.doubleball")) {
				DialogHelper.showDownloadConfirmDialog(getActivity(), new OnClickListener() {
					public void onClick(View v) {
						if (v.getId() == IdRes.btn_ok) {
							AppLauncher.openInMarket(MyZoneFragment.this.getActivity(),
									"com.pelmebex.doubleball");
						}
					}
				}, "提示", "提现需要你下载《双色球》");
			}
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The badge reads the stored count, and balances are fetched only with a network
		// connection and a login.
		refreshMsgTip();
		if (AppUtil.isNetworkAvailable(getActivity())
				&& User.isLoggedIn()) {
			loginManager.getAccount(1002, this);
		}
	}

	/**
	 * Starts CreditActivity with the URL from the 1005 reply and fixed header colors. It then
	 * clears the pending flag so the mall can be requested again.
	 */
	private void openCreditPage(String url) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), CreditActivity.class);
		intent.putExtra("navColor", "#d91d36");
		intent.putExtra("titleColor", "#ffffff");
		intent.putExtra("url", url);
		startActivity(intent);
		this.jifenMallRequested = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// A user found logged out on pause is logged out in the manager too. The login view is
		// shown and the three cached tip entries are blanked.
		if (!User.isLoggedIn()) {
			loginManager.logout(getActivity());
			showLoginView(true);
			clearCachedTips();
		}
	}

	/**
	 * Writes empty strings under the "comment", "thumb_up" and "notice" cache keys.
	 */
	private void clearCachedTips() {
		CacheUtil.putString(getActivity().getApplicationContext(), "comment",
				"");
		CacheUtil.putString(getActivity().getApplicationContext(), "thumb_up",
				"");
		CacheUtil.putString(getActivity().getApplicationContext(), "notice", "");
	}

	/**
	 * Event 100 expects a User as params[0]. It fetches the queue length, stores it under
	 * "key_msg_tip" and refreshes the badge, then binds the user. Event 101 hides the badge, shows
	 * the login view and resets the three balances to a grey "0". Event 102 rebinds the given
	 * user.
	 */
	@Override
	public void onEvent(int eventType, Object... params) {
		switch (eventType) {
		case 100:
			ApiRequester.getInstance().loadMessageQueueLength(0,
					new ResponseListener() {
						public void onSuccess(int requestCode, Object result, Object tag) {
							JSONObject resObj = (JSONObject) result;
							PreferenceHelper.getInstance().putInt("key_msg_tip",
									resObj.optInt("data", 0));
							MyZoneFragment.this.refreshMsgTip();
						}

						public boolean onError(int requestCode, Object result, Object tag) {
							return false;
						}
					}, "all");
			User user = (User) params[0];
			bindUserInfo(user);
			showLoginView(false);
			break;
		case 101:
			this.msgTipView.setVisibility(View.GONE);
			showLoginView(true);
			setAmountText(this.rootView, IdRes.text_rmb, "0");
			setAmountText(this.rootView, IdRes.text_jifen, "0");
			setAmountText(this.rootView, IdRes.text_caibi, "0");
			break;
		case 102:
			bindUserInfo((User) params[0]);
			break;
		}
	}

	/**
	 * Badge text is the stored count, capped as "99+", so 7 shows "7" and 150 shows "99+". A count
	 * of 0 or less hides it. Any exception here is printed and otherwise ignored.
	 */
	private void refreshMsgTip() {
		try {
		if (!User.isLoggedIn()) {
			this.msgTipView.setVisibility(View.GONE);
			return;
		}
		int msgCount = PreferenceHelper.getInstance().getInt("key_msg_tip");

		this.msgTipView.setVisibility(msgCount > 0 ? View.VISIBLE
				: View.GONE);
		this.msgTipView.setText(msgCount > 99 ? "99+" : "" + msgCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSuccess(int requestCode, Object result, Object tag) {
		switch (requestCode) {
		case 1001:
			// A 1001 reply only logs.
			LogUtils.debug("request_log_out:", "server success!");
			break;
		case 1002:
			// Missing balance fields default to "0", which setAmountText shows in grey.
			JSONObject jsonObject = ((JSONObject) result).optJSONObject("data");
			String rmb = jsonObject.optString("rmb", "0"), caibi = jsonObject
					.optString("caibi", "0"), jifen = jsonObject.optString(
					"jifen", "0");
			setAmountText(this.rootView, IdRes.text_rmb, rmb);
			setAmountText(this.rootView, IdRes.text_jifen, jifen);
			setAmountText(this.rootView, IdRes.text_caibi, caibi);
			break;
		case 1003:
			int k;
			final Wager wager = (Wager) result;
			this.signedToday = wager.getAttended();
			this.serverTime = wager.getTimestamp();
			this.instructions = "";
			// Each instruction gets a trailing newline, so ["a","b"] becomes "a\nb\n".
			for (int i = 0; i < wager.getInstructions().size(); i++) {
				this.instructions += wager.getInstructions().get(i) + "\n";
			}
			// Per index j, the loop records that tier's claimed flag and day threshold. The four
			// reward texts and day fields are always read from items 0 to 3.
			for (int j = 0; j < wager.getItems().size(); j++) {
				this.jifen20Text = wager.getItems().get(0)
						.getAward();
				this.jifen100Text = wager.getItems()
						.get(1).getAward();
				this.jifen200Text = wager.getItems()
						.get(2).getAward();
				this.jifen400Text = wager.getItems()
						.get(3).getAward();
				this.days3 = wager.getItems().get(0)
						.getDays();
				this.days10 = wager.getItems().get(1)
						.getDays();
				this.days15 = wager.getItems().get(2)
						.getDays();
				this.days20 = wager.getItems().get(3)
						.getDays();
				this.signDays[j] = wager.getItems()
						.get(j).getHasGot();
				this.signDaysCount[j] = wager.getItems()
						.get(j).getDays();
			}
			// signedDates stays null until the first 1003 success. showSignDialog and
			// buildSignCalendar read it, which is why the attend button opens the dialog only once
			// it is set.
			this.signedDates = new int[wager.getDates().size()];
			for (k = 0; k < this.signedDates.length; k++) {
				this.signedDates[k] = wager.getDates().get(k)
						.intValue();
			}
			showAttendButton(this.signedToday);
			// When a blocking error had cleared allowSignRetry, this successful reload restores it
			// and opens the dialog that the earlier tap could not.
			if (!this.allowSignRetry) {
				this.allowSignRetry = true;
				showSignDialog();
			}
			break;
		case 1004:
			// Ends the loading state begun in initLoginState and keeps the profile for the jifen
			// entry. Check-in status is then reloaded.
			hideLoading2();
			this.user = (User) result;
			loadAttendAds();
			break;
		case 1005:
			// The mall URL is the reply's "data" string, empty when absent.
			openCreditPage(((JSONObject) result).optString("data", ""));
			break;
		}
	}

	private void setAmountText(View rootView, int id, String text) {
		// The text must parse as a number, or parseDouble throws. Zero shows "0" in grey, so
		// "0.00" is shown as "0". Other values keep their text and take a color chosen by id, with
		// a fallback color for other ids.
		double amount = Double.parseDouble(text);
		AppUtil.setTextById(rootView, id, amount == 0.0d ? "0" : text);
		if (amount == 0.0d) {
			((TextView) rootView.findViewById(id)).setTextColor(Color
					.parseColor("#adadad"));
		} else {
			String color = id == IdRes.text_caibi ? "#ff9900"
					: id == IdRes.text_jifen ? "#ff5f3e"
							: id == IdRes.text_rmb ? "#6ac20b" : "#E78544";
			((TextView) rootView.findViewById(id))
					.setTextColor(Color.parseColor(color));
		}
	}

	@Override
	public boolean onError(int requestCode, Object result, Object tag) {
		// A failed 1005 clears the pending flag so the mall can be tapped again.
		if (requestCode == 1005) {
			this.jifenMallRequested = false;
		}
		// Errors of 1001 to 1003 are consumed here and skip the base handling. A 1003
		// ResponseError whose message lacks "60000" blocks the dialog until the next status
		// success.
		if (requestCode == 1001 || requestCode == 1002
				|| requestCode == 1003) {
			if (requestCode == 1003 && result instanceof ResponseError
					&&  !((ResponseError) result).getMessage().contains("60000")) {
				this.allowSignRetry = false;
			}
			return true;
		}
		// Any other request code falls through to the base class handling.
		return super.onError(requestCode, result, tag);
	}

	/**
	 * true hides the user zone, shows the login area, resets the attend buttons to unsigned and
	 * clears the portrait. false only swaps the two areas.
	 */
	private void showLoginView(boolean showLogin) {
		if (showLogin) {
			this.rootView.findViewById(IdRes.userzone).setVisibility(
					View.GONE);
			this.rootView.findViewById(IdRes.login).setVisibility(
					View.VISIBLE);
			btnAttend.setVisibility(View.VISIBLE);
			btnHasAttend.setVisibility(View.GONE);
			((HeadPortraitView) this.rootView.findViewById(IdRes.icon))
					.resetPortrait();
			return;
		}
		this.rootView.findViewById(IdRes.userzone)
				.setVisibility(View.VISIBLE);
		this.rootView.findViewById(IdRes.login)
				.setVisibility(View.GONE);
	}

	// 点击签到弹出弹出层
	public void showSignDialog() {
		// The content view is set again on every opening, so all dialog views and fields are
		// looked up afresh here before use.
		signDialog.setContentView(LayoutRes.sign_dialog);
		monthTv = (TextView) signDialog.findViewById(IdRes.month_tv);
		tv3Days = (TextView) signDialog.findViewById(IdRes.tv_3tian);
		tv10Days = (TextView) signDialog.findViewById(IdRes.tv_10tian);
		tv15Days = (TextView) signDialog.findViewById(IdRes.tv_15tian);
		
		adTxt = (TextView) signDialog.findViewById(IdRes.ad_txt);
		recommendAdHole = (ImageView) signDialog
				.findViewById(IdRes.iv_recommendeda_hole);
		rlRecommendAd = (LinearLayout) signDialog
				.findViewById(IdRes.rl_recommendeda_ad);
		tv20Days = (TextView) signDialog.findViewById(IdRes.tv_20tian);
		tvJifen20 = (TextView) signDialog.findViewById(IdRes.tv_jifen20);
		tvJifen100 = (TextView) signDialog.findViewById(IdRes.tv_jifen100);
		tvJifen200 = (TextView) signDialog.findViewById(IdRes.tv_jifen200);
		tvJifen400 = (TextView) signDialog.findViewById(IdRes.tv_jifen400);
		tvInstructions = (TextView) signDialog.findViewById(IdRes.tv_instructions);
		progressView = signDialog.findViewById(IdRes.progress_view);
		monthTitleTv = (TextView) signDialog
				.findViewById(IdRes.tv_month_title);
		img1 = (ImageView) signDialog.findViewById(IdRes.img1);
		img2 = (ImageView) signDialog.findViewById(IdRes.img2);
		rlly0 = (RelativeLayout) signDialog.findViewById(IdRes.rlly_0);
		rlly1 = (RelativeLayout) signDialog.findViewById(IdRes.rlly_1);
		rlly2 = (RelativeLayout) signDialog.findViewById(IdRes.rlly_2);
		rlly3 = (RelativeLayout) signDialog.findViewById(IdRes.rlly_3);
		progressTv = (TextView) signDialog.findViewById(IdRes.progress_tv);
		signAllDayTv = (TextView) signDialog.findViewById(IdRes.sign_all_day);
		dialogClose = (ImageView) signDialog.findViewById(IdRes.dialog_close);
		
		signCalendar = (SignCalendarView) signDialog
				.findViewById(IdRes.activity_main_cv);
		// The calendar shows the month of the server time from the 1003 reply, not the device
		// clock.
		signCalendar.setCalendar(DateUtil.toCalendar(serverTime));
		integralBtn = (Button) signDialog.findViewById(IdRes.integral_btn);
		// The track width is known only after layout. The listener removes itself after the first
		// pass, stores the width and then draws progress from the status flags.
		progressView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					public void onGlobalLayout() {
						MyZoneFragment.this.progressView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						MyZoneFragment.this.progressWidth = MyZoneFragment.this.progressView
								.getMeasuredWidth();
						MyZoneFragment.this.markSignedProgress(1);
					}
				});
		// The month name is rendered in red through HTML, followed by the title text.
		String title = "<font color = \"red\">"
				+ DateUtil.formatMonthCn(serverTime) + "</font>签到奖励";
		monthTv.setText(Html.fromHtml(title));
		monthTitleTv.setText(DateUtil.formatMonthCn(serverTime));
		tv3Days.setText(days3 + "天");
		tv10Days.setText(days10 + "天");
		tv15Days.setText(days15 + "天");
		tv20Days.setText(days20 + "天");
		tvJifen20.setText(jifen20Text);
		tvJifen100.setText(jifen100Text);
		tvJifen200.setText(jifen200Text);
		tvJifen400.setText(jifen400Text);
		tvInstructions.setText(instructions);
		// The count of signed days is set only once status has loaded.
		if(signedDates!=null){
			signAllDayTv.setText("已签到" + signedDates.length + "天");
		}
		// Closing the dialog goes through onClick, which dismisses it and refreshes status.
		dialogClose.setOnClickListener(this);
		buildSignCalendar();
		bindSignButton();
		bindRecommendAd();
		signDialog.show();
	}
	
	/**
	 * from 1 uses signDays from the status reply, and any other value uses awardDays from a new
	 * check-in. Each claimed tier whose threshold is 3, 10, 15 or 20 marks its row and sets the
	 * progress width to 1/8, 3/7, 5/7 or the full track. The last match processed wins. For
	 * example, with a 700 px track and tiers 3 and 10 claimed, the width is set to 87 and then to
	 * 300.
	 */
	private void markSignedProgress(int from) {
		int[] days = from == 1 ? this.signDays : this.awardDays;
		for (int n = 0; n < days.length; n++) {
			if (days[n] == 1 && this.signDaysCount[n] == 3) {
				this.img1.setImageResource(DrawableRes.jifen_sign_normal);
				this.tvJifen20.setTextColor(Color.WHITE);
				this.rlly0.setEnabled(false);
				setTextViewWidth(this.progressTv,(this.progressWidth / 8));
			} else if (days[n] == 1 && this.signDaysCount[n] == 10) {
				this.img2.setImageResource(DrawableRes.jifen_sign_normal);
				this.tvJifen100.setTextColor(Color.WHITE);
				this.rlly1.setEnabled(false);
				setTextViewWidth(this.progressTv,(this.progressWidth * 3 / 7));
			} else if (days[n] == 1 && this.signDaysCount[n] == 15) {
				this.tvJifen200.setTextColor(Color.WHITE);
				this.rlly2.setEnabled(false);
				setTextViewWidth(this.progressTv,(this.progressWidth * 5 / 7));
			} else if (days[n] == 1 && this.signDaysCount[n] == 20) {
				this.tvJifen400.setTextColor(Color.WHITE);
				this.rlly3.setEnabled(false);
				setTextViewWidth(this.progressTv, this.progressWidth);
			}
		}
	}

	/**
	 * An already signed day disables the button. A click sends the new check-in request 300. Its
	 * success stores the award type and the per-tier claimed flags, reveals the ad row and opens
	 * the result dialog. Its error returns false.
	 */
	private void bindSignButton() {
		disableSignedButton(this.signedToday);
		if (this.integralBtn != null) {
			this.integralBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					MyZoneFragment.this.loginManager.getNewAttend(300,
							new ResponseListener() {
								public void onSuccess(int requestCode,
										final Object result, Object tag) {
									Ranking ranking = (Ranking) result;
									String awardText = "";
									if (ranking.getAward() != null) {
										awardText = ranking.getAward().getText();
										MyZoneFragment.this.awardType = ranking
												.getAward().getType();
									}
									if (ranking.getAttendStatus() != null
											&& ranking.getAttendStatus().getItems() != null) {
										for (int i = 0; i < ranking.getAttendStatus()
												.getItems().size(); i++) {
											// The response index i writes into the four-slot
											// awardDays array.
											MyZoneFragment.this.awardDays[i] = ranking
													.getAttendStatus().getItems().get(i)
													.getHasGot();
										}
									}
									MyZoneFragment.this.rlRecommendAd
											.setVisibility(View.VISIBLE);
									MyZoneFragment.this.showSignResultDialog(
											ranking.getJifen(), ranking.getNextAwardDays(),
											ranking.getNextAwardContent(), awardText);
								}

								public boolean onError(int requestCode,
										Object errorResult, Object tag) {
									return false;
								}
							});
				}
			});
		}
	}

	/**
	 * Only disables the button and never re-enables it. A false argument leaves the button as the
	 * layout defines it.
	 */
	private void disableSignedButton(boolean isSigned) {
		if (isSigned) {
			this.integralBtn.setEnabled(false);
			this.integralBtn.setText("已签到");
			this.integralBtn.setBackgroundResource(DrawableRes.sign_bg_nurmal);
		}
	}

	/**
	 * Every non-null ad overwrites the same text and click target, so the last non-null ad in the
	 * list is the one shown.
	 */
	private void bindRecommendAd() {
		if (this.attendAds == null || this.attendAds.size() <= 0) {
			this.rlRecommendAd.setVisibility(View.GONE);
			return;
		}
		for (int i = 0; i < this.attendAds.size(); i++) {
			final AdItem adItem = this.attendAds.get(i);
			if (adItem != null) {
				this.adTxt.setText(adItem.title);
				startBlinkAnimation(this.recommendAdHole);
				this.adTxt.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						AppUtil.handleAdClick(MyZoneFragment.this.getActivity(), adItem);
					}
				});
			}
		}
	}

	private void startBlinkAnimation(final ImageView hole) {
		// The alpha runs from 1 to 0 in 500 ms and then reverses, forever, so the view keeps
		// fading out and back in.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(500);
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		hole.startAnimation(anim);
	}

	/**
	 * Replaces the view's layout params with new ones, dropping any earlier relative rules. It
	 * also sets a padding of 5 px on top and 25 px at the bottom.
	 */
	public void setTextViewWidth(TextView view, float width) {
		android.widget.RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) width, ViewGroup.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		view.setPadding(0, 5, 0, 25);
	}

	private void buildSignCalendar() {
		// Each of the 31 entries is 2 for today, 1 for other days and 0 for signed days, and a
		// signed day overrides today. For example, with today as the 5th and signedDates [1, 5],
		// entries 0 and 4 are 0, entry 1 is 1, and the rest are 1.
		int todayDateOfMonth = DateUtil.getDayOfMonth(this.serverTime);
		this.signList = new ArrayList<>();
		for (int i = 0; i < 31; i++) {
			Counter tt = new Counter();
			if (todayDateOfMonth == i + 1) {
				tt.setValue(2);
			} else {
				tt.setValue(1);
			}
			// Requires signedDates to be non-null; only reached from showSignDialog after a status
			// load.
			for (int j = 0; j < this.signedDates.length; j++) {
				if (this.signedDates[j] == i + 1) {
					tt.setValue(0);
				}
			}
			this.signList.add(tt);
		}
		// A new adapter is built from signList on each call.
		SignCalendarStyleProvider adapter = new SignCalendarStyleProvider(this.signList);
		this.signCalendar.setAdapter(adapter);
	}

	private void markTodaySigned() {
		// Today's entry is found from the calendar's own day of month. The count shown is one more
		// than signedDates, because that array is not reloaded after a new check-in. Progress is
		// redrawn from awardDays.
		this.signList.get(this.signCalendar.getDayOfMonthToday() - 1)
				.setValue(SignCalendarView.DayState.SIGNED.getValue());
		this.signCalendar.refresh();
		this.integralBtn.setEnabled(false);
		this.integralBtn.setBackgroundResource(DrawableRes.sign_bg_nurmal);
		this.integralBtn.setText("已签到");
		if(signedDates!=null){
			signAllDayTv.setText("已签到" + Integer.valueOf(signedDates.length + 1) + "天");
		}
		markSignedProgress(2);
	}

	// 签到成功弹出框1
	private void showSignResultDialog(final int remain, final int amount, final String text,
			final String awardText) {
		// The dialog cannot be cancelled, so OK is the only way onward. OK opens showJifenDialog
		// for award type 20, showAwardDialog for any other non-empty award text, and otherwise
		// marks today signed directly. The first argument is shown as points gained, and the
		// next-award line appears only when amount is nonzero.
		final Dialog dialog = new Dialog(getActivity(),
				StyleRes.common_dialog);
		dialog.setContentView(LayoutRes.dialog_sign_tv);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		TextView contentView = (TextView) dialog
				.findViewById(IdRes.content);
		TextView acceptView = (TextView) dialog
				.findViewById(IdRes.jifen_content);
		Button btnOK = (Button) dialog.findViewById(IdRes.btn_ok);
		contentView.setText("+ " + remain + " 积分");
		if (amount != 0) {
			acceptView.setText("再签到" + amount + " 次，可得" + text);
		}
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!TextUtils.isEmpty(awardText)) {
					if (awardType == 20) {
						showJifenDialog(awardText);
					} else {
						showAwardDialog(awardText, amount, text);
					}
				} else {
					markTodaySigned();
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 签到成功弹出框2
	private void showAwardDialog(final String text, final int remain,
			final String sureText) {
		// Shows the award text and the next-tier line. Unlike the first dialog it keeps the
		// default cancel behaviour, and OK marks today signed.
		final Dialog dialog = new Dialog(getActivity(),
				StyleRes.common_dialog);
		dialog.setContentView(LayoutRes.dialog_sign_tv);
		TextView contentView = (TextView) dialog
				.findViewById(IdRes.content);
		TextView acceptView = (TextView) dialog
				.findViewById(IdRes.jifen_content);
		Button btnOK = (Button) dialog.findViewById(IdRes.btn_ok);
		contentView.setText("恭喜您,获得 " + text);
		acceptView.setText("再签到" + remain + " 次，可得" + sureText);
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				markTodaySigned();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	// 签到成功弹出框3
	private void showJifenDialog(final String text) {
		// Shows the award with a fixed second line, and OK marks today signed.
		final Dialog dialog = new Dialog(getActivity(),
				StyleRes.common_dialog);
		dialog.setContentView(LayoutRes.dialog_sign_tv);
		TextView contentView = (TextView) dialog
				.findViewById(IdRes.content);
		TextView acceptView = (TextView) dialog
				.findViewById(IdRes.jifen_content);
		Button btnOK = (Button) dialog.findViewById(IdRes.btn_ok);
		contentView.setText("恭喜您获得" + text);
		acceptView.setText("下个月再接再厉哟！");
		btnOK.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				markTodaySigned();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
