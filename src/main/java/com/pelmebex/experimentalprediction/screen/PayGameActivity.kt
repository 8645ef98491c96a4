/*
 * Shows a game order and lets the user pay for it with coins. On create, and again after the
 * recharge screen returns, it requests the game detail using the prediction ID, price and game ID
 * taken from the launch intent. onSuccess fills the views, stores the order ID and coin balance,
 * and rebinds the pay button. Pay then either confirms and pays, finishing with RESULT_OK and the
 * order ID, or offers a recharge. Failures of either request go to onRequestError.
 */
package com.pelmebex.experimentalprediction.screen

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import mango.common.navigation.ActivityRouter
import com.pelmebex.common.fragment.CoinRecharge2Fragment
import com.pelmebex.core.AppResources
import com.pelmebex.core.base.ActivityBase
import com.pelmebex.core.domain.User
import com.pelmebex.core.util.CommonUtil
import com.pelmebex.core.util.DateUtil
import com.pelmebex.core.view.Dialog1
import com.pelmebex.experimentalprediction.EventTracker
import com.pelmebex.experimentalprediction.model.OrderInfo
import com.pelmebex.experimentalprediction.net.ApiClient
import com.pelmebex.experimentalprediction.net.GameService
import com.pelmebex.experimentalprediction.net.RequestCallback
import com.pelmebex.experimentalprediction.net.RequestManager
import com.pelmebex.experimentalprediction.net.RequestType
import com.pelmebex.experimentalprediction.util.ErrorHandler

class PayGameActivity: ActivityBase(), RequestCallback {

    companion object {
        /**
         * The bundle keys here must match the keys the lazy properties below read back.
         */
        fun newIntent(context: Context, userPredictID: String, price: String, gameID: String): Intent {
            val intent = Intent(context, PayGameActivity::class.java)
            val bundle = Bundle()
            bundle.putString("com.dlt.paygame.intent_param_user_predict", userPredictID)
            bundle.putString("com.dlt.paygame.intent_param_price", price)
            bundle.putString("com.dlt.paygame.intent_param_game_id", gameID)
            intent.putExtras(bundle)
            return intent
        }
    }

    val requestManager = RequestManager()

    /**
     * Read on first access; extras!! throws if the activity was started without extras, and the
     * cast fails if a key is missing.
     */
    val userPreid: String by lazy { intent.extras!!["com.dlt.paygame.intent_param_user_predict"] as String }
    val price: String by lazy { intent.extras!!["com.dlt.paygame.intent_param_price"] as String }
    val gameid: String by lazy { intent.extras!!["com.dlt.paygame.intent_param_game_id"] as String }
    /**
     * Assigned only in onSuccess, before the pay listener exists, so the pay request always sees a
     * value; a null orderId becomes an empty string.
     */
    lateinit var orderid: String

    // The user's coin balance, compared against the order price
    var count: Int = 0

    /**
     * Runs on each game detail success, and each run replaces the pay click listener so it
     * compares against the latest price and balance.
     */
    @SuppressLint("SetTextI18n")
    private val onSuccess = { data: OrderInfo ->
        hideProgressDialog()
        findViewById<TextView>(AppResources.IdResource.order_name).text = data.name
        findViewById<TextView>(AppResources.IdResource.order_price).text = data.price.toString()
        orderid = data.orderId ?: ""
        count = data.count ?: 0
        findViewById<TextView>(AppResources.IdResource.number).text = "$count" + "个"

        findViewById<LinearLayout>(AppResources.IdResource.pay).setOnClickListener {
            // An equal balance counts as enough, and a null price counts as 0. With a balance of
            // 50 and a price of 30 the pay dialog opens; with a balance of 20 the recharge dialog
            // opens.
            if(this.count >= (data.price?: 0)) {
                val dialog = Dialog1(this)
                dialog.setContentText("本次pk需要${data.price}旺彩币，是否继续进行查看").setButtonTexts("确定", "取消").setButtonClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // The payment is sent only on the positive button. Its success block
                        // tracks the event, returns order_id to the caller and finishes. A failure
                        // reaches onRequestError as TYPE_PAY_GAME.
                        requestManager.executeWithoutResult(ApiClient.get().create(GameService::class.java).payGame(orderid), RequestType.TYPE_PAY_GAME, this) {
                            EventTracker.track("PK返多倍-支付-成功", "用户id", User.getCurrent().id, "PK方案", gameid, "PK额度", price, "支付时间", DateUtil.formatFull(System.currentTimeMillis()))
                            CommonUtil.toast("支付成功", this)
                            setResult(Activity.RESULT_OK, Intent().apply {
                                putExtra("order_id", orderid)
                            })
                            finish()
                        }
                    }
                    // Dismissed for either button, after any payment request has been started.
                    dialog.dismiss()
                }
                // The dialog is shown only while the activity is not finishing.
                if (!isFinishing) {
                    dialog.show()
                }
            } else {
                val dialog = Dialog1(this)
                dialog.setContentText("本次pk需要${data.price}旺彩币，您的旺彩币不足，是否进行购买").setButtonTexts("确定", "取消").setButtonClickListener { _, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        // 2001: request code of the coin recharge screen
                        ActivityRouter.startForResult(this, 2001, CoinRecharge2Fragment::class.java, null)
                    }
                    dialog.dismiss()
                }
                if (!isFinishing) {
                    dialog.show()
                }
            }
        }
    }

    /**
     * Adds nothing beyond the base behaviour.
     */
    override fun onRequestSuccess(requestType: RequestType) {
        super.onRequestSuccess(requestType)
    }

    /**
     * Refetches on any result from the recharge screen, whatever the resultCode, so the balance
     * and the pay listener are refreshed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 2001) {
            requestGameDetail()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(AppResources.LayoutResource.activity_pay_game)

        findViewById<ImageView>(AppResources.IdResource.back_btn).setOnClickListener {
            finish()
        }

        // Called after setContentView because onSuccess looks up views in this layout.
        requestGameDetail()
    }

    private fun requestGameDetail() {
        // This progress dialog is hidden by either onSuccess or onRequestError.
        showProgressDialog()
        requestManager.execute(ApiClient.get().create(GameService::class.java).getGameDetail(gameid, userPreid, price),
                RequestType.TYPE_GAME_DETAIL, this, onSuccess)
    }

    /**
     * ErrorHandler runs for every request type first. Pay failures then get a fixed toast and a
     * failure event carrying errorMessage, while detail failures show errorMessage itself.
     */
    override fun onRequestError(requestType: RequestType, errorMessage: String) {
        hideProgressDialog()
        ErrorHandler.handle(this, requestType)
        if (requestType == RequestType.TYPE_PAY_GAME) {
            CommonUtil.toast("支付失败", this)
            EventTracker.track("PK返多倍-支付-失败", "用户id", User.getCurrent().id, "PK方案", gameid, "PK额度", price, "支付时间", DateUtil.formatFull(System.currentTimeMillis()), "失败原因", errorMessage)
        } else {
            CommonUtil.toast(errorMessage, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        requestManager.release()
    }
}
