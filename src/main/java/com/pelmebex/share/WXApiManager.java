/*
 * Process-wide singleton that shares a page to Weibo, QQ, QZone, WeChat contacts and WeChat
 * Moments. Weibo and QQ are reached with plain text send intents and are logged as successful as
 * soon as the target activity starts. QZone and WeChat go through lazily created vendor SDK
 * objects, whose results arrive later: QZone's go straight to a ShareUiListener, and
 * ShareRespListener turns a WeChat response into ShareUiListener calls. shareText offers text to
 * any app that handles a send intent.
 */
package com.pelmebex.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.pelmebex.common.config.CommonBase;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.util.WxRespListener;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * 分享管理器，负责分享到微博、QQ、QQ空间、微信好友及朋友圈。
 * */
public class WXApiManager {
	
	/** 微信交互类接口实例。 */
	private IWXAPI wxApi = null;
	
	/** 腾讯交互类接口实例。 */
	private Tencent tencentApi = null;
	
	/**
	 * Created eagerly at class load; the private constructor keeps it the only instance.
	 */
	private static WXApiManager instance = new WXApiManager();
	
	public static WXApiManager getInstance() {
		return instance;
	}
	
	private WXApiManager() {
		
	}
	
	/**
	 * 首次调用时创建并注册微信接口实例。
	 * */
	public IWXAPI getApi(Context context) {
		// Created and registered with the configured app id on the first call only; later calls
		// ignore their context.
		if (wxApi == null) {
			wxApi = WXAPIFactory.createWXAPI(context, SysInfo.weixinAppId);
			wxApi.registerApp(SysInfo.weixinAppId);
		}
				
		return wxApi;
	}
	
	/**
	 * 首次调用时创建腾讯接口实例。
	 * */
	public Tencent getTencentApi(Context context) {	
		if (tencentApi == null) {
			// Built with the application context so the cached instance does not hold an Activity.
			tencentApi = Tencent.createInstance(SysInfo.qqAppId, context.getApplicationContext());
		}
	
		return tencentApi;
	}
	
	/**
	 * 分享至新浪微博，需要先安装微博。
	 * */
	public void shareWeibo(Context context, 
			String title, String description, String url, Dialog dialog, ShareContent shareInfo) {	

		if (AppInstallChecker.isWeiboInstalled(context)) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				// The text is the "#示例" prefix, the app name and "#", then title, two spaces,
				// description and url, with no separator before url.
				intent.putExtra(Intent.EXTRA_TEXT, "#示例" + context.getString(AppResources.string.app_name) + "#" +
						title +"  " + description + url);
				// Required when starting an activity from a context that is not an Activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setPackage("com.sina.weibo");
				// Success is logged as soon as this returns; what happens inside Weibo is not
				// tracked.
				context.startActivity(intent);

				// 记录分享成功
				CommonBase.logEvent("SHARE", "ok-page-type",
						shareInfo.pageType + "-" + shareInfo.channel, 
						context);
				
				if (dialog != null) {
					dialog.dismiss();
				}
				
			} catch (Exception e) {
				// Any failure to start the activity, such as no matching activity, lands here and
				// leaves the dialog open.
				AppUtil.showToast("对不起,无法用微博分享.", context);
			}
		} else {
			AppUtil.showToast("无法打开微博,请先安装微博.", context);
		}
	}
	
	/**
	 * 	分享至qq，需要先安装QQ程序。
	 * */
	public void shareQq(Context context, 
			String title, String description, String url, Dialog dialog, ShareContent shareInfo) {	
		
		// Besides returning false, this check may itself show an error dialog on an unexpected
		// PackageManager failure.
		if (AppInstallChecker.isQqInstalled(context)) {
			try {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "#示例" + context.getString(AppResources.string.app_name) + "#" +
						title +"  " + description + url);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Targets one QQ activity by explicit component instead of letting the system
				// choose within the package.
				intent.setClassName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
				context.startActivity(intent);
				
				// 记录分享成功
				CommonBase.logEvent("SHARE", "ok-page-type",
						shareInfo.pageType + "-" + shareInfo.channel, 
						context);
				
				if (dialog != null) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				AppUtil.showToast("对不起,无法用qq分享.", context);
			}
		} else {
			AppUtil.showToast("无法打开QQ,请先安装QQ.", context);
		}
	}
	
	/**
	 * QQ分享到Qzone.
	 * */
	public void shareQzone(final Context context, 
			ShareUiListener shareUiListener, String title, String description, String url) { 
		Bundle params = new Bundle();
		// QZone share parameters are passed as string keys in this Bundle, with a single image URL
		// list.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", description);
		params.putString("targetUrl", url);
		
		ArrayList<String> images = new ArrayList<String>();
		images.add(AppUtil.getLotteryLogoUrl(context.getPackageName()));//图片网络
		params.putStringArrayList("imageUrl", images);

		// context must be an Activity or this cast throws; the result reaches shareUiListener
		// later, after the toast below has been shown.
		getTencentApi(context).shareToQzone((Activity) context, params, shareUiListener);
		AppUtil.showToast("正在为您打开QQ，请稍候。", context);
	}
	
	/**
	 * 分享消息到微信好友。
	 * */
	public boolean shareWeixin(Context context, 
			String title, String description, String webpageUrl, 
			String weChatShareImgPath) { 
		boolean canOpenWeXin = true;
		
		// 初始化一个WXWebpageObject对象  
        WXWebpageObject webpage = new WXWebpageObject();  
        webpage.webpageUrl = webpageUrl;  
        	           	  
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象  
        WXMediaMessage msg = new WXMediaMessage(webpage);  
        msg.title = title;  
        msg.description = description;  
        
        // A null or empty path falls back to the bundled square icon; decodeFile returns null for
        // an unreadable file.
        if (!TextUtils.isEmpty(weChatShareImgPath)) {
        	Bitmap thumb = BitmapFactory.decodeFile(weChatShareImgPath);
			msg.setThumbImage(thumb);
		} else {
			msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), AppResources.drawable.icon_square));
		}
	   
        // 构造一个Req  
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        // The current time in milliseconds labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());  
        req.message = msg;  
        // Session sends to a WeChat chat; shareWeixinTimeline differs only by using
        // WXSceneTimeline.
        req.scene = SendMessageToWX.Req.WXSceneSession;  
          	  
        // 调用api接口发送数据到微信  
        IWXAPI api = getApi(context);
        // Returns false with a toast when WeChat is missing; otherwise returns true once sendReq
        // is called, whatever sendReq itself reports.
        if(!api.isWXAppInstalled()) {
        	AppUtil.showToast("无法打开微信，请先安装微信。", context);
        	canOpenWeXin = false;
        } else {
        	AppUtil.showToast("正在为您打开微信，请稍候。", context);
        	// 代表调用微信api成功。
        	canOpenWeXin = true;
        	api.sendReq(req); 
        }
        
        return canOpenWeXin;
	}
	
	public boolean shareWeixinTimeline(Context context, 
			String title, String description, String webpageUrl, 
			String weChatShareImgPath) {
		// Same as shareWeixin apart from the scene, so changes to the message belong in both.
		boolean canOpenWeChat = true;
		// 初始化一个WXWebpageObject对象  
        WXWebpageObject webpage = new WXWebpageObject();  
        webpage.webpageUrl = webpageUrl;  
        	           	  
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象  
        WXMediaMessage msg = new WXMediaMessage(webpage);  
        msg.title = title;  
        msg.description = description;  
     
        if (!TextUtils.isEmpty(weChatShareImgPath)) {
        	Bitmap thumb = BitmapFactory.decodeFile(weChatShareImgPath);
			msg.setThumbImage(thumb);
		} else {
			msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), AppResources.drawable.icon_square));
		}
	   
        // 构造一个Req  
        SendMessageToWX.Req req = new SendMessageToWX.Req();  
        req.transaction = String.valueOf(System.currentTimeMillis());  
        req.message = msg;  
        req.scene = SendMessageToWX.Req.WXSceneTimeline;  

        IWXAPI api = getApi(context);
        if(!api.isWXAppInstalled()) {
        	AppUtil.showToast("无法打开微信，请先安装微信。", context);
        	canOpenWeChat = false;
        } else {
	        AppUtil.showToast("正在为您打开微信，请稍候。", context);
	        api.sendReq(req);
        }
        
        return canOpenWeChat;
	}
	
	public static void shareText(Context context, String text) {
		Intent textIntent = new Intent(Intent.ACTION_SEND);
		textIntent.setType("text/plain");
		textIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		textIntent.putExtra(Intent.EXTRA_TEXT, text);
		// No FLAG_ACTIVITY_NEW_TASK is set, so context must be an Activity.
		context.startActivity(textIntent);
	}

	/** 微信分享结果交给分享对话框的 ShareHelper。 */
	public static class WeixinShareListener extends ShareRespListener {
		public WeixinShareListener(ShareHelper helper) {
			// The helper is passed on as the ShareUiListener that receives WeChat results.
			super(helper);
		}
	}

	public static class ShareRespListener implements WxRespListener {
		private ShareUiListener callback;
		
		public ShareRespListener(ShareUiListener callback) {
			this.callback = callback;
		}
		
		@Override
		public void onResp(BaseResp resp) {
			// Denial and cancel report failure, success reports success (which also dismisses the
			// dialog), and any other code is dropped without a callback.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				LogUtils.debug("share", "WXEntryActivity onResp auth denied");
				callback.notifyFailure();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				LogUtils.debug("share", "WXEntryActivity onResp cancel");
				callback.notifyFailure();
				break;
			case BaseResp.ErrCode.ERR_OK:
				callback.notifySuccess();
				break;
			default:
				break;
			}
		}
	}
}
