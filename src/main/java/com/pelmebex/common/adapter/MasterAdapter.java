package com.pelmebex.common.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.pelmebex.common.adapter.base.BaseViewHolder;
import com.pelmebex.common.adapter.base.SimpleRecyclerAdapter;
import com.pelmebex.common.model.master.MasterInfo;
import com.pelmebex.common.presenter.contract.attention.AttentionPresenter;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.login.LoginManager;
import com.pelmebex.rank.PredictionSpecialistDetailFragment;

import java.util.List;

import mango.common.navigation.FragmentSpec;

/**
 * Masters to follow (recommend list) or followed masters (both look the same): avatar, name,
 * introduction and a follow / unfollow button handled by the attention presenter; a tap opens
 * the master's page.
 */
public class MasterAdapter extends SimpleRecyclerAdapter<MasterInfo> {

    private final List<MasterInfo> masters;
    private final AttentionPresenter presenter;

    public MasterAdapter(Context context, List<MasterInfo> masters, boolean isRecommend, AttentionPresenter presenter) {
        super(context, masters);
        this.masters = masters;
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId(int viewType) {
        return AppResources.LayoutRes.list_entry_masterlist_single;
    }

    @Override
    public void convert(BaseViewHolder holder, int position, final MasterInfo item) {
        ((HeadPortraitView) holder.findView(AppResources.IdRes.icon)).setPortrait(item.getIcon(), item.getVTag() == 1);
        holder.setText2(AppResources.IdRes.username, item.getName())
                .setText2(AppResources.IdRes.description, item.getDescription())
                .setText2(AppResources.IdRes.attend_btn, item.isAttention() ? "已关注" : "+ 关注")
                .setHidden(AppResources.IdRes.index, true)
                .setOnClickListener2(AppResources.IdRes.attend_btn, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // the presenter reports the new state through onAttentionChanged
                        presenter.changeAttention(item);
                    }
                });
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("masterId", item.getId());
                bundle.putInt("VTAG", item.getVTag());
                LoginManager.getInstance().requireLogin(context,
                        new FragmentSpec(PredictionSpecialistDetailFragment.class, bundle));
            }
        });
    }

    /** Redraws the row of the master with the same id, taking over its follow state. */
    public void updateItem(MasterInfo masterInfo) {
        for (int i = 0; i < masters.size(); i++) {
            if (masters.get(i).getId().equals(masterInfo.getId())) {
                masters.set(i, masterInfo);
                notifyItemChanged(i);
                return;
            }
        }
    }
}
