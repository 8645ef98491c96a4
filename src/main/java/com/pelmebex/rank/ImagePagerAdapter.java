/*
 * Supplies the pages of a ViewPager banner, one HeadPortraitView per RankInfo, and routes a tap on
 * a page by that item's turnUrl. The page count and image source come from items when that list is
 * non-empty and from imageUrls otherwise; only item pages get a click handler. Each page view is
 * itself the key object handed back to the pager, and isViewFromObject and destroyItem both rely
 * on that.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.fragment.CommunityFragment;
import com.pelmebex.common.fragment.WebviewForBannerFragment;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.rank.dom.RankInfo;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

/**
 * 滚动广告位的适配器
 * */
public class ImagePagerAdapter extends PagerAdapter {
    /**
     * Fallback image list, read only when items is null or empty.
     */
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<RankInfo> items = new ArrayList<>();
    private int selectedIndex = 0;
    private Context context;


    /**
     * The list is stored by reference; a null list makes the adapter fall back to imageUrls.
     */
    public ImagePagerAdapter(ArrayList<RankInfo> items,Context context) {
        this.items = items;
        this.context = context;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    @Override
    public int getCount() {
        // For example, 3 items give 3 pages; a null or empty items list gives imageUrls.size()
        // pages instead.
        return items!=null && items.size()>0 ? items.size() : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the view itself as the page key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container,final int position) {
        HeadPortraitView imageView = new HeadPortraitView(container.getContext());
        if(items != null && items.size()>0){
            // info is captured as final so that the listener reads this page's turnUrl and title
            // when it is clicked.
            final RankInfo info = items.get(position);
            imageView.setPortrait(info.imageUrl,false);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String turnUrl = info.turnUrl;
                    final String title = info.title;
                    // turnUrl is compared from the constant side, so a null turnUrl falls through
                    // to the isEmpty guard below.
                    if("flaunt".equalsIgnoreCase(turnUrl)){
                        // "flaunt" opens the community screen and "billboard" opens
                        // TopRankFragment with 0; both matches ignore case.
                        TabHostActivity.startWithFragment(context, CommunityFragment.class, null);
                    }else if("billboard".equalsIgnoreCase(turnUrl)){
                        TopRankFragment.launch(context, 0);
                    }else{
                        // Any other turnUrl is treated as a banner page target and opens only when
                        // both turnUrl and title are non-empty; otherwise the click does nothing.
                        if (!TextUtils.isEmpty(turnUrl) && !TextUtils.isEmpty(title)){
                            WebviewForBannerFragment.launch(title, turnUrl, context);
                        }
                    }
                }
            });

        }else {
            imageView.setPortrait(imageUrls.get(position),false);
        }

        // The view has to be attached to the container before it is returned, because the pager
        // keeps only the returned key.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }
}
