/*
 * Shows one advertisement card with a title, a description and a poster image, filled from either
 * an AdItem or a native media ad. Every constructor inflates the layout and measures the poster
 * once through setupView, so the two fill methods only bind data into the views and sizes cached
 * there. setSelfAaMessage sends clicks to AppUtil.handleAdClick, while setAdMessage reports
 * exposure and hands clicks to AdClickListener. Both load the poster into the same image view with
 * Glide.
 */
package com.pelmebex.kotlin.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.pelmebex.common.ads.AdItem
import com.pelmebex.common.util.ResourceUtil
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.glidemodule.BaseImageModel
import com.pelmebex.core.base.glidemodule.ImageModel
import com.pelmebex.core.base.glidemodule.LegacyImageModel
import com.pelmebex.core.util.AppUtil
import com.pelmebex.core.util.CommonUtil
import com.qq.e.ads.nativ.NativeMediaADData

class InformationAdvertisementView : RelativeLayout {

    private var titleView: TextView? = null
    private var nameView: TextView? = null
    private var posterView: ImageView? = null
    private var adTypeView: TextView? = null
    private var adWidth = 0
    private var adHeight = 0
    /**
     * Kept from the constructor so the click handler in setSelfAaMessage can pass it on.
     */
    private var context: Context? = null

    constructor(context: Context) : super(context) {
        this.context = context
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.context = context
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        this.context = context
        setupView(context)
    }

    /**
     * Must run before either fill method, because they write into the views found here. The
     * context must be an Activity, or the cast used to read the screen width throws.
     */
    fun setupView(context: Context) {
        View.inflate(context, AppResources.LayoutResource.item_information_ad_message_layout, this)
        posterView = findViewById<View>(AppResources.IdResource.img_poster) as ImageView
        adTypeView = findViewById<View>(AppResources.IdResource.ad_type) as TextView
        titleView = findViewById<View>(AppResources.IdResource.title) as TextView
        nameView = findViewById<View>(AppResources.IdResource.name) as TextView
        // The width is the screen width minus 15 dp on each side. For example, a 1080 px screen
        // with 15 dp at 45 px gives 990, and the height below becomes 990 * 607 / 1080 = 556 after
        // integer division.
        adWidth = (CommonUtil.getScreenWidth(context as Activity) - ResourceUtil.getDimension(AppResources.DimenResource.dimens_15_dp) - ResourceUtil.getDimension(AppResources.DimenResource.dimens_15_dp)).toInt()
        // poster keeps a 1080x607 aspect ratio
        adHeight = adWidth * 607 / 1080
    }

    /**
     * A null item leaves the view unchanged. Unlike setAdMessage, this forces the poster to the
     * width and height measured in setupView.
     */
    fun setSelfAaMessage(item: AdItem?) {
        if (item != null) {
            titleView?.text = item.title
            nameView?.text = item.description
            // Replaces any listener set earlier, including one set by setAdMessage.
            setOnClickListener { v -> AppUtil.handleAdClick(context, item) }
            var model: BaseImageModel? = null

            // image model implementation depends on the API level
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                model = ImageModel(item.imageUrl)
            } else {
                model = LegacyImageModel(item.imageUrl)
            }

            com.bumptech.glide.Glide.with(getContext()).load(model)
                    .centerCrop()
                    .placeholder(AppResources.ResourceDrawables.si_default)
                    .error(AppResources.ResourceDrawables.si_default)
                    .into(posterView)
            posterView?.visibility = View.VISIBLE
            // The size is written into the existing layout params object rather than a new one.
            val layoutParams = posterView?.layoutParams
            layoutParams?.width = adWidth
            layoutParams?.height = adHeight
        }
    }

    /**
     * Unlike setSelfAaMessage, this keeps the poster's own size, sets crop scaling and adds the ad
     * logo badge. Any exception is printed and swallowed, so fields already bound stay set.
     */
    fun setAdMessage( data: NativeMediaADData?) {
        if (data != null) {
            try {
                titleView?.text = data.title
                nameView?.text = data.desc
                // Exposure is reported as soon as the text is bound, before the image loads.
                data.onExposured(this)
                setOnClickListener(AdClickListener(data))
                var model: BaseImageModel? = null

                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    // A null image URL fails this cast, and the exception is caught below.
                    model = ImageModel(data.imgUrl as String)
                } else {
                    model = LegacyImageModel(data.imgUrl as String)
                }
                posterView?.scaleType = ImageView.ScaleType.CENTER_CROP
                com.bumptech.glide.Glide.with(getContext()).load(model)
                        .centerCrop()
                        .placeholder(AppResources.ResourceDrawables.si_default)
                        .error(AppResources.ResourceDrawables.si_default)
                        .crossFade()
                        .into(posterView)
                posterView?.visibility = View.VISIBLE
                // Marks the card as an ad by giving the type label the logo background.
                adTypeView?.setBackgroundResource(AppResources.ResourceDrawables.ad_logo)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }
}
