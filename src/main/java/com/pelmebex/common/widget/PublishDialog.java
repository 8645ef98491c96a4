/*
 * Builds a full-screen publish menu with four tappable text items, a menu button and a one-time,
 * two-step community hint. show() runs the entrance animation. A tap on the button or the
 * backdrop, or any key press, runs playDismissAnimation, which animates everything out and closes
 * the dialog after 400 ms. Each item's touch listener plays a press animation. On release it grows
 * the touched item and shrinks the other three. When the grow animation ends, it calls the
 * OnMenuSelectListener method chosen by the item's position. One Handler created at construction
 * schedules every staggered animation and the delayed dismiss.
 */
package com.pelmebex.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.CacheUtil;

public class PublishDialog extends Dialog {

    /**
     * Full-screen backdrop (see onCreate). It gets the fade animations, and a tap on it closes the
     * menu.
     */
    private RelativeLayout rootLayout;

    private TextView lotteryText, liveLotteryText, trendText, awardText;
    private LinearLayout menuButtonLayout;
    private ImageView menuImage;
    /**
     * Created in initViews on the constructing thread, so its delayed posts run on that thread's
     * looper. It schedules the staggered text animations and the delayed dismiss.
     */
    private Handler handler;
    private RelativeLayout communityLayout, community2Layout;
    private Context context;

    /**
     * Package-visible. It is set through setListener and called without a null check when a
     * release animation ends.
     */
    OnMenuSelectListener listener;

    public PublishDialog(Context context) {
        this(context, AppResources.StyleRes.main_publishdialog_style);
    }

    /**
     * All views and listeners are set up here, so they exist before show() or onCreate run.
     */
    public PublishDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        initViews();
    }

    private void initViews() {
        handler = new Handler();
        setContentView(AppResources.LayoutRes.main_dialog_publish);
        rootLayout = (RelativeLayout) findViewById(AppResources.IdRes.mainPublish_dialog_rlMain);
        lotteryText = (TextView) findViewById(AppResources.IdRes.lottery_prediction);
        liveLotteryText = (TextView) findViewById(AppResources.IdRes.live_lottery);
        trendText = (TextView) findViewById(AppResources.IdRes.forecast);
        awardText = (TextView) findViewById(AppResources.IdRes.award);

        menuButtonLayout = (LinearLayout) findViewById(AppResources.IdRes.mainPublish_dialog_llBtnMenu);
        menuImage = (ImageView) findViewById(AppResources.IdRes.mainPublish_dialog_ivMenu);

        communityLayout = (RelativeLayout) findViewById(AppResources.IdRes.community);
        community2Layout = (RelativeLayout) findViewById(AppResources.IdRes.community_2);
        // The first hint keeps the layout's own visibility and is forced visible only while the
        // stored flag is false.
        boolean isFirst = CacheUtil.getBoolean2(context, "communityflag");
        if (!isFirst) {
            communityLayout.setVisibility(View.VISIBLE);
        }

        // First hint step: tapping it swaps to the second hint layout.
        findViewById(AppResources.IdRes.community_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                communityLayout.setVisibility(View.GONE);
                community2Layout.setVisibility(View.VISIBLE);
            }
        });

        // Second hint step: hides the hint and stores true under the same key read above, so
        // dialogs built afterwards do not force the first step visible.
        findViewById(AppResources.IdRes.community_2_click).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                community2Layout.setVisibility(View.GONE);
                CacheUtil.putBoolean(context, "communityflag", true);
            }
        });

        menuButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playDismissAnimation();
            }
        });
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playDismissAnimation();
            }
        });

        // Each call passes the touched view, the three views that shrink on its release, and the
        // position that selects the listener callback.
        setupTouchAnimation(lotteryText, trendText, liveLotteryText, awardText, 0);
        setupTouchAnimation(trendText, lotteryText, liveLotteryText, awardText, 1);
        setupTouchAnimation(liveLotteryText, trendText, lotteryText, awardText, 2);
        setupTouchAnimation(awardText, trendText, liveLotteryText, lotteryText, 3);

    }

    /**
     * The callback fires only after the release grow animation ends, so a selection is reported
     * after the visual feedback has played.
     */
    public void setupTouchAnimation(final View target, final View other1, final View other2, final View other3, final int position) {
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // MOVE and CANCEL are ignored, so a cancelled gesture reports no selection.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        Animation downAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_touch_down);
                        v.startAnimation(downAnimation);
                        break;
                    case MotionEvent.ACTION_UP:
                        Animation upAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_touch_up_select_scale);
                        v.startAnimation(upAnimation);
                        other1.startAnimation(AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_touch_up_noselect_scale));
                        other2.startAnimation(AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_touch_up_noselect_scale));
                        other3.startAnimation(AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_touch_up_noselect_scale));
                        // Setting the listener after startAnimation still catches the end, because
                        // a view animation starts on a later draw pass.
                        upAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Positions 0 to 3 map to the four interface methods in
                                // declaration order. For example, trendText is registered with 1,
                                // so releasing it calls onLiveLotterySelected. Any other position
                                // does nothing.
                                switch (position) {
                                    case 0:
                                        listener.onLotteryPredictionSelected();
                                        break;
                                    case 1:
                                        listener.onLiveLotterySelected();
                                        break;
                                    case 2:
                                        listener.onForecastSelected();
                                        break;
                                    case 3:
                                        listener.onAwardSelected();
                                        break;
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });
                        break;
                }
                // Returning false leaves the event to the view's own touch handling. Android
                // delivers a gesture's UP only to a view that consumed its DOWN, so the release
                // branch depends on the item view taking the DOWN itself.
                return false;
            }
        });
    }

    /** 播放显示动画 */
    private void playShowAnimation() {
        // Hiding all four items first keeps the delayed ones off screen until their own showText
        // runs.
        lotteryText.setVisibility(View.INVISIBLE);
        liveLotteryText.setVisibility(View.INVISIBLE);
        trendText.setVisibility(View.INVISIBLE);
        awardText.setVisibility(View.INVISIBLE);

        Animation rootLayoutAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_fade_in);
        rootLayout.startAnimation(rootLayoutAnimation);

        Animation menuImageAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_rotate_right);
        menuImage.startAnimation(menuImageAnimation);

        // Staggered entrance: lotteryText at 0 ms, then trendText, liveLotteryText and awardText
        // at 100, 200 and 300 ms.
        showText(lotteryText);
        showTextDelayed(100, trendText);
        showTextDelayed(200, liveLotteryText);
        showTextDelayed(300, awardText);
    }

    /**
     * The delay is in milliseconds, counted from the call.
     */
    void showTextDelayed(int delay, final TextView text) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showText(text);
            }
        }, delay);
    }

    void hideTextDelayed(int delay, final TextView text) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideText(text);
            }
        }, delay);
    }

    /**
     * The item is made visible before its slide-in animation starts, so the animation is drawn
     * from its first frame.
     */
    void showText(TextView text) {
        text.setVisibility(View.VISIBLE);
        Animation large = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_bottom_in);
        text.startAnimation(large);
    }

    /**
     * The view is marked INVISIBLE first, yet the slide-out still plays, because a parent keeps
     * drawing an invisible child while that child has an animation.
     */
    void hideText(TextView text) {
        text.setVisibility(View.INVISIBLE);
        Animation small = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_bottom_out);
        text.startAnimation(small);
    }

    /** 播放消失动画 */
    private void playDismissAnimation() {
        // The backdrop fades out and the menu image rotates back while the text items leave in
        // reverse order.
        Animation rootLayoutAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_fade_out);
        rootLayout.startAnimation(rootLayoutAnimation);

        Animation menuImageAnimation = AnimationUtils.loadAnimation(context, AppResources.AnimRes.publish_rotate_left);
        menuImage.startAnimation(menuImageAnimation);

        // 延迟400毫秒关闭窗口
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                PublishDialog.this.dismiss();
            }
        }, 400);

        // The exit order mirrors the entrance: awardText at 0 ms, then liveLotteryText, trendText
        // and lotteryText at 50, 100 and 150 ms, all well before the dismiss at 400 ms.
        hideText(awardText);
        hideTextDelayed(50, liveLotteryText);
        hideTextDelayed(100, trendText);
        hideTextDelayed(150, lotteryText);

    }

    /**
     * super.show() runs first so the window and views are attached before the animations start.
     * Every show replays the entrance.
     */
    @Override
    public void show() {
        super.show();
        playShowAnimation();
    }

    /**
     * While the dialog is showing, every key, not just Back, is consumed and starts the animated
     * close instead of the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (isShowing()) {
            playDismissAnimation();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Stretching the window to MATCH_PARENT in both directions makes rootLayout cover the screen,
     * so taps outside the items land on it and close the menu.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(attributes);
    }

    /**
     * Returns this so it can be chained, e.g. new PublishDialog(ctx).setListener(l).show().
     */
    public PublishDialog setListener(OnMenuSelectListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Callbacks arrive on the UI thread after the touched item's release animation finishes. The
     * dialog does not close itself on a selection.
     */
    public interface OnMenuSelectListener {

        void onLotteryPredictionSelected();

        void onLiveLotterySelected();

        void onForecastSelected();

        void onAwardSelected();

    }

}
