/*
 * Lets a fling in a RecyclerView carry on into the app bar once the list reaches its top. On the
 * first fling from each RecyclerView it attaches a FlingScrollListener, kept in a map. Each fling
 * stores 30% of the vertical velocity in that listener and reports the fling as consumed while the
 * list is scrolled away from its top. When the listener later sees the list back at offset 0
 * without a finger drag, it replays onNestedFling with the stored velocity and consumed set to
 * false. The listener holds the layout, bar and behavior through weak references.
 */
package com.pelmebex.experimentalprediction;

import android.content.Context;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class PredictionBehavior extends AppBarLayout.Behavior {

    /**
     * Holds one listener per RecyclerView, so each list is subscribed only once.
     */
    private Map<RecyclerView, FlingScrollListener> scrollListeners = new HashMap<>();

    public PredictionBehavior() {
    }

    public PredictionBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout,
                                 AppBarLayout abl,
                                 View target,
                                 float velocityX,
                                 float velocityY,
                                 boolean consumed) {
        if (target instanceof RecyclerView) {
            RecyclerView recyclerView = (RecyclerView) target;
            FlingScrollListener scrollListener = scrollListeners.get(recyclerView);
            if (scrollListener == null) {
                scrollListener =
                        new FlingScrollListener(coordinatorLayout, abl, this);
                scrollListeners.put(recyclerView, scrollListener);
                recyclerView.addOnScrollListener(scrollListener);
                // Starts from the list's current offset so the first fling's consumed check is
                // correct before any scroll callback has run.
                scrollListener.scrollOffset = recyclerView.computeVerticalScrollOffset();
            }
            // For example, a velocityY of -4000 stores -1200 for a later replay.
            scrollListeners.get(recyclerView).setVelocity(velocityY * 0.3f);
            // While the list is below its top, the fling is passed to super as consumed.
            consumed = scrollListeners.get(recyclerView).getScrollOffset() > 0;
        }

        return super.onNestedFling(coordinatorLayout,
                abl,
                target,
                velocityX,
                velocityY,
                consumed);
    }

    private static class FlingScrollListener
            extends RecyclerView.OnScrollListener {

        private WeakReference<CoordinatorLayout> layoutRef;
        private WeakReference<AppBarLayout> appBarRef;
        private WeakReference<PredictionBehavior> behaviorRef;

        private float velocity;
        private boolean isDragging;
        private int scrollOffset;

        public FlingScrollListener(CoordinatorLayout coordinatorLayout,
                                   AppBarLayout abl,
                                   PredictionBehavior behavior) {
            layoutRef = new WeakReference<>(coordinatorLayout);
            appBarRef = new WeakReference<>(abl);
            behaviorRef = new WeakReference<>(behavior);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
            // A finger drag that returns the list to its top must not trigger a replay.
            isDragging = newState == RecyclerView.SCROLL_STATE_DRAGGING;
        }

        public void setVelocity(float velocity) {
            this.velocity = velocity;
        }

        public int getScrollOffset() {
            return scrollOffset;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // The offset is read from the list itself, so it is measured from the list's real top.
            scrollOffset = recyclerView.computeVerticalScrollOffset();
            // Replaying through onNestedFling stores 30% of the velocity again. For example, a
            // replay with -1200 leaves -360 for any next replay at offset 0.
            if (scrollOffset <= 0 &&
                    !isDragging &&
                    (appBarRef.get() != null &&
                            layoutRef.get() != null && behaviorRef.get() != null)) {
                behaviorRef.get().onNestedFling(layoutRef.get(),
                        appBarRef.get(),
                        recyclerView,
                        0,
                        velocity,
                        false);
            }
        }
    }
}
