/*
 * A comment-list advert card that inflates its own layout into itself and fills it from an AdItem.
 * Each constructor calls setupView, which caches the child views, so bindAd and setIsNeedTopLine
 * can be used right after construction. bindAd sets the logo, texts and poster, and routes clicks
 * on the message area to the shared ad click handler.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.glidemodule.LegacyImageModel;
import com.pelmebex.core.base.glidemodule.ImageModel;
import com.pelmebex.core.util.CommonUtil;

public class CommentAdView extends RelativeLayout {

    /**
     * Kept for the click handler, which needs a context after binding.
     */
    Context context;
    RelativeLayout adInfoLayout;
    RelativeLayout messageLayout;
    HeadPortraitView logoView;
    ImageView posterView;
    ImageView adTypeView;
    Button playButton;
    TextView adTextView;
    TextView titleView;
    TextView descView;
    View topLineView;

    public CommentAdView(Context context) {
        super(context);
        this.context = context;
        setupView(context);
    }

    public CommentAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView(context);
    }

    public CommentAdView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setupView(context);
    }

    public void setupView(Context context) {
        inflate(context, AppResources.LayoutResource.ad_commont, this);
        posterView = (ImageView) findViewById(AppResources.IdResource.img_poster);
        adTypeView = (ImageView) findViewById(AppResources.IdResource.ad_type);
        adInfoLayout = (RelativeLayout) findViewById(AppResources.IdResource.ad_info);
        logoView = (HeadPortraitView) findViewById(AppResources.IdResource.img_logo);
        titleView = (TextView) findViewById(AppResources.IdResource.text_title_ad);
        descView = (TextView) findViewById(AppResources.IdResource.text_desc);
        adTextView = (TextView) findViewById(AppResources.IdResource.ad_text);
        messageLayout = (RelativeLayout) findViewById(AppResources.IdResource.item_ad_message_layout);
        playButton = (Button) findViewById(AppResources.IdResource.btn_play);
        topLineView = findViewById(AppResources.IdResource.top_line);
    }

    public void setIsNeedTopLine(boolean isNeedTopLine) {
        // GONE removes the line's space from the layout, not just its drawing.
        topLineView.setVisibility(isNeedTopLine ? View.VISIBLE : View.GONE);
    }

    /**
     * 自建广告信息
     */
    public void bindAd(final AdItem adItem, String buttonText) {
        // A null item leaves the card as it was.
        if (adItem != null) {
            // Falls back to the main image when the item has no logo URL.
            logoView.loadImage(TextUtils.isEmpty(adItem.logoUrl) ? adItem.imageUrl : adItem.logoUrl, false);
            titleView.setText(adItem.title);
            descView.setText(adItem.description);
            // An empty button text keeps whatever text the layout already shows.
            if (!TextUtils.isEmpty(buttonText)) {
                adTextView.setText(buttonText);
            }

            // Only the message area reacts to taps; the poster gets no listener here.
            messageLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    CommonUtil.handleAdClick(context, adItem);
                }
            });

            // The Glide model class is chosen by platform level: ImageModel from Ice Cream
            // Sandwich up, LegacyImageModel below.
            Object glideUrl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? new ImageModel(adItem.imageUrl) : new LegacyImageModel(adItem.imageUrl);
            // The same default drawable is shown while loading and when loading fails.
            Glide.with(getContext()).load(glideUrl).centerCrop().placeholder(AppResources.ResourceDrawables.si_default).error(AppResources.ResourceDrawables.si_default).crossFade().into(posterView);
            posterView.setVisibility(View.VISIBLE);
            adTypeView.setBackgroundResource(AppResources.ResourceDrawables.self_ad_logo);

        }
    }
}
