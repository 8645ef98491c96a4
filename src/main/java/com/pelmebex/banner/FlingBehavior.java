/*
 * Extends the app bar behavior so that a fling which scrolls a RecyclerView back to its start
 * continues into the app bar. The first fling from a list registers a ScrollListener for that
 * list. Every fling stores a scaled velocity there and is marked consumed while the list sits past
 * its start. When scrolling without a finger down brings the list back there, the listener calls
 * onNestedFling again with the stored velocity.
 */
package com.pelmebex.banner;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class FlingBehavior extends AppBarLayout.Behavior {

    private Map<RecyclerView, ScrollListener> listenersByRecycler = new HashMap<>();

    public FlingBehavior() {
        super();
    }

    public FlingBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(
            CoordinatorLayout coordinatorLayout,
            AppBarLayout child,
            View target,
            float velocityX,
            float velocityY,
            boolean consumed) {
        if (target instanceof RecyclerView) {
            RecyclerView recycler = (RecyclerView) target;
            if (listenersByRecycler.get(recycler) == null) {
                ScrollListener listener = new ScrollListener(coordinatorLayout, child, this);
                listenersByRecycler.put(recycler, listener);
                recycler.addOnScrollListener(listener);
            }

            // Each call, including the one the listener makes, multiplies by 0.3: a fling of 2000
            // stores 600, and the listener's re-fling with 600 stores 180.
            listenersByRecycler.get(recycler).setVelocity(velocityY * 0.3f);

            // totalDy is measured from where the list was when its listener was added, so a
            // positive value means it is scrolled past that point.
            consumed = listenersByRecycler.get(recycler).getTotalDy() > 0;
        }

        return super.onNestedFling(coordinatorLayout, child, target, velocityX, velocityY, consumed);
    }

    /**
     * 在嵌套滚动后不能继续滚动时，快速滚动RecyclerView，以便恢复标头。
     */
    private static class ScrollListener extends RecyclerView.OnScrollListener {

        private WeakReference<CoordinatorLayout> coordinatorRef;
        private WeakReference<AppBarLayout> appBarRef;
        private WeakReference<FlingBehavior> behaviorRef;
        private int totalDy;
        private float velocity;
        private boolean dragging;

        public ScrollListener(
                CoordinatorLayout coordinatorLayout, AppBarLayout appBarLayout, FlingBehavior behavior) {
            coordinatorRef = new WeakReference<>(coordinatorLayout);
            appBarRef = new WeakReference<>(appBarLayout);
            behaviorRef = new WeakReference<>(behavior);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // False while idle or settling, so the re-fling fires during a fling's own motion but
            // not under the user's finger.
            dragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        public void setVelocity(float velocity) {
            this.velocity = velocity;
        }

        public int getTotalDy() {
            return totalDy;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            totalDy += dy;
            // Fires on every such frame, and each re-fling scales the stored velocity by 0.3
            // again.
            if (totalDy <= 0 && !dragging) {
                AppBarLayout appBar = appBarRef.get();
                CoordinatorLayout coordinator = coordinatorRef.get();
                FlingBehavior behavior = behaviorRef.get();
                if (appBar == null || coordinator == null || behavior == null) return;

                behavior.onNestedFling(coordinator, appBar, recyclerView, 0, velocity, false);
            }
        }
    }
}
