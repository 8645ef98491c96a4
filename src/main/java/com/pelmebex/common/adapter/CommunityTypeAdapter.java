/*
 * Shows a list of lottery type names. Tapping a row logs a selection event, opens the live
 * prediction screen for that type through TabHostActivity, and then finishes the current activity.
 */
package com.pelmebex.common.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.fragment.LiveLotteryTypePredictionFragment;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.LotteryTypeRegistry;
import com.pelmebex.core.stats.StaticsReportAgent;
import mango.common.navigation.TabHostActivity;

import java.util.List;

public class CommunityTypeAdapter extends SimpleRecyclerAdapter<String> {

    private Activity activity;

    public CommunityTypeAdapter(Activity context, List<String> datas) {
        super(context, datas);
        this.activity = context;
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.item_community_type;
    }

    @Override
    public void convert(BaseViewHolder holder, final int position, String data) {
        holder.setText2(AppResources.IdRes.tv_community_type_name, data)
                .setOnClickListener2(AppResources.IdRes.rl_community_type, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StaticsReportAgent.getInstance().report("publish_prediction", "process_graph", "select_lottery");
                        Bundle bundle = new Bundle();
                        // The id comes from LotteryTypeRegistry at the row's position, not from
                        // the row's name, so the list passed in must be in the same order as the
                        // registry's types.
                        bundle.putString("ik_flag_for_prediction", LotteryTypeRegistry.getInstance().types.get(position).id);
                        TabHostActivity.startWithFragment(activity, LiveLotteryTypePredictionFragment.class, bundle);
                        // Finishing here means the picker does not stay behind the newly started
                        // prediction screen.
                        activity.finish();
                    }
                });
    }
}
