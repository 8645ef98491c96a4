package mango.common.navigation.campaign;

import android.content.Context;

/**
 * One way to get the update to the user: an app store, a web page or a file download.
 */
public abstract class Campaign {
    protected String name;

    public String getName() {
        return name;
    }

    public abstract void launch(CampaignRequest request, Context context);
}
