/*
 * Lets the user pick filter options and an optional numeric range for one lottery key, then opens
 * the result screen with those choices. onCreate wires the buttons, shows a progress dialog and
 * requests the options; resultCallback or onRequestFailed hides the dialog. A response with code
 * 0, or a failure of type TYPE_LOGIN_OUT, goes through openWebPage instead and closes this screen.
 * Each grid adapter is created only when its list first arrives with items, so any of them may
 * still be null when submit or reset runs.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.pelmebex.activity.WebViewForPayActivity
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.datahandler.ApiUrlManager
import com.pelmebex.core.domain.User
import com.pelmebex.core.util.DecimalInputFilter
import com.pelmebex.core.util.AppUtil
import com.pelmebex.core.view.GrideViewForScrollView
import com.pelmebex.experimentalprediction.adapter.PredictionGridAdapter
import com.pelmebex.experimentalprediction.module.PredictionResponse
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.FilterService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.util.hasItems

class FilterPredictionActivity : ActivityBase(), RequestCallback {
    companion object Launcher {
        fun createIntent(context: Context, lotteryKey: String): Intent = Intent(context, FilterPredictionActivity::class.java).putExtras(Bundle().apply { putString("com.dlt.gamelist.intent_param_lottery_key", lotteryKey) })
    }

    /**
     * Reads the key that createIntent stored, on first access. It throws if the extra is missing
     * or is not a String.
     */
    private val lotteryKeyDelegate = lazy { intent.extras.get("com.dlt.gamelist.intent_param_lottery_key") as String }
    private val requestManager = RequestManager()
    private var predictionAdapter: PredictionGridAdapter? = null
    private var masterAdapter: PredictionGridAdapter? = null
    private var rankingAdapter: PredictionGridAdapter? = null
    /**
     * For each list where hasItems holds, marks the first entry checked, then refreshes the
     * existing adapter or creates one and attaches it to its grid. A list without items leaves its
     * grid and adapter untouched, so the adapter may stay null.
     */
    @SuppressLint("SetTextI18n")
    private val resultCallback: (PredictionResponse) -> Unit = {
        hideProgressDialog()
        if (it.code == 0)
            openWebPage()
        else {
            if (it.predictions.hasItems()) {
                it.predictions?.first()?.isChecked = true
                predictionAdapter?.update(it.predictions) ?: kotlin.run {
                    predictionAdapter = PredictionGridAdapter(this@FilterPredictionActivity, it.predictions!!, R.layout.item_filterpredict)
                    findViewById<GrideViewForScrollView>(R.id.grid_prediction).adapter = predictionAdapter
                }
            }
            if (it.masters.hasItems()) {
                it.masters?.first()?.isChecked = true
                masterAdapter?.update(it.masters) ?: kotlin.run {
                    masterAdapter = PredictionGridAdapter(this@FilterPredictionActivity, it.masters!!, R.layout.item_filterpredict)
                    findViewById<GrideViewForScrollView>(R.id.grid_master).adapter = masterAdapter
                }
            }
            if (it.rankings.hasItems()) {
                it.rankings?.first()?.isChecked = true
                rankingAdapter?.update(it.rankings) ?: kotlin.run {
                    rankingAdapter = PredictionGridAdapter(this@FilterPredictionActivity, it.rankings!!, R.layout.item_filterpredict)
                    findViewById<GrideViewForScrollView>(R.id.grid_ranking).adapter = rankingAdapter
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_filter_prediction)
        findViewById<ImageView>(R.id.back_btn).setOnClickListener {
            finish()
        }

        // Both range fields share this one filter array.
        val filters = arrayOf<InputFilter>(DecimalInputFilter(100.0, 0))

        findViewById<EditText>(R.id.et_first).filters = filters
        findViewById<EditText>(R.id.et_second).filters = filters

        findViewById<TextView>(R.id.replace).setOnClickListener {
            resetInputs()
        }

        findViewById<TextView>(R.id.submit).setOnClickListener {
            var first = if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_first).text.toString())) "" else findViewById<EditText>(R.id.et_first).text.toString()
            var second = if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_second).text.toString())) "" else findViewById<EditText>(R.id.et_second).text.toString()
            // The range counts only when both fields are filled. If either is empty, both bounds
            // are sent as empty strings.
            val useRange = (!TextUtils.isEmpty(first) && !TextUtils.isEmpty(second))

            // Afterwards second holds the lower bound and first the upper one; unparsable input clears the range
            if (useRange) {
                try {
                    // For example, first 10 and second 30 are swapped to first 30, second 10,
                    // while 50 and 20 stay as they are. Text that toInt cannot parse, such as
                    // 12.5, throws and clears both.
                    if (first.toInt() <= second.toInt()) {
                        val temp = second
                        second = first
                        first = temp
                    }
                } catch (e: Exception) {
                    second = ""
                    first = ""
                }
            } else {
                first = ""
                second = ""
            }

            // Passes the three selected values (empty when a grid has no adapter), the lower bound
            // second and the upper bound first. The last argument is a label that joins the
            // prediction and master display values with '-'. It ends with the ranking display
            // value when no range is used, or with the range text otherwise.
            startActivity(FilterPredictionResultActivity.createIntent(this@FilterPredictionActivity, lotteryKey, predictionAdapter?.selectedValue()
                    ?: "", masterAdapter?.selectedValue() ?: "", rankingAdapter?.selectedValue()
                    ?: "", second, first, "" + predictionAdapter?.displayValue() + '-' + masterAdapter?.displayValue() + '-' + if (!useRange) rankingAdapter?.displayValue().toString() else second + "至" + first))
        }
        // The dialog is hidden by whichever callback answers the request.
        showProgressDialog()
        requestFilterData()
    }

    private fun requestFilterData() {
        requestManager.execute(ApiClient.get().create(FilterService::class.java).filter(lotteryKey), RequestType.TYPE_PREDICT_FILTER, this, resultCallback)
    }

    override fun onRequestFailed(requestType: RequestType, errorMessage: String) {
        hideProgressDialog()
        // A logged-out failure is handled like a code 0 response: open the web page and close this
        // screen.
        if (requestType == RequestType.TYPE_LOGIN_OUT)
            openWebPage()
        else
            AppUtil.showToast(errorMessage, this@FilterPredictionActivity)
    }

    /**
     * Builds the page URL from the lottery key, plus the session id when a user is logged in.
     * finish runs right after, so Back does not return here.
     */
    fun openWebPage() {
        startActivity(Intent(this@FilterPredictionActivity, WebViewForPayActivity::class.java).apply {
            val user = User.getCurrent()
            putExtra("url", ApiUrlManager.instance().buildUrl("v7/predict/predictcountindex?lottery_key=$lotteryKey" + (if (user == null) "" else "&sid=" + user.sessionId)))
            putExtra("lottery_key", lotteryKey)
        })

        finish()
    }

    /**
     * Calls clear on every adapter that exists and empties both range fields.
     */
    fun resetInputs() {
        predictionAdapter?.clear()
        masterAdapter?.clear()
        rankingAdapter?.clear()

        findViewById<EditText>(R.id.et_first).setText("")
        findViewById<EditText>(R.id.et_second).setText("")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels outstanding requests so that their callbacks do not run after the activity is
        // gone.
        requestManager.cancelAll()
    }

    val lotteryKey: String
        get() = lotteryKeyDelegate.value
}
