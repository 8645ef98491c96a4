/*
 * List entry that, on click, opens the screen described by its FragmentSpec through
 * TabHostActivity, using the clicked view's context.
 */
package com.pelmebex.common.fragment.more;

import android.view.View;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class FragmentEntry extends MoreEntry {

    private FragmentSpec spec;

    public FragmentEntry(String title, String description, int iconRes, FragmentSpec spec) {
        super(title, description, iconRes);
        this.spec = spec;
    }

    @Override
    public void onClick(View v) {
        TabHostActivity.startWithFragmentSpec(v.getContext(), spec);
    }
}
