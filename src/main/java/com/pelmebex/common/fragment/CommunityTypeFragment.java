/*
 * Shows a fixed list of seven prediction types for the user to choose from, with no refreshing.
 * onCreateView first sets the host's title bar, then builds the label list and a
 * CommunityTypeAdapter on an XRecyclerView with dividers.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.adapter.CommunityTypeAdapter;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.view.DividerItemDecoration;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

/**
 * 预测列表类型选择界面
 */

public class CommunityTypeFragment extends FragmentBase {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(AppResources.LayoutRes.community_type, container, false);
        initTitle();
        initViews(mainView);
        return mainView;
    }

    /**
     * The host activity must be a TabHostActivity, since both calls cast getActivity to it.
     */
    private void initTitle(){
        ((TabHostActivity)getActivity()).setTitleVisible();
        ((TabHostActivity)getActivity()).setTitleText("预测类型");
    }

    private void initViews(View mainView){
        // The order of these labels is the order of the rows the adapter receives.
        ArrayList<String> strings = new ArrayList<String>(){
            {
                add("双色球单式");
                add("双色球复式");
                add("大乐透单式");
                add("大乐透复式");
                add("福彩3D直选");
                add("福彩3D组三");
                add("福彩3D组六");
            }
        };
        CommunityTypeAdapter adapter = new CommunityTypeAdapter(getActivity(),strings);
        XRecyclerView xRecyclerView = (XRecyclerView) mainView.findViewById(AppResources.IdRes.xrv_type_list);
        xRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        xRecyclerView.addDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Pull-to-refresh and load-more are both off, because the list is a fixed set built in
        // code with nothing to fetch.
        xRecyclerView.setPullRefreshEnabled(false);
        xRecyclerView.setLoadingMoreEnabled(false);
        xRecyclerView.setLoadingMoreProgressStyle(-1);
        xRecyclerView.setHomeStyle(true);
        xRecyclerView.setAdapter(adapter);

    }
}
