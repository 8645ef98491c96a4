/*
 * A FrameLayout holding an XRecyclerView and a tip TextView that flashes a short status banner
 * over the list. showTip sets the text, either the caller's or a default chosen from the
 * ErrorPageEnum. After 500 ms it slides and fades the tip in, and 1000 ms later it slides and
 * fades the tip out, hiding it at the end. The delays use Handlers created on the calling thread,
 * so showTip must be called from a thread with a Looper, normally the main thread.
 */
package com.pelmebex.common.widget;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.enumeration.ErrorPageEnum;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;

public class XRecyclerViewWithTips extends FrameLayout {

    private TextView tipView;
    private XRecyclerView recyclerView;

    public XRecyclerViewWithTips(@NonNull Context context) {
        this(context, null);
    }
    public XRecyclerViewWithTips(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public XRecyclerViewWithTips(@NonNull Context context, @Nullable AttributeSet attrs,
                                 @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with the application instance rather than the constructor's context and
        // attaches the layout directly to this view.
        LayoutInflater.from(DoubleBallApplication.getInstance()).inflate
                (AppResources.LayoutResource.tip_recycler_view_layout, this, true);
        initViews();
    }

    public XRecyclerView getRecyclerView() {
        return recyclerView;
    }

    public TextView getTipView() {
        return tipView;
    }

    private void initViews(){
        tipView = (TextView) findViewById(AppResources.IdResource.tip_recycler_view_layout_txt);
        recyclerView = (XRecyclerView) findViewById(AppResources.IdResource.tip_recycler_view_layout_list);
    }

    /**
     * When show is true, the tip moves from pixelTall above its place down to 0 and fades from 0
     * to 0.9 alpha; when show is false, both run in reverse. Each half takes 300 ms. Example: with
     * 18, showing starts the tip 18 px above its resting position.
     */
    private AnimationSet createAnimation(final boolean show,int pixelTall){
        TranslateAnimation translateAnimation=new TranslateAnimation(0,0,
                show?-pixelTall:0,show?0:-pixelTall);
        translateAnimation.setDuration(300);
        translateAnimation.setFillAfter(true);

        AlphaAnimation alphaAnimation=new AlphaAnimation(show?0.0f:0.9f,
                show?0.9f:0.0f);
        alphaAnimation.setDuration(300);
        AnimationSet animationSet=new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener
                () {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the hide animation sets GONE, and only after its last frame, so the tip
                // stays visible while it fades out.
                if(!show)
                    tipView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animationSet;
    }

    public void showTip(ErrorPageEnum errorPageEnum,String tip){
        // Returns silently if the inflated layout lacked the tip view.
        if(tipView==null)
            return;
        try {
            setTipText(errorPageEnum, tip);
            scheduleShow();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void setTipText(ErrorPageEnum epe,String tip){
        // Non-empty caller text always wins over the status default.
        if(!TextUtils.isEmpty(tip)){
            tipView.setText(tip);
        }else{
            setTipTextByStatus(epe);
        }
    }

    private void setTipTextByStatus(ErrorPageEnum epe){
        // Anything other than SERVER_ERROR or WIFI_ERROR, including NONE and null, gets the
        // updated text.
        if(ErrorPageEnum.SERVER_ERROR.equals(epe)){
            tipView.setText("加载失败，请重新下拉刷新");
        }else if(ErrorPageEnum.WIFI_ERROR.equals(epe)){
            tipView.setText("无网络，请检查网络");
        }else{
            tipView.setText("已更新");
        }
    }

    private void scheduleShow(){
        try {
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            startShowAnimation();
                        }
                    },
                    500);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void startShowAnimation(){
        try {
            // TranslateAnimation takes 18 as raw pixels, not density-scaled units.
            tipView.startAnimation(createAnimation(true, 18));
            tipView.setVisibility(View.VISIBLE);
            // The 1000 ms delay counts from the start of the 300 ms show animation, so the tip
            // rests fully shown for about 700 ms. Traced from showTip: 500 + 1000 + 300 puts the
            // tip out of view at about 1800 ms.
            new Handler().postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            startHideAnimation();
                        }
                    },
                    1000
            );
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void startHideAnimation(){
        tipView.startAnimation(createAnimation(false, 18));
    }
}
