/*
 * Draws a scrollable, zoomable trend grid supplied as a TrendRow2 and lets the user save numbers
 * picked on it. The view keeps a drawing offset that setOffset clamps so the grid never scrolls
 * past its edges. Drags move the offset directly, ACTION_UP starts a Scroller fling that
 * computeScroll replays, and a two-finger move can change the shared TrendConfig scale. Touches go
 * to the graph first, and the graph may call back saveListener. That listener turns the selected
 * rows of one column into a bet string and stores it with MyNumsDbManager.
 */
package com.pelmebex.common.trendv2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;

import java.util.ArrayList;

public class TrendView extends View {  
	private Paint paint;
	/**
	 * Drawing offset of the grid, kept between the view size minus the grid size and 0 whenever
	 * setOffset runs.
	 */
	private float offsetX;
	private float offsetY;
	private String lotteryKey;
	private String nextIssue;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Last positions of the first and second pointer. A value of -1 means unknown, so handleZoom
	 * only records positions on its next call.
	 */
	private float touchX0 = 0;
	private float touchY0 = 0;
	private float touchX1 = 0;
	private float touchY1 = 0;
	private TrendRow2 trendGraph;
	private int viewWidth;
	private int viewHeight;

	public static interface SaveListener {
		public void onSave(int column);
	}
		
	public TrendView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public TrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TrendView(Context context) {
		super(context);
		init();
	}

	private void init(){
		scroller = new Scroller(getContext());
		velocityTracker = VelocityTracker.obtain();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Restores the zoom saved by handleZoom before the paint text size is derived from it.
		TrendConfig.getInstance().setScale(PreferenceHelper.getInstance().getFloatOrDefault(TrendConfig.KEY_SCALE_RATIO, TrendConfig.getInstance().getScale()));

		paint.setTextSize(TrendConfig.getInstance().getBaseTextSize());
	}
	
	/**
	 * The lottery key and next issue are read only by saveListener. The key selects the lottery
	 * rules, and nextIssue must be set before anything is saved.
	 */
	public void setLotteryKey(final String lotteryKey){
		this.lotteryKey = lotteryKey;
	}
	
	public void setNextIssue(final String nextIssue){
		this.nextIssue = nextIssue;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if (trendGraph != null) {
			trendGraph.setPosition(this.offsetX, this.offsetY);
			trendGraph.draw(canvas, viewWidth, viewHeight, paint);
		}
	}
	
	public void setTrendGraph(TrendRow2 trendGraph) {
		this.trendGraph = trendGraph;

		if (this.trendGraph != null) {
			this.trendGraph.setPosition(0, 0);
			this.trendGraph.measure(paint);
			// Starts with the bottom edge of the grid aligned to the view bottom. Before layout
			// getHeight() is 0, so onSizeChanged repeats this once the size is known.
			this.setOffset(0, this.getHeight() - this.trendGraph.getMaxHeight());
		}
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = w;
		viewHeight = h;

		if (trendGraph != null) {
			this.setOffset(0, this.getHeight()
					- this.trendGraph.getMaxHeight());
		}
	}
	
	private SaveListener saveListener = new SaveListener() {

		// Selected graph cells from index 1 on are the chosen rows. For each one, the active cells
		// of the 1-based columnIndex are collected into nums under keys 1..numCount, so every key
		// read later exists.
		@Override
		public void onSave(int columnIndex) {
			// 1 when the selection does not exactly match a single bet
			int betType = 0;
			
			SparseArray<ArrayList<String>> nums = new SparseArray<ArrayList<String>>();

			if (trendGraph != null) {
				ArrayList<TrendCell2> cells = trendGraph.getCells();

				if (cells != null && cells.size() > 0) {
					int cellCount = cells.size();
					int numCount = 0;

					for (int i = 1; i < cellCount; i++) {
						TrendCell2 cell = cells.get(i);

						if (cell.isSelected()) {
							numCount++;

							TrendRow content = cell.getContent();
									
							TrendColumn trendColumn = content.getColumns().get(columnIndex - 1);
							ArrayList<String> n = new ArrayList<String>();

							for (int j = 0; j < trendColumn.cells.size(); j++) {
								TrendCell trendCell = trendColumn.cells.get(j);
								if (trendCell.isActive()) {
									n.add(trendCell.getText());
								}
							}

							nums.put(numCount, n);
						}
					}
					
					TrendUtil.LotteryConfig2 config2 = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));
					
					int redCount = 0;
					int blueCount = 0;
					
					String select = "";
					String sendStr = "";
					
					// In group A every selected row needs at least one number. The first
					// config2.redCount rows count as red and the rest as blue behind a +, for
					// example (01,02)(03)+(04).
					if (TrendUtil.isInGroupA(lotteryKey)){
						for (int i = 1; i <= numCount; i++) {
							ArrayList<String> n = nums.get(i);
							if (n.size() > 0) {
								sendStr = "(";
								
								for (int j = 0; j < n.size(); j++) {
									sendStr += n.get(j) + (j == n.size() - 1 ? "" : ",");
								}
								
								sendStr += ")";
								
								if (i <= config2.redCount){
									redCount += n.size();
								} else {
									select += "+";
									blueCount += n.size();
								}
								select += sendStr;
							} else {
								AppUtil.showToast("选择的号码请至少满足单注要求", getContext());
								return;
							}
						}
						
						if (redCount != config2.redCount || blueCount != config2.blueCount){
							betType = 1;
						}
						
						// An exact single bet is flattened. For example, (01)(02)+(03) loses its
						// outer brackets to 01)(02)+(03, then )( becomes a comma and )+( a plus,
						// giving 01,02+03.
						if (betType == 0 && select.length() > 1){
							select = select.substring(1, select.length() - 1).replaceAll("\\)\\(", ",").replaceAll("\\)\\+\\(", "+");
						}
						
					} else {
						// For the other lotteries, row 1 is red and row 2 is blue behind a +.
						// Later rows are appended without a prefix and are not counted.
						for (int i = 1; i <= numCount; i++) {
							ArrayList<String> n = nums.get(i);
							sendStr = "";
							
							if (i == 1){
								redCount+= n.size();
							} else if(i == 2){
								sendStr += "+";
								blueCount += n.size();
							}
								
							for (int j = 0; j < n.size(); j++) {
								sendStr += n.get(j) + (j == n.size() - 1 ? "" : ",");
							}

							select += sendStr;
						}
						
						if (TrendUtil.isQilecai(lotteryKey)){
							config2.blueCount = 0; 
						}
						
						// Fewer numbers than one bet needs is rejected. More than needed is kept
						// as betType 1, for example 6 red and 2 blue against a 5 plus 2 rule.
						if (redCount < config2.redCount || blueCount < config2.blueCount){
							AppUtil.showToast("选择的号码请至少满足单注要求", getContext());
							return;
						}
						
						if (redCount != config2.redCount || blueCount != config2.blueCount){
							betType = 1;
						}
					}

					// An empty selection saves nothing and shows no message. The success toast is
					// shown before the record is inserted.
					if (!TextUtils.isEmpty(select)){
						if (TextUtils.isEmpty(nextIssue)){
							AppUtil.showToast("无法获取正确的期号,请稍后重试", getContext());
							return;
						}
						
						AppUtil.showToast("已保存到号码库", getContext());
						
						MyNumsDbManager manager = new MyNumsDbManager(getContext());
						BetTicket ticket = new BetTicket(lotteryKey, nextIssue, betType, select);
						manager.insertRecord(MyNumsDbManager.tableName(), ticket);
					}
				}
			}
		}
	};
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (trendGraph == null) {			
			return false;
		}

		boolean handled = false;
		velocityTracker.addMovement(event);

		// let the graph handle the touch first
		if (trendGraph != null && trendGraph.onTouch(event, saveListener)) {
			postInvalidate();
			return true;
		}

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A new touch stops any running fling so the finger takes over the offset.
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}

			this.touchY0 = event.getY();
			this.touchX0 = event.getX();
			this.touchX1 = -1;
			this.touchY1 = -1;
			handled = true;
			break;

		case MotionEvent.ACTION_MOVE:

			if (TrendConfig.getInstance().isNeedScale()) {
				handleZoom(event);
			}

			float y = event.getY();
			float x = event.getX();
			float dx = x - touchX0;
			float dy = y - touchY0;

			// With two pointers, handleZoom has just stored pointer 0's truncated position. So
			// this drag delta stays under one pixel and pinching does not scroll.
			this.scrollBy(dx, dy);
			touchX0 = x;
			touchY0 = y;

			handled = true;
			break;

		case MotionEvent.ACTION_UP:
			touchX0 = -1;
			touchY0 = -1;
			this.touchX1 = -1;
			this.touchY1 = -1;
			// Velocity is in pixels per second. setOffset still clamps every fling step in
			// computeScroll, whatever bounds are passed to fling.
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX = (int) velocityTracker.getXVelocity();
			int velocityY = (int) velocityTracker.getYVelocity();
			scroller.fling((int) this.offsetX, (int) this.offsetY, velocityX,
					velocityY, -(int) trendGraph.getTotalWidth(), (int) trendGraph.getTotalWidth()
							- this.viewWidth, -(int) trendGraph.getMaxHeight(),
					(int) trendGraph.getMaxHeight() - this.viewHeight);
			velocityTracker.clear();
			handled = true;
			this.postInvalidate();
			break;

		default:
			handled = true;
			break;
		}

		return handled;
	}
	
	public void scrollBy(float dx, float dy) {
		setOffset(offsetX + dx, offsetY + dy);
	}

	public final void setOffset(float offsetX, float offsetY) {
		if (this.trendGraph != null) {
			this.offsetX = offsetX;
			this.offsetY = offsetY;
			// Lower bounds are applied first and the zero caps last, so a grid smaller than the
			// view is pinned at 0. For example, a view width of 1080 and a grid width of 2000 give
			// offsetX in -920..0.
			if (this.offsetX <= this.viewWidth - this.trendGraph.getTotalWidth()) {
				this.offsetX = this.viewWidth - this.trendGraph.getTotalWidth();
			}
			if (this.offsetY <= this.viewHeight - this.trendGraph.getMaxHeight()) {
				this.offsetY = this.viewHeight - this.trendGraph.getMaxHeight();
			}
			if (this.offsetX >= 0) {
				this.offsetX = 0;
			}
			if (this.offsetY >= 0) {
				this.offsetY = 0;
			}

			this.postInvalidate();
		}
	}
	
	@Override
	public void computeScroll() {
		// Each fling step goes through setOffset, whose postInvalidate leads to another draw and
		// another call here until the Scroller finishes.
		if (scroller.computeScrollOffset()) {
			this.setOffset(scroller.getCurrX(), scroller.getCurrY());
		}
	}
	
	private void handleZoom(MotionEvent event){
		if (event.getPointerCount() == 2) {// 双指操作
			// The first two-finger move only records positions, since the previous ones are still
			// -1.
			if (touchX0 >=0 && touchY0 >= 0 && touchX1 >= 0 && touchY1 >= 0) {
				float newX0 = event.getX(0);
				float newY0 = event.getY(0);
				float newX1 = event.getX(1);
				float newY1 = event.getY(1);
				
				// the change of the pinch distance drives the scale
				float scale = TrendConfig.getInstance().getScale();
				float oldSpacing = distanceSquared(touchX0, touchY0, touchX1,touchY1);
				float newSpacing = distanceSquared(newX0, newY0, newX1, newY1);
				float ds = oldSpacing - newSpacing;
				float absDs = Math.abs(ds);
				// The squared spacing must change by more than 1200 before zoom reacts. For
				// example, 200 px to 250 px gives ds -22500, d 225 and rate 0.01875, and spreading
				// fingers raises the scale by that amount.
				if (absDs > 1200) {
					float d = absDs * 0.01f;
					float rate = d / 12000;
					float newScale = scale - rate;
					if (ds < 0) {
						newScale = scale + rate;
					}
					
					TrendConfig.getInstance().setScale(newScale);
					// The new scale is persisted, and the text size and graph size are recomputed
					// so the next draw uses them.
					PreferenceHelper.getInstance().putFloat(TrendConfig.KEY_SCALE_RATIO, newScale);
					paint.setTextSize(TrendConfig.getInstance().getBaseTextSize());
					trendGraph.measure(paint);
				}
			}
			
			this.touchX0 = (int) event.getX(0);
			this.touchY0 = (int) event.getY(0);
			this.touchX1 = (int) event.getX(1);
			this.touchY1 = (int) event.getY(1);
		}
	}
	
	/**
	 * Squared distance avoids a square root, so the zoom threshold above is in squared pixels.
	 */
	private float distanceSquared(final float ax, final float ay,
			final float bx, final float by) {
		return (bx - ax) * (bx - ax) + (by - ay) * (by - ay);
	}
}
