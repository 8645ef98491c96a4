package mango.common.navigation.campaign;

/**
 * An app store the app can be rated or updated in, by the store app's package name.
 */
public class CampaignChannel {
    public String name;
    public String packageName;
}
