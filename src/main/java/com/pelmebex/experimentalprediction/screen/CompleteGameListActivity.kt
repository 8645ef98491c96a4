/*
 * Shows finished PK games in a tab bar over a ViewPager, with one page per entry in lotteryKeys.
 * It opens on the tab matching the key from the intent. createIntent stores that key and the lazy
 * lotteryKey reads it back. onCreate inflates the layout, runs setupViews and then records a
 * tracking event. Both RequestCallback methods only delegate to the base class.
 */
package com.pelmebex.experimentalprediction.screen

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.widget.ImageView
import android.widget.TextView
import com.pelmebex.common.fragment.AccountCaibiFragment
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.experimentalprediction.EventTracker
import com.pelmebex.experimentalprediction.adapter.CompleteGameListPageAdapter
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestType
import mango.common.navigation.ActivityRouter
import mango.common.navigation.FragmentSpec

class CompleteGameListActivity : ActivityBase(), RequestCallback {
    companion object {
        fun createIntent(context: Context, lotteryKey:String) : Intent {
            return Intent(context, CompleteGameListActivity::class.java).putExtras(Bundle().apply {
                putString("com.dlt.completegamelist.intent_param_lotterykey", lotteryKey)
            })
        }
    }

    /**
     * Sets both the tab order and the page index. For example, "daletou" is page 1.
     */
    private val lotteryKeys : List<String> = listOf<String>("shuangseqiu", "daletou", "fucai3d", "pailie3")

    val lotteryKey: String by lazy {
        // A missing or non-String extra makes this cast throw.
        intent.extras.get("com.dlt.completegamelist.intent_param_lotterykey") as String
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.LayoutResource.activity_complete_game_list)
        setupViews()
        EventTracker.trackEvent("PK返多倍-PK明细")
    }

    private fun setupViews() {
        findViewById<TextView>(AppResources.IdResource.introduction).setOnClickListener { view ->
            ActivityRouter.route(this, FragmentSpec(AccountCaibiFragment::class.java))
        }
        findViewById<ImageView>(AppResources.IdResource.back_btn).setOnClickListener { view ->
            finish()
        }
        // The adapter builds one page per key.
        findViewById<ViewPager>(AppResources.IdResource.pager).setAdapter(CompleteGameListPageAdapter(lotteryKeys, supportFragmentManager))
        // A limit equal to the page count (4) keeps every created page alive instead of letting
        // the pager drop it.
        findViewById<ViewPager>(AppResources.IdResource.pager).setOffscreenPageLimit(lotteryKeys.size)
        // Runs after the adapter is set, so the tabs are built from the adapter's pages.
        findViewById<TabLayout>(AppResources.IdResource.tabs).setupWithViewPager(findViewById<ViewPager>(AppResources.IdResource.pager))
        // An unknown key leaves the pager on page 0. A known key jumps straight to its page,
        // because false turns off the smooth scroll.
        if (lotteryKeys.contains(lotteryKey)) {
            findViewById<ViewPager>(AppResources.IdResource.pager).setCurrentItem(lotteryKeys.indexOf(lotteryKey), false)
        }
    }

    /**
     * Only delegates to the base class.
     */
    override fun onRequestStart(requestType: RequestType) {
        super.onRequestStart(requestType)
    }

    /**
     * Only delegates to the base class. This screen starts no requests of its own.
     */
    override fun onRequestError(requestType: RequestType, errorMessage: String) {
        super.onRequestError(requestType, errorMessage)
    }
}
