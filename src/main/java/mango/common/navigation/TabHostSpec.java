/*
 * Read-only settings that TabHostActivity uses for its header, tabs, pager and pages.
 * HostSpecWrapper implements it over a HostActivitySpec, and a class named in the intent can
 * implement it directly.
 */
package mango.common.navigation;

import android.content.Intent;

import com.pelmebex.core.base.FragmentBase;

public interface TabHostSpec {

	public String getTitle();

	public boolean isHeaderVisible();

	public boolean isBackButtonHidden();

	public boolean isTabScrollable();

	public boolean isRestoreLastTab();

	public boolean isTransAnimated();

	public int getTabPlacement();

	public boolean isFragmentCached();

	public int getOffscreenPageLimit();

	public String getHeaderActionText();

	public Intent getHeaderActionIntent();

	public int getPageCount();

	/**
	 * The activity's adapter calls this once per position and caches the result.
	 */
	public FragmentBase createFragment(int position);

	public String getFragmentSubtitle(int position);

	public int getFragmentContainerId(int position);
	
	public String getTag();
}
