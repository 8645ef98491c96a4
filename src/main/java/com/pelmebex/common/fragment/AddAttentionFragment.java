/*
 * Shows three tabs of lottery kinds taken from LotteryConfigLoader.itemLists. Each tab is a
 * ListView with its own LotteryAttentionAdapter, and all of them share one PersistentStringList
 * stored under "_vct_attention". onCreateView loads that list and sets up a header button that
 * opens CustomAttentionFragment with request code 0. When that request code comes back, the list
 * is loaded again from storage and every adapter created so far is refreshed.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.pelmebex.common.adapter.LotteryAttentionAdapter;
import com.pelmebex.common.lotteryopen.PersistentStringList;
import com.pelmebex.core.R;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;

import mango.common.navigation.TabHostActivity;

public class AddAttentionFragment extends AbstractTabbedFragment {

    /**
     * Titles in this order match positions 0 to 2 in createPageView and the three-slot adapters
     * array.
     */
    private static String[] tabNames =  {"全国", "地方", "高频"};

    /**
     * One instance is shared by every tab's adapter, so a reload here reaches all tabs.
     */
    private PersistentStringList lotteryOpenData = new PersistentStringList();

    /**
     * Tab名称
     */
    @Override
    public String[] getPageTitles() {
        return  tabNames;
    }

    /**
     * 增加自己的定制功能
     * 点击+号的图标
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup parent, Bundle savedInstanceState) {
        // The base class builds the tabbed layout; the result may be null, which is why the button
        // lookup is guarded.
        View view = super.onCreateView(inflater, parent, savedInstanceState);

        // 加载本地的数据
        loadOpenData();

        // 加号图标,点击跳转到自定义关注界面
        ImageView imageView = (ImageView)(view != null ? view.findViewById(R.id.extraBtn) : null);
        // If the layout has no extraBtn view, no button is shown and CustomAttentionFragment
        // cannot be opened from here.
        if(imageView != null){
            imageView.setImageResource(R.drawable.icon_custom_attention);
            AppUtil.setVisibilityAll(View.VISIBLE, imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Request code 0 is what dispatchActivityResult checks before it reloads
                    // stored data.
                    TabHostActivity.startForFragmentResult(getActivity(), 0, CustomAttentionFragment.class, null);
                }
            });
        }
        return view;
    }

    /**
     * 加载本地数据
     */
    private void loadOpenData() {
        lotteryOpenData.setStorageKey("_vct_attention");
        lotteryOpenData.setMaxSize(-1);
        // This reads the stored entries into memory, and dispatchActivityResult calls it again to
        // pick up changes.
        lotteryOpenData.load();
    }

    /**
     * 各Tab的适配器
     */
    private LotteryAttentionAdapter[] adapters = new LotteryAttentionAdapter[3];
    /**
     * 创建ListView
     */
    @Override
    public View createPageView(ViewGroup parent, int position) {
        //创建ListView
        ListView listView = (ListView)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list, parent, false);
        // A divider height of 0 shows list rows with no divider lines.
        listView.setDividerHeight(0);
        // 将自己的适配器放到listview上
        LotteryAttentionAdapter lotteryAttentionAdapter = new LotteryAttentionAdapter();
        // The adapter is stored by position so a later result can refresh it; a position outside 0
        // to 2 would throw ArrayIndexOutOfBoundsException.
        adapters[position] = lotteryAttentionAdapter;
        lotteryAttentionAdapter.setAttentionManager(lotteryOpenData);
        listView.setAdapter(lotteryAttentionAdapter);

        // Each position reads its own key from itemLists, and any other position leaves the
        // adapter without items.
        if (position == 0) {
            lotteryAttentionAdapter.setItems(LotteryConfigLoader.itemLists.get("quanguo"));
        } else if (position == 1) {
            lotteryAttentionAdapter.setItems(LotteryConfigLoader.itemLists.get("difang"));
        } else if (position == 2){
            lotteryAttentionAdapter.setItems(LotteryConfigLoader.itemLists.get("gaopin"));
        }

        return listView;
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // The base class gets the result first, then request code 0 triggers the reload here.
        super.dispatchActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            lotteryOpenData.load();
            // Slots stay null for tabs whose page has not been created yet, so those are skipped.
            for (LotteryAttentionAdapter adapter : adapters) {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public String getPageKey() {
        return "add_attention";
    }

    @Override
    public String getTitle() {
        return "添加关注的彩种";
    }

    @Override
    public boolean useImmersiveLayout() {
        // Always the immersive layout; the tab content comes from local config and storage.
        return true;
    }

    @Override
    public int getTabTextColor() {
        // Color.parseColor turns the "#RRGGBB" text into an opaque ARGB int.
        return Color.parseColor("#C50206");
    }

    @Override
    public int getTabSelectedColor() {
        return Color.RED;
    }

    @Override
    public int getTabBackgroundColor() {
        return Color.parseColor("#3F3F3F");
    }

    @Override
    public int getTabStripColor() {
        return Color.WHITE;
    }

    @Override
    public int getTabMarginLeft() {
        return 70;
    }

    @Override
    public int getTabMarginRight() {
        return 6;
    }

    @Override
    public int getTabStripHeight() {
        return 45;
    }
}
