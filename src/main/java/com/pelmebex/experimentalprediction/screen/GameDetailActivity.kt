/*
 * Shows one PK entry whose id comes from the launch extras, loads its details and lets the user
 * pick a plan and enter an amount to pay for. onCreate starts the detail request. Its success
 * lambda fills the views, starts a carousel request with the returned lottery code and user id,
 * then builds the prediction grid and wires the click listeners. itemClickListener tracks the
 * chosen plan for submitClick. submitClick opens payment for a result under code 101, and
 * onActivityResult forwards the returned order id and closes this screen. The collect flag is only
 * changed locally and is recorded in onDestroy, which also cancels pending requests.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.common.view.ext.visibility.ViewVisibility
import com.pelmebex.common.util.BaseListAdapter
import com.pelmebex.core.R
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.datahandler.DataHandler
import com.pelmebex.core.util.AppUtil
import com.pelmebex.core.util.DecimalInputFilter
import com.pelmebex.core.view.GrideViewForScrollView
import com.pelmebex.core.view.HeadPortraitView
import com.pelmebex.experimentalprediction.EventTracker
import com.pelmebex.experimentalprediction.model.GameDetail
import com.pelmebex.experimentalprediction.model.PredictionInfo
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.GameService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.util.ErrorHandler
import com.pelmebex.experimentalprediction.view.CarouselView

class GameDetailActivity : ActivityBase(), RequestCallback {

    /**
     * Read lazily under the same key createIntent writes; launching without extras or without that
     * string fails at the `!!` or the cast.
     */
    val id: String by lazy {
        intent.extras!!.get("com.dlt.gamelist.intent_param_pkpubid") as String
    }

    /**
     * Mirrored on screen by updateCollectState and read in onDestroy to choose the record code.
     */
    private var collected = false
    val isCollected get() = collected

    lateinit var data: List<PredictionInfo>
    lateinit var gridAdapter: BaseListAdapter<PredictionInfo>

    var selectedIndex = 0
    /**
     * Keeps a single selected plan: it clears the flag on every item, sets it on the tapped one
     * and stores the index for submitClick. For example, tapping position 2 of 4 leaves only
     * data[2] selected and selectedIndex = 2.
     */
    val itemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
        if (position < data.size) {
            data.map { it.isSelected = false }
            data[position].isSelected = true
            selectedIndex = position
            gridAdapter.notifyDataSetChanged()
        }
    }

    @SuppressLint("SetTextI18n")
    private val success = fun(it: GameDetail) {
        hideProgressDialog()
        userId = it.user?.id ?: ""
        lotteryCode = it.lotteryCode ?: ""

        // The empty anonymous RequestCallback means this activity's onRequestError is not the
        // callback for the carousel request.
        requestManager.execute(ApiClient.get().create(GameService::class.java).getCarousel(lotteryCode, userId), RequestType.TYPE_GAME_CAROUSEL, object :
            RequestCallback {}, { carousels ->
            val view = findViewById(R.id.carouselview) as CarouselView
            view.showNotices(carousels.map {
                "${it.name} 刚刚PK了${it.multiple} ${it.amount}"
            })
        })

        pkId = it.pkId ?: ""
        (findViewById(R.id.user_icon) as HeadPortraitView).setPortrait(it.user?.avatarUrl, false);
        (findViewById(R.id.user_name) as TextView).text = it.user?.name
        (findViewById(R.id.rev_num) as TextView).text = it.user?.revNum
        (findViewById(R.id.fansNum) as TextView).text = it.user?.fansNum
        // Only collectState == 1 counts as collected; any other value, including null, shows the
        // uncollected state.
        updateCollectState(it.collectState == 1)
        (findViewById(R.id.collect) as LinearLayout).setOnClickListener {
            // A tap only flips the local flag and the UI; the final value is reported in
            // onDestroy.
            updateCollectState(!collected)
            if (collected) {
                AppUtil.showToast("已收藏", this)
            } else {
                AppUtil.showToast("取消收藏", this)
            }
        }
        // TextUtils.isEmpty treats null as empty, so the reason row is shown only for a non-empty
        // reason.
        if (!TextUtils.isEmpty(it.user?.reason)) {
            ViewVisibility.show(findViewById(R.id.reason) as RelativeLayout)
            (findViewById(R.id.tv_reason) as TextView).text = it.user?.reason
        }
        (findViewById(R.id.lottery_title) as TextView).text = it.lotteryTitle;
        (findViewById(R.id.play) as TextView).text = "${it.issue}期${it.issueNo}"
        (findViewById(R.id.progress) as ProgressBar).progress = it.progress ?: 0
        (findViewById(R.id.tv_progress) as TextView).text = "当前PK进度:${it.progress}%"
        (findViewById(R.id.paly_desc) as TextView).text = it.desc
        (findViewById(R.id.master_predict) as TextView).text = it.masterPrediction?.title
        // Both lateinit fields are assigned here before the grid and submit listeners that read
        // them are attached. A null predictions list gives an empty grid, and submitClick then
        // passes no bounds check.
        data = it.predictions ?: ArrayList()
        val gridView = findViewById(R.id.prediction_grid) as GrideViewForScrollView
        gridAdapter = PredictionGridAdapter(this, data, R.layout.item_game_detail)
        gridView.setAdapter(gridAdapter)
        gridView.setOnItemClickListener(itemClickListener)
        (findViewById(R.id.submit) as TextView).setOnClickListener(submitClick)
    }

    /**
     * Swaps the label, text colour, background and icon visibility for the collected or
     * uncollected look, then stores the flag.
     */
    private fun updateCollectState(isCollect: Boolean) {
        if (isCollect) {
            (findViewById(R.id.tv_collect) as TextView).setTextColor(Color.rgb(136, 136, 136))
            (findViewById(R.id.tv_collect) as TextView).text = "已收藏"
            (findViewById(R.id.collect) as LinearLayout).setBackgroundResource(R.drawable.bg_current_forecast_tv_fav_off)
            ViewVisibility.hide(findViewById(R.id.iv_collect) as ImageView)
        } else {
            (findViewById(R.id.tv_collect) as TextView).text = "收藏"
            (findViewById(R.id.tv_collect) as TextView).setTextColor(Color.rgb(218, 84, 84))
            (findViewById(R.id.collect) as LinearLayout).setBackgroundResource(R.drawable.bg_current_forecast_tv_fav)
            ViewVisibility.show(findViewById(R.id.iv_collect) as ImageView)
        }
        collected = isCollect
    }

    companion object {
        /**
         * The only place shown that writes the key id reads.
         */
        fun createIntent(context: Context, pkpubid: String): Intent {
            val intent = Intent(context, GameDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("com.dlt.gamelist.intent_param_pkpubid", pkpubid)
            return intent.putExtras(bundle)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 101 is the request code submitClick uses for payment. Only an OK result carrying data
        // moves on to the completion screen and finishes this one.
        if (requestCode == 101 && resultCode == RESULT_OK && data != null) {
            val orderId = data.getStringExtra("order_id")
            ErrorHandler.startActivity(this, CompleteCameDetailActivity.createIntent(this, orderId))
            finish()
        }
    }

    /**
     * Checks run in order: non-empty text, integer value, range 1..20, then a selected plan.
     */
    val submitClick = fun(v: View) {
        val editText = findViewById(R.id.et_predict) as EditText
        val predict = editText.text.toString()
        if (TextUtils.isEmpty(predict)) {
            AppUtil.showToast("请先写PK额度", this)
            return
        }
        // Text that is not an integer, such as "1.5", gives null here and the click does nothing,
        // with no toast.
        val predictTime = predict.toIntOrNull()
        if (null != predictTime) {
            val preTime = predict.toInt()
            // the PK amount must lie between 1 and 20
            if (preTime > 20 || preTime <= 0) {
                // For example, "0" or "21" shows this toast, while "20" moves on to the plan
                // check.
                AppUtil.showToast("请填写正确的PK额度", this)
                return
            } else if (selectedIndex < data.size) {
                // selectedIndex starts at 0, so without any tap index 0 passes the bounds check.
                // Its isSelected is still false, so this toast is shown.
                if (!data[selectedIndex].isSelected) {
                    AppUtil.showToast("请选择你要PK的方案", this)
                    return
                }
                val planId = data[selectedIndex].planId
                // A null planId is sent as an empty string; the payment result returns through
                // onActivityResult with code 101.
                ErrorHandler.startActivityForResult(this, PayGameActivity.newIntent(this, planId ?: "", predict, pkId), 101)
            }
        }
    }

    var lotteryCode = ""
    var pkId = ""
    var userId = ""
    /**
     * Shared by the detail and carousel requests so that onDestroy can cancel both.
     */
    val requestManager: RequestManager = RequestManager()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_game_detail)
        (findViewById(R.id.back_btn) as ImageView).setOnClickListener { finish() }
        (findViewById(R.id.et_predict) as EditText).filters = arrayOf<InputFilter>(DecimalInputFilter(20.0, 0))
        showProgressDialog()
        // The progress dialog shown above is hidden by either the success lambda or
        // onRequestError.
        requestDetail()

        EventTracker.track("PK返多倍-Pk详情页", "彩种", lotteryCode, "PK方案", id)
    }

    private fun requestDetail() {
        requestManager.execute(ApiClient.get().create(GameService::class.java).getDetail(id), RequestType.TYPE_GAME_DETAIL,
                this, success)
    }

    override fun onRequestSuccess(requestType: RequestType) {
        super.onRequestSuccess(requestType)
    }

    override fun onRequestError(requestType: RequestType, errorMessage: String) {
        // Hides the loading dialog so the error toast is not covered and the screen stays usable.
        hideProgressDialog()

        ErrorHandler.handleError(this, requestType)
        AppUtil.showToast(errorMessage, this)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Records 1001 if the entry is collected at exit and 1002 otherwise. userId and
        // lotteryCode are still empty if the detail never loaded.
        DataHandler.get().record(if (collected) 1001 else 1002, null, userId, lotteryCode)
        requestManager.cancelAll()
    }

}
