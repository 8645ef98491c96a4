/*
 * List entry that sends the user to an app market page for this app. openMarket picks the market
 * app from the configured campaign channels and prefers the one matching the current channel. It
 * falls back to a generic market intent and, if that fails, to the feedback screen.
 */
package com.pelmebex.common.fragment.more;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.SysInfo;

import java.util.HashMap;
import java.util.Iterator;

import mango.common.navigation.campaign.CampaignChannel;

public class MarketEntry extends MoreEntry {

    public MarketEntry(String title, String description, int iconRes) {
        super(title, description, iconRes);
    }

    @Override
    public void onClick(View v) {
        openMarket(v.getContext());
    }

    public static final void openMarket(Context context) {

        HashMap<String, CampaignChannel> channels = AppConfig.getInstance().campaignChannels;
        Iterator<String> iterator =  channels.keySet().iterator();

        String prefer = null;
        String available = null;
        String target = null;

        // Walks the channels in HashMap order. A match on SysInfo.channel whose package is
        // installed ends the loop; otherwise the first installed package seen is kept in
        // available. For example, with channels a and b both installed and the current channel b,
        // b wins even if a was visited first.
        while (iterator.hasNext()){

            String key = iterator.next();
            boolean isInstalled = AppUtil.isPackageInstalled(channels.get(key).packageName,context);

            if (key.equals(SysInfo.channel) && isInstalled){
                target = channels.get(key).packageName;
                break;
            }
            if (isInstalled){
                if (available == null){
                    available = channels.get(key).packageName;
                }
            }
        }

        if (target != null){
            prefer = target;
        } else {
            prefer = available;
        }

        // Empty when no channel package is installed.
        if (!TextUtils.isEmpty(prefer)){
            AppUtil.openAppMarket(context.getPackageName(), prefer, context);
            EventLogger.logEvent("GENGDUO_ZHICHI","market",prefer,context);
        } else {
            try {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + SysInfo.packageName)));
                EventLogger.logEvent("GENGDUO_ZHICHI","market","null",context);
            } catch (Exception e) {
                FeedBackEntry.openFeedBack(context);
                EventLogger.logEvent("GENGDUO_ZHICHI","market","null",context);
            }
        }
    }
}
