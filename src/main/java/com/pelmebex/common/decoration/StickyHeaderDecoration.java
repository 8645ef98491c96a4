/*
 * Draws sticky section headers over a RecyclerView, taking each position's section id and label
 * from a SectionCallback. getItemOffsets reserves headerHeight pixels above the first item of
 * every section. onDrawOver paints a band and upper-cased text for each visible child that starts
 * a new header id. The band is clamped to the top edge and pushed upward when the last item of its
 * section scrolls under it. A negative header id means the item has no header. Paints, colours and
 * sizes come from app resources in the constructor, and setTextSize can change the text size and
 * left margin afterward.
 */
package com.pelmebex.common.decoration;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {

    /**
     * Equal ids mark one section; a negative id marks an item that gets neither an offset nor a
     * header.
     */
    public interface SectionCallback {
        long getHeaderId(int adapterPosition);

        String getHeaderText(int adapterPosition);
    }

    private Paint backgroundPaint;
    private Paint.FontMetrics fontMetrics;
    private int textLeftMargin;
    private TextPaint textPaint;
    /**
     * Height of the extra strip drawn just above a band that is not clamped to the top edge.
     */
    private final int gapHeight;
    private int headerBackgroundColor;
    private int headerHeight;
    private int gapColor;
    private SectionCallback sectionCallback;

    public StickyHeaderDecoration(Context context, SectionCallback sectionCallback) {
        Resources resources = context.getResources();
        this.sectionCallback = sectionCallback;
        this.backgroundPaint = new Paint();
        this.backgroundPaint.setColor(resources.getColor(AppResources.ColorRes.gray5));

        this.headerBackgroundColor = resources.getColor(AppResources.ColorRes.gray5);
        this.gapColor = resources.getColor(AppResources.ColorRes.white);

        this.textPaint = new TextPaint();
        this.textPaint.setAntiAlias(true);
        // Text size is 40 dp converted to pixels; setTextSize can replace it later.
        int textSize = AppUtil.dpToPx(context, 40);
        gapHeight = AppUtil.dpToPx(context, 10);
        this.textPaint.setTextSize(textSize);
        this.textPaint.setColor(Color.BLACK);
        this.textPaint.getFontMetrics(fontMetrics);
        this.textPaint.setTextAlign(Paint.Align.LEFT);
        fontMetrics = new Paint.FontMetrics();
        // headerHeight, read from the sectioned_top dimension, is both the top offset reserved in
        // getItemOffsets and the height of every drawn band, so items and bands line up.
        headerHeight = resources.getDimensionPixelSize(AppResources.DimenRes.sectioned_top);
        textLeftMargin = AppUtil.dpToPx(context, 10);
    }

    /**
     * Both arguments are used as given, in pixels. Returns this so the call can be chained after
     * the constructor.
     */
    public StickyHeaderDecoration setTextSize(int leftMargin, int textSize) {
        textLeftMargin = leftMargin;
        textPaint.setTextSize(textSize);
        return this;
    }

    /**
     * with more free space in the outRect for the first item in a section
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);

        int position = parent.getChildAdapterPosition(view);
        long headerId = sectionCallback.getHeaderId(position);
        // Items with a negative header id keep the offsets left by the super call. Other items get
        // headerHeight on top only when they open a section, and 0 otherwise.
        if (headerId >= 0) {
            if (position == 0 || isFirstInSection(position)) {
                outRect.top = headerHeight;
            } else {
                outRect.top = 0;
            }
        }
    }

    /**
     * draw section separate view
     */
    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        super.onDrawOver(canvas, parent, state);

        // size is the adapter item count from state; it tells whether a next position exists when
        // checking for a section end.
        int size = state.getItemCount();
        int childSize = parent.getChildCount();
        // Holds the header id of the previous visible child, so only the first visible child of
        // each section draws a header. Its start value of -1 never equals a non-negative id.
        long previousHeaderId = -1;

        for (int i = 0; i < childSize; i++) {
            View child = parent.getChildAt(i);
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            int position = parent.getChildAdapterPosition(child);
            long headerId = sectionCallback.getHeaderId(position);
            long lastHeaderId = previousHeaderId;
            previousHeaderId = headerId;
            if (headerId < 0 || (headerId == lastHeaderId)) {
                continue;
            }
            String headerText = sectionCallback.getHeaderText(position);
            // The label is upper-cased before the emptiness check. An empty label skips drawing,
            // but previousHeaderId has already been updated to this child's id.
            headerText = headerText.toUpperCase();
            if (TextUtils.isEmpty(headerText)) {
                continue;
            }
            // get bottom of child
            int childBottom = child.getBottom();
            // set headerTop to max between sectionTop and child top position
            float headerTop = Math.max(headerHeight, child.getTop());
            // next position
            int nPosition = position + 1;

            // having next position and headerId differs from(means different section) and position bottom less than headerTop
            // then set headerTop as position bottom
            if (nPosition < size && sectionCallback.getHeaderId(nPosition) != headerId && childBottom < headerTop) {
                // Worked example: headerHeight 40 and a last-in-section child with top -30 and
                // bottom 20. headerTop starts at max(40, -30) = 40 and drops to 20. The band spans
                // -20 to 20, sliding up as the section leaves.
                headerTop = childBottom;
            }
            // When the band sits below the top edge, a gapHeight strip in the header colour is
            // drawn just above it and the band itself is filled with gapColor (white). A band
            // clamped at the top is filled entirely with the header colour.
            if (headerTop - headerHeight > 0) {
                backgroundPaint.setColor(headerBackgroundColor);
                canvas.drawRect(left, headerTop - headerHeight - gapHeight, right, headerTop - headerHeight, backgroundPaint);
                backgroundPaint.setColor(gapColor);
            } else {
                backgroundPaint.setColor(headerBackgroundColor);
            }
            canvas.drawRect(left, headerTop - headerHeight, right, headerTop, backgroundPaint);
            // 文字在分组头内垂直居中
            canvas.drawText(headerText, textLeftMargin + left, (int) (headerTop - headerHeight / 2 - (textPaint.descent() + textPaint.ascent()) / 2), textPaint);
        }
    }


    /**
     * is first in a section
     *
     * @param position the position of RecyclerView
     * @return true if it is first in a section
     */
    private boolean isFirstInSection(int position) {
        // Position 0 always starts a section; any other position starts one when its header id
        // differs from the previous position's.
        return position == 0 || sectionCallback.getHeaderId(position - 1) != sectionCallback.getHeaderId(position);
    }
}
