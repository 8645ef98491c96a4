/*
 * Adapts a HostActivitySpec to the TabHostSpec interface that TabHostActivity reads. The getters
 * return the spec's fields unchanged, and the per-page queries index into its fragmentSpecs list.
 * createFragment builds each page's fragment by reflection from the stored class name.
 */
package mango.common.navigation;

import android.content.Intent;
import android.os.Bundle;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.base.FragmentBase;

public class HostSpecWrapper implements TabHostSpec {

	private HostActivitySpec spec;

	public HostSpecWrapper(HostActivitySpec spec) {
		this.spec = spec;
	}

	@Override
	public String getTitle() {
		return spec.title;
	}

	@Override
	public boolean isHeaderVisible() {
		return spec.headerVisible;
	}

	@Override
	public boolean isBackButtonHidden() {
		return spec.backButtonHidden;
	}

	@Override
	public boolean isTabScrollable() {
		return spec.tabScrollable;
	}

	@Override
	public boolean isRestoreLastTab() {
		return spec.restoreLastTab;
	}

	@Override
	public boolean isTransAnimated() {
		return spec.transAnimated;
	}

	@Override
	public int getTabPlacement() {
		return spec.tabPlacement;
	}

	@Override
	public boolean isFragmentCached() {
		return spec.fragmentCached;
	}

	@Override
	public int getOffscreenPageLimit() {
		return spec.offscreenPageLimit;
	}

	@Override
	public String getHeaderActionText() {
		return spec.headerActionText;
	}

	@Override
	public Intent getHeaderActionIntent() {
		return spec.headerActionIntent;
	}

	@Override
	public int getPageCount() {
		return spec.fragmentSpecs.size();
	}

	@Override
	public FragmentBase createFragment(int position) {
		FragmentBase fragment = null;
		// position must be between 0 and getPageCount() - 1; otherwise the list throws
		// IndexOutOfBoundsException.
		FragmentSpec tempSpec = spec.fragmentSpecs.get(position);
		try {
			// The named class needs a public no-argument constructor. A failure is only printed
			// and leaves fragment null.
			fragment = (FragmentBase) Class.forName(tempSpec.className)
					.newInstance();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		Bundle args = new Bundle();
		// The page can read back its own spec under this key. The spec's arguments are then merged
		// in at the same level, so an argument with the same key would replace it.
		args.putParcelable("___kbs_fs___", tempSpec);
		if (tempSpec.arguments != null) {
			// The app's class loader is set before putAll so that custom Parcelable values can be
			// read from a Bundle that came through a parcel.
			tempSpec.arguments.setClassLoader(DoubleBallApplication.class
					.getClassLoader());
			args.putAll(tempSpec.arguments);
		}

		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public String getFragmentSubtitle(int position) {
		return spec.fragmentSpecs.get(position).subtitle;
	}

	@Override
	public int getFragmentContainerId(int position) {
		return spec.fragmentSpecs.get(position).containerId;
	}

	@Override
	public String getTag() {
		return spec.tag;
	}

}
