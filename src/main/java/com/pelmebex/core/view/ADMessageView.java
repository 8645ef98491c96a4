/*
 * Shows one advertisement as a list row: either an in-app AdItem through setSelfAaMessage, or a
 * native SDK NativeMediaADData through setAdMessage. setupView inflates the row layout and caches
 * its children. Both setters then fill the logo, title and description, load the poster through
 * AQuery, and install a row click handler that asks for confirmation when the device is off Wi-Fi.
 * Both setters reset the video area to the poster state, so a reused row shows no leftover player.
 * Only the native path can show a play button that swaps the poster for the MediaView and starts
 * playback.
 */
package com.pelmebex.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.qq.e.ads.nativ.MediaView;
import com.qq.e.ads.nativ.NativeMediaADData;

public class ADMessageView extends RelativeLayout {
    MediaView mediaView;
    HeadPortraitView logoView;
    TextView titleView;
    TextView descView;
    ImageView posterView;
    ImageView adTypeView;

    Button playButton;
    RelativeLayout adInfoLayout;
    RelativeLayout itemLayout;

    /**
     * Saved by every constructor and used by the self-ad click handler; the native path passes the
     * clicked view instead.
     */
    Context context;
    /**
     * Bound to this view in setupView, so its id lookups search only this row's children.
     */
    AQuery query;


    public ADMessageView(Context context) {
        super(context);
        this.context = context;
        setupView(context);
    }

    public ADMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setupView(context);
    }

    public ADMessageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setupView(context);
    }

    /**
     * Every constructor calls this, and both setters rely on the cached children having been found
     * in the inflated layout, which inflate attaches under this RelativeLayout.
     */
    public void setupView(Context context) {
        inflate(context, AppResources.LayoutRes.item_ad_message_layout, this);
        mediaView = findViewById(AppResources.IdRes.gdt_media_view);
        posterView = findViewById(AppResources.IdRes.img_poster);
        adTypeView = findViewById(AppResources.IdRes.ad_type);
        adInfoLayout = findViewById(AppResources.IdRes.ad_info);

        logoView = findViewById(AppResources.IdRes.img_logo);
        titleView = findViewById(AppResources.IdRes.text_title_ad);
        descView = findViewById(AppResources.IdRes.text_desc);

        itemLayout = findViewById(AppResources.IdRes.item_ad_message_layout);
        playButton = findViewById(AppResources.IdRes.btn_play);

        query = new AQuery(this);

    }

    /**
     * A null item is ignored, so the row keeps whatever it showed before.
     */
    public void setSelfAaMessage(final AdItem item) {
        if (item != null) {
            // When the item has no icon URL, the logo falls back to the main image.
            String url = TextUtils.isEmpty(item.iconUrl) ? item.imageUrl : item.iconUrl;
            logoView.setPortrait(url, false);
            titleView.setText(item.title);
            descView.setText(item.description);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Off Wi-Fi the click first opens the download tip dialog, and handleAdClick
                    // runs only from that dialog's button listener.
                    if(!AppUtil.isWifiConnected(getContext())) {
                        DialogHelper.showDownloadTipDialog(v.getContext(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AppUtil.handleAdClick(context, item);
                            }
                        });
                    } else {
                        AppUtil.handleAdClick(context, item);
                    }
                }
            });
            // Fetches the poster with memory caching off, file caching on, no target width and no
            // fallback image. The bitmap is applied only if the poster is still visible when it
            // arrives, so a row that has switched to video is not painted over.
            query.id(AppResources.IdRes.img_poster).image(item.imageUrl, false, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (iv.getVisibility() == View.VISIBLE){
                        iv.setImageBitmap(bm);
                    }
                }
            });
            // Self ads never play video, so the poster is forced visible at full opacity and both
            // the player and the play button are hidden.
            mediaView.setVisibility(GONE);
            posterView.setVisibility(VISIBLE);
            playButton.setVisibility(GONE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                posterView.setAlpha(1f);
            }
            adTypeView.setBackgroundResource(AppResources.DrawableRes.self_ad_logo);
        }
    }

    public void setAdMessage(final NativeMediaADData ad) {
        if (ad != null) {
            String url = TextUtils.isEmpty(ad.getIconUrl()) ? ad.getImgUrl() : ad.getIconUrl();
            logoView.setPortrait(url, false);
            titleView.setText(ad.getTitle());
            descView.setText(ad.getDesc());

            // Reports an impression to the SDK, using the info area as the exposed view, on each
            // call with a non-null ad.
            ad.onExposured(adInfoLayout);
            itemLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(!AppUtil.isWifiConnected(getContext())) {
                        DialogHelper.showDownloadTipDialog(v.getContext(), new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The view handed to onClicked here is the dialog's button, not
                                // the row, because the inner listener's parameter shadows the
                                // outer one.
                                ad.onClicked(v);
                            }
                        });
                    } else {
                        ad.onClicked(v);
                    }
                }
            });

            query.id(AppResources.IdRes.img_poster).image(ad.getImgUrl(), false, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    if (iv.getVisibility() == View.VISIBLE){
                        iv.setImageBitmap(bm);
                    }
                }
            });
            mediaView.setVisibility(GONE);
            posterView.setVisibility(VISIBLE);

            // The play button appears only when the ad is a video whose content has already
            // loaded; otherwise the row behaves like a still-image ad.
            if (ad.isVideoAD() && ad.isVideoLoaded()) {
                playButton.setVisibility(VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // 通过判断 NativeMediaADData.isVideoLoaded() == true 来展示 播放按钮，引导用户
                    // 点击播放。
                    posterView.setAlpha(0.85f);
                }
                playButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The poster is hidden before the ad is bound to the MediaView and played,
                        // so any poster image that arrives later is dropped by the visibility
                        // check in the image callback.
                        mediaView.setVisibility(VISIBLE);
                        posterView.setVisibility(GONE);
                        playButton.setVisibility(GONE);
                        ad.bindView(mediaView, true);
                        ad.play();
                    }
                });
            } else {
                playButton.setVisibility(GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    posterView.setAlpha(1f);
                }
            }

            // Marks the row with the SDK ad badge, where self ads get self_ad_logo instead.
            adTypeView.setBackgroundResource(AppResources.DrawableRes.ad_logo);
        }
    }
}
