/*
 * Shows the update prompt and carries the user's choice through to an install. A cached APK is
 * installed directly. Otherwise each entry in the intent's download list is tried as an app market
 * package or an http URL, with a market chooser as the last resort. An http URL is fetched by
 * FileDownloadTask behind a progress dialog, and the file is installed only when its MD5 and size
 * match values encoded in the URL's file name. Every install first passes a signature check
 * against the running app, and the static FileDownloadTask.isDownloading flag tells instances
 * whether a download is already running.
 */
package com.pelmebex.common.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.FileDownloadTask;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.view.CommonDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MarketUpdateActivity extends ActivityBase{
	/**
	 * Inflated progress layout; only the instance that starts a download sets it, so it stays null
	 * in an instance created while another download runs.
	 */
	private LinearLayout dialogView;
	/**
	 * Task started by this instance; the cancel button, the background button and the completion
	 * listener all act on it.
	 */
	private FileDownloadTask downloadTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		
		final String downloadVersionName = intent.getStringExtra("version_name");
		final String promptMessage = intent.getStringExtra("description");
		String title = intent.getStringExtra("title");
		final String packageName = intent.getStringExtra("package_name");
		
		Bundle extras = intent.getExtras();
		// When true the prompt gets no cancel button, so the only way forward is the update path.
		final boolean forceUpdate = extras.getBoolean("forceUpdate");
		// Entries are either http URLs or market package names, in the order UpdateCheckTask built
		// them.
		final List<String> downloadList = (List<String>)extras.getSerializable("download");
		// Present only when a verified APK was downloaded before this screen opened; it switches
		// both the button label and the click path.
		File cachedFile = (File)extras.getSerializable("file");
		
		String positiveString = "更新最新的APP";
		if(cachedFile != null) positiveString = "请安装最新的安装包";
		
		final File file = cachedFile;
		CommonDialog commonDialog = CommonDialog.showDialogWithOptions(MarketUpdateActivity.this, title + " - " + downloadVersionName, 
				promptMessage, false, "", false);
		
		if(!forceUpdate){
			commonDialog.showCancelButton("下次");
		}
		commonDialog.setOkButton(positiveString, 0, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(file != null){
					installApk(file);
				}else{
					String url = "";
					if(downloadList != null){
						for (int i = 0; i < downloadList.size(); i++) {
							String downloadUrl = downloadList.get(i);
							if(downloadUrl.startsWith("http")){
								url = downloadUrl;
							}else if(AppUtil.openAppMarket(packageName, downloadUrl, MarketUpdateActivity.this)){
								return;
							}
						}
						
						if(!TextUtils.isEmpty(url)){
							startDownload(url);
							return;
						}
					}
					
					// Reached when the list is null, or holds no http entry and no market could be
					// opened.
					AppUtil.openMarketChooser(packageName, "选择应用商店", MarketUpdateActivity.this);
				}
			}
		});
		
		// Whatever dismisses the prompt also finishes this activity.
		commonDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
	
	private void startDownload(String url){
		// The file name keeps its leading slash. For example, .../app-size-1048576-md5-ab12.apk
		// splits into /app, size, 1048576, md5 and ab12.apk, giving size 1048576 and md5 ab12.
		String fileName = url.substring(url.lastIndexOf("/"));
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
					// Any segment containing .apk is accepted, and the text before the last .apk
					// becomes the MD5.
					if(v.contains(".apk")){
						md5 = v.substring(0, v.lastIndexOf(".apk"));
						i++;
					}
				}
			}
		}
		
		// Only one download runs at a time across instances, so a new task and progress dialog are
		// built only when none is running.
		if(!FileDownloadTask.isDownloading){
			dialogView = (LinearLayout) LayoutInflater
					.from(this)
					.inflate(AppResources.LayoutRes.dialog_download,
							null,false);
			dialog = new Dialog(this, AppResources.StyleRes.common_dialog);
			dialog.setContentView(dialogView);

			WindowManager.LayoutParams layoutParams = dialog
					.getWindow().getAttributes();
			// Fixed at 300dp wide, with the height following the content.
			layoutParams.width = NumberUtils.dpToPx(this, 300.0F);
			layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
			dialog.getWindow().setAttributes(layoutParams);
			ProgressBar progressbar = (ProgressBar) dialogView
					.findViewById(AppResources.IdRes.progressbar);
			TextView textView = (TextView) dialogView
					.findViewById(AppResources.IdRes.tv_progress);
			downloadTask = new FileDownloadTask(this, textView,
					dialog, progressbar, "更新");
			downloadTask.execute(url);
			
		}else{
			// The running download belongs to an earlier instance; this one has no dialog to show.
			if(dialogView == null || downloadTask == null) return;
			dialog.show();
		}

		dialogView.findViewById(AppResources.IdRes.btn_cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
						downloadTask.cancel(true);
						// Clearing the shared flag lets the next update click start a fresh
						// download.
						FileDownloadTask.isDownloading = false;
					}
				});
		dialogView.findViewById(AppResources.IdRes.btn_background).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Leaves the flag set and only hides the dialog, so the task keeps running
						// with no visible progress.
						FileDownloadTask.isDownloading = true;
						dialog.dismiss();
					}
				});
		// The back key cannot close the progress dialog; only its two buttons can.
		dialog.setCancelable(false);
		
		final String expectedMd5 = md5;
		final String expectedSize = size;
		// 下载完成
		downloadTask.setListener(new FileDownloadTask.DownloadListener2() {
			@Override
			public void onDownloaded(Context context, File file) {
				if(file != null){
					// 获取已下载文件的信息
					String realMd5 = FileUtils.getFileMd5(file);
					String realSize = FileUtils.getFileSize(file) + "";
					// Both expected values must have been parsed from the name and must match; the
					// MD5 comparison ignores case. Otherwise the file is left uninstalled with no
					// message.
					if(!TextUtils.isEmpty(expectedSize) && !TextUtils.isEmpty(expectedMd5)){
						if(expectedMd5.equalsIgnoreCase(realMd5) && expectedSize.equalsIgnoreCase(realSize)){
							installApk(file);
						}
					}
				}
			}
		});
	}
	
	/**
	 * Hands the APK to the system installer through a VIEW intent with a file URI, but returns
	 * silently when the signature check fails.
	 */
	private void installApk(File file){
		if(!isSignedLikeThisApp(file)){
			return;
		}
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction("android.intent.action.VIEW");
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
	
	/**
	 * True only when the archive declares this app's package name and its signing certificates
	 * equal those of the installed app. The certificates are compared as sets, so order does not
	 * matter. Any missing data or any exception yields false.
	 */
	private boolean isSignedLikeThisApp(File file){
		try{
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if(archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)){
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}catch(Exception e){
			return false;
		}
	}
}
