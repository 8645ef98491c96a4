/*
 * Cycles a list of text notices inside a ViewFlipper, flipping between TextViews every
 * flipInterval milliseconds with in and out animations. showNotices stores the list and posts
 * startFlipper. startFlipper resets the children, shows the first notice and, when there is more
 * than one notice, starts flipping. Each end of the in animation advances currentIndex, wrapping
 * at the end of the list, and prepares the next child. Each child is tagged with its notice index,
 * so a click reports that position to OnItemClickListener.
 */
package com.pelmebex.experimentalprediction.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelmebex.core.AppResources;

import java.util.ArrayList;
import java.util.List;

public class CarouselView extends ViewFlipper {
    // animation duration
    private int animDuration = 1000;

    // View index which is shown, it will increase by one every switching time
    private int currentIndex;

    /**
     * Milliseconds between flips; the constructor passes it to setFlipInterval once.
     */
    private int flipInterval = 3000;

    // 是否用户自定义动画时间
    private boolean useCustomDuration = false;

    // message text color
    private int textColor = Color.WHITE;
    // notice message text size
    private int textSize = 15;
    private boolean singleLine = false;
    /**
     * Applied, like textColor, textSize and singleLine, only when createNoticeView builds a new
     * TextView; reused children keep their earlier styling.
     */
    private int gravity = Gravity.CENTER;

    // notice message list
    private List<? extends CharSequence> notices = new ArrayList<>();

    private OnItemClickListener onItemClickListener;

    private boolean isPaused = false;
    private int offset  =  0;

    /**
     * The default animations used by showNotices.
     */
    @AnimRes private int inAnimRes = AppResources.AnimResource.anim_bottom_in;
    @AnimRes private int outAnimRes = AppResources.AnimResource.anim_top_out;

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(flipInterval);
    }

    public CarouselView(Context context) {
        this(context, null);
    }

    /**
     * show notice message list
     *
     * @param notices show Array
     */
    public void showNotices(List<? extends CharSequence> notices) {
        showNoticesAnimated(notices, inAnimRes, outAnimRes);
    }

    /**
     * show notice message list
     *
     * @param notices show Array
     */
    public void showNoticesAnimated(List<? extends CharSequence> notices, @AnimRes int in, @AnimRes int out) {
        // A null or empty list returns before anything changes, so the notices already showing
        // keep cycling.
        if (notices == null || notices.size() == 0) {
            return;
        }
        setNotices(notices);
        scheduleFlipping(in, out);
    }

    private void scheduleFlipping(@AnimRes final int in,@AnimRes final int out) {
        // Posting defers the rebuild to the view's message queue, so it runs after the caller
        // returns rather than inside it.
        post(new Runnable() {
            @Override
            public void run() {
                startFlipper(in, out);
            }
        });
    }

    private void startFlipper(@AnimRes final int in,@AnimRes final int out) {
        // Removing the children and resetting currentIndex to 0 makes a repeated call start over
        // from the first notice.
        removeAllViews();
        clearAnimation();
        currentIndex = 0;
        TextView noticeView = createNoticeView(notices.get(currentIndex));
        addView(noticeView);
        if (notices.size() > 1) {
            applyAnimations(in, out);
            startFlipping();
        } else {
            // A single notice is shown without flipping or animations, so getInAnimation is null
            // and no listener is attached below.
            stopFlipping();
            setInAnimation(null);
            setOutAnimation(null);
        }
        if (getInAnimation() != null) {
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Advances and wraps; for example, with 3 notices index 2 returns to 0. The
                    // next notice is then written into a child that the flipper will show next.
                    currentIndex += 1;
                    if (currentIndex >= notices.size()) {
                        currentIndex = 0;
                    }
                    TextView noticeView = createNoticeView(notices.get(currentIndex));
                    if (noticeView.getParent() == null) {
                        addView(noticeView);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    private TextView createNoticeView(CharSequence notice) {
        // Reuses the child after the displayed one, at index modulo 3, and creates a TextView only
        // when that slot is empty, so the flipper never holds more than three children.
        TextView customTextView = (TextView) getChildAt((getDisplayedChild() + 1) % 3);
        if (customTextView == null) {
            customTextView = new TextView(getContext());
            customTextView.setGravity(gravity);
            customTextView.setTextColor(textColor);
            customTextView.setTextSize(textSize);
            customTextView.setSingleLine(singleLine);
        }
        customTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(getPosition(), (TextView) v);
                }
            }
        });

        customTextView.setText(notice);
        // The tag records the notice index that getPosition reports for the visible child.
        customTextView.setTag(currentIndex);
        return customTextView;
    }

    public int getPosition() {
        // The cast requires a current view whose tag is an Integer, which holds once startFlipper
        // has added the first child.
        return (int) getCurrentView().getTag();
    }

    public List<? extends CharSequence> getNotices() {
        return notices;
    }

    public void setNotices(List<? extends CharSequence> notices) {
        this.notices = notices;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void applyAnimations(@AnimRes int in, @AnimRes  int out) {
        Animation animIn = AnimationUtils.loadAnimation(getContext(), in);
        // Without the custom flag, each animation keeps the duration from its resource and
        // animDuration is ignored.
        if (useCustomDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(getContext(), out);
        if (useCustomDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);
    }

    public interface OnItemClickListener {
        void onItemClick(int position, TextView textView);
    }
}
