/*
 * A 3D rotation animation around the X, Y or Z axis that pivots on a given centre, built with
 * android.graphics.Camera. Each frame interpolates the angle and moves the camera along Z by a
 * share of depth. reverse chooses whether that offset grows or shrinks over the run. startFlip
 * applies the animation to a view with the view's centre as pivot, depth 1, fill-after and a
 * decelerating interpolator.
 */
package com.pelmebex.core.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Transformation;

public class FlipAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float centerX;
    private final float centerY;
    private final float depth;
    private final int axis;
    private final boolean reverse;
    /**
     * Created in initialize, which the framework calls before any frame is drawn, so
     * applyTransformation can use it.
     */
    private Camera camera;

    public FlipAnimation(float fromDegrees, float toDegrees, float centerX, float centerY, float depth, int axis, boolean reverse) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
        this.depth = depth;
        this.axis = axis;
        this.reverse = reverse;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width,height,parentWidth,parentHeight);
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        final float fromDegrees = this.fromDegrees;
        // Example: from 0 to 180 degrees at interpolatedTime 0.5 gives 90 degrees.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;

        final float centerX = this.centerX;
        final float centerY = this.centerY;
        final Camera camera = this.camera;

        final Matrix matrix = t.getMatrix();

        // Saving and restoring around the transform makes each frame start from an untransformed
        // camera.
        camera.save();
        // With reverse false the Z offset shrinks from depth to 0 over the run; with reverse true
        // it grows from 0 to depth.
        if (reverse) {
            camera.translate(0.0f, 0.0f, depth * interpolatedTime);
        } else {
            camera.translate(0.0f, 0.0f, depth * (1.0f - interpolatedTime));
        }
        // axis: 0 = X, 1 = Y, 2 = Z
        switch(axis) {
            // Any other axis value skips rotation and applies only the Z translation.
            case 0:
                camera.rotateX(degrees);
                break;
            case 1:
                camera.rotateY(degrees);
                break;
            case 2:
                camera.rotateZ(degrees);
                break;
        }
        camera.getMatrix(matrix);
        camera.restore();

        // Shifting the matrix by minus the centre before and plus the centre after makes the
        // rotation happen about (centerX, centerY) instead of the top-left corner.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }

    public static void startFlip(View view, float fromDegrees, float toDegrees,int axis,boolean hideAtEnd,boolean showAtStart,int duration) {
        // Width and height are read when this runs, so the view must already be laid out; a view
        // of zero size pivots at its top-left corner.
        FlipAnimation avatarAnim = new FlipAnimation(
                fromDegrees, toDegrees, view.getWidth() / 2.0f, view.getHeight() / 2.0f, 1f, axis,false);
        avatarAnim.setDuration(duration);
        avatarAnim.setFillAfter(true);
        avatarAnim.setInterpolator(new DecelerateInterpolator());
        avatarAnim.setAnimationListener(new ViewAnimationListener(view,hideAtEnd,showAtStart));
        view.startAnimation(avatarAnim);
    }
    /**
     * Holds the view and the two visibility flags passed to startFlip.
     */
    public static final class ViewAnimationListener implements android.view.animation.Animation.AnimationListener{
        View view ;
        boolean hideAtEnd;
        boolean showAtStart;
        public ViewAnimationListener(View view,boolean hideAtEnd,boolean showAtStart){
            this.view = view;
            this.hideAtEnd=hideAtEnd;
            this.showAtStart=showAtStart;
        }
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

}
