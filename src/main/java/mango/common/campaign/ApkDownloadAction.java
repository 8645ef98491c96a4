/*
 * Campaign action that shows a toast and then downloads the APK at apkUrl with a
 * DownloadTaskWithModalDialog, which offers the file for install when the download finishes.
 */
package mango.common.campaign;

import android.content.Context;

import com.pelmebex.core.util.AppUtil;

public class ApkDownloadAction extends CampaignAction {
    public String apkUrl;

    protected ApkDownloadAction() { super(null); }

    @Override
    public void execute(CampaignItem campaignItem, Context context) {
        AppUtil.showToast("开始下载，稍后将提示您安装...", context);
        DownloadTaskWithModalDialog task = new DownloadTaskWithModalDialog(context);
        task.startDownload(apkUrl);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " : " + apkUrl;
    }
}
