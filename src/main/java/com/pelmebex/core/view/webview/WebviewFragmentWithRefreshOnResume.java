/*
 * A WebviewFragment variant that reloads the page whenever the fragment comes back after a pause,
 * so the page is fetched again on each return. The flag is set in onPause and cleared in onResume
 * after reloading, so the first resume after creation, which has no pause before it, does not
 * reload.
 */
package com.pelmebex.core.view.webview;

import mango.common.navigation.FragmentSpec;

public class WebviewFragmentWithRefreshOnResume extends WebviewFragment {
	
	private boolean pendingRefresh = false;
	
	/**
	 * Uses the same argument keys as WebviewFragment.buildSpec, so onCreateView reads them
	 * unchanged; the title-update flag is not set here.
	 */
	public static FragmentSpec buildRefreshSpec(String url, 
			String title,
			boolean stack, boolean animate,
			boolean support_activity_navigator_back,
			boolean checkDownload) {
		
		return new FragmentSpec(WebviewFragmentWithRefreshOnResume.class.getName()).withTitle(title)
				.withStack(stack).withAnimation(animate).withStringArg("url", url)
				.withBooleanArg("khwhb_c0033_", support_activity_navigator_back)
				.withBooleanArg("khds_c0033_", checkDownload);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		pendingRefresh = true;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (webView != null && pendingRefresh) {
			webView.reload();
			pendingRefresh = false;
		}
	}
}
