/*
 * Collapsing app bar behavior that decides whether a fling coming from a scrolling child counts as
 * consumed before the base behavior handles it. Other kinds of child keep the flag they arrived
 * with.
 */
package com.pelmebex.activity;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.View;

public final class FlingBehavior extends AppBarLayout.Behavior {
    public FlingBehavior() {
    }

    public FlingBehavior(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, View target, float velocityX, float velocityY, boolean consumed) {
        if (target instanceof ScrollingView) {
            ScrollingView scrollingView = (ScrollingView) target;
            // Only an upward scroll of the content or an already scrolled child counts as
            // consumed. For example, velocityY -800 at offset 0 gives false, and the same fling at
            // offset 120 gives true.
            consumed = velocityY > 0 || scrollingView.computeVerticalScrollOffset() > 0;
        }

        return super.onNestedFling(coordinatorLayout, appBarLayout, target, velocityX, velocityY, consumed);
    }
}
