/*
 * Decides whether a wrapped scrollable view is scrolled to its very top, and forwards flings to
 * it, choosing the behaviour by the view's concrete type. The helper asks the Scrollable set
 * through setScrollable for its view on every call, so that view may change between calls. With no
 * Scrollable, or a null view, isAtTop reports true and fling2 does nothing.
 */
package com.pelmebex.core.view.scrollable;

import android.annotation.SuppressLint;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ScrollView;

public class ScrollHelper {
	private Scrollable scrollable;

	public void setScrollable(Scrollable scrollable) {
		this.scrollable = scrollable;
	}

	private View getScrollableView() {
		return scrollable == null ? null : scrollable.getView();
	}

	/**
	 * Check whether scroll view scroll to the first item position top
	 */
	public boolean isAtTop() {
		View scrollableView = getScrollableView();

		boolean ret;
		// Having no view to check counts as being at the top.
		if (scrollableView == null) {
			ret = true;
		}

		else if (scrollableView instanceof AdapterView) {
			// ListView and GridView are AdapterViews and are handled by this first branch.
			ret = isAdapterAtTop((AdapterView) scrollableView);
		} else if (scrollableView instanceof ScrollView) {
			ret = isScrollViewAtTop((ScrollView) scrollableView);
		} else if (scrollableView instanceof RecyclerView) {
			ret = isRecyclerAtTop((RecyclerView) scrollableView);
		} else if (scrollableView instanceof WebView) {
			ret = isWebViewAtTop((WebView) scrollableView);
		} else {
			// Any other view type is treated as an error rather than given a default answer.
			throw new IllegalStateException(
					"scrollableView must be a instance of AdapterView|ScrollView|RecyclerView");
		}

		return ret;

	}

	private static boolean isRecyclerAtTop(RecyclerView view) {
		boolean ret = false;
		if (view != null) {
			RecyclerView.LayoutManager layoutManager = view.getLayoutManager();
			if (layoutManager instanceof LinearLayoutManager) {
				// Only a LinearLayoutManager, or a subclass of it, can report a first visible
				// position. Other layout managers give false.
				int position = ((LinearLayoutManager) layoutManager)
						.findFirstVisibleItemPosition();
				View firstVisibleChild = view.getChildAt(0);
				if (firstVisibleChild != null) {
					if ((position == 0) && firstVisibleChild.getTop() == 0) {
						// scrolled to top
						ret = true;
					}
				} else {
					// An empty list has no child, which counts as being at the top.
					ret = true;
				}
			}
		}
		return ret;
	}

	private static boolean isAdapterAtTop(AdapterView view) {
		boolean ret = false;
		if (view != null) {
			int position = view.getFirstVisiblePosition();
			View firstVisibleChild = view.getChildAt(0);
			if (firstVisibleChild != null) {
				// The view is at the top only when item 0 is visible and its top edge is exactly
				// 0. A top of 8 from padding or -5 from a partial scroll gives false.
				if ((position == 0) && firstVisibleChild.getTop() == 0) {
					// scroll to top
					ret = true;
				}
			} else {
				ret = true;
			}
		}
		return ret;
	}

	private static boolean isScrollViewAtTop(ScrollView scrollView) {
		boolean ret = false;
		// A scrollY of 0 or less, which includes overscroll, counts as the top.
		if (scrollView != null && scrollView.getScrollY() <= 0) {
			ret = true;
		}
		return ret;
	}

	private static boolean isWebViewAtTop(WebView webView) {
		boolean ret = false;
		if (webView != null && webView.getScrollY() <= 0) {
			ret = true;
		}
		return ret;
	}

	/**
	 * AbsListView.fling needs Lollipop or later. Older versions call smoothScrollBy(dx, dy)
	 * instead, and velocityY is ignored there. A RecyclerView gets no horizontal velocity, and
	 * views of other types are left alone.
	 */
	@SuppressLint("NewApi")
	public void fling2(int velocityY, int dx, int dy) {

		View scrollableView = getScrollableView();
		if (scrollableView instanceof AbsListView) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				((AbsListView) scrollableView).fling(velocityY);
			} else {
				((AbsListView) scrollableView).smoothScrollBy(dx, dy);
			}
		} else if (scrollableView instanceof ScrollView) {
			((ScrollView) scrollableView).fling(velocityY);
		} else if (scrollableView instanceof RecyclerView) {
			((RecyclerView) scrollableView).fling(0, velocityY);
		} else if (scrollableView instanceof WebView) {
			((WebView) scrollableView).flingScroll(0, velocityY);
		}
	}

	/**
	 * Supplies the view that ScrollHelper inspects on each call; it may return null.
	 */
	public static interface Scrollable {
		public View getView();
	}
}
