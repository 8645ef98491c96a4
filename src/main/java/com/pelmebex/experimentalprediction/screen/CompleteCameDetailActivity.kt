/*
 * Shows the detail of one PK prediction order, loaded by the order id that createIntent puts into
 * the launching intent and that the lazy id reads back. onCreate inflates the layout, wires the
 * back button, shows a progress dialog and calls loadDetail. loadDetail hands the game-detail call
 * to the RequestManager, with this activity as the callback and successCallback as the result
 * handler. On success the handler hides the dialog and fills the views, with visibility set by
 * status. On error the dialog is hidden and the message toasted; onDestroy cancels all requests on
 * the manager.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.common.view.ext.visibility.gone
import com.common.view.ext.visibility.visible
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.util.AppUtil
import com.pelmebex.core.view.HeadPortraitView
import com.pelmebex.experimentalprediction.util.ErrorHandler
import com.pelmebex.experimentalprediction.model.GameDetailData
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.GameService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType

class CompleteCameDetailActivity : ActivityBase(), RequestCallback {
    /**
     * Holds this screen's requests so onDestroy can cancel them all at once.
     */
    private val requestPresenter: RequestManager = RequestManager()

    companion object {
       fun createIntent(context: Context, ordersID:String) : Intent {
           return Intent(context, CompleteCameDetailActivity::class.java).putExtras(Bundle().apply {
               // This key must match the one read by id, or the cast in id fails.
               putString("com.dlt.gamelist.intent_param_oriderid", ordersID)
           })
       }
    }

    val id: String by lazy {
        // Lazy, so it is read only once the intent exists. A missing or non-String extra makes the
        // cast throw.
        intent.extras.get("com.dlt.gamelist.intent_param_oriderid") as String
    }

    /**
     * Any null part of the result leaves its text empty, since each field is read with ?. on a
     * nullable parent.
     */
    @SuppressLint("SetTextI18n")
    private val successCallback: (GameDetailData) -> Unit = { data ->
        hideProgressDialog()
        findViewById<HeadPortraitView>(AppResources.IdResource.user_icon).setPortrait(data.pkUser?.avatarUrl, false)
        findViewById<TextView>(AppResources.IdResource.user_name).setText(data.pkUser?.nickname)
        findViewById<TextView>(AppResources.IdResource.rev_num).setText(data.pkUser?.revCount)
        findViewById<TextView>(AppResources.IdResource.fansNum).setText(data.pkUser?.fansCount)

        findViewById<TextView>(AppResources.IdResource.lottery_title).setText(data.lotteryTitle)
        findViewById<TextView>(AppResources.IdResource.play).setText("${data.issueYear}期${data.issueNumber}")
        findViewById<TextView>(AppResources.IdResource.master_predict).setText(data.masterPrediction?.text)
        findViewById<TextView>(AppResources.IdResource.user_predict).setText(data.userPrediction?.text)
        findViewById<TextView>(AppResources.IdResource.refund).setText("${if (data.refund == null) 0 else data.refund}旺彩币")
        // status: -1 awaiting draw, 0 PK lost, 1 PK won
        if (data.status == -1) {
            findViewById<TextView>(AppResources.IdResource.result).setText("待开奖")
            // The result row and both prediction rows are hidden until the draw.
            findViewById<TextView>(AppResources.IdResource.result).gone()
            findViewById<TextView>(AppResources.IdResource.master_predict).gone()
            findViewById<TextView>(AppResources.IdResource.user_predict).gone()
            findViewById<TextView>(AppResources.IdResource.pk_status).setText("等待开奖")
            findViewById<TextView>(AppResources.IdResource.pk_status).setTextColor(Color.parseColor("#222222"))
        } else if (data.status == 0) {
            // On a lost PK, the result and the master's prediction are shown and the user's
            // prediction is hidden.
            findViewById<TextView>(AppResources.IdResource.result).setText(data.resultPrediction?.text)
            findViewById<TextView>(AppResources.IdResource.result).visible()
            findViewById<TextView>(AppResources.IdResource.master_predict).visible()
            findViewById<TextView>(AppResources.IdResource.user_predict).gone()
            findViewById<TextView>(AppResources.IdResource.pk_status).setText("PK失败")
            findViewById<TextView>(AppResources.IdResource.pk_status).setTextColor(Color.parseColor("#539512"))
        } else if (data.status == 1) {
            // On a won PK this is reversed: the user's prediction is shown and the master's is
            // hidden. Any other status matches no branch, so these views keep their current state.
            findViewById<TextView>(AppResources.IdResource.result).setText(data.resultPrediction?.text)
            findViewById<TextView>(AppResources.IdResource.result).visible()
            findViewById<TextView>(AppResources.IdResource.master_predict).gone()
            findViewById<TextView>(AppResources.IdResource.user_predict).visible()
            findViewById<TextView>(AppResources.IdResource.pk_status).setText("PK胜利")
            findViewById<TextView>(AppResources.IdResource.pk_status).setTextColor(Color.parseColor("#DB5858"))
        }
        findViewById<TextView>(AppResources.IdResource.user_predict_desc).setText("命中返${data.userPrediction?.rate}倍")
        findViewById<TextView>(AppResources.IdResource.limit).setText("${data.limit}旺彩币")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.LayoutResource.activity_complete_game_detail)
        findViewById<ImageView>(AppResources.IdResource.back_btn).setOnClickListener { view ->
            finish()
        }
        // The dialog is shown before loading so that both the success and the error path can hide
        // it.
        showProgressDialog()
        loadDetail()
    }

    private fun loadDetail(){
        // Builds the service from the shared ApiClient holder. TYPE_GAME_DETAIL tags the request
        // and is passed back to the callbacks.
        requestPresenter.request(ApiClient.ClientHolder.get().create(GameService::class.java).getGameDetail(id), RequestType.TYPE_GAME_DETAIL, this, successCallback)
    }

    override fun onRequestStart(requestType: RequestType) {
        super.onRequestStart(requestType)
    }

    override fun onRequestError(requestType: RequestType, errorMessage: String) {
        // ErrorHandler receives the request type before the dialog is hidden and the message is
        // toasted.
        ErrorHandler.handle(this, requestType)
        hideProgressDialog()
        AppUtil.showToast(errorMessage, this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels everything still queued on this screen's RequestManager once the screen is
        // destroyed.
        requestPresenter.cancelAll()
    }
}
