package mango.common.navigation.campaign;

import android.content.Context;

import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.webview.WebviewFragment;

import mango.common.navigation.TabHostActivity;

/**
 * Opens the update's web page.
 */
public class WebCampaign extends Campaign {
    public String url;

    public WebCampaign(String url) {
        this.name = "web";
        this.url = url;
    }

    @Override
    public void launch(CampaignRequest request, Context context) {
        if (AppUtil.openUrlWithHandler(url, context)) return;
        TabHostActivity.startWithFragmentSpec(context, WebviewFragment.buildDefaultSpec(url, null));
    }
}
