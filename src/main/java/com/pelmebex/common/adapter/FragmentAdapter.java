/*
 * Serves a fixed list of fragments to a view pager, with one page per list entry in list order.
 */
package com.pelmebex.common.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class FragmentAdapter extends FragmentPagerAdapter {

	private List<Fragment> fragments = new ArrayList<Fragment>();

	public FragmentAdapter(FragmentManager fm, List<Fragment> fs) {
		super(fm);
		// The caller's list replaces the initial empty one and is not copied, so the pager reads
		// the caller's list directly.
		this.fragments = fs;

	}

	@Override
	public Fragment getItem(int position) {

		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

}
