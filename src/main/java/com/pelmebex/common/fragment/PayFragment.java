/*
 * Runs an order payment screen: it reads the order parameters passed in, hands them to a
 * PayChannelPresenter, and draws one clickable row per payment channel it is given. A row tap maps
 * the channel key to a numeric channel id and sends it, with the shared payParams map, back to the
 * presenter; onDataLoaded then starts the matching payment SDK, plugin or web page and records
 * orderId. Each payment route reports back in its own way: a handler message, a plugin callback or
 * an activity result. A reported success starts polling the trade status, repeating 2000 ms apart
 * until the order reads as paid, when the activity finishes with RESULT_OK and the orderId. Coin
 * payment instead sends one request and finishes the activity on its reply.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.toolbox.NetworkImageView;
import com.ipaynow.plugin.api.IpaynowPlugin;
import com.ipaynow.plugin.manager.route.dto.ResponseParams;
import com.ipaynow.plugin.manager.route.impl.ReceivePayResult;
import com.ipaynow.plugin.view.IpaynowLoading;
import com.pelmebex.common.fragment.upload.ListView2;
import com.pelmebex.common.model.PayChannel;
import com.pelmebex.common.callback.DataCallback;
import com.pelmebex.common.presenter.PayChannelPresenter;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.api.TradePreview;
import com.pelmebex.login.api.TradePreviewApi;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;

import java.util.HashMap;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

/**
 * Serves as click listener for its own buttons and channel rows, as receiver of the Ipaynow plugin
 * result, as the view attached to paymentPresenter and as the ResponseListener for the coin
 * payment and trade status requests; all these entry points share the fields below.
 */
public class PayFragment extends FragmentBase implements View.OnClickListener, ReceivePayResult, ListView2, ResponseListener {
    /**
     * Message code that carries the raw PayTask result string from the payment thread to handler.
     */
    private static final int SDK_PAY_FLAG = 1004;

    /**
     * Request id for trade status queries; onSuccess routes replies with this id to the polling
     * logic.
     */
    private static final int REQUEST_ORDER = 1007;
    /**
     * Request id for paying with coins; onSuccess finishes the activity based on the reply status.
     */
    private static final int TAOCAN_CAIBI_ID = 1006;

    /**
     * Request code for the coin recharge screen; when it returns, the order preview is requested
     * again.
     */
    private static final int RECHARGE_FOR_PAY = 2001;
    /**
     * Request code for the bank card web page opened for channel 1003; only RESULT_OK from it
     * starts polling.
     */
    private static final int PAY_FOR_ECO = 2000;

    /**
     * Loading view taken from the plugin; it is fetched and installed only for channel 1008.
     */
    IpaynowLoading loading;
    private IpaynowPlugin ipaynowPlugin;
    /**
     * Order parameters from the "data" argument; the same map gets channel and user_ip written
     * into it and is reused for every later request.
     */
    private HashMap<String, String> payParams;
    /**
     * Order id from the latest channel reply; the polling request reads it when it runs, so a
     * newer reply changes which order is polled.
     */
    private String orderId;
    private View rootView;
    /**
     * Order preview; null until onLoginResult runs, and both coin dialogs do nothing while it is
     * null.
     */
    private TradePreview orderInfo;
    private DataCallback paymentPresenter;
    /**
     * Holds "wfy_pay" after channel 1009 starts its plugin; dispatchActivityResult reads it to
     * pick how results are parsed.
     */
    private String payType = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_buy_presingle, container, false);

        setupTitle(rootView, "支付订单");

        // Arguments and their "data" entry must be present, since payParams.get is called right
        // after without a check.
        payParams = (HashMap<String, String>) getArguments().getSerializable("data");
        ipaynowPlugin = IpaynowPlugin.getInstance().init(getActivity());
        boolean shoudHideTaocan = getArguments().getBoolean("hidetaocan", false);
        boolean shoudShowDetail = getArguments().getBoolean("price_detail", false);
        String business = payParams.get("business");
        // The presenter is given this fragment, then the map and the business value read from it;
        // clicks later reuse the same presenter through onDataLoaded.
        paymentPresenter = new PayChannelPresenter();
        paymentPresenter.attachView(this);
        paymentPresenter.onMapLoaded(payParams);
        paymentPresenter.onMessage(business);
        // The progress indicator is shown twice while the channel list loads; whether one
        // hideLoading2 clears both depends on FragmentBase.
        showLoading();
        // Kept in a field because the detail toggle in onClick swaps its arrow drawable.
        switchIcon = (ImageView) rootView.findViewById(AppResources.IdRes.iv_buy_presingle_img);
        // Each fixed button goes to onClick; channel rows get their listener separately in
        // onItemsLoaded.
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.buy});
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.buy2});
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.iv_pay_fragment_ad});
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.ll_buy_presingle_switch});
        // hidetaocan defaults to false, so the package block stays visible unless the caller asks
        // otherwise.
        if (shoudHideTaocan) {
            ((LinearLayout) rootView.findViewById(AppResources.IdRes.show_taocan)).setVisibility(View.GONE);
        }
        // price_detail reveals the detail block and the ad image; the price lines inside it are
        // toggled later by the switch row.
        if (shoudShowDetail) {
            ((LinearLayout) rootView.findViewById(AppResources.IdRes.ll_buy_presingle_detail)).setVisibility(View.VISIBLE);
            AppUtil.setChildVisibility(rootView, AppResources.IdRes.iv_pay_fragment_ad, View.VISIBLE);
        }
        showLoading();
        return rootView;
    }

    /**
     * Only the dialog's btn_ok logs both events and opens the package page or login; other clicks
     * inside the dialog do nothing here.
     */
    private void showAdDialog() {
        DialogHelper.showPrizeDetailDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == AppResources.IdRes.btn_ok) {
                    EventLogger.logEvent("BAOYUEGUANGGAOTANCHUANG", getActivity());
                    EventLogger.logEvent("BAOYUEGUANGGAO", getActivity());
                    openTaocanOrLogin();
                }
            }
        });
    }

    /**
     * Opens the package page in a web view when a user is logged in, putting the user's sessionId
     * into the query string; otherwise opens login with no fragment spec.
     */
    private void openTaocanOrLogin() {
        LoginManager.getInstance().getUser();
        if (User.isLoggedIn()) {
            FragmentSpec like = new FragmentSpec(WebviewFragment.class.getName())
                    .putString("url", UrlBuilder.getInstance().buildSecureUrl(new String[]{"html/mytaocan?sid=" + LoginManager.getInstance().getUser().sessionId}))
                    .putBoolean("ksenfp_c0032_", true)
                    .setTitle("旺彩币说明")
                    .setAnimated(false);
            TabHostActivity.startWithFragmentSpec(getActivity(), like);
        } else {
            LoginActivity.startWithFragmentSpec(getActivity(), null);
        }
    }

    /**
     * 当前页面名称
     */
    @Override
    public String getPageName() {
        return "payment_order";
    }

    @Override
    public void onClick(View v) {
        // Fixed buttons are matched first; any other view reaching this method is taken to be a
        // channel row whose tag holds its key.
        if (v.getId() == AppResources.IdRes.buy) {
            TabHostActivity.startWithFragment(getContext(), PlansFragment.class, null);
        } else if (v.getId() == AppResources.IdRes.buy2) {
            TabHostActivity.startWithFragment(getContext(), CoinRecharge2Fragment.class, null);
        } else if (v.getId() == AppResources.IdRes.iv_pay_fragment_ad) {
            EventLogger.logEvent("BAOYUEGUANGGAO", getActivity());
            openTaocanOrLogin();
        } else if (v.getId() == AppResources.IdRes.ll_buy_presingle_switch) {
            // detailCollapsed is true while the price detail is hidden, so the next tap expands it.
            if (detailCollapsed) {
                AppUtil.setChildVisibility(rootView, AppResources.IdRes.tv_buy_presingle_price_detail, View.VISIBLE);
                switchIcon.setBackgroundResource(AppResources.DrawableRes.iconfont_fanhui_up);
                AppUtil.setTextById(getActivity(), AppResources.IdRes.tv_buy_presingle_switch, "收起价格明细");
                detailCollapsed = false;
            } else {
                AppUtil.setChildVisibility(rootView, AppResources.IdRes.tv_buy_presingle_price_detail, View.GONE);
                switchIcon.setBackgroundResource(AppResources.DrawableRes.iconfont_fanhui_down);
                AppUtil.setTextById(getActivity(), AppResources.IdRes.tv_buy_presingle_switch, "展开价格明细");
                detailCollapsed = true;
            }

        } else {
            // Tag set in onItemsLoaded to the channel key. Example: tag "nowpay_weixin" gives
            // channelId 1005, while a key not listed keeps 0 and is still passed on.
            String key = (String) v.getTag();
            int channelId = 0;

            if (key.equalsIgnoreCase("alipay")) {
                channelId = 1001;
            } else if (key.equalsIgnoreCase("nowpay_alipay")) {
                channelId = 1002;
            } else if (key.equalsIgnoreCase("nowpay_qq")) {
                channelId = 1008;
            } else if (key.equalsIgnoreCase("nowpay_weixin")) {
                channelId = 1005;
            } else if (key.equalsIgnoreCase("weifutong_weixin")) {
                channelId = 1009;
            } else if (key.equalsIgnoreCase("payeco")) {
                channelId = 1003;
            } else if (key.equalsIgnoreCase("caibi")) {
                // The prompt needs the price from orderInfo, so the tap is ignored until the
                // preview has loaded.
                if (orderInfo == null) {
                    return;
                }
                final Dialog1 dialog = new Dialog1(getContext());
                dialog.hideTitle()
                        .setContentText("查看本次专家预测需消耗" + orderInfo.price + "旺彩币，是否继续进行查看")
                        .setButtonTexts("确定", "取消")
                        .setButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // which == -1 is DialogInterface.BUTTON_POSITIVE, the confirm
                                // button; cancel only dismisses.
                                if (which == -1) {
                                    // Sends payParams as it stands; the reply comes back to
                                    // onSuccess under TAOCAN_CAIBI_ID.
                                    ApiRequester.getInstance().payRankWithCaibi(TAOCAN_CAIBI_ID, PayFragment.this, payParams);
                                }
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return;
            } else if (key.equalsIgnoreCase("caibi_lack")) {
                if (orderInfo == null) {
                    return;
                }
                final Dialog1 dialog = new Dialog1(getContext());
                dialog.hideTitle()
                        .setContentText("查看本次专家预测需消耗" + orderInfo.price + "旺彩币，您的旺彩币不足，是否进行购买")
                        .setButtonTexts("确定", "取消")
                        .setButtonClickListener(new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                if (which == -1) {
                                    // Opens recharge for a result; dispatchActivityResult requests
                                    // the preview again when it returns, whatever the result code.
                                    TabHostActivity.startForFragmentResult(getActivity(), RECHARGE_FOR_PAY, CoinRecharge2Fragment.class, null);
                                }
                                dialog.dismiss();
                            }
                        });
                dialog.show();
                return;
            }

            // Written into the shared map, so later requests that reuse payParams carry the last
            // chosen channel and this IP.
            payParams.put("channel", key);
            payParams.put("user_ip", AppUtil.getLocalIpAddress(getActivity(), false));

            // Both Weixin channels need the app; without it the tap ends here with a toast and
            // nothing is sent.
            if (1005 == channelId || 1009 == channelId) {
                boolean weixinInstalled = AppUtil.isWeixinInstalled(getActivity());
                if (!weixinInstalled) {
                    AppUtil.showToast("微信未安装", getActivity());
                    return;
                }
            }
            // onDataLoaded below switches on the same channel ids used here; the loading shown
            // next is cleared there.
            paymentPresenter.onDataLoaded(channelId, payParams);
            showLoading();
        }
    }

    /**
     * true while the price lines are hidden; flipped only by the switch row in onClick.
     */
    private boolean detailCollapsed = true;
    private ImageView switchIcon;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!detailCollapsed) {
            detailCollapsed = true;
        }
        // Removes every pending message and posted runnable, so a queued status poll cannot fire
        // after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the fragment; only SDK_PAY_FLAG messages are acted on.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult splits the raw string; only resultStatus decides the outcome
                    // below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 9000 gets a success toast and 8000 a pending one; both poll at once, so
                    // finishing waits for the server's trade status. 6001 shows cancelled and any
                    // other status, null included, shows failed.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        AppUtil.showToast("支付成功", getActivity());
                        queryOrderDelayed(0);
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            AppUtil.showToast("支付结果确认中, 请稍后查询", getActivity());
                            queryOrderDelayed(0);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            AppUtil.showToast("已取消支付", getActivity());
                        } else {
                            AppUtil.showToast("支付失败", getActivity());
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onSuccess(int requestId, Object result, Object cached) {
        // Every reply first clears the loading indicator.
        hideLoading2();
        try {
            switch (requestId) {
                case TAOCAN_CAIBI_ID:
                    JSONObject json = (JSONObject) result;

                    // A missing status defaults to "1", so only an explicit "0" counts as bought;
                    // either way the activity finishes, with RESULT_OK or RESULT_CANCELED.
                    String status = json.optString("status", "1");
                    if (status.equals("0")) {
                        AppUtil.showToast("已成功购买预测号码", getActivity());
                        getActivity().setResult(Activity.RESULT_OK);
                        getActivity().finish();
                    } else {
                        AppUtil.showToast("未成功购买, 请稍后重试", getActivity());
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                    break;
                case REQUEST_ORDER:
                    JSONObject data = (JSONObject) result;
                    // optInt gives 0 when orders_status is absent, which is handled like unpaid.
                    // Example: replies 0, 0, 1 mean two more queries 2000 ms apart, then the
                    // activity finishes with RESULT_OK and orderId in the intent.
                    int status1 = data.optInt("orders_status");
                    if (status1 == 1) {
                        handler.removeMessages(REQUEST_ORDER);
                        Intent intent = new Intent();
                        intent.putExtra("orderId", orderId);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        queryOrderDelayed(2000);
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showErrorDialog();
        }
    }

    /**
     * Dismissing this dialog runs the activity's back handling; the null check covers showDialog
     * returning no dialog.
     */
    private void showErrorDialog() {
        Dialog dialog = CommonDialog.showDialog(getActivity(), "出错了", "未成功获取数据, 请稍后重试", "确定", true);
        if (dialog != null) {
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().onBackPressed();
                }
            });
        }
    }

    @Override
    public boolean onBackPressed() {
        handler.removeMessages(REQUEST_ORDER);
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }
        return true;
    }

    /**
     * Posts a trade status request after delay ms; it runs on the handler's thread and reads
     * orderId at that moment, not when scheduled. A delay of 0 follows a reported success, 2000
     * separates repeated checks.
     */
    private void queryOrderDelayed(int delay) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiRequester.getInstance().loadTradeStatus(REQUEST_ORDER, orderId, PayFragment.this);
            }
        }, delay);
    }

    @Override
    public void dispatchActivityResult(final int requestCode, int resultCode, Intent data) {
        // payType is set to "wfy_pay" only when channel 1009 starts its plugin and is cleared when
        // channel 1003 starts, so a plugin result takes this branch even if its requestCode
        // differs. While it is set, bank-card results are not handled below; recharge results
        // always are.
        if (payType.equals("wfy_pay") && requestCode != RECHARGE_FOR_PAY) {
            // A null data intent skips all handling, so no toast is shown.
            if (data != null) {
                int defaultState = -1;
                // An empty or missing resultCode extra shows nothing.
                String respCode = data.getExtras().getString("resultCode");
                if (!TextUtils.isEmpty(respCode)) {
                    // SUCCESS maps to 0 and polls, NOTPAY to 1 and shows a cancel toast, and any
                    // other text keeps -1, which shows a failure toast.
                    switch (respCode) {
                        case "SUCCESS":
                            defaultState = 0;
                            break;
                        case "NOTPAY":
                            defaultState = 1;
                            break;
                    }
                    switch (defaultState) {
                        case 0:
                            queryOrderDelayed(0);
                            break;
                        case 1:
                            AppUtil.showToast("取消支付", getContext());
                            break;
                        default:
                            AppUtil.showToast("支付失败", getContext());
                            break;
                    }
                }
            }
        } else {
            if (requestCode == RECHARGE_FOR_PAY) {
                TradePreviewApi api = new TradePreviewApi(LoginManager.getInstance());
                // The preview is fetched again with the same payParams, with the loading indicator
                // shown while it runs.
                api.preview(1, payParams, this);
                showLoading();
            } else if (requestCode == PAY_FOR_ECO && resultCode == Activity.RESULT_OK) {
                queryOrderDelayed(0);
            } else if (requestCode == 0 && data != null) {
                String respCode = data.getExtras().getString("respCode");
                String errorCode = data.getExtras().getString("errorCode");
                String respMsg = data.getExtras().getString("respMsg");
                StringBuilder builder = new StringBuilder();
                if (!TextUtils.isEmpty(respCode)) {
                    if (respCode.equals("00")) {
                        builder.append("交易状态:" + "成功");
                        queryOrderDelayed(0);
                    }
                    if (respCode.equals("02")) {
                        builder.append("交易状态:" + "取消");
                    }
                    if (respCode.equals("01")) {
                        builder.append("交易状态:" + "失败").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);
                    }
                    if (respCode.equals("03")) {
                        builder.append("交易状态:" + "未知").append("\n").append("错误码:" + errorCode).append("原因:" + respMsg);
                    }
                    AppUtil.showToast(builder.toString(), getActivity());
                }
            }
        }
    }

    /**
     * 接受支付结果返回
     */
    @Override
    public void onIpaynowTransResult(ResponseParams responseParams) {
        // Receiver set through setCallResultReceiver for channels 1002, 1005 and 1008. Only "00"
        // starts polling; the rest only build toast text. Example: respCode "01", errorCode "E1",
        // respMsg "x" gives "提示:交易状态:失败\n错误码:E1原因:x".
        String respCode = responseParams.respCode;
        String errorCode = responseParams.errorCode;
        String respMsg = responseParams.respMsg;
        StringBuilder builder = new StringBuilder();
        if (respCode.equals("00")) {
            builder.append("交易状态:" + "成功");
            queryOrderDelayed(0);
        } else if (respCode.equals("02")) {
            builder.append("交易状态:" + "取消");
        } else if (respCode.equals("01")) {
            builder.append("交易状态:" + "失败").append("\n").append("错误码:").append(errorCode).append("原因:" + respMsg);
        } else if (respCode.equals("03")) {
            builder.append("交易状态:" + "未知").append("\n").append("原因:" + respMsg);
        } else {
            builder.append("respCode=").append(respCode).append("\n").append("respMsg=").append(respMsg);
        }
        AppUtil.showToast("提示:" + builder.toString(), getActivity());
    }

    /**
     * 加载订单信息
     */
    @Override
    public void onLoginResult(TradePreview orderInfo) {
        // Stores the preview for the coin dialogs and fills the order labels.
        this.orderInfo = orderInfo;
        AppUtil.setTextById(getContext(), AppResources.IdRes.order_name, this.orderInfo.subject + "");
        // Double.toString always keeps a decimal part, so price 12 shows as ￥12.0元 and 9.9 as
        // ￥9.9元.
        String priceStr = "￥" + Double.toString(this.orderInfo.price) + "元";
        AppUtil.setTextById(getContext(), AppResources.IdRes.order_price, priceStr);
        // Each optional price line is made visible only when its text is non-empty; empty ones
        // keep the visibility the layout gave them.
        if (!TextUtils.isEmpty(this.orderInfo.basePrice)) {
            AppUtil.setChildVisibility(rootView, AppResources.IdRes.tv_buy_presingle_basic_charge, View.VISIBLE);
            AppUtil.setTextById(getContext(), AppResources.IdRes.tv_buy_presingle_basic_charge, this.orderInfo.basePrice);
        }
        if (!TextUtils.isEmpty(this.orderInfo.weekAddPrice)) {
            AppUtil.setChildVisibility(rootView, AppResources.IdRes.tv_buy_presingle_w_detail, View.VISIBLE);
            AppUtil.setTextById(getContext(), AppResources.IdRes.tv_buy_presingle_w_detail, this.orderInfo.weekAddPrice);
        }
        if (!TextUtils.isEmpty(this.orderInfo.monthAddPrice)) {
            AppUtil.setChildVisibility(rootView, AppResources.IdRes.tv_buy_presingle_m_detail, View.VISIBLE);
            AppUtil.setTextById(getContext(), AppResources.IdRes.tv_buy_presingle_m_detail, this.orderInfo.monthAddPrice);
        }
        // ifAlert opens the prize dialog as soon as the preview arrives.
        if (this.orderInfo.ifAlert) {
            showAdDialog();
        }
    }

    @Override
    public void onLoadStart() {
        // Clears loading and shows the error dialog, whose dismissal backs out of the screen;
        // hideLoading and showEmpty do the same.
        hideLoading2();
        showErrorDialog();
    }


    @Override
    public void onDataLoaded(int channelId, JSONObject data) {
        // Clears the loading shown by onClick before acting on the reply.
        hideLoading2();
        try {
            switch (channelId) {
                case 1001:
                    try {
                        // orders_id is kept for polling; an empty data string ends with a toast
                        // and the activity's back handling, the same check each channel below
                        // repeats.
                        orderId = data.optString("orders_id", "");
                        final String alBody = data.optString("data", "");
                        if (TextUtils.isEmpty(alBody)) {
                            AppUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        // PayTask.pay blocks until the payment UI finishes, so it runs on its own
                        // thread; the raw result goes back to handler as an SDK_PAY_FLAG message.
                        Runnable payRunnable = new Runnable() {
                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(getActivity());
                                String result = alipay.pay(alBody, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1008:
                    try {
                        orderId = data.optString("orders_id", "");
                        String bodyQWI = data.optString("data", "");
                        if (TextUtils.isEmpty(bodyQWI)) {
                            AppUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        // Channel 1008 keeps the plugin's default loading view, while 1002 and
                        // 1005 pass null instead.
                        loading = ipaynowPlugin.getDefaultLoading();
                        ipaynowPlugin.setCustomLoading(loading).setCallResultReceiver(this).pay(bodyQWI);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1002:
                    try {
                        orderId = data.optString("orders_id", "");
                        String bodyALI = data.optString("data", "");
                        if (TextUtils.isEmpty(bodyALI)) {
                            AppUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        ipaynowPlugin.setCustomLoading(null).setCallResultReceiver(this).pay(bodyALI);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1003:
                    try {
                        orderId = data.optString("orders_id", "");
                        String bodyALI = data.optString("data", "");
                        if (TextUtils.isEmpty(bodyALI)) {
                            AppUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        // Cleared so the PAY_FOR_ECO result is not parsed as a channel 1009 plugin
                        // result.
                        payType = "";
                        FragmentSpec fragmentSpec = WebviewForPayFragment.createSpec(bodyALI, "银行卡/信用卡支付", true, true, true, true);
                        // The web page's result returns through dispatchActivityResult under
                        // PAY_FOR_ECO.
                        TabHostActivity.startForFragmentSpecResult(getActivity(), PAY_FOR_ECO, fragmentSpec);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1005:
                    try {
                        orderId = data.optString("orders_id", "");
                        String bodyWI = data.optString("data", "");
                        if (TextUtils.isEmpty(bodyWI)) {
                            AppUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        ipaynowPlugin.setCustomLoading(null).setCallResultReceiver(this).pay(bodyWI);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1009:
                    try {
                        // Unlike the other channels this uses getString and getJSONObject, so a
                        // missing orders_id, data object, pre_submitorder or token_id throws and
                        // shows the error dialog.
                        orderId = data.getString("orders_id");
                        JSONObject jsonObject = data.getJSONObject("data");
                        // The plugin starts only when pre_submitorder is "0"; any other value
                        // leaves the screen as it is.
                        if (jsonObject.getString("pre_submitorder").equals("0")) {
                            payType = "wfy_pay";
                            com.switfpass.pay.a.b req = new com.switfpass.pay.a.b();
                            req.e(jsonObject.getString("token_id"));
                            req.b(MainApplication.t);
                            // The host activity must be a TabHostActivity; otherwise the cast
                            // throws and the error dialog is shown.
                            PayPlugin.a((TabHostActivity) getActivity(), req);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        showErrorDialog();
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            showErrorDialog();
        }
    }

    @Override
    public void hideLoading() {
        hideLoading2();
        showErrorDialog();
    }

    @Override
    public void onItemsLoaded(List<PayChannel> data) {
        // Rebuilds the row list from scratch, so a repeated call replaces rows instead of adding
        // to them.
        hideLoading2();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout list = (LinearLayout) rootView.findViewById(AppResources.IdRes.payalbe_list);
        list.removeAllViews();
        for (int i = 0; i < data.size(); ++i) {
            PayChannel payway = data.get(i);
            // Channels without a key are skipped because the key becomes the row tag that onClick
            // maps to a channel id.
            if (!TextUtils.isEmpty(payway.getKey())) {
                final LinearLayout item = (LinearLayout) inflater.inflate(AppResources.LayoutRes.pay_item, list, false);
                item.setTag(payway.getKey());
                NetworkImageView icon = (NetworkImageView) item.findViewById(AppResources.IdRes.payicon);
                icon.setImageUrl(payway.getIcon(), com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
                TextView name = (TextView) item.findViewById(AppResources.IdRes.name);

                // The coin channel, matched by its display name, gets a discount note appended to
                // its label.
                if (payway.getName().equals("旺彩币")) {
                    name.setText(payway.getName() + "   (最高可享受九折优惠)");
                } else {
                    name.setText(payway.getName());
                }
                // Row taps fall through to the last branch of onClick, which reads the tag set
                // above.
                item.setOnClickListener(PayFragment.this);
                list.addView(item);
            }
        }
    }

    @Override
    public void showEmpty() {
        hideLoading2();
        showErrorDialog();
    }

    /**
     * Parses a raw string of ';'-separated key={value} pieces into resultStatus, result and memo;
     * fields with no matching piece stay null, and an empty or null input leaves all three null.
     */
    public static class PayResult {
        private String resultStatus;
        private String result;
        private String memo;

        public PayResult(String rawResult) {
            if (TextUtils.isEmpty(rawResult)) {
                return;
            }
            String[] resultParams = rawResult.split(";");
            for (String resultParam : resultParams) {
                // Every piece is tested against all three keys, so a later piece for the same key
                // overwrites an earlier one.
                if (resultParam.startsWith("resultStatus")) {
                    resultStatus = extractValue(resultParam, "resultStatus");
                }
                if (resultParam.startsWith("result")) {
                    result = extractValue(resultParam, "result");
                }
                if (resultParam.startsWith("memo")) {
                    memo = extractValue(resultParam, "memo");
                }
            }
        }

        @Override
        public String toString() {
            // Rebuilds the key={value} form joined by ';', in the order resultStatus, memo,
            // result.
            return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";

        }

        /**
         * Takes the text between the first key={ and the last }. Example: "memo={abc}" with key
         * memo finds the prefix at 0, starts at 6, ends at 9, giving "abc".
         */
        private String extractValue(String content, String key) {
            String prefix = key + "={";
            return content.substring(content.indexOf(prefix) + prefix.length(), content.lastIndexOf("}"));
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }
    }
}
