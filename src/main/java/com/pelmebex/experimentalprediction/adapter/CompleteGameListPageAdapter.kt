/*
 * Pager adapter that builds one CompleteGameListFragment per string in pageConfig and labels each
 * page by passing that same string to TrendUtil.
 */
package com.pelmebex.experimentalprediction.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.pelmebex.common.trend.TrendUtil
import com.pelmebex.experimentalprediction.screen.CompleteGameListFragment

class CompleteGameListPageAdapter(private val pageConfig: List<String>, fm: FragmentManager)
    : FragmentPagerAdapter(fm) {

    /**
     * Built once, in list order, so index i in fragments and in pageConfig refers to the same
     * page; an empty pageConfig gives zero pages.
     */
    private val fragments = pageConfig.map { CompleteGameListFragment.newInstance(it) }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    override fun getPageTitle(position: Int) = TrendUtil.getDisplayName(pageConfig[position])

}
