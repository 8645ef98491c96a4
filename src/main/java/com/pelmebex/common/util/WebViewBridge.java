/*
 * Turns commands sent by JavaScript in the hosted WebView into native actions: handling an ad or
 * download item, showing share or logout dialogs, sending analytics events, copying text to the
 * clipboard, or opening login, payment, feedback and lottery prediction screens. The command name
 * passed to invoke picks one branch, and the parameter is a JSON object string, except for
 * open-page-v1 and follow_wangcai, where it is used as a plain string. Every action runs against
 * the Context given at construction, and the close and logout paths only finish something when
 * that Context is an Activity. Commands that match no branch are ignored.
 */
package com.pelmebex.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.pelmebex.share.ShareContent;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.fragment.FlauntPublishFragment;
import com.pelmebex.common.fragment.MasterPredictionHistoryFragment;
import com.pelmebex.common.fragment.MasterSelectSubmitFragment;
import com.pelmebex.common.fragment.MasterSubmit3DFragment;
import com.pelmebex.common.fragment.MasterSubmitDaletouFragment;
import com.pelmebex.common.fragment.MasterSubmitQLCFragment;
import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.common.fragment.RanklandingSocialTransferFragment;
import com.pelmebex.common.fragment.more.FeedBackEntry;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.HashMap;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewBridge {
	/**
	 * Used for every launch, toast, dialog and tracking call; closeActivity casts it to Activity.
	 */
	private Context context;

	private WebView webView;

	/**
	 * Command name that routes to the page table keyed by the prefix and key fields below.
	 */
	private String openPageCommand = "open-page-v1";
	/**
	 * Prefixes are joined directly to a lottery key with no separator, so the page string must be,
	 * for example, "master-submit-predictionshuangseqiu".
	 */
	private String masterSubmitPrefix = "master-submit-prediction";
	private String masterHistoryPrefix = "master-prediction-history";

	/**
	 * Each key is appended to both prefixes, giving ten distinct page strings.
	 */
	private String shuangseqiuKey = "shuangseqiu";
	private String daletouKey = "daletou";
	private String fucai3dKey = "fucai3d";
	private String pailie3Key = "pailie3";
	private String qilecaiKey = "qilecai";

	public WebViewBridge(Context context, WebView webView) {
		this.context = context;
		this.webView = webView;
	}

	@JavascriptInterface
	public void invoke(String cmd, String parameter) throws JSONException {
		LogUtils.debug("webview", "cmd " + cmd + ", parameter " + parameter);

		// An empty parameter does nothing; otherwise optString yields "" for missing keys, so no
		// AdItem field is left null. Note that "target" maps to url and "download-confirm" maps to
		// promptType.
		if ("download".equals(cmd)) {
			if (!TextUtils.isEmpty(parameter)) {

				JSONObject obj = new JSONObject(parameter);
				String title = obj.optString("title");
				String type = obj.optString("type");
				String target = obj.optString("target");
				String packageName = obj.optString("package-name");
				String appName = obj.optString("app-name");
				String downloadConfirm = obj.optString("download-confirm");

				AdItem item = new AdItem();
				item.title = title;
				item.url = target;
				item.appName = appName;
				item.type = type;
				item.promptType = downloadConfirm;
				item.packageName = packageName;
				AppUtil.handleAdItem(context, item);
			}

		} else if ("share".equals(cmd)) {
			// With an empty parameter an empty object is used, so the share dialog still opens
			// with empty title, description, url and pageId.
			JSONObject obj = new JSONObject();
			if (!TextUtils.isEmpty(parameter)) {
				obj = new JSONObject(parameter);
			}
			String title = obj.optString("title");
			String description = obj.optString("description");
			String url = obj.optString("url");
			String pageId = obj.optString("pageId");

			// Any failure showing the dialog is swallowed so that the tracking event below is
			// still sent.
			try {
				DialogHelper.showShareDialog(context, new ShareContent(pageId, title, description, url));
			} catch (Exception e) {
			}

			CommonBase.trackEvent("SHARE", "showed-page-id", pageId, context);
		} else if ("umeng_statistics_click".equals(cmd)) {// 友盟统计点击
			if (!TextUtils.isEmpty(parameter)) {
				JSONObject obj = new JSONObject(parameter);
				String event = obj.optString("key");
				// Only the "key" field is read; it is passed as the event name.
				CommonBase.trackClick(event, context);
			}
		} else if ("umeng_statistics_click_with_value".equals(cmd)) {// 带参数的友盟统计点击
			if (!TextUtils.isEmpty(parameter)) {
				JSONObject obj = new JSONObject(parameter);
				String event = obj.optString("key");
				// The mapping is crossed over: "value_key" is passed as the value argument and
				// "value" as the attribute argument, so the two JSON keys must not be swapped.
				String value = obj.optString("value_key");
				String attr = obj.optString("value");
				CommonBase.trackClickWithValue(event, value, attr, context);
			}
		} else if ("close".equals(cmd)) {
			closeActivity();
		} else if ("follow_wangcai".equals(cmd)) {
			// The raw parameter is copied as-is; nothing happens, not even a toast, if the copy
			// fails, and the app with the checked package is launched only when it is installed.
			if (AppUtil.copyToClipboard(parameter, context)) {
				if (AppUtil.isAppInstalled("com.tencent.mm", context)) {
					Intent LaunchIntent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
					context.startActivity(LaunchIntent);
					AppUtil.showToast("已复制微信号 " + parameter + " 到剪贴板。", context);
				}
				else{
					AppUtil.showToast("已复制微信号 " + parameter + " 到剪贴板。", context);
				}
			}
		} else if ("userlogout".equals(cmd)) { // 退出登录
			// Only request code 1 counts as a completed logout and closes the page; other success
			// codes are ignored.
			ResponseListener listener = new ResponseListener() {

				@Override
				public void onSuccess(int reqCode, Object data, Object data2) {
					if (reqCode == 1) {
						AppUtil.showToast("已成功退出当前账户", context);
						// 关闭当前activity
						closeActivity();
					}
				}

				@Override
				public boolean onError(int errorCode, Object data, Object errorResult) {
					AppUtil.showToast("未退出,请稍后重试", context);
					return true;
				}
			};
			DialogHelper.showLogoutDialog(context, listener);
		} else if ("userlogin".equals(cmd)) { // 跳转到登录界面
			// Stays false when the parameter is empty or lacks need_goto_social.
			boolean needGotoSocail = false;
			if (!TextUtils.isEmpty(parameter)) {
				JSONObject obj = new JSONObject(parameter);
				if (obj != null) {
					needGotoSocail = obj.optBoolean("need_goto_social", false);
				}

			}

			// Null means no follow-up fragment is handed to the login screen.
			FragmentSpec fragmentSpec = null;
			if (needGotoSocail) {
				Bundle data = new Bundle();
				data.putString("ik_goto", "goto_ranklanding_socail");
				fragmentSpec = new FragmentSpec(RanklandingSocialTransferFragment.class, data);
			}

			LoginActivity.startWithFragmentSpec(context, fragmentSpec);

		} else if ("open-page-flaunt".equals(cmd)) {//晒单发表页
			TabHostActivity.startWithFragment(context, FlauntPublishFragment.class, null);
		} else if ("web_ad".equals(cmd)) {
			// The whole ad description is delegated to DataParser.parseAdItem instead of being
			// read field by field as in the download branch.
			JSONObject json = new JSONObject(parameter);
			AdItem item = DataParser.parseAdItem(json);
			AppUtil.handleAdItem(context, item);
		} else if (openPageCommand.equals(cmd)) {
			// The parameter is compared exactly against prefix plus key; a string that matches
			// nothing opens no screen.
			if ((masterSubmitPrefix + shuangseqiuKey).equals(parameter)) {
				// 我要带单-双色球
				TabHostActivity.startWithFragment(context, MasterSelectSubmitFragment.class, null);
			} else if ((masterSubmitPrefix + daletouKey).equals(parameter)) {
				// 我要带单-大乐透
				TabHostActivity.startWithFragment(context, MasterSubmitDaletouFragment.class, null);
			} else if ((masterSubmitPrefix + fucai3dKey).equals(parameter)) {
				// 我要带单-福彩3D
				Bundle bundle = new Bundle();
				// FUCAI3D and PAILIE3 share MasterSubmit3DFragment and differ only in the
				// lotterykey code placed in the bundle.
				bundle.putString("lotterykey", TrendUtil.getCode(LotteryType.FUCAI3D));
				TabHostActivity.startWithFragment(context, MasterSubmit3DFragment.class, bundle);
			} else if ((masterSubmitPrefix + pailie3Key).equals(parameter)) {
				// 我要带单-排列3
				Bundle bundle = new Bundle();
				bundle.putString("lotterykey", TrendUtil.getCode(LotteryType.PAILIE3));
				TabHostActivity.startWithFragment(context, MasterSubmit3DFragment.class, bundle);
			} else if ((masterSubmitPrefix + qilecaiKey).equals(parameter)) {
				// 我要带单-七乐彩
				TabHostActivity.startWithFragment(context, MasterSubmitQLCFragment.class, null);
			} else if ((masterHistoryPrefix + shuangseqiuKey).equals(parameter)) {
				// 我的预测-双色球
				Bundle bundle = new Bundle();
				// All five history pages use the same fragment; only the lotterykey code selects
				// the lottery.
				bundle.putString("lotterykey", TrendUtil.getCode(LotteryType.SHUANGSEQIU));
				TabHostActivity.startWithFragment(context, MasterPredictionHistoryFragment.class, bundle);
			} else if ((masterHistoryPrefix + daletouKey).equals(parameter)) {
				// 我的预测-大乐透
				Bundle bundle = new Bundle();
				bundle.putString("lotterykey", TrendUtil.getCode(LotteryType.DALETOU));
				TabHostActivity.startWithFragment(context, MasterPredictionHistoryFragment.class, bundle);
			} else if ((masterHistoryPrefix + fucai3dKey).equals(parameter)) {
				// 我的预测-福彩3D
				Bundle bundle = new Bundle();
				bundle.putString("lotterykey", TrendUtil.getCode(LotteryType.FUCAI3D));
				TabHostActivity.startWithFragment(context, MasterPredictionHistoryFragment.class, bundle);
			} else if ((masterHistoryPrefix + pailie3Key).equals(parameter)) {
				// 我的预测-排列3
				Bundle bundle = new Bundle();
				bundle.putString("lotterykey", TrendUtil.getCode(LotteryType.PAILIE3));
				TabHostActivity.startWithFragment(context, MasterPredictionHistoryFragment.class, bundle);
			} else if ((masterHistoryPrefix + qilecaiKey).equals(parameter)) {
				// 我的预测-七乐彩
				Bundle bundle = new Bundle();
				bundle.putString("lotterykey", TrendUtil.getCode(LotteryType.QILECAI));
				TabHostActivity.startWithFragment(context, MasterPredictionHistoryFragment.class, bundle);
			} else if ("feed-back".equals(parameter)) {
				FeedBackEntry.openFeedBack(context);
			}
		} else if ("pay_all".equals(cmd)) { // 支付
			// product_id is added only when non-empty, while business is always added, even as "".
			// For example, {"business":"vip"} yields the map {business=vip}.
			if (!TextUtils.isEmpty(parameter)) {
				JSONObject json = new JSONObject(parameter);
				String productId = json.optString("product_id");
				String business = json.optString("business");
				Bundle bundle = new Bundle();
				HashMap<String, String> datas = new HashMap<String, String>();
				if (!productId.isEmpty()) {
					datas.put("product_id", productId);
				}
				datas.put("business", business);
				bundle.putString("title", "支付订单");
				bundle.putSerializable("data", datas);
				TabHostActivity.startWithFragment(context, PayFragment.class, bundle);
			}
		}
	}

	/**
	 * If the context is not an Activity the cast throws; the exception is caught and printed so
	 * invoke returns normally without closing anything.
	 */
	private void closeActivity() {
		try {
			((Activity) context).finish();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
