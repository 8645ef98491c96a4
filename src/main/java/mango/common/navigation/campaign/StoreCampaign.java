package mango.common.navigation.campaign;

import android.content.Context;

import com.pelmebex.core.util.AppUtil;

/**
 * Opens the requested package in the app store named by name (the store's package).
 */
public class StoreCampaign extends Campaign {

    public StoreCampaign(String marketPackage) {
        this.name = marketPackage;
    }

    @Override
    public void launch(CampaignRequest request, Context context) {
        AppUtil.openAppMarket(request.packageName, name, context);
    }
}
