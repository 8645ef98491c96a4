package com.renronia.predict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.fragment.FilterFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.model.FilterResultEntity;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.TabHostActivity;

/**
 * 双色球缩水过滤, opened by ProbabilityPredictFragment with the predicted numbers ("issue",
 * "numreds", "numblues"): the doubleball filter page (常用条件, v6/shrink/filter) shrinks them as
 * one multiple bet, and the tickets it leaves go to SSQFilterResultsFragment ("key_nums",
 * "key_nums_amount", "issue").
 */
public class SSQFilterFragment extends FilterFragment {

    private String issue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        issue = bundle.getString("issue");
        bundle.putString(NumberSelectionMainFragment.lotteryKeyArg, "shuangseqiu");
        bundle.putInt(NumberSelectionMainFragment.numsTypeArg, 1);
        bundle.putString(NumberSelectionMainFragment.numsArg, format(bundle.getIntegerArrayList("numreds")) + "+" + format(bundle.getIntegerArrayList("numblues")));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private String format(ArrayList<Integer> nums) {
        String res = "";
        for (int i = 0; i < nums.size(); i++) {
            res += (i > 0 ? "," : "") + String.format("%02d", nums.get(i));
        }
        return res;
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object bypass) {
        hideLoading2();
        FilterResultEntity filtered = (FilterResultEntity) result;
        ArrayList<String> tickets = new ArrayList<String>();
        for (HashMap<String, ArrayList<String>> kept : filtered.getFilterConditions()) {
            tickets.addAll(kept.keySet());
        }
        Bundle bd = new Bundle();
        bd.putString("issue", issue);
        bd.putStringArrayList("key_nums", tickets);
        bd.putInt("key_nums_amount", Integer.parseInt(filtered.getBeforeShrink()));
        TabHostActivity.startWithFragment(getActivity(), SSQFilterResultsFragment.class, bd);
    }
}
