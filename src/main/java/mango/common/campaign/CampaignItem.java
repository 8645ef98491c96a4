/*
 * Data for one campaign entry: title and subtitle text, an ordered list of actions, and an enabled
 * flag that starts false.
 */
package mango.common.campaign;

import java.util.ArrayList;

public class CampaignItem {
    public String title;
    public String subtitle;
    public ArrayList<CampaignAction> actions = new ArrayList<CampaignAction>();

    public boolean enabled = false;

    @Override
    public String toString() {
        return getClass().getSimpleName() + " : " + title;
    }
}
