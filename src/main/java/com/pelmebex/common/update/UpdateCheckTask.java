/*
 * Runs the update check off the main thread. The JSON text given to the constructor is parsed, the
 * offer is filtered by the app's distribution channel, and a higher server version code starts
 * MarketUpdateActivity. Market keys in the download list are turned into market package names
 * through a fixed table before being passed on. On wifi with a background download URL, the APK is
 * fetched and verified inside doInBackground, so the update screen appears only once a matching
 * file is on disk. Parse failures are logged and end the check with no screen.
 */
package com.pelmebex.common.update;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.SysInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the update info JSON passed to the constructor and, when a newer version is
 * offered for this channel, launches {@link MarketUpdateActivity}.
 * <p>
 * Fields read: "updateChannel", "versionCode", "forceUpdate", "download",
 * "backgroundDownload", "versionName", "releaseNote" and "title".
 * 
 * @see #checkUpdate(Context...)
 */
public class UpdateCheckTask extends AsyncTask<Context, Void, Void>{
	/**
	 * Holds the JSON text that parseUpdateResponse reads, not an address.
	 */
	private String url;
	/**
	 * The running app's version code, compared against the server's.
	 */
	private int versionCode;
	
	public UpdateCheckTask(String url, int versionCode) {
		this.url = url;
		this.versionCode = versionCode;
		
		// Keys are short market names that may appear in the download array; values are the market
		// package names MarketUpdateActivity tries to open.
		channelPackages = new HashMap<String, String>();
		channelPackages.put("baidu", "com.baidu.appsearch");
		channelPackages.put("sougou", "com.sougou.appmall");
		channelPackages.put("xiaomi", "com.xiaomi.market");
		channelPackages.put("anzhi", "cn.goapk.market");
		channelPackages.put("wandoujia", "com.wandoujia.phoenix2");
		channelPackages.put("tencent", "com.tencent.android.qqdownloader");
		channelPackages.put("appchina", "com.yingyonghui.market");
		channelPackages.put("mumayi", "com.mumayi.market.ui");
		channelPackages.put("lianxiang", "com.lenovo.leos.appstore");
		channelPackages.put("c360", "com.qihoo.appstore");
		channelPackages.put("jifeng", "com.mappn.gfan");
		channelPackages.put("huawei", "com.huawei.appmarket");
		channelPackages.put("zhongxing", "zte.com.market");
		channelPackages.put("oppo", "com.oppo.market");
		channelPackages.put("jili", "com.gionee.aora.market");
		channelPackages.put("vivo", "com.bbk.appstore");
		channelPackages.put("yingyonghui", "com.tencent.qqpimsecure");
		channelPackages.put("uc", "com.uc.appstore");
		channelPackages.put("leshi", "com.letv.tvos.appstore");
	}

	@Override
	protected Void doInBackground(Context... context) {
		return checkUpdate(context);
	}
	
	private final HashMap<String, String> channelPackages;
	
	/**
	 * Parses the update info and launches the update screen if needed
	 * @param context	The context that will start the update activity. Only the first one is used.
	 */
	protected Void checkUpdate(Context... context){
		// Only the first context is used. An empty varargs array throws inside the try and is
		// logged like a parse error.
		try {
			parseUpdateResponse(url, versionCode, context[0]);
		} catch (Exception e) {
			LogUtils.debug("update", "Failed to check update");
			e.printStackTrace();
			return null;
		}
		
		return null;
	}

	private void parseUpdateResponse(String respString, int currentVersionCode, Context... context ) throws JSONException {
		boolean startUpdate = false;
		
		JSONObject response = new JSONObject(respString);
		
		JSONArray channels = response.optJSONArray("updateChannel");
		boolean hit = false;
		// A missing or empty channel list means the offer applies to every channel; otherwise a
		// null local channel never matches. For example, ["all"] matches any set channel, and
		// ["xiaomi"] matches a channel of XIAOMI.
		if(channels == null || channels.length() == 0){
			hit = true;
		}else if(SysInfo.channel != null){
			for (int i = 0; i < channels.length(); i++) {
				String channel = channels.optString(i);
				if("all".equals(channel) || SysInfo.channel.equalsIgnoreCase(channel)){
					hit = true;
					break;
				}
			}
		}
		
		if(hit) {
			// Defaults to 0, so a response without versionCode never triggers an update for a
			// non-negative current code. For example, current 12 against server 13 updates, but 13
			// against 13 does not.
			int versionCode = response.optInt("versionCode", 0);
			
			boolean forceUpdate = response.optBoolean("forceUpdate", false);

			ArrayList<String> downloadList = parseDownloadList(response);
			
			String backgroundDownload = response.optString("backgroundDownload", "");
			
			// Written for every matching channel, whether or not an update follows.
			CacheUtil.putBoolean(context[0], "opentimer", !forceUpdate);
			
			if(currentVersionCode < versionCode) {
				startUpdate = true;
				LogUtils.debug("update", "My version code (" + currentVersionCode + ") is greater or equal than the current version code on server(" + versionCode + ")");
			}
			
			// Background download is used only on wifi with a non-empty URL; otherwise the
			// download list path is taken.
			boolean connect = AppUtil.isWifiConnected(context[0]) && !TextUtils.isEmpty(backgroundDownload);
			if(startUpdate) {
				launchUpdateScreen(context[0], response, connect, forceUpdate, downloadList, backgroundDownload);
			}else{
				String fileName = "";
				if(!TextUtils.isEmpty(fileName)){//如果没有更新则,删除缓存在手机SD的文件
					deleteFile(fileName);
				}
			}
		}
		
	}
	
	private void deleteFile(String fileName){
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileName);
		}
		if (file != null && file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * Starts {@link MarketUpdateActivity} with the parsed version info.
	 * <p>
	 * On wifi with a background download URL the APK is fetched first and the screen is only
	 * opened if its size and MD5 match the values encoded in the file name; otherwise the
	 * download list is passed on.
	 * @param context	The context that will start the update screen
	 * @param versionInfo	The parsed version info
	 * @param forceUpdate	Whether the user may postpone the update
	 */
	private void launchUpdateScreen(Context context, JSONObject versionInfo, boolean isWifiConnected, boolean forceUpdate, ArrayList<String> downloadList, String backgroundDownload) {		
		String downloadVersionName = versionInfo.optString("versionName");
		String releaseNote = versionInfo.optString("releaseNote", null);
		String title = versionInfo.optString("title");
		
		// The null fallback on releaseNote lets a missing note fall back to the app's default
		// prompt text.
		if(TextUtils.isEmpty(releaseNote)) {
			releaseNote = context.getString(AppResources.StringRes.update_string_prompt);
		}
		
		Bundle bundle = new Bundle();
		if(isWifiConnected){
			// Uses the same name parsing as MarketUpdateActivity: .../app-size-2048-md5-ff00.apk
			// yields size 2048 and md5 ff00, but here the MD5 segment must end with .apk.
			String fileName = backgroundDownload.substring(backgroundDownload.lastIndexOf("/"));
			
			String size = "";
			String md5 = "";
			String[] upack = fileName.split("-");
			for (int i = 0; i < upack.length; i++) {
				String s = upack[i];
				if("size".equalsIgnoreCase(s.trim())){
					if(i + 1 < upack.length){
						size = upack[i + 1];
						i++;
					}
				}else if("md5".equalsIgnoreCase(s.trim())){
					if(i + 1 < upack.length){
						String v = upack[i + 1];
						if(v.endsWith(".apk")){
							md5 = v.substring(0, v.lastIndexOf(".apk"));
							i++;
						}
					}
				}
			}
			// Runs synchronously on this background thread. The screen opens only if a file came
			// back and both parsed values match it, so a failed or mismatched download shows
			// nothing.
			File file = FileUtils.downloadFile(backgroundDownload, fileName, size, md5);
			if(file != null){
				// 获取已下载文件的信息
				String realMd5 = FileUtils.getFileMd5(file);
				String realSize = FileUtils.getFileSize(file) + "";
				if(!TextUtils.isEmpty(size) && !TextUtils.isEmpty(md5)){
					if(md5.equalsIgnoreCase(realMd5) && size.equalsIgnoreCase(realSize)){
						bundle.putSerializable("file", file);
						bundle.putBoolean("forceUpdate", forceUpdate);
						// The key/value pairs use the same names MarketUpdateActivity reads with
						// getStringExtra.
						AppUtil.startActivityForTarget(context, MarketUpdateActivity.class, bundle, 
						new String[]{"title",title,"version_name",downloadVersionName,"description",releaseNote,"package_name",SysInfo.packageName});
					}
				}
			}
		}else{
			bundle.putBoolean("forceUpdate", forceUpdate);
			// Passes the whole list, market package names included, for MarketUpdateActivity to
			// try in order.
			bundle.putSerializable("download", downloadList);
			AppUtil.startActivityForTarget(context, MarketUpdateActivity.class, bundle, 
					new String[]{"title",title,"version_name",downloadVersionName,"description",releaseNote,"package_name",SysInfo.packageName});
		}
		
	}
	
	
	private ArrayList<String> parseDownloadList(JSONObject versionInfo){
		ArrayList<String> list = new ArrayList<String>();
		try{
			// A missing array makes the loop throw, and the catch returns whatever was added so
			// far, which here is an empty list.
			JSONArray downloads = versionInfo.optJSONArray("download");
			for (int i = 0; i < downloads.length(); i++) {
				String url = downloads.optString(i);
				// http entries are kept as they are; other entries are market keys translated
				// through channelPackages, and unknown keys are dropped.
				if(url.startsWith("http")){
					list.add(url);
				}else{
					String channel = channelPackages.get(url);
					if(channel != null){
						list.add(channel);
					}
				}
			}
		}catch (Exception e) {
		}
		return list;
	}
}
