/*
 * Shows seven fixed lottery types in a ListView and opens the number picker for the one tapped.
 * Each row shows the name from TrendUtil.getConfig for its type. openNumberSelection maps that
 * display name to a lottery key and starts NumberSelectionMainFragment in a new TabHostActivity.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.lottery.Lottery.LotteryType;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class SelectionListFragment extends FragmentBase {

    /**
     * The order of this array is the order of the rows on screen.
     */
    public static final LotteryType[] LOTTERY_TYPES = AppUtil.arrayOf(new LotteryType[]{LotteryType.SHUANGSEQIU,
            LotteryType.DALETOU, LotteryType.FUCAI3D, LotteryType.QILECAI, LotteryType.PAILIE3, LotteryType.PAILIE5, LotteryType.QIXINGCAI});

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.list_page_trend, container, false);
        setupTitle(view, "彩票选号");
        // Copied into a list because LotteryTypeAdapter takes an ArrayList.
        ArrayList<LotteryType> types = new ArrayList<>();
        for (int i = 0; i < LOTTERY_TYPES.length; i++) {
            types.add(LOTTERY_TYPES[i]);
        }
        LotteryTypeAdapter adapter = new LotteryTypeAdapter(types);
        ((ListView) view.findViewById(IdRes.list)).setAdapter(adapter);
        return view;
    }

    @Override
    public String getPageName() {
        return "lottery_nums_selection";
    }

    class LotteryTypeAdapter extends BaseAdapter {

        ArrayList<LotteryType> lotteryTypes;

        LotteryTypeAdapter(ArrayList<LotteryType> types) {
            this.lotteryTypes = types;
        }

        @Override
        public int getCount() {
            return lotteryTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return lotteryTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id, since the list never changes.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            Context context = parent.getContext();
            // Reuses a recycled row when there is one; its title and click listener are
            // overwritten below.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(LayoutRes.news_item, parent, false);
            }
            // The config is looked up on every bind and captured by the listener, so a click uses
            // the name of the row it was bound to.
            final TrendUtil.LotteryConfig2 config = TrendUtil.getConfig(lotteryTypes.get(position));
            AppUtil.setTextIfNotEmpty(convertView.findViewById(IdRes.title), config.name);
            // The subtitle is always hidden in this list.
            AppUtil.setVisibilityOf(convertView.findViewById(IdRes.subtitle), View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNumberSelection(config.name);
                }
            });
            return convertView;
        }
    }

    /**
     * Routing works by comparing display names: a match passes its key, e.g. "大乐透" becomes
     * "daletou" under "lottery_key". A name that matches no branch opens nothing.
     */
    public void openNumberSelection(String name) {
        if (name.equals("双色球")) {
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString("lottery_key", "shuangseqiu"));
        } else if (name.equals("大乐透")) {
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString("lottery_key", "daletou"));
        } else if (name.equals("福彩3D")) {
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString("lottery_key", "fucai3d"));
        } else if (name.equals("七乐彩")) {
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString("lottery_key", "qilecai"));
        } else if (name.equals("排列三")) {
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString("lottery_key", "pailie3"));
        } else if (name.equals("排列五")) {
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString("lottery_key", "pailie5"));
        } else if (name.equals("七星彩")) {
            TabHostActivity.startWithFragmentSpec(getActivity(), new FragmentSpec(NumberSelectionMainFragment.class).putString("lottery_key", "n7xingcai"));
        }
    }

}
