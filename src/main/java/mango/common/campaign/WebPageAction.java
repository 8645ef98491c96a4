/*
 * Action that opens url4. AppUtil.openUrlWithHandler tries first, and only when it returns false
 * does TabHostActivity show a web view fragment for url4, titled with the item's title.
 */
package mango.common.campaign;

import android.content.Context;

import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.webview.WebviewFragment;

import mango.common.navigation.TabHostActivity;

public class WebPageAction extends CampaignAction {
    public String url4;

    protected WebPageAction() { super(null);   }

    @Override
    public void execute(CampaignItem campaignItem, Context context) {
        if (AppUtil.openUrlWithHandler(url4, context)) return;
        TabHostActivity.startWithFragmentSpec(context, WebviewFragment.buildSpec(url4, campaignItem.title, true, true, true, true));
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " : " + url4;
    }
}
