/*
 * Shows one filtered prediction result as a list of balls inside the result pager. newInstance
 * stores the result and the page color in the arguments, and the lazy result and color properties
 * read them back. onViewCreated then calls setupList, which fills the recycler from the result's
 * balls and adds a header. The header's two selections toggle number and count sorting on the
 * shared BallListAdapter, each with its own direction flag and arrow icon.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.common.view.ext.visibility.ViewVisibility
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView
import com.pelmebex.core.AppResources
import com.pelmebex.experimentalprediction.adapter.BallListAdapter
import com.pelmebex.experimentalprediction.module.FilterPredictionResult

/**
 * 筛选预测结果单元
 */
class FilterPredictionResultFragment : Fragment() {

    /**
     * Read from the arguments on first use, so the fragment must be created through newInstance.
     * Arguments also survive when the system recreates the fragment.
     */
    val result by lazy { arguments!!.get(BUND_PARAM_RESULT) as FilterPredictionResult }
    val color by lazy { arguments!!.get(BUND_PARAM_COLOR) as Int }
    var adapter: BallListAdapter? = null
    /**
     * The two sort columns have separate direction flags. Each starts false, so the first tap on a
     * column sorts it descending.
     */
    var numberExpanded: Boolean = false
    var countExpanded: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(AppResources.LayoutResource.fragment_filter_result, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This inflater is used only for the list header inside setupList.
        val inflater = LayoutInflater.from(activity)
        setupList(inflater)
    }

    @SuppressLint("SetTextI18n")
    private fun setupList(inflater: LayoutInflater) {
        // A null ball list becomes an empty list, so the adapter always receives a list.
        adapter = BallListAdapter(color, activity!!, result.getBalls() ?: ArrayList())
        with(view!!.findViewById<XRecyclerView>(AppResources.IdResource.rc_list)) {
            layoutManager = LinearLayoutManager(activity)
            adapter = this@FilterPredictionResultFragment.adapter
            // Pull-to-refresh and load-more are turned off because the whole list arrives at once
            // from the arguments.
            setPullRefreshEnabled(false)
            setLoadingMoreEnabled(false)
        }


        // The header is inflated against the recycler to get layout params but is not attached; it
        // is then added as an XRecyclerView header view.
        val header = inflater.inflate(AppResources.LayoutResource.fragment_filter_result_header, view!!.findViewById<XRecyclerView>(AppResources.IdResource.rc_list), false)
        view!!.findViewById<XRecyclerView>(AppResources.IdResource.rc_list).addHeaderView(header)
        val numberImage = header.findViewById<ImageView>(AppResources.IdResource.number)
        val numberSelection = header.findViewById<LinearLayout>(AppResources.IdResource.number_selection)
        val countImage = header.findViewById<ImageView>(AppResources.IdResource.count)
        val countSelection = header.findViewById<LinearLayout>(AppResources.IdResource.count_selection)
        val count = header.findViewById<TextView>(AppResources.IdResource.publish_count)
        // When the unpredicted count is null, only the fixed suffix is shown.
        count.text = "${result.getUnpredictNum()
                ?: ""}人未发号"
        // Showing this arrow and hiding the other marks which column is sorted. Flags are not
        // reset when switching columns: tapping count once (descending), then number, then count
        // again sorts count ascending.
        countSelection.setOnClickListener {
            ViewVisibility.show(countImage)
            ViewVisibility.hide(numberImage)
            countExpanded = !countExpanded
            if (countExpanded) {
                countImage.setImageResource(AppResources.ResourceDrawables.filter_prediction_down)
                adapter?.sortByCountDescending()
            } else {
                countImage.setImageResource(AppResources.ResourceDrawables.filter_prediction_up)
                adapter?.sortByCountAscending()
            }
        }
        // The same toggle for the number column: true shows the down icon and sorts by number
        // descending, false shows the up icon and sorts ascending.
        numberSelection.setOnClickListener {
            ViewVisibility.show(numberImage)
            ViewVisibility.hide(countImage)
            numberExpanded = !numberExpanded
            if (numberExpanded) {
                numberImage.setImageResource(AppResources.ResourceDrawables.filter_prediction_down)
                adapter?.sortByNumberDescending()
            } else {
                numberImage.setImageResource(AppResources.ResourceDrawables.filter_prediction_up)
                adapter?.sortByNumberAscending()
            }
        }
    }

    companion object Factory {
        private const val BUND_PARAM_RESULT = "bund_param_result"
        private const val BUND_PARAM_COLOR = "bund_param_color"

        /**
         * Packs the result as a Parcelable and the color as an Int under the keys that result and
         * color read.
         */
        fun newInstance(result: FilterPredictionResult, color: Int) = FilterPredictionResultFragment().apply {
            arguments = Bundle().apply {
                putParcelable(BUND_PARAM_RESULT, result)
                putInt(BUND_PARAM_COLOR, color)
            }
        }
    }
}
