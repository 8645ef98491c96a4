/*
 * Shows a prediction loading animation: an image from the inflated layout spins while a filled
 * wedge grows clockwise from the top over a disc drawn behind the children. startPredicting shows
 * and rotates the image and starts a handler loop that raises sweepAngle and invalidates. onDraw
 * paints the disc and a wedge of sweepAngle degrees, and stopPredicting hides the image and
 * cancels the loop. When a sweep completes, the listener passed to setMasterPredictListener is
 * notified.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.pelmebex.core.AppResources;

/**
 * 高手预测，加载进度View
 */
public class MasterPredictingView extends RelativeLayout {

	private ImageView lightScrollView;
	private Paint paint;
	private int sweepAngle = 0;
	private final int frameDelay = 12;
	private PredictListener predictListener;
	/**
	 * Bound to the looper of the thread that constructs the view, so the sweep runnables and their
	 * sweepAngle updates run on that thread.
	 */
	private final Handler handler = new Handler();

	public MasterPredictingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public MasterPredictingView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public MasterPredictingView(Context context) {
		super(context);
		initView();
	}

	private void initView() {

		LayoutInflater.from(this.getContext()).inflate(
				AppResources.LayoutRes.master_predicting_view, this, true);

		lightScrollView = (ImageView) this
				.findViewById(AppResources.IdRes.light_scroll);
		lightScrollView.setVisibility(View.INVISIBLE);

		paint = new Paint();
		paint.setAntiAlias(true);
		// A RelativeLayout skips onDraw unless this flag is cleared, so without it neither the
		// disc nor the wedge would appear.
		setWillNotDraw(false);

	}

	/**
	 * 开始加载
	 */
	public void startPredicting() {
		lightScrollView.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this.getContext(),
				AppResources.AnimRes.anim_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		lightScrollView.startAnimation(animation);
		
		// Advances the sweep by 2 degrees about every 12 ms, which takes about 180 frames to reach
		// 360. After that it stops reposting and tells the listener once. A running sweep is
		// dropped and the new one starts from 0.
		handler.removeCallbacksAndMessages(null);
		sweepAngle = 0;
		handler.postDelayed(new Runnable(){
			@Override
			public void run(){
				if(sweepAngle < 360){
					handler.postDelayed(this, frameDelay);
					invalidate();	
				}
				else if(predictListener != null){
					predictListener.onLoadStart();
				}
				sweepAngle += (2);
			}
		}, frameDelay);

	}
	
	public void setMasterPredictListener(PredictListener listener){
		this.predictListener = listener;
	}

	/**
	 * 停止加载
	 */
	public void stopPredicting() {
		lightScrollView.setVisibility(View.INVISIBLE);
		lightScrollView.clearAnimation();
		// Cancels a pending frame and resets the sweep to 0.
		handler.removeCallbacksAndMessages(null);
		sweepAngle = 0;
	}
	
    public interface PredictListener {
		public void onLoadStart();
	}

	@Override
	public void onDraw(Canvas canvas) {
		int centerX = this.getWidth() / 2;
		int centerY = this.getHeight() / 2;
		// Radius is 40% of the spinning image's width, centred on this view; before layout that
		// width is 0.
		int radius = (int) ((float) lightScrollView.getWidth() * 0.4F);

		paint.setColor(Color.parseColor("#d4001f"));
		canvas.drawCircle(centerX, centerY, radius, paint);
		paint.setColor(Color.parseColor("#e01533"));
		// Starting at -90 puts the wedge's first edge straight up, and passing true joins the arc
		// to the centre, giving a pie slice.
		canvas.drawArc(new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius), -90, sweepAngle, true, paint);
		super.onDraw(canvas);
	}

}
