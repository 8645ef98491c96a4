/*
 * Shows one or more FragmentBase pages in a pager with a tab strip and an optional header, all
 * configured by a TabHostSpec. The spec comes from the HostActivitySpec intent extra, then from
 * getDefaultSpec, then from a class-name extra created by reflection; with none of these, the
 * activity finishes. Each tab change, from a swipe or a tab click, goes through selectTab, which
 * tracks the current fragment. That fragment receives back presses and the results of activity
 * starts made while it is current, and the current tab index is saved to preferences on pause.
 */
package mango.common.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.CommonViewpager;
import com.pelmebex.rank.TabStrip;

import java.util.ArrayList;

public class TabHostActivity extends ActivityRouter implements
		TabStrip.OnTabSelectedListener {

	private CustViewPager viewPager;
	private FragmentTabAdapter pagerAdapter;
	private TabStrip tabStrip;
	private LinearLayout rootLayout;

	private TabHostSpec spec;
	private String prefsKey;
	private FragmentBase currentFragment;
	/**
	 * -1 means no tab has been shown yet. The first selectTab call therefore always proceeds, and
	 * onPause saves nothing until then.
	 */
	private int currentIndex = -1;

	private final CommonViewpager.OnPageChangeListener pageChangeListener = new CommonViewpager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			TabHostActivity.this.onPageSelected(position);
			// After a swipe the pager already shows this position, so selectTab only updates the
			// strip, with smooth scrolling, and the current fragment.
			TabHostActivity.this.selectTab(position, true);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	public static final void startWithHostSpec(HostActivitySpec spec,
			Context ctx) {
		Intent intent = new Intent(ctx, TabHostActivity.class);
		intent.putExtra("khaf13x", spec);
		ctx.startActivity(intent);
	}

	/**
	 * This helper and the ones below wrap a single page in a HostActivitySpec with a null tag,
	 * which gives the preference key "null_klasti13x". With only one page, onPause saves no index,
	 * and any stored index of 1 or more falls back to 0.
	 */
	public static void startWithFragment(Context ctx, Class fragment,
			Bundle args) {
		FragmentSpec spec = new FragmentSpec(fragment);

		if (args != null) {
			spec.putAll(args);
		}
		startWithFragmentSpec(ctx, spec);
	}

	public static void startWithFragmentSpec(Context ctx, FragmentSpec spec) {
		Intent intent = new Intent(ctx, TabHostActivity.class);
		HostActivitySpec hs = new HostActivitySpec(null);
		hs.fragmentSpecs.add(spec);
		intent.putExtra("khaf13x", hs);
		ctx.startActivity(intent);
	}

	public static void startForFragmentResult(Activity ctx, int requestCode,
			Class fragment, Bundle args) {
		FragmentSpec spec = new FragmentSpec(fragment);

		if (args != null) {
			spec.putAll(args);
		}
		Intent intent = new Intent(ctx, TabHostActivity.class);
		HostActivitySpec hs = new HostActivitySpec(null);
		hs.fragmentSpecs.add(spec);
		intent.putExtra("khaf13x", hs);
		ctx.startActivityForResult(intent, requestCode);
	}

	public static void startForFragmentSpecResult(Activity ctx,
			int requestCode, FragmentSpec fp) {
		Intent intent = new Intent(ctx, TabHostActivity.class);
		HostActivitySpec hs = new HostActivitySpec(null);
		hs.fragmentSpecs.add(fp);
		intent.putExtra("khaf13x", hs);
		ctx.startActivityForResult(intent, requestCode);
	}

	public static final Intent createIntent(Context ctx, FragmentSpec p) {
		Intent intent = new Intent(ctx, TabHostActivity.class);
		HostActivitySpec hs = new HostActivitySpec(null);
		hs.fragmentSpecs.add(p);
		intent.putExtra("khaf13x", hs);
		return intent;
	}

	/**
	 * Subclasses can override this to supply a spec when the intent carries none.
	 */
	protected HostActivitySpec getDefaultSpec() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// The saved state is emptied before super.onCreate, so no saved fragment state is
			// restored and the adapter creates fresh pages.
			savedInstanceState.clear();
		}
		super.onCreate(savedInstanceState);

		HostActivitySpec activitySpec = getIntent().getParcelableExtra(
				"khaf13x");
		if (activitySpec != null) {
			spec = new HostSpecWrapper(activitySpec);
		} else {
			activitySpec = getDefaultSpec();
			if (activitySpec != null) {
				spec = new HostSpecWrapper(activitySpec);
			}
		}

		if(spec == null) {
			String cls = getIntent().getStringExtra("kfc13d");
			if(cls != null) {
				try {
					// The named class must implement TabHostSpec and have a public no-argument
					// constructor. Any failure leaves spec null, and the check below then finishes
					// the activity.
					spec = (TabHostSpec)Class.forName(cls).newInstance();
				} catch (Exception ex) {
					ex.printStackTrace();
				} 
			}
		}
		
		if (spec == null) {
			LogUtils.debug("error", "No valid creator spec");
			this.finish();
			return;
		}

		setContentView(AppResources.LayoutRes.fragment_multi_tab);
		prefsKey = spec.getTag() + "_klasti13x";
		setupViews();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private final void setupViews() {
		rootLayout = new LinearLayout(this);
		rootLayout.setBackgroundColor(0xffffffff);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		// This replaces the layout set in onCreate; from here on the screen is built in code.
		setContentView(rootLayout);
		LayoutInflater inflator = LayoutInflater.from(this);

		if (spec.isHeaderVisible()) {
			// Inflating with rootLayout as the parent attaches the header and returns rootLayout,
			// so the lookups below search the whole root.
			View page = inflator.inflate(AppResources.LayoutRes.header_4,
					rootLayout);
			ViewGroup header = (ViewGroup) page
					.findViewById(AppResources.IdRes.page_header_root);

			if (spec.isBackButtonHidden()) {
				setupBackButtonHidden();
			} else {
				setupBackButton();
			}
			setTitle(spec.getTitle());

			String actionText = spec.getHeaderActionText();
			TextView action = (TextView) rootLayout
					.findViewById(AppResources.IdRes.page_header_setting);
			if (!TextUtils.isEmpty(actionText)) {
				AppUtil.setVisibilityAll(View.VISIBLE, action);
				action.setText(actionText);
				action.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent i = spec.getHeaderActionIntent();
						i.setExtrasClassLoader(TabHostActivity.this
								.getClassLoader());
						startActivity(i);
					}
				});
			} else {
				AppUtil.setVisibilityAll(View.GONE, action);
			}
		}

		viewPager = new CustViewPager(this);

		viewPager.setId(AppResources.IdRes.holder);
		LinearLayout.LayoutParams tabParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 0);
		tabParams.weight = 1;
		viewPager.setLayoutParams(tabParams);

		tabStrip = new TabStrip(this);

		// placement 2: tabs above the pager
		if (spec.getTabPlacement() == 2) {
			rootLayout.addView(tabStrip);
		}

		rootLayout.addView(viewPager);

		// placement 3: tabs below the pager
		if (spec.getTabPlacement() == 3) {
			rootLayout.addView(tabStrip);
		}

		int count = spec.getPageCount();
		// These are set before setAdapter and setOffscreenPageLimit. With fragmentCached true and
		// the adapter attached, the limit passed below is raised to page count minus one.
		viewPager.fragmentCached = spec.isFragmentCached();
		viewPager.setTransAnimateEnabled(spec.isTransAnimated());
		pagerAdapter = new FragmentTabAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(pageChangeListener);
		viewPager.setOffscreenPageLimit(spec.getOffscreenPageLimit());

		ArrayList<String> subtitles = new ArrayList<String>();
		// Subtitles and container ids are collected in page order, so tab i matches page i.
		for (int i = 0; i < count; i++) {
			subtitles.add(spec.getFragmentSubtitle(i));
		}

		ArrayList<Integer> containerIds = new ArrayList<Integer>();
		for (int i = 0; i < count; i++) {
			containerIds.add(spec.getFragmentContainerId(i));
		}

		tabStrip.populateTabs(subtitles, containerIds, spec.isTabScrollable());
		tabStrip.setOnTabSelectedListener(this);

		int defaultTab = 0;
		if (spec.isRestoreLastTab()) {
			// A stored index that is too large falls back to 0; for example, 4 with only 3 pages
			// gives 0.
			defaultTab = PreferenceHelper.getInstance().getPreferences()
					.getInt(prefsKey, 0);
			if (defaultTab >= count) {
				defaultTab = 0;
			}
		}
		selectTab(defaultTab, true);
	}

	private void selectTab(int position, boolean smoothScroll) {
		// Returning early for the index already shown means the strip and the current fragment are
		// updated once per change.
		if (position == currentIndex) {
			return;
		}
		if (viewPager.getCurrentItem() != position) {
			viewPager.setCurrentItem(position);
		}
		tabStrip.selectTab(position, smoothScroll);
		// Takes the adapter's cached fragment for this position, which is created on first use.
		currentFragment = (FragmentBase) pagerAdapter.getItem(position);
		currentIndex = position;

		if (currentFragment.pendingResume) {
			currentFragment.resumeIfPending();
		}
	}

	public void onPageSelected(int position) {

	}

	@Override
	public void onBackPressed() {
		// Back is ignored while not resumed, before any tab is shown, or when the fragment
		// handles it itself.
		if (isResumed && currentFragment != null
				&& !currentFragment.onBackPressed()) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Single-page screens save nothing. commit writes the index before onPause returns.
		if (spec.getPageCount() > 1 && currentIndex != -1) {
			PreferenceHelper.getInstance().getEditor()
					.putInt(prefsKey, currentIndex).commit();
		}
	}

	@Override
	public void onTabSelected(int index, int oldIndex) {
		selectTab(index, false);
	}

	private FragmentBase pendingResultFragment = null;

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		// Records the current page so the next onActivityResult goes to it. A second start made
		// before a result arrives replaces the recorded page.
		pendingResultFragment = currentFragment;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (pendingResultFragment != null) {
			pendingResultFragment.dispatchActivityResult(requestCode,
					resultCode, data);
			pendingResultFragment = null;
		} else {
			// With no recorded page, as when no tab has been shown yet, the result goes to the
			// default handling.
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private class FragmentTabAdapter extends FragmentPagerAdapter {

		/**
		 * Holds one slot per page, null until getItem builds that page. The page count is read
		 * once here, so the spec's page count must stay fixed while the adapter is in use.
		 */
		public ArrayList<FragmentBase> fragments = new ArrayList<FragmentBase>(
				spec.getPageCount());

		public FragmentTabAdapter(FragmentManager fm) {
			super(fm);
			int count = spec.getPageCount();
			for (int i = 0; i < count; i++) {
				fragments.add(i, null);
			}
		}

		@Override
		public Fragment getItem(int position) {
			FragmentBase fragment = fragments.get(position);
			if (fragment == null) {
				fragment = spec.createFragment(position);
				fragments.set(position, fragment);
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return spec.getPageCount();
		}
	}
}
