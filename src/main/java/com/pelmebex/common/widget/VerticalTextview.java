/*
 * A TextSwitcher that cycles one-line items from a list, sliding each new line up into place.
 * setAnimTime must run before the first switch, because it registers makeView as the factory that
 * builds the two TextViews being swapped. setTextStillTime then builds the Handler: message 0
 * shows the next item and re-posts itself, and message 1 cancels the pending step. Clicks report
 * the index of the item now shown.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;

public class VerticalTextview extends TextSwitcher implements ViewSwitcher.ViewFactory {

	private Context  context;
	private int     textColor  = 0xff000000;
	private float   textSize   = 16;
	private int     padding    = 5;
	private Handler handler;
	/**
	 * -1 means nothing has been shown yet; each message 0 raises it by one, and the shown item is
	 * currentIndex modulo the list size.
	 */
	private int     currentIndex = -1;

	private OnItemClickListener itemClickListener;

	private ArrayList<Object> textList;//集合

	public VerticalTextview(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		this.textList = new ArrayList<>();

	}

	public VerticalTextview(Context context)
	{
		this(context, null);
		this.context = context;
	}

	public void setAnimTime(long animDuration)
	{
		setFactory(this);
		// New text enters from 300 px below and the old text leaves 300 px upward, both over
		// animDuration.
		Animation in = new TranslateAnimation(0, 0, 300, 0);
		in.setDuration(animDuration);
		in.setInterpolator(new DecelerateInterpolator());

		Animation out = new TranslateAnimation(0, 0, 0, -300);
		out.setDuration(animDuration);
		out.setInterpolator(new AccelerateInterpolator());

		setInAnimation(in);
		setOutAnimation(out);
	}




	/**
	 * 设置每条文字的停留时间：消息 0 切换到下一条，消息 1 停止滚动
	 * @param stillTime 停留时间（毫秒）
	 */
	public void setTextStillTime(final long stillTime)
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
					case 0:
						if (textList.size() > 0)
						{
							currentIndex++;
							TextView nextView = (TextView) VerticalTextview.this.getNextView();
							// Example: with three items the index runs 0, 1, 2, 3, and 3 % 3 wraps
							// back to item 0. Items that are neither String nor Spanned leave the
							// next view's old text, yet the switch still happens.
							if(textList.get(currentIndex % textList.size()) instanceof String){
								nextView.setText((String)textList.get(currentIndex % textList.size()));
							}else if(textList.get(currentIndex % textList.size()) instanceof Spanned){
								nextView.setText((Spanned)textList.get(currentIndex % textList.size()));
							}
							VerticalTextview.this.showNext();
						}
						// Re-posted even when the list is empty, so the loop keeps polling every
						// stillTime until message 1 arrives.
						handler.sendEmptyMessageDelayed(0, stillTime);
						break;
					case 1:
						handler.removeMessages(0);
						break;

					default:
						break;
				}
			}

		};
	}

	@Override
	public void setText(CharSequence text)
	{
		super.setText(text);
	}

	/**
	 * 集合的复制*
	 */

	public void setTextList(ArrayList<Object> list)
	{
		textList.clear();
		textList.addAll(list);
		// Resetting to -1 makes the next tick show item 0 of the new list.
		currentIndex = -1;
	}

	@Override
	public View makeView()
	{
		TextView to = new TextView(context);
		to.setGravity(Gravity.LEFT | Gravity.CENTER);
		to.setMaxLines(1);
		to.setEllipsize(TextUtils.TruncateAt.END);
		to.setPadding(padding, padding, padding, padding);
		to.setTextColor(textColor);
		to.setTextSize(textSize);
		to.setClickable(true);
		to.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The -1 check ignores clicks made before the first switch.
				if(itemClickListener != null && textList.size() > 0 && currentIndex != -1){
					itemClickListener.onItemClick(currentIndex % textList.size());

				}

			}
		});
		return to;
	}

	public void setOnItemClickListener(OnItemClickListener itemClickListener){
		this.itemClickListener= itemClickListener;
	}

	public interface OnItemClickListener{
		void onItemClick(int position);
	}
}
