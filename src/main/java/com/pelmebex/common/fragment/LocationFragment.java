/*
 * Shows a location screen that swaps two child fragments in one container: a send view, which is
 * shown first, and a search view. The action button toggles between them and changes its label.
 * The send fragment's location callback forwards the chosen address and coordinates to the search
 * fragment. Both children get the "curloc" location taken from this fragment's arguments.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.model.LocationBean;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;

public class LocationFragment extends FragmentBase {
	
	private LocationBean curLocation;	// 当前地址信息
	private TextView actionButton;
	private FragmentManager fragmentManager;
	private SendLocationFragment sendFragment;
	private SearchLocationFragment searchFragment;
	private Fragment currentFragment;
	
	@Override
	public String getPageName() {
		return "positioning";
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.location_mainfragment, container, false);
		setupTitle(view, "我在这里");
		initFragments();
		initActionButton(view);
		return view;
	}

	private void initActionButton(View view) {
		this.actionButton = (TextView)view.findViewById(IdRes.set_btn);
		this.actionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleFragment();
			}
		});
	}
	
	/**
	 * Chooses the direction from currentFragment; because switchFragment updates that field,
	 * successive taps alternate between the two views.
	 */
	private void toggleFragment() {
		if (currentFragment == searchFragment) {
			switchFragment(searchFragment, sendFragment);
			this.actionButton.setText("搜索");
			this.searchFragment.showKeyboard();
		} else if (currentFragment == sendFragment) {
			switchFragment(sendFragment, searchFragment);
			this.actionButton.setText("取消");
		}
	}
	
	private void initFragments() {
		this.curLocation = (LocationBean) getArguments().getParcelable("curloc");
		fragmentManager = getChildFragmentManager();
		
		sendFragment = new SendLocationFragment();
		searchFragment = new SearchLocationFragment();
		// Must match the fragment added below, because toggleFragment reads this field
		// to decide direction.
		currentFragment = sendFragment;
		
		Bundle bundle = new Bundle();
		bundle.putParcelable("curloc", this.curLocation);
		sendFragment.setArguments(bundle);
		// Both fragments receive the same Bundle instance.
		searchFragment.setArguments(bundle);
		
		// Keeps the search fragment's parameters in step with the location chosen in the send
		// fragment, even while the search view is hidden.
		sendFragment.setListener(new SendLocationFragment.OnLocationSelectedListener() {
			@Override
			public void onLocationChanged(String address, double lat, double lng) {
				searchFragment.setSearchParams(address, lat, lng);
			}
		});
		
		fragmentManager.beginTransaction().add(IdRes.content, sendFragment).commit();
	}
	
	/**
	 * Does nothing when to is already current. Otherwise it hides from and shows to, adding to the
	 * container on first use. Each fragment is added once and afterwards only hidden or shown.
	 */
	public void switchFragment(Fragment from, Fragment to) {
		if (currentFragment == to) {
			return;
		}
		currentFragment = to;
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (!to.isAdded()) {
			transaction.hide(from).add(IdRes.content, to).commit();
		} else {
			transaction.hide(from).show(to).commit();
		}
	}
	
}
