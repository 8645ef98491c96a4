/*
 * Offers four prediction-parameter presets and records the choice as an int under
 * key_predict_probability_type. Three presets store their code and go straight back. The custom
 * option stores 3 and then opens ProbabilityDiySetsFragment so its values can be set.
 */
package com.renronia.predict;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.PreferenceHelper;

import mango.common.navigation.TabHostActivity;

public class ProbabilityTypeFragment extends FragmentBase implements View.OnClickListener {

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_predict_probability_type, container, false);
        setupTitle(view, "预测参数选择");
        view.findViewById(R.id.predict_sets_master).setOnClickListener(this);
        view.findViewById(R.id.predict_sets_latest_hit).setOnClickListener(this);
        view.findViewById(R.id.predict_sets_most).setOnClickListener(this);
        view.findViewById(R.id.predict_sets_diy).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The stored codes do not follow the button order: master is 0, most is 1, latest hit is 2
        // and custom is 3. Match on the stored number, not on layout position.
        if (id == R.id.predict_sets_master) {
            PreferenceHelper.getInstance().putInt("key_predict_probability_type", 0);
            getActivity().onBackPressed();
        } else if (id == R.id.predict_sets_latest_hit) {
            PreferenceHelper.getInstance().putInt("key_predict_probability_type", 2);
            getActivity().onBackPressed();
        } else if (id == R.id.predict_sets_most) {
            PreferenceHelper.getInstance().putInt("key_predict_probability_type", 1);
            getActivity().onBackPressed();
        } else if (id == R.id.predict_sets_diy) {
            PreferenceHelper.getInstance().putInt("key_predict_probability_type", 3);
            // Unlike the other branches, this one does not go back. It opens the custom screen
            // through TabHostActivity.startWithFragment with null arguments.
            TabHostActivity.startWithFragment(getActivity(), ProbabilityDiySetsFragment.class, null);
        }
    }
}
