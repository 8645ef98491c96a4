/*
 * Base for screens made of titled tabs over a pager; subclasses supply the titles, a key for saved
 * state, the title text and each page's view. onCreateView styles the tab strip from the
 * overridable getters and reopens the tab last shown, read from preferences. Page views are built
 * lazily: the adapter hands the pager empty FrameLayout containers and fills one only when its
 * page is first selected. onPause writes the current tab index back.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.TabedViewPager;

public abstract class AbstractTabbedFragment extends FragmentBase {
	protected View                        rootView;
	protected LinearLayout                topLayout;
	protected TabedViewPager               tabPager;
	private TabPagerAdapter               pagerAdapter;

	protected String                      lastIndexKey;
	
	public AbstractTabbedFragment() {
	    super();
	    // Built in the constructor, so getPageKey runs before onCreateView; for a page key k the
	    // stored key is "_last_index_" followed by k.
	    lastIndexKey = "_last_index_" + getPageKey();
	}

    public abstract String getPageKey();

    public abstract boolean useImmersiveLayout();
	
    public abstract View createPageView(final ViewGroup container, int position);

    /**
     * Tab style defaults, as ARGB colors and sizes passed to TabedViewPager in onCreateView;
     * subclasses override them to restyle the strip.
     */
    public int getTabTextColor(){
        return 0xffb92120;
    }
    
    public int getTabSelectedColor(){
        return 0xffff0000;
    }
    
    public int getTabBackgroundColor(){
        return 0xff707070;
    }
    
    public int getTabStripColor(){
        return 0xffe7e7e7;
    }
    
    public int getTabMarginRight(){
        return 8;
    }
    
    public int getTabMarginLeft(){
        return 0;
    }
    
    public int getTabStripHeight(){
        return 45;
    }
    
    public boolean isBottomLineShown(){
        return false;
    }
    public abstract String[] getPageTitles();
	
    public abstract String getTitle();

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		rootView = inflater.inflate(LayoutRes.fragment_tabbed,
				container, false);
		topLayout = (LinearLayout) rootView
				.findViewById(IdRes.top_layout);
        // With an empty page key the saved index is never read here nor written in onPause, so the
        // screen always opens on tab 0.
        int lastListTag = 0;
        if (!TextUtils.isEmpty(getPageKey())) {
            lastListTag = PreferenceHelper.getInstance().getIntOrDefault(lastIndexKey, 0);
        }
		
		tabPager = (TabedViewPager) rootView.findViewById(IdRes.tab_pager);
		
		pagerAdapter = new TabPagerAdapter();
		tabPager.setOnPageChangeListener(pagerAdapter);
		tabPager.setPagerAdapter(pagerAdapter);
		tabPager.setTabStyle(getTabMarginLeft(), getTabMarginRight(), getTabTextColor(),
		        getTabSelectedColor(), getTabBackgroundColor(), getTabStripColor());
		tabPager.setTabStripHeight(getTabStripHeight());
		tabPager.setShowBottomLine(isBottomLineShown());
        int count = pagerAdapter.getCount();
		if (count != 0) {
		    int index = lastListTag;
            // A saved index past the end, such as 3 when only 2 titles remain, falls back to the
            // first tab.
            if (index >= count) {
                index = 0;
            }
            tabPager.setCurrentItem(index);

            // the pager does not report a selection of the initial page, so build it here
            if (index == 0 && tabPager.getViewPager().getCurrentItem() == 0) {
                pagerAdapter.onPageSelected(0);
            }
		}

		setupTitle(rootView, getTitle());
		if (useImmersiveLayout()) {
		    applyImmersiveLayout(rootView);
        } else {
            applyNormalLayout(rootView);
        }
		// With a single tab the strip is hidden, leaving just the page.
		if (count == 1) {
		    hideTabStrip();
		}
		return rootView;
	}
	
	/**
	 * The null check lets callers use this before onCreateView has set up the pager.
	 */
	protected void hideTabStrip(){
        if (tabPager != null) {
            tabPager.hideTabStrip();
        }
	}
	

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageKey())) {
            // Stores the pager's current page with a synchronous commit; the next onCreateView
            // reads it back.
            PreferenceHelper.getInstance().getEditor().putInt(lastIndexKey, 
                    tabPager.getViewPager().getCurrentItem()).commit();
        }
    }

    /**
     * Serves both as pager adapter and page listener. Its three arrays are indexed by position and
     * sized from the titles read when it is created.
     */
    class TabPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {

        String[]                            titles       = getPageTitles();
        View[]                              pageViews    = new View[titles.length];
        ViewGroup[]                         pageContainers = new ViewGroup[titles.length];
        
        /**
         * Rereads the titles and drops every cached view and container, so createPageView rebuilds
         * each page on its next selection.
         */
        @Override
        public void notifyDataSetChanged() {
            titles = getPageTitles();
            pageViews = new View[titles.length];
            pageContainers = new ViewGroup[titles.length];
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return pageViews.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            
            // Containers are cached per position, so a page that scrolls out and back in returns
            // the same container. destroyItem only detaches the container, leaving the built page
            // view inside it.
            if (pageContainers[position] == null) {
                pageContainers[position] = new FrameLayout(container.getContext());
            }
            // Add the newly created View to the ViewPager
            container.addView(pageContainers[position]);

            return pageContainers[position];
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {

            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Remove the page from the view pager
            container.removeView((View) object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            
            // onPageSelected can run before the pager has instantiated this position, as with the
            // manual call in onCreateView, so the container may have to be created here.
            if (pageContainers[position] == null) {
                pageContainers[position] = new FrameLayout(getActivity());
            }

            // createPageView runs at most once per position until notifyDataSetChanged clears the
            // cache; it receives the container as the intended parent.
            if (pageViews[position] == null) {
                pageViews[position] = createPageView(pageContainers[position], position);
            }
            
            // Android throws when adding a view that already has a parent, so the page view is
            // attached only the first time.
            if (pageViews[position].getParent() == null){
                pageContainers[position].addView(pageViews[position]);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

}
