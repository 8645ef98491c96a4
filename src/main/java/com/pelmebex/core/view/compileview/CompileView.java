package com.pelmebex.core.view.compileview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawing board over a background bitmap: finger strokes in the current colour and width;
 * getBitmap renders background and strokes into one bitmap.
 */
public class CompileView extends View {

	private static class Stroke {
		final Path path = new Path();
		final Paint paint;

		Stroke(int color, int width) {
			paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setColor(color);
			paint.setStrokeWidth(width);
		}
	}

	private final List<Stroke> strokes = new ArrayList<>();
	private Bitmap background;
	private int paintColor = Color.RED;
	private int paintWidth = 10;

	public CompileView(Context context) {
		super(context);
	}

	public CompileView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPaintColor(int color) {
		paintColor = color;
	}

	public void setPaintWidth(int width) {
		paintWidth = width;
	}

	public void setBitmapBackGround(Bitmap bitmap) {
		background = bitmap;
		invalidate();
	}

	/** Removes all strokes, keeping the background. */
	public void clear() {
		strokes.clear();
		invalidate();
	}

	public Bitmap getBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
		draw(new Canvas(bitmap));
		return bitmap;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				Stroke stroke = new Stroke(paintColor, paintWidth);
				stroke.path.moveTo(x, y);
				strokes.add(stroke);
				break;
			case MotionEvent.ACTION_MOVE:
			case MotionEvent.ACTION_UP:
				if (!strokes.isEmpty()) {
					strokes.get(strokes.size() - 1).path.lineTo(x, y);
				}
				break;
			default:
				break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (background != null) {
			canvas.drawBitmap(background, null, new android.graphics.Rect(0, 0, getWidth(), getHeight()), null);
		}
		for (Stroke stroke : strokes) {
			canvas.drawPath(stroke.path, stroke.paint);
		}
	}
}
