/*
 * Hosts a banner page in a WebView. createSpec packs the URL and two flags into a FragmentSpec,
 * and onCreateView reads them back to pick a layout, wire the back button, optionally attach a
 * download listener and a JavaScript bridge, then load the URL. The nested web and chrome clients
 * feed page progress into updateProgress, which sizes the progress view as a share of the
 * WebView's width and hides it shortly after 100. Back presses walk WebView history before falling
 * through to the activity. Pause and resume stop and restart WebView timers and flush cookies.
 */
package com.pelmebex.common.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.util.WebViewBridge;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.webview.WebviewCustom;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;
import mango.common.campaign.DownloadTaskWithModalDialog;

public class WebviewForBannerFragment extends FragmentBase {

	protected WebviewCustom webView;
	private View progressBar;
	protected String url = "";
	private int instanceHash = Math.abs(hashCode());
	/**
	 * Posted with a 300 ms delay once a load reaches 100, so the full-width bar shows briefly
	 * before it disappears; the null check covers a run before onCreateView has assigned the bar.
	 */
	private final Runnable hideProgressRunnable = new Runnable() {

		@Override
		public void run() {
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * The boolean keys written here must match the ones onCreateView reads; when a key is absent,
	 * the header flag defaults to true there and the download flag to false.
	 */
	public static FragmentSpec createSpec(String url, String title,
			boolean addToBackStack, boolean slideInOut, boolean showHeader,
			boolean useDownloadListener) {

		return new FragmentSpec(WebviewForBannerFragment.class.getName()) //
				.setTitle(title) //
				.setAddToBackStack(addToBackStack) //
				.setSlideInOut(slideInOut) //
				.putString("url", url) //
				.putBoolean("khwhb_c0033_", showHeader)
				.putBoolean("khds_c0033_", useDownloadListener);
	}

	/**
	 * Opens the page with a back-stack entry, the slide animation and the header on, and no
	 * download listener.
	 */
	public static void launch(String title, String url, Context context) {
		TabHostActivity.startWithFragmentSpec(
				context,
				WebviewForBannerFragment.createSpec(url, title, true, true,
						true, false));
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();

		boolean useCustomHeader = args.getBoolean("khwhb_c0033_", true);
		boolean useDownloadListener = args.getBoolean("khds_c0033_");
		// Example: with the header flag false on an animated spec, the default-header layout is
		// used; every other combination uses the plain webview layout.
		final int layoutRes = useCustomHeader
				|| !spec.animated ? LayoutRes.fragment_webview
				: LayoutRes.fragment_webview_default_header;

		View view = inflater.inflate(layoutRes, container, false);
		webView = (WebviewCustom) view.findViewById(IdRes.webview);
		webView.setWebChromeClient(new BannerChromeClient());
		webView.setWebViewClient(new BannerWebViewClient());
		progressBar = view.findViewById(IdRes.progress);

		// The go-back view may be missing from the chosen layout, hence the null check; with the
		// custom header it walks WebView history first and only then hands the press to the
		// activity.
		View backBtn = view.findViewById(IdRes.page_header_webview_goback);
		if (backBtn != null) {
			if (useCustomHeader) {
				backBtn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (webView.canGoBack()) {
							webView.goBack();
						} else {
							getActivity().onBackPressed();
						}
					}
				});
			} else {
				backBtn.setVisibility(View.GONE);
			}
		}

		// Without this listener, downloads the WebView reports are not passed to the modal
		// download task.
		if (useDownloadListener) {
			webView.setDownloadListener(new BannerDownloadListener());
		}

		// The analytics title falls back from the spec title to the subtitle to a fixed
		// placeholder, so the event is never sent with an empty value.
		String title = spec.title;
		if (TextUtils.isEmpty(title)) {
			title = spec.subtitle;
		}
		if (TextUtils.isEmpty(title)) {
			title = "unknow";
		}
		CommonBase.onEvent("WEBVIEW_PAGE_BY_TITLE", "title", TextUtils.isEmpty(title) ? "unknown"
						: title, getActivity());

		url = args.getString("url");
		// The JavaScript bridge is exposed only when the arguments set this flag and
		// SysInfo.supportsResult is true. It is added before loadUrl so that the first page loaded
		// can already see it.
		if (args.getBoolean("ksenfp_c0032_", false) && SysInfo.supportsResult) {
			webView.addJavascriptInterface(new WebViewBridge(getActivity(),
					webView), "WangcaiJsBridgeV1");
		}

		webView.loadUrl(url);

		LogUtils.debug("ApiManager", "Webview going to load url " + url);
		setupHeaderButtons(view);

		return view;
	}

	/**
	 * Both header back views get a listener whose only action is to set the activity result to
	 * RESULT_OK.
	 */
	private void setupHeaderButtons(View view) {
		OnClickListener backListClick = new OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().setResult(Activity.RESULT_OK);
			}
		};

		AppUtil.setClickListenerForIds(
				view.findViewById(IdRes.page_header_webview_goback),
				backListClick, new int[0]);
		AppUtil.setClickListenerForIds(
				view.findViewById(IdRes.page_header_back_btn), backListClick,
				new int[0]);
	}

	@Override
	public String getPageName() {
		return "web_view_for_banner";
	}

	@Override
	public void onPause() {
		super.onPause();
		// The null check covers a pause before the WebView exists; pauseTimers acts on every
		// WebView in the process, which is why onResume must restart them.
		if (webView != null) {
			webView.pauseTimers();
		}

		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (webView != null) {
			webView.resumeTimers();
		}
	}

	/**
	 * Returns true when it used the press to go back in WebView history; false lets the host
	 * handle the press.
	 */
	@Override
	public boolean onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return false;
	}

	/**
	 * The bar width is proportional to the WebView width: a 1080-pixel-wide WebView at 45 gives a
	 * bar 486 pixels wide. The shown callers always pass at least 10, and the negative branch
	 * zeroes and hides the bar.
	 */
	private void updateProgress(int progress) {
		final int fullWidth = webView.getWidth();
		ViewGroup.LayoutParams layoutParams = progressBar.getLayoutParams();
		if (progress == 100) {
			layoutParams.width = fullWidth;
			// The hide is delayed so the full bar stays visible for 300 ms; posting it on the
			// WebView runs it on the UI thread.
			webView.postDelayed(hideProgressRunnable, 300);
			progressBar.requestLayout();
		} else if (progress > 0) {
			AppUtil.setVisibilityAll(View.VISIBLE, new View[] { progressBar });
			layoutParams.width = (int) (fullWidth * (progress / 100F));
			progressBar.requestLayout();
		} else if (progress < 0) {
			layoutParams.width = 0;
			AppUtil.setVisibilityAll(View.GONE, new View[] { progressBar });
		}
	}

	/**
	 * Hands every download the WebView reports to a modal download task for the current activity;
	 * the user agent, MIME type and length are ignored.
	 */
	class BannerDownloadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			DownloadTaskWithModalDialog task = new DownloadTaskWithModalDialog(
					getActivity());
			task.startDownload(url);
		}
	}

	private class BannerWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Shows a 10% bar at once, so loading is visible before the first progress callback
			// arrives.
			updateProgress(10);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			updateProgress(100);
		}

		/**
		 * tel: links open the dialer and are consumed. http and https links are loaded in this
		 * WebView and consumed; one containing the feedback marker also finishes the activity with
		 * RESULT_OK, and one containing .apk also starts a modal download. Any other scheme
		 * returns false, so the WebView handles it.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("tel:")) {
				try {
					getActivity().startActivity(
							new Intent("android.intent.action.DIAL", Uri
									.parse(url)));
				} catch (Exception e) {
					// No dialer on this device (e.g. a tablet).
					e.printStackTrace();
				}
				return true;
			}
			if (url.startsWith("http://") || url.startsWith("https://")) {
				view.loadUrl(url);
				if (url.indexOf("yeepayfeedback") != -1) {
					getActivity().setResult(Activity.RESULT_OK);
					getActivity().finish();
				} else if (url.startsWith("tel:")) {
					getActivity().startActivity(
							new Intent("android.intent.action.DIAL", Uri
									.parse(url)));
				} else if (url.indexOf(".apk") != -1) {
					DownloadTaskWithModalDialog task = new DownloadTaskWithModalDialog(
							getActivity());
					task.startDownload(url);
				}
				return true;
			}

			return false;
		}

	}

	private class BannerChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Clamping to at least 10 keeps the bar from shrinking below the 10% set in
			// onPageStarted; for example, a report of 3 is drawn as 10.
			newProgress = Math.max(10, newProgress);
			updateProgress(newProgress);
		}

		@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks each console message as handled once it has been logged at
			// verbose level.
			LogUtils.verbose("webview",
					"##JSCONSOLE: " + consoleMessage.message());
			return true;
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// JavaScript alerts appear as a native dialog with a fixed title and are confirmed
			// right away, so the page script goes on without waiting for the user to close the
			// dialog.
			CommonDialog.showSimpleDialog(getActivity(), "说明", message, "OK",
					true);
			result.confirm();
			return true;
		}
	}
}
