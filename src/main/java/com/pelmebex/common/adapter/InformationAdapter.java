package com.pelmebex.common.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.InformationItem;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.view.webview.WebviewFragment;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

/**
 * Article rows of one information tab: title, then source and time; a tap opens the article page.
 * Entries that are not articles (ads put in by the ad inserters) take no room here.
 */
public class InformationAdapter extends SimpleRecyclerAdapter<Object> {

    private static final int TYPE_ARTICLE = 0;
    private static final int TYPE_OTHER = 1;

    private final Activity activity;
    private final String title;

    /** title is the tab name (used as the article page title); type is the tab's content type. */
    public InformationAdapter(Activity activity, ArrayList items, String title, int type) {
        super(activity, items);
        this.activity = activity;
        this.title = title;
    }

    @Override
    public int getItemType(int position, Object item) {
        return item instanceof InformationItem ? TYPE_ARTICLE : TYPE_OTHER;
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.news_item;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, Object data) {
        boolean article = data instanceof InformationItem;
        holder.getRootView().setVisibility(article ? View.VISIBLE : View.GONE);
        holder.getRootView().getLayoutParams().height = article ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
        if (!article) {
            return;
        }
        final InformationItem item = (InformationItem) data;
        String source = TextUtils.isEmpty(item.getSource()) ? "" : item.getSource();
        String time = TextUtils.isEmpty(item.getTime()) ? "" : item.getTime();
        holder.setText2(AppResources.IdRes.title, item.getTitle())
                .setText2(AppResources.IdRes.subtitle, time + "  " + source);
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = UrlBuilder.getInstance().buildHostUrl(
                        "v7/information/articledetail?id=" + item.getId());
                TabHostActivity.startWithFragmentSpec(activity,
                        WebviewFragment.buildSpec(url, title, true, true, true, false)
                                .putBoolean("ksenfp_c0032_", true));
            }
        });
    }
}
