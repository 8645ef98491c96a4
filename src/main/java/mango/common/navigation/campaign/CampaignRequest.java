package mango.common.navigation.campaign;

/**
 * What a campaign is launched for: the package to show or update.
 */
public class CampaignRequest {
    public String packageName;
}
