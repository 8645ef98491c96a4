package com.renronia.predict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

/**
 * 双色球缩水过滤, opened by ProbabilityPredictFragment with the predicted numbers ("issue",
 * "numreds", "numblues"): every ticket of 6 of the reds and 1 of the blues goes to
 * SSQFilterResultsFragment ("key_nums", "key_nums_amount", "issue").
 */
public class SSQFilterFragment extends FragmentBase implements View.OnClickListener {

    private String issue;
    private ArrayList<Integer> reds;
    private ArrayList<Integer> blues;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_ssq_filter, container, false);
        setupTitle(v, "缩水过滤");
        Bundle bundle = getArguments();
        issue = bundle.getString("issue");
        reds = bundle.getIntegerArrayList("numreds");
        blues = bundle.getIntegerArrayList("numblues");
        ((TextView) v.findViewById(R.id.filter_nums_view)).setText("第 " + issue + " 期  红球: " + format(reds) + "  蓝球: " + format(blues));
        v.findViewById(R.id.filter_start_btn).setOnClickListener(this);
        return v;
    }

    private String format(ArrayList<Integer> nums) {
        String res = "";
        for (int i = 0; i < nums.size(); i++) {
            res += (i > 0 ? "," : "") + String.format("%02d", nums.get(i));
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.filter_start_btn) {
            ArrayList<String> tickets = new ArrayList<String>();
            combine(0, "", 0, tickets);
            Bundle bd = new Bundle();
            bd.putString("issue", issue);
            bd.putStringArrayList("key_nums", tickets);
            bd.putInt("key_nums_amount", tickets.size());
            TabHostActivity.startWithFragment(getActivity(), SSQFilterResultsFragment.class, bd);
        }
    }

    /** Adds every "r1,...,r6,b" of 6 reds (in order) and 1 blue. */
    private void combine(int from, String picked, int count, ArrayList<String> out) {
        if (count == 6) {
            for (int b : blues) {
                out.add(picked + String.format("%02d", b));
            }
            return;
        }
        for (int i = from; i < reds.size(); i++) {
            combine(i + 1, picked + String.format("%02d", reds.get(i)) + ",", count + 1, out);
        }
    }
}
