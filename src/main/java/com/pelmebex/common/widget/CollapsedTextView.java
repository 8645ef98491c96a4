/*
 * Shows text cut to maxLines lines that ends with an ellipsis and a clickable expand label, and on
 * click swaps to the full text followed by a collapse label. setShowText waits for a layout pass
 * so the view width is known, measures the text with the view's paint to find the last character
 * that fits, and stores the cut result in displayText. ToggleSpan then switches between that and
 * fullText.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

/**
 * 折叠文本视图
 */
public class CollapsedTextView extends TextView {

	private static final String className = CollapsedTextView.class.getName();

	private int maxLines = 2;
	private String expandLabel = "\u5c55\u5f00";
	private String collapseLabel = "\u6536\u8d77";

	/**
	 * Starts at 1, so the first setShowText call always takes the deferred path; it is later set
	 * to the number of lines needed for the full text plus the collapse label.
	 */
	private int lineCount = 1;
	/**
	 * Starts true and onClick shows the full text while it is true, so the first click expands.
	 */
	private boolean expanded = true;

	private String fullText;
	private CharSequence displayText;

	private ToggleSpan toggleSpan = new ToggleSpan();

	public CollapsedTextView(Context context) {
		super(context);
		applyDefaults(context, null);
	}

	@Override
	public TextPaint getPaint() {
		return super.getPaint();
	}

	/**
	 * The only constructor passes null attrs, so the labels keep their field defaults.
	 */
	private void applyDefaults(Context context, AttributeSet attrs) {
		if (attrs != null) {

			if (TextUtils.isEmpty(expandLabel))
				expandLabel = "\u5c55\u5f00";

			if (TextUtils.isEmpty(collapseLabel))
				collapseLabel = "\u6536\u8d77";

		}
	}

	public void setShowText(final String text) {
		fullText = text;
		if (lineCount > 0) {
			// Width is 0 before layout, so the measurement waits for the next global layout and
			// removes its listener at once, so it runs only once per call.
			getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					ViewTreeObserver vto = getViewTreeObserver();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
						vto.removeOnGlobalLayoutListener(this);
					} else {
						vto.removeGlobalOnLayoutListener(this);
					}
					TextPaint paint = getPaint();
					float textLength = paint.measureText(text);
					int width = CollapsedTextView.this.getWidth() - CollapsedTextView.this.getPaddingRight()
							- CollapsedTextView.this.getPaddingLeft();
					// Rounds up: a text of width 250 in a width of 100 gives 2, and the remainder
					// of 50 makes it 3, which exceeds maxLines 2 and forces truncation.
					int lineAll = (int) (textLength / width);
					if (textLength % width != 0) {
						lineAll += 1;
					}
					float lenExpand = paint.measureText(text + collapseLabel);
					lineCount = (int) Math.ceil(lenExpand / width);
					if (lineAll > maxLines) {
						SpannableStringBuilder builder;
						String ellipsizeText = "...";
						float lenEllipsize = paint.measureText(ellipsizeText + expandLabel);
						int lineAppend;
						// Starting guess of characters per line; with 60 characters over 3 lines
						// each line begins by trying 20.
						int len = text.length() / lineAll;
						int index = 0;
						for (int i = 1, textIndex = 0; i <= maxLines; i++) {
							lineAppend = 0;
							if (i == maxLines) {
								lineAppend = (int) lenEllipsize;
							}

							// each line is measured from the end of the previous one
							textIndex = index + len;
							if (textIndex > text.length()) {
								textIndex = text.length();
							}
							// Shrinks the end until the slice fits, or grows it until it reaches
							// the limit and steps back one; the last line reserves room for the
							// ellipsis and the expand label.
							if (paint.measureText(text, index, textIndex) > width - lineAppend) {
								while (paint.measureText(text, index, --textIndex) > width - lineAppend)
									;
								index = textIndex;
							} else {
								while (paint.measureText(text, index, ++textIndex) < width - lineAppend)
									;
								index = textIndex - 1;
							}
						}
						builder = new SpannableStringBuilder(text, 0, index).append(ellipsizeText).append(expandLabel);
						displayText = applyToggleSpan(builder, expandLabel);
						setText(displayText);
						// A ClickableSpan receives taps only when the TextView uses
						// LinkMovementMethod.
						setMovementMethod(LinkMovementMethod.getInstance());
					} else {
						setText(text);
					}
				}
			});
			// Clears any earlier text while the measurement waits for layout.
			setText("");
		} else {
			setText(text);
		}
	}

	private CharSequence applyToggleSpan(SpannableStringBuilder builder, CharSequence label) {
		// Covers the last label.length() characters, which the caller has just appended; the
		// exclusive flags keep text inserted at either edge outside the span.
		builder.setSpan(toggleSpan, builder.length() - label.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	private class ToggleSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			if (expanded) {
				SpannableStringBuilder builder = new SpannableStringBuilder(fullText).append(collapseLabel);
				setText(applyToggleSpan(builder, collapseLabel));
			} else {
				setText(displayText);
			}

			// Flipped after every click, so taps alternate between the full and the cut text.
			expanded = !expanded;
		}
	}
}
