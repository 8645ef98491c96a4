/*
 * A WebView that applies one fixed set of settings from both constructors: JavaScript, DOM
 * storage, zoom with built-in controls, UTF-8 as default text encoding, a shared user agent,
 * mixed-content compatibility mode on Lollipop and later, and a focus request so fields in the
 * page can take touch input.
 */
package com.pelmebex.core.view.webview;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.util.SysInfo;

public class WebviewCustom extends WebView{

	/**
	 * Built once per process from the first instance's default user agent plus the configured
	 * browser name, version name and version code, e.g. "<default>; Name 1.2 (12)", then reused by
	 * every later instance.
	 */
	public static String userAgent = null;
	
	public WebviewCustom(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSettings();
	}
	
	
	public WebviewCustom(Context context) {
		super(context);
		initSettings();
	}

	private void initSettings(){

		if (userAgent == null) {
			userAgent = getSettings().getUserAgentString() + "; " 
					+ AppConfig.getInstance().browserName
					+ " " + SysInfo.versionName + " (" + SysInfo.versionCode + ")";
		}

		this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDomStorageEnabled(true);
		settings.setUserAgentString(userAgent);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		    settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocusFromTouch();
	}
}
