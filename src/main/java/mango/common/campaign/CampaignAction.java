/*
 * Base for campaign actions: it holds an optional url and declares execute, which receives the
 * owning item and a Context.
 */
package mango.common.campaign;

import android.content.Context;

public abstract class CampaignAction {
    protected String url;

    public String getUrl() {
        return url;
    }

    public CampaignAction(String url) {
        this.url = url;
    }

    public abstract void execute(CampaignItem campaignItem, Context context);

}
