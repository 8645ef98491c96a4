package com.pelmebex.share;

/**
 * 一次分享的内容；channel 为用户选择的分享渠道（qq、qzone、weixin、wxtimeline、weibo）
 */
public class ShareContent {
	public String pageType;
	public String title;
	public String desc;
	public String url;
	public String channel = "";

	public ShareContent(String pageType, String title, String desc, String url) {
		this.pageType = pageType;
		this.title = title;
		this.desc = desc;
		this.url = url;
	}
}
