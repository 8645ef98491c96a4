/*
 * Pager adapter that turns each FilterPredictionResult into one FilterPredictionResultFragment,
 * passes the shared type to every page, and uses each result's title as its tab label.
 */
package com.pelmebex.experimentalprediction.adapter

import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter

import com.pelmebex.experimentalprediction.module.FilterPredictionResult
import com.pelmebex.experimentalprediction.screen.FilterPredictionResultFragment

class FilterResultPageAdapter(private val type: Int,
                              private val results: List<FilterPredictionResult>,
                              fm: FragmentManager) : FragmentPagerAdapter(fm) {

    /**
     * Created once, in results order, so a position indexes fragments and results alike.
     */
    private val fragments = results.map { FilterPredictionResultFragment.newInstance(it, type) }

    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size

    /**
     * A null title becomes an empty label rather than null.
     */
    override fun getPageTitle(position: Int) = results[position].getTitle() ?: ""

}
