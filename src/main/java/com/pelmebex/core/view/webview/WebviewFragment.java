/*
 * Hosts a WebviewCustom that loads one URL passed in the fragment arguments. The static builders
 * pack the URL, title and boolean flags into a FragmentSpec, and onCreateView reads them back to
 * choose the layout, show or hide the back button, attach a download listener and enable
 * page-title updates. ChromeClient and PageClient feed load progress into updateProgress, which
 * sizes the progress view as a fraction of the WebView width. PageClient also routes links: http
 * and https stay inside the WebView, tel: opens the dialer and any load error shows a bundled
 * error page. The lifecycle methods pause and resume the WebView's timers together with the
 * fragment.
 */
package com.pelmebex.core.view.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.common.util.WebViewBridge;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.CommonDialog;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 通用webview加载的fragment
 */
public class WebviewFragment extends FragmentBase {
	
	private View progressBar;
	protected String url = "";
	protected WebviewCustom webView;
	@SuppressWarnings("unused")
	private int uniqueId = Math.abs(hashCode());
	private boolean titleUpdateEnabled = false;
	private View rootView;
	private AdItem adItem;
	
	/**
	 * The argument keys written here must match those read in onCreateView; the title-update flag
	 * is not set, so pages built this way keep the given title.
	 */
	public static FragmentSpec buildSpec(String _url, String title, boolean stack,
			boolean animate, boolean supportNavigatorBack, boolean checkDownload) {
		return new FragmentSpec(WebviewFragment.class.getName()).withTitle(title)
				.withStack(stack).withAnimation(animate).withStringArg("url", _url).
				withBooleanArg("khwhb_c0033_", supportNavigatorBack).
				withBooleanArg("khds_c0033_", checkDownload);
	}
	
	/**
	 * Same as buildSpec with stack, animation, back support and download handling on, plus the
	 * flag that lets the HTML title replace the header title.
	 */
	public static FragmentSpec buildDefaultSpec(String _url, String title) {
		return new FragmentSpec(WebviewFragment.class.getName()).withTitle(title)
				.withStack(true).withAnimation(true).withStringArg("url", _url).
				withBooleanArg("khwhb_c0033_", true). // -- support Activity navigator back
				withBooleanArg("khds_c0033_", true). // -- support download
				withBooleanArg("ksenfp_c0032_", true); // -- support update page title with html title
	}
	
	
	/**
	 * Opens in TabHostActivity with stack, animation and back support on and download handling
	 * off.
	 */
	public static void launch(String title, String url, Context context) {
		TabHostActivity.startWithFragmentSpec(context, buildSpec(url, title,
				true, true, true, false));
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			 Bundle savedInstanceState) {
		// -- get arguments
		Bundle arg = this.getArguments(); 
		// A missing key means back support is on, while download handling is off.
		boolean supportNavigatorBack = arg.getBoolean("khwhb_c0033_", true);
		boolean checkDownload = arg.getBoolean("khds_c0033_");
		boolean isDefaultChanel = AppChannel.defaultChannel;
		
		// Null unless the caller put an AdItem under this key; DownloadHandler uses null to hand
		// downloads to the system instead of the ad flow.
		adItem = (AdItem) arg.getSerializable("web_key_aditem");
		
		// -- without navigator back on the default channel, use the layout with the default header
		View rootView = inflater.inflate(!supportNavigatorBack && isDefaultChanel
				? AppResources.LayoutRes.fragment_webview_default_header
				: AppResources.LayoutRes.fragment_webview, container, false);
		
		// The cast requires the chosen layout to declare a WebviewCustom under this id; any other
		// view type throws ClassCastException.
		webView = (WebviewCustom) rootView
				.findViewById(AppResources.IdRes.webview);
		
		webView.setWebChromeClient(new ChromeClient());
		webView.setWebViewClient(new PageClient());
		webView.getSettings().setDatabaseEnabled(true);
		// Geolocation permission data kept by the WebView goes into the app-private "database"
		// directory.
		String dbPath = this.getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setGeolocationEnabled(true);
		webView.getSettings().setGeolocationDatabasePath(dbPath);
		// -- enable HTML5 support
		webView.getSettings().setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        	webView.getSettings().setDisplayZoomControls(false);
		// -- let javascript open windows
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		// Page JavaScript can reach the WebViewBridge methods through the name given here.
		webView.addJavascriptInterface(new WebViewBridge(this.getActivity(), webView), "WangcaiJsBridgeV1");

		progressBar = rootView.findViewById(AppResources.IdRes.progress);
		View goBack = rootView
				.findViewById(AppResources.IdRes.page_header_webview_goback);
		// A layout without this button skips both branches, leaving no in-page back control.
		if (goBack != null) {
	
			// -- support [Activity] navigator back
			if (supportNavigatorBack) {
				goBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The back button walks the WebView history first and leaves the screen
						// only when there is no page to go back to.
						if (webView.canGoBack())
							webView.goBack();
						else
							getActivity().onBackPressed();
					}
				});
			}
			else {
				goBack.setVisibility(View.GONE);
			}

		}
		
		// -- support download?
		if (checkDownload) {
			webView.setDownloadListener(new DownloadHandler(this.getActivity()));
		}
		
		// The title sent to tracking comes from AppChannel, not from the title in the spec.
		String title = AppChannel.pageTitle;
		if (TextUtils.isEmpty(title))
			title = AppChannel.fallbackTitle;
		if (TextUtils.isEmpty(title))
			title = "unknow";
		
		// -- track it out
		CommonBase.trackEvent("WEBVIEW_PAGE_BY_TITLE", "title",
				TextUtils.isEmpty(title) ? "unknown" : title,
						this.getActivity());
		
		url = arg.getString("url");
		
		if (arg.getBoolean("ksenfp_c0032_", false)) {
			if (SysInfo.supportsResult){
				webView.addJavascriptInterface(
						new WebViewBridge(this.getActivity(), webView),
						"WangcaiJsBridgeV1");
			}
		}
		
		// When true, ChromeClient.onReceivedTitle replaces the header title with each page's HTML
		// title.
		titleUpdateEnabled = arg.getBoolean("ksenfp_c0032_", false);
		webView.loadUrl(url);
		this.rootView = rootView;
		
		LogUtils.debug("ApiManager", "Webview going to load url " + url);
		return rootView;
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			webView.pauseTimers();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.onPause();
		}
		// Writes the current cookies to persistent storage while the fragment is paused.
		CookieSyncManager.getInstance().sync();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (webView != null) {
			webView.resumeTimers();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.onResume();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// pauseTimers acts on every WebView in the process, so timers are resumed here before
			// the view is destroyed.
			webView.resumeTimers();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				webView.destroy();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		boolean checkHandled = false;
		
		if (webView != null) {
			if (webView.canGoBack()) {
				// While the bundled error page is shown, back is left unhandled so the activity
				// handles it instead of the WebView stepping back to the previous page.
				if (!webView.getUrl().contains("web404.html")) {
					webView.goBack();
					checkHandled = true;
				}
			}
		}
		
		return checkHandled;
	}
	
	/**
	 * Progress 100 fills the bar and hides it 300 ms later; values from 1 to 99 scale the width,
	 * e.g. a 1080 px wide WebView at 40 gives 432 px; 0 changes nothing; a negative value hides
	 * the bar at once.
	 */
	private void updateProgress(int progress) {
		int fullWidth = webView.getWidth();
		ViewGroup.LayoutParams lp = progressBar.getLayoutParams();
		if (progress == 100) {
			lp.width = fullWidth;
			webView.postDelayed(hideProgressRunnable, 300);
			progressBar.requestLayout();
		} else if (progress > 0) {
			AppUtil.setVisibilityAll(View.VISIBLE, new View[]{progressBar});
			lp.width = (int) (fullWidth * (progress / 100f));
			progressBar.requestLayout();
		} else if (progress < 0) {
			lp.width = 0;
			AppUtil.setVisibilityAll(View.GONE, new View[]{progressBar});
		}
	}
	
	private class ChromeClient extends WebChromeClient {
		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (titleUpdateEnabled)
				setupTitle(rootView, title);
		}
		
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The floor of 10 keeps a visible sliver from the start; a reported 3 becomes 10.
			updateProgress(Math.max(10, newProgress));
		}

		@TargetApi(Build.VERSION_CODES.FROYO)
		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			// Returning true marks every console message as handled, so the WebView's default
			// console handling does not run.
			return true;
		}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			super.onGeolocationPermissionsShowPrompt(origin, callback);
			// The user's choice is passed with retain set to false, so it covers only this request
			// and the prompt appears again on the next one.
			new AlertDialog.Builder(getActivity())
					.setMessage(origin + " 请求获取您的位置")
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setCancelable(false)
					.show();
		}

		@Override
		public boolean onJsAlert(WebView view, final String url,
				String message, final JsResult result) {
			CommonDialog.showDialog(
					getActivity(), "说明", message, "OK",true);
			// The alert is confirmed at once instead of when the dialog closes, so page script
			// continues while the dialog is still showing.
			result.confirm();
			return true;
		}
	}

	private class PageClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			updateProgress(10);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {	
			updateProgress(100);
		}
		
		/**
		 * http and https URLs containing the marker string finish the activity with RESULT_OK; all
		 * other http and https URLs load in this same WebView. tel: opens the dialer. Any other
		 * scheme returns false so the WebView handles it itself, and an exception, such as no
		 * activity for the dial intent, is printed and also ends with false.
		 */
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view,
				String url) {
			try {
				if (url.startsWith("http://") || url.startsWith("https://")) {
					if (url.indexOf("yeepayfeedback") != -1) {
						getActivity().setResult(Activity.RESULT_OK);
						getActivity().finish();
						return true;
					}
					view.loadUrl(url);
					return true;
				}
				else if (url.startsWith("tel:")) {
					getActivity().startActivity(
							new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Every load error replaces the page with this bundled asset, which onBackPressed
			// recognizes by its file name.
			view.loadUrl("file:///android_asset/web404.html");
		}
	}

	/**
	 * Posted by updateProgress at 100; the null check covers a run before onCreateView has
	 * assigned progressBar.
	 */
	private final Runnable hideProgressRunnable = new Runnable() {
        public void run() {
    		if (progressBar != null)
    			progressBar.setVisibility(View.GONE);
        }
	};
	
	class DownloadHandler implements DownloadListener {
		private Context context;
		
		DownloadHandler(Context context) {
			this.context = context;
		}
		
		@Override
		public void onDownloadStart(final String url, String arg1, String arg2, String arg3, long arg4) {
			// With an AdItem, promptType picks the flow. "dialog" asks first, reports a click
			// whichever button is pressed, downloads only on OK and then finishes the activity
			// either way. "toast" shows a notice and downloads. Any other value downloads without
			// asking.
			if (adItem != null) {
				String dialogConfirm = TextUtils.isEmpty(adItem.confirmTitle) ? "确认下载" : adItem.confirmTitle;
				String dialogMsg = TextUtils.isEmpty(adItem.dialogMessage) ? "确认下载并安装此应用？" : adItem.dialogMessage;
				
				if (adItem.promptType.equals("dialog")){
					DialogHelper.showDownloadConfirmDialog(context, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ApiRequester.getInstance().reportAdClick(0, adItem.id, "click", null);
							if (v.getId() == AppResources.IdRes.btn_ok){
								AppUtil.startDownload(getActivity(), adItem, url);
							}
							getActivity().finish();
						}
					}, dialogConfirm, dialogMsg);
				}
				else if (adItem.promptType.equals("toast")){
					AppUtil.showToast("已经开始下载此应用", getActivity());
					AppUtil.startDownload(getActivity(), adItem, url);
				}
				else
					AppUtil.startDownload(getActivity(), adItem, url);
			}
			else {
				try {
					// Without an ad item, the URL goes to whatever activity handles ACTION_VIEW
					// for it; if none can, the exception is printed and the download is dropped.
					context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}

	}
}
