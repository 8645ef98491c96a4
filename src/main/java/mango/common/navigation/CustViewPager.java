/*
 * ViewPager that can keep every page alive and can turn off animated page changes. When
 * fragmentCached is set, the offscreen limit is raised to cover all pages. When transAnimate is
 * false, every item change is forced to jump without smooth scrolling.
 */
package mango.common.navigation;

import android.content.Context;
import android.util.AttributeSet;

import com.pelmebex.core.view.CommonViewpager;

public class CustViewPager extends CommonViewpager {

	private boolean transAnimate = true;
	/**
	 * Set from the host spec: every page stays alive once created, whatever offscreen limit is
	 * asked for.
	 */
	public boolean fragmentCached = false;
	
	public CustViewPager(Context context) {
		super(context);
		// fragmentCached is still false during construction, so this starting limit of 10 is never
		// raised.
		this.setOffscreenPageLimit(10);
	}
	
	public CustViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOffscreenPageLimit(10);
	}

	@Override
	public void setOffscreenPageLimit(int limit) {
		if (fragmentCached && getAdapter() != null) {
			// Example: with 6 pages and a requested limit of 2, the limit becomes 5, so no page is
			// ever outside the kept range. The adapter must be attached before this call, or the
			// limit is not raised.
			limit = Math.max(limit, getAdapter().getCount() - 1);
		}
		super.setOffscreenPageLimit(limit);
	}

	public void setTransAnimateEnabled(boolean enable) {
		transAnimate = enable;
	}
	
	@Override
	protected void setCurrentItemInternal(int item, boolean smoothScroll,
			boolean always, int velocity) {
		if (transAnimate) {
			super.setCurrentItemInternal(item, smoothScroll, always, velocity);
		} else {
			super.setCurrentItemInternal(item, false, always, velocity);
		}
	}
}
