package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

/**
 * Round user avatar loaded from a URL; verified (V) users get a small badge at the lower right.
 */
public class HeadPortraitView extends ImageView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean vip;

    public HeadPortraitView(Context context) {
        this(context, null);
    }

    public HeadPortraitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        resetPortrait();
    }

    /** Shows the default round placeholder and drops the badge. */
    public void resetPortrait() {
        vip = false;
        GradientDrawable placeholder = new GradientDrawable();
        placeholder.setShape(GradientDrawable.OVAL);
        placeholder.setColor(Color.rgb(0xdd, 0xdd, 0xdd));
        setImageDrawable(placeholder);
    }

    /** Loads the avatar at url (the placeholder stays when it is empty); isVip shows the badge. */
    public void setPortrait(String url, boolean isVip) {
        Glide.clear(this);
        resetPortrait();
        vip = isVip;
        invalidate();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Glide.with(getContext()).load(url).asBitmap().centerCrop().into(new BitmapImageViewTarget(this) {
            @Override
            protected void setResource(Bitmap resource) {
                RoundedBitmapDrawable round = RoundedBitmapDrawableFactory.create(getResources(), resource);
                round.setCircular(true);
                setImageDrawable(round);
            }
        });
    }

    public void setHeadPortrait(String url, boolean isVip) {
        setPortrait(url, isVip);
    }

    public void setAvatar(String url, boolean isVip) {
        setPortrait(url, isVip);
    }

    public void loadAvatar(String url, boolean isVip) {
        setPortrait(url, isVip);
    }

    public void setImageUrl(String url, boolean isVip) {
        setPortrait(url, isVip);
    }

    public void loadImage(String url, boolean isVip) {
        setPortrait(url, isVip);
    }

    public void load(String url, boolean isVip) {
        setPortrait(url, isVip);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!vip) {
            return;
        }
        float r = Math.min(getWidth(), getHeight()) / 6f;
        float cx = getWidth() - r;
        float cy = getHeight() - r;
        badgePaint.setColor(Color.rgb(0xff, 0x9c, 0x00));
        canvas.drawCircle(cx, cy, r, badgePaint);
        badgePaint.setColor(Color.WHITE);
        badgePaint.setTextSize(r * 1.4f);
        badgePaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("V", cx, cy + r * 0.5f, badgePaint);
    }
}
