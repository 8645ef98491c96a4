package com.pelmebex.core.view.dragsortlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * ListView whose rows can be reordered (long-press a row, drag it, release over the target row)
 * and removed (swipe a row sideways by more than a third of the width).
 */
public class DragSortListView extends ListView {

	/** A row moved from position from to position to. */
	public interface DropListener {
		void drop(int from, int to);
	}

	/** The row at position which was swiped away. */
	public interface RemoveListener {
		void remove(int which);
	}

	private DropListener dropListener;
	private RemoveListener removeListener;
	private int dragPosition = INVALID_POSITION;
	private int touchPosition = INVALID_POSITION;
	private float downX;
	private float downY;
	private View touchedRow;

	public DragSortListView(Context context) {
		this(context, null);
	}

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if (dropListener == null) {
					return false;
				}
				dragPosition = position;
				view.setAlpha(0.5f);
				return true;
			}
		});
	}

	public void setDropListener(DropListener listener) {
		dropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		removeListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				touchPosition = pointToPosition((int) downX, (int) downY);
				touchedRow = touchPosition == INVALID_POSITION ? null
						: getChildAt(touchPosition - getFirstVisiblePosition());
				break;
			case MotionEvent.ACTION_MOVE:
				if (dragPosition != INVALID_POSITION) {
					return true;
				}
				float dx = ev.getX() - downX;
				if (removeListener != null && touchedRow != null && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					touchedRow.setTranslationX(dx);
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragPosition != INVALID_POSITION) {
					int target = pointToPosition((int) ev.getX(), (int) ev.getY());
					int from = dragPosition;
					endGesture();
					if (ev.getAction() == MotionEvent.ACTION_UP && target != INVALID_POSITION && target != from) {
						dropListener.drop(from, target);
					}
					return true;
				}
				if (touchedRow != null && touchedRow.getTranslationX() != 0) {
					boolean remove = ev.getAction() == MotionEvent.ACTION_UP
							&& Math.abs(touchedRow.getTranslationX()) > getWidth() / 3f;
					int which = touchPosition;
					endGesture();
					if (remove) {
						removeListener.remove(which);
					}
					return true;
				}
				endGesture();
				break;
			default:
				break;
		}
		return super.onTouchEvent(ev);
	}

	private void endGesture() {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(1f);
			getChildAt(i).setTranslationX(0);
		}
		dragPosition = INVALID_POSITION;
		touchPosition = INVALID_POSITION;
		touchedRow = null;
	}
}
