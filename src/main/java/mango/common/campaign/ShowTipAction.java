/*
 * Action that opens the app market through AppUtil, passing the item's subtitle and this action's
 * message; the url is kept only by the base class.
 */
package mango.common.campaign;

import android.content.Context;

import com.pelmebex.core.util.AppUtil;

public class ShowTipAction extends CampaignAction {
    public String message;

    public ShowTipAction(String url, String message) {
        super(url);
        this.message = message;
    }

    @Override
    public void execute(CampaignItem campaignItem, Context context) {
        AppUtil.openAppMarket(campaignItem.subtitle, message, context);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() +" : "+ message;
    }
}
