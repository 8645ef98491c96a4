/*
 * Callbacks that a DownloadTask fires on its own pool thread as it moves from connecting through
 * progress to its final outcome.
 */
package com.pelmebex.core.download;

public interface DownloadListener2 {


	void onPrepare(DownloadTask job);

	// 连接开始连接
	void onConnect(DownloadTask job);

	// 进度更新
	void onProgress(DownloadTask job);

	// 停止下载
	void onStop(DownloadTask job);

	// 删除下载
	void onDelete(DownloadTask job);

	// 下载完毕
	void onComplete(DownloadTask job);

	// 下载出错
	void onError(DownloadTask job);
}
