/*
 * TextView that, once its text is given through setFullString, cuts the text after layout to fit
 * maxLines lines and appends an ellipsis and an expand label in blue. onLayout trims only when
 * that text wraps past maxLines. The shortened span is posted, so its setText runs after the
 * current layout pass.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CollapsibleTextView extends android.support.v7.widget.AppCompatTextView {


    /**
     * Set to 3 in the constructor and never changed by this class.
     */
    private int maxLines;
    private static final String ellipsizeStr = "...";
    private static final String expandStr = "全文";
    private String fullText;
    private boolean fullTextSet = false;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        maxLines = 3;
        fullText = getText()==null?null:getText().toString();
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false consumes no touches, so events go to the parent, and the
        // LinkMovementMethod set in the constructor never receives them.
        return false;
    }

    private void ellipsizeToLines() {
        if (TextUtils.isEmpty(fullText)) return;
        String resultText = fullText;
        final int ellipsizedLines = maxLines - 1;

        if (ellipsizedLines < 0) {
            throw new RuntimeException("CollapsedLines must equal or greater than 1");
        }
        // Starts at the end of the last allowed line, minus room for the ellipsis, the label and
        // one more char. For example, if that line ends at index 60, the start is 60 - 3 - 2 - 1 =
        // 54. If the result is not positive, the raw line end is used.
        int lastCharIndex = getLayout().getLineEnd(ellipsizedLines) - ellipsizeStr.length() - expandStr.length() - 1;
        if (lastCharIndex <= 0) {
            lastCharIndex = getLayout().getLineEnd(ellipsizedLines);
        }

        //计算能显示多少字符
        TextPaint paint = getPaint();
        // The budget is the content width times the line count, and the loop drops one char at a
        // time until the cut text plus suffix fits in it. This treats the lines as one strip,
        // without losses from line wrapping.
        int widthLimit = maxLines * (getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
        while (paint.measureText(resultText.substring(0, lastCharIndex) + ellipsizeStr + expandStr) > widthLimit) {
            lastCharIndex--;
        }
        resultText = resultText.substring(0, lastCharIndex);

        final SpannableString spannable = new SpannableString(resultText + ellipsizeStr + expandStr);
        spannable.setSpan( new ForegroundColorSpan(Color.BLUE), resultText.length(), resultText.length() + ellipsizeStr.length() + expandStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Posting keeps setText out of the layout pass now running; once the trimmed text fits,
        // getLineCount no longer exceeds maxLines and onLayout stops trimming.
        post(new Runnable() {
            @Override
            public void run() {
                setText(spannable);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (fullTextSet) {
            if (getLineCount() > maxLines) {
                ellipsizeToLines();
            }
        }
    }

    /**
     * Trimming happens only after this call, because a plain setText leaves fullTextSet unchanged.
     */
    public void setFullString(String fullString){
        fullText = fullString;
        fullTextSet = true;
        setText(fullText);
    }
}
