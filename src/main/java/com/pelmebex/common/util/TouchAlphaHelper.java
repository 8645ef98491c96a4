/*
 * Gives a view press feedback by animating its alpha to 0.5 over 200 ms on touch down and back to
 * 1.0 on release. Each listener keeps its own down position and moved flag. onTouch returns false,
 * so the view's own touch and click handling still runs after it.
 */
package com.pelmebex.common.util;

import android.animation.ObjectAnimator;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按下时视图半透明的触摸效果
 */
public class TouchAlphaHelper {

    public static void setFadeOnTouch(View view){
        // A null view is ignored and no listener is set.
        if (null == view){
            return;
        }

        view.setOnTouchListener(new View.OnTouchListener() {
            private int lastX, lastY;
            private boolean isMove;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:

                        lastX = (int) event.getX();
                        lastY = (int) event.getY();

                        ObjectAnimator.ofFloat(v, "alpha", new float[]{1.0f,0.5f})
                                .setDuration(200)
                                .start();
                        isMove = false;

                        break;
                    case MotionEvent.ACTION_MOVE:

                        int x = (int) event.getX();
                        int y = (int) event.getY();

                        int offsetX = Math.abs(x) - lastX;
                        int offsetY = Math.abs(y) - lastY;
                        // The touch counts as a move once an offset exceeds the down coordinate
                        // itself: after a down at x=40, reaching x=81 sets isMove.
                        if (Math.abs(offsetX) > lastX || Math.abs(offsetY) > lastY) {
                            isMove = true;

                            // Alpha jumps to 1.0 without animation, and the release branch then
                            // skips its fade because isMove is set.
                            v.setAlpha(1.0f);
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        // Only a press that never counted as a move fades back on UP or CANCEL.
                        if (!isMove) {
                            ObjectAnimator.ofFloat(v, "alpha", new float[]{0.5f,1.0f})
                                    .setDuration(200)
                                    .start();
                        }

                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }
}
