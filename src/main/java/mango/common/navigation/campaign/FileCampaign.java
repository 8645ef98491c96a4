package mango.common.navigation.campaign;

import android.content.Context;

import mango.common.campaign.DownloadTaskWithModalDialog;

/**
 * Downloads the update's apk and offers to install it.
 */
public class FileCampaign extends Campaign {
    public String apkUrl;

    public FileCampaign(String apkUrl) {
        this.name = "file";
        this.apkUrl = apkUrl;
    }

    @Override
    public void launch(CampaignRequest request, Context context) {
        new DownloadTaskWithModalDialog(context).startDownload(apkUrl);
    }
}
