/*
 * Builds a two-tab news screen in which a TabSwicher header and a ViewPager stay in step, each
 * page being a child fragment held in the fragments list. onCreateView inflates the layout, then
 * initViews finds the views, and only after that does initTabs fill the list and attach the
 * adapter. Page swipes select the matching tab and tab taps move the pager, so either control
 * drives the other. The adapter reads the same fragments list, so that list must be filled before
 * the adapter is set.
 */
package com.pelmebex.kotlin.fragment.news

import android.os.Bundle
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.pelmebex.common.fragment.WangCaiInformationChildFragment
import com.pelmebex.common.fragment.WangCaiInformationFragment
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.FragmentBase
import com.pelmebex.core.view.TabSwicher

/**
 * Info：新闻主页面
 */
internal class InformationFragment : FragmentBase(), TabSwicher.OnTabSelectedListener {

    private var rootView: View? = null
    private var viewPager: ViewPager? = null
    var tabSwicher: TabSwicher? = null
        private set

    val fragments = ArrayList<android.support.v4.app.Fragment>()

    private val lotteryKeyArg = "lotteryKey"
    private val showBackArg = "showBack"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(AppResources.LayoutResource.fragment_information, container, false)
        initViews()
        initTabs()
        return rootView
    }

    private fun initViews() {
        viewPager = rootView?.findViewById<ViewPager>(AppResources.IdResource.viewpager)
        tabSwicher = rootView?.findViewById<TabSwicher>(AppResources.IdResource.tab_switcher)
        // The fragment must be created with an arguments bundle; the !! throws otherwise, and the
        // back button stays hidden unless showBack is true.
        if (arguments!!.getBoolean(showBackArg)) {
            val backBtn = rootView?.findViewById<ImageView>(AppResources.IdResource.page_header_back_btn)
            backBtn?.setVisibility(View.VISIBLE)
        }
    }

    private fun initTabs() {
        tabSwicher?.setTitles("预测分析", "彩市新闻")
        tabSwicher?.setSelectedTabIndex(0)
        tabSwicher?.setTabSelectedListener(this)

        val wangCaiInformationFragment = WangCaiInformationFragment()
        val lotteryKey = arguments!!.getString(lotteryKeyArg)
        val args = Bundle()
        // When no lotteryKey was passed, the first page falls back to "shuangseqiu".
        if (lotteryKey == null){
            args.putString(lotteryKeyArg, "shuangseqiu")
        } else {
            args.putString(lotteryKeyArg, lotteryKey)
        }

        // onCreateView can run again when the view is rebuilt, and clearing here stops a second
        // pair of pages being appended.
        fragments.clear()
        fragments.add(WangCaiInformationFragment.newInstance(args))


        val args2 = Bundle()
        args2.putString("tag", "1,12,13")
        args2.putString("title", "彩市新闻")
        args2.putInt("type", 1)
        fragments.add(WangCaiInformationChildFragment.newInstance(args2))

        // The child manager keeps the pages nested under this fragment's lifecycle.
        val fragmentManager = childFragmentManager
        val pagerAdapter = PagerAdapter(fragmentManager)
        viewPager?.adapter = pagerAdapter

        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                tabSwicher?.setSelectedTabIndex(position)
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })
    }

    /**
     * The guard ignores a tab index with no page; with two pages, an index of 2 leaves the pager
     * unchanged.
     */
    override fun onTabSelected(index: Int) {
        if (index < fragments.size) {
            viewPager?.currentItem = index
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Serves the prebuilt instances from the fragments list by position, and the count follows
     * that list's size.
     */
    internal inner class PagerAdapter(fm: android.support.v4.app.FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): android.support.v4.app.Fragment {
            return fragments[position]
        }

        override fun getCount(): Int {
            return fragments.size
        }
    }
}
