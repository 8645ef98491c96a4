/*
 * Shows the draw history for the one lottery named by the "klk11c" argument. It has two tabs in a
 * ViewPager, an ad banner, a trend-chart button and a follow toggle. initData runs in onCreate and
 * fills the tab lists and the key before onViewCreated builds the pager and buttons from them. The
 * banner is rebuilt in onResume and on every ad-settings change. The ad listener is added in
 * onCreate and removed in onDestroy, and banner autoplay follows onStart and onStop.
 */
package com.pelmebex.kotlin.fragment.lottery

import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import com.pelmebex.advertisement.AdOnlineSettings
import com.pelmebex.common.ads.AdItem
import com.pelmebex.banner.Banner
import com.pelmebex.banner.listener.BannerListener as BannerClickListener
import com.pelmebex.banner.loader.GlideImageLoader
import com.pelmebex.common.SupportedLotteryTypes
import com.pelmebex.common.fragment.LotteryResultListByKeyFragment
import com.pelmebex.common.lotteryopen.PersistentStringList
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig
import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.common.trendv2.TrendFeatureFragment
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.FragmentBase
import com.pelmebex.core.listener.OnAdSettingsListener
import com.pelmebex.core.util.AppUtil
import com.pelmebex.core.util.CommonUtil
import com.pelmebex.core.util.LotteryConfigLoader

import mango.common.navigation.ActivityRouter
import mango.common.navigation.FragmentSpec

class LotteryHistoryListFragment : FragmentBase(), BannerClickListener, OnAdSettingsListener {
    private var adItems: ArrayList<AdItem>? = null
    private var lotteryKey: String? = null
    private var lotteryConfig: LotteryConfig? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        (activity as ActivityRouter).pageName = "历史开奖列表页面"
        super.onCreate(savedInstanceState)
        // Must run here so that lotteryKey, titleList and fragmentList are filled before
        // setupViewPager reads them.
        initData()
        // From here until onDestroy, callbacks can arrive while no view exists, so
        // onAdSettingsChanged checks for a view.
        AdOnlineSettings.getInstance().addListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        AdOnlineSettings.getInstance().removeListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initEmptyView()
        return LayoutInflater.from(activity).inflate(AppResources.LayoutResource.lottery_history_list, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adjustBannerHeight()
        setupViewPager()
    }

    override fun onResume() {
        super.onResume()
        loadBannerAds()
    }


    override fun onBannerClick(pos: Int) {
        // Subtracts one from pos before indexing, so pos 1 opens adItems[0]; with no ads loaded,
        // null is passed on.
        CommonUtil.openAd(activity, adItems?.get(pos - 1))
    }

    private fun adjustBannerHeight() {
        val params: LinearLayout.LayoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // The height keeps a 1080:249 ratio to the screen width, with integer division: a 720 px
        // width gives 720*249/1080 = 166 px.
        params.height = CommonUtil.getScreenWidth(activity) * 249 / 1080
        val llBanner = view!!.findViewById<LinearLayout>(AppResources.IdResource.ll_banner)
        llBanner.layoutParams = params
    }

    private fun loadBannerAds() {
        // Re-read on every load so that onBannerClick indexes the same list the banner was built
        // from.
        adItems = AdOnlineSettings.getInstance().getAdsByType(AdOnlineSettings.ADTypeEnum.HISTORY_RESULT_BANNER, null)
        val images = mutableListOf<String>()
        if (adItems != null) {
            for (i in adItems!!.indices) {
                images.add(adItems!![i].imageUrl)
            }
        }
        // With no image URLs, the whole ad container is hidden.
        if (images.size > 0) {
            setAdVisible(true)
        } else {
            setAdVisible(false)
        }
        // The banner is only rebuilt when there are ads; otherwise it keeps its old images but
        // stays hidden.
        if (adItems != null && adItems!!.size > 0) {
            view!!.findViewById<Banner>(AppResources.IdResource.banner)
                    .setImages(images).setImageLoader(GlideImageLoader()).setBannerStyle(Banner.CIRCLE_INDICATOR).setOnBannerListener(this).start()
        }
    }

    private fun setAdVisible(visible: Boolean) {
        val ad = view!!.findViewById<View>(AppResources.IdResource.ad)
        ad.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onAdSettingsChanged() {
        // The view can be gone while the listener is still registered, and loadBannerAds uses
        // view!!.
        if (view == null) return
        loadBannerAds()
    }

    private fun setupViewPager() {
        setupTrendButton(lotteryKey)
        setupAttentionButton(lotteryConfig)
        val childFrm = childFragmentManager
        // The child fragment manager nests the tab pages inside this fragment, so they follow its
        // lifecycle.
        pagerAdapter = InformationPagerAdapter(childFrm, fragmentList, titleList)
        view!!.findViewById<ViewPager>(AppResources.IdResource.viewPager)?.adapter = pagerAdapter
        view!!.findViewById<TabLayout>(AppResources.IdResource.tabLayout)?.setupWithViewPager(view!!.findViewById<ViewPager>(AppResources.IdResource.viewPager))
    }


    /**
     * Holds the followed lottery codes; setupAttentionButton sets its key and size and loads it
     * before any lookup.
     */
    private val attentionManager: PersistentStringList = PersistentStringList()

    private fun setupAttentionButton(config: LotteryConfig?) {
        // Without a config for the key, no click handler is set and the button keeps its layout
        // visibility.
        if (lotteryConfig != null) {
            attentionManager.setStorageKey("_vct_attention")
            attentionManager.setMaxSize(-1)
            attentionManager.load()
            CommonUtil.setVisibility(View.VISIBLE, view!!.findViewById<ImageView>(AppResources.IdResource.attention))
            // Selected means the code is already in the followed list; indexOfItem gives -1 when
            // it is absent.
            view!!.findViewById<ImageView>(AppResources.IdResource.attention).isSelected = attentionManager.indexOfItem(config?.lotteryCode) != -1
            view!!.findViewById<ImageView>(AppResources.IdResource.attention).setOnClickListener {
                // The index is looked up again on each click, so two taps add and then remove the
                // same code.
                val position = attentionManager.indexOfItem(config?.lotteryCode)
                if (position != -1) {
                    AppUtil.showToast("取消关注" + config?.lotteryName, activity)
                    attentionManager.removeAt(position)
                    view!!.findViewById<ImageView>(AppResources.IdResource.attention).isSelected = false
                } else {
                    AppUtil.showToast("添加关注" + config?.lotteryName, activity)
                    attentionManager.addItem(config?.lotteryCode, 1)
                    view!!.findViewById<ImageView>(AppResources.IdResource.attention).isSelected = true
                }
            }
        }
    }


    private fun setupTrendButton(key: String?) {
        if (key != null) {
            val lotteryType = TrendUtil.fromCode(key)
            // The button is shown and wired only for lottery types in SupportedLotteryTypes.
            if (SupportedLotteryTypes.lotteryTypes.contains(lotteryType)) {
                view!!.findViewById<ImageView>(AppResources.IdResource.trendBtn).setImageResource(AppResources.ResourceDrawables.icon_btn_trend)
                view!!.findViewById<ImageView>(AppResources.IdResource.trendBtn).setOnClickListener {
                    // The trend page gets the code derived back from the type, under
                    // "lottery_key".
                    ActivityRouter.open(activity, FragmentSpec(TrendFeatureFragment::class.java).putArgument("lottery_key", TrendUtil.getCode(lotteryType)))
                }
                view!!.findViewById<ImageView>(AppResources.IdResource.trendBtn).visibility = View.VISIBLE
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Relies on onViewCreated having run and on the layout holding the banner, or the !!
        // throws.
        view!!.findViewById<Banner>(AppResources.IdResource.banner)!!.startAutoPlay()
    }

    override fun onStop() {
        super.onStop()
        view!!.findViewById<Banner>(AppResources.IdResource.banner)!!.stopAutoPlay()
    }

    private fun initEmptyView() {

    }

    private var pagerAdapter: InformationPagerAdapter? = null

    private val titleList = mutableListOf<String>()
    private val fragmentList = mutableListOf<Fragment>()


    private fun initData() {
        // The argument key is read from spec.arguments, and the config is looked up with the same
        // key.
        lotteryKey = spec.arguments.getString("klk11c")
        lotteryConfig = LotteryConfigLoader.lotteryConfigs[lotteryKey]
        titleList.add("全部")
        titleList.add("同期")
        val bundle = Bundle()
        // The key is stored under both names so that either child page can read it.
        bundle.putString("klk11c", lotteryKey)
        bundle.putString("lottery_key", lotteryKey)
        // Pages are added in the same order as the titles above, so index 0 pairs the first title
        // with the result list.
        fragmentList.add(LotteryResultListByKeyFragment.newInstance(bundle))
        fragmentList.add(LotteryQueryChildFragment.newInstance(bundle))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * getCount uses titleList while getItem uses fragmentList, so both lists must have the same
     * length. getItem returns the same prebuilt instance for each position.
     */
    inner class InformationPagerAdapter(fm: FragmentManager, private val fragmentList: List<Fragment>, private val titleList: List<String>) : FragmentPagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return fragmentList[position]
        }

        override fun getCount(): Int {
            return titleList.size
        }

        override fun getPageTitle(position: Int): CharSequence {
            return titleList[position]
        }
    }

}
