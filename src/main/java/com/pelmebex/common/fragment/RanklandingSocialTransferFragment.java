/*
 * Acts as a pass-through screen: when its view is created, it launches a tab host activity built
 * from createSpec, which shows RankLandingFragment with the back button visible, and then finishes
 * the activity that hosted this fragment.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.rank.RankLandingFragment;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

public class RanklandingSocialTransferFragment extends FragmentBase {

    /**
     * Builds a new spec on each call. The anonymous subclass's instance initializer adds the
     * single fragment entry, and the back-button flag is set once construction is done.
     */
    public static HostActivitySpec createSpec() {
        final HostActivitySpec spec = new HostActivitySpec("ranklanding_social") {
            {
                fragmentSpecs.add(new FragmentSpec()
                        .setClassName(RankLandingFragment.class)
                        .setSubtitle("排行榜")
                        .setAddToBackStack(true)
                        .setContainerId(AppResources.DrawableRes.ic_tab_rankindex));
            }
        };
        spec.backButtonHidden = false;
        return spec;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(AppResources.LayoutRes.activity_help, container, false);
        // The new host is started before the current activity finishes. The inflated layout is
        // returned only because onCreateView needs a view.
        TabHostActivity.startWithHostSpec(createSpec(), getActivity());
        getActivity().finish();
        return contentView;

    }

    @Override
    public String getPageName() {
        return "rank_social_transfer";
    }

}
