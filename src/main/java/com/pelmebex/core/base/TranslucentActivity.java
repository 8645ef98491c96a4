package com.pelmebex.core.base;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * Base of ActivityBase: draws the status bar translucent, and closes the page when the user
 * swipes right from the left edge (setEnableGesture(false) turns the swipe off, e.g. on the main
 * page).
 */
public class TranslucentActivity extends AppCompatActivity {

    /** Width of the left edge a back swipe must start in, in dp. */
    private static final int EDGE_DP = 20;

    private boolean gestureEnabled = true;
    private boolean tracking;
    private float downX;
    private float downY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    /**
     * A swipe that starts at the left edge and ends more than a third of the width to the right,
     * moving more sideways than up or down, finishes the page.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureEnabled) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    tracking = downX < EDGE_DP * getResources().getDisplayMetrics().density;
                    break;
                case MotionEvent.ACTION_UP:
                    float dx = ev.getX() - downX;
                    float dy = Math.abs(ev.getY() - downY);
                    if (tracking && dx > getWindow().getDecorView().getWidth() / 3f && dx > dy) {
                        tracking = false;
                        finish();
                        return true;
                    }
                    tracking = false;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
