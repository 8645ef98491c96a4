package com.pelmebex.core.view.webview;

import com.pelmebex.core.util.SysInfo;

/**
 * Channel and title values the web page reads when it is built (read after SysInfo.init).
 */
class AppChannel {
	/** true while the app runs in the channel it was installed from. */
	static boolean defaultChannel = SysInfo.channel.equals(SysInfo.installChannel);
	/** Name the page is tracked under: the app's label, else its flag. */
	static String pageTitle = SysInfo.appLabel;
	static String fallbackTitle = SysInfo.appFlag;
}
