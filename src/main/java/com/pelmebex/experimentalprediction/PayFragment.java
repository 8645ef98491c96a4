/*
 * Shows the order payment page for a plan. On creation it reads the arguments, asks a PayPresenter
 * for the plan info and the pay channels, and renders each channel as a tappable row tagged with
 * its key. A tap maps that key to a pay type (the coin keys open confirm dialogs instead) and asks
 * the presenter to pay. handlePayResponse gets the order data back and starts the matching SDK.
 * Results return through the 1004 handler message, onIpaynowTransResult or handleActivityResult,
 * and SDK success paths then poll the order through DataHandler request 1007. The fields orderId,
 * payMethod, plan and channelFlag are set by earlier steps and read by later callbacks, so call
 * order matters.
 */
package com.pelmebex.experimentalprediction;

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
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.fragment.CoinRecharge2Fragment;
import com.pelmebex.common.fragment.PlansFragment;
import com.pelmebex.common.fragment.callback.PayListener;
import com.pelmebex.common.model.PayChannel;
import com.pelmebex.common.presenter.contract.PayPresenter;
import com.pelmebex.common.presenter.impl.PayPresenterImpl;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.plan.PlanInfo;
import com.pelmebex.login.plan.PlanOrderRequest;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.HashMap;
import java.util.List;

import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * Serves as the presenter's view (PayListener), as the DataCallback for DataHandler requests 1006
 * and 1007, and as the result receiver for IpaynowPlugin payments.
 */
public class PayFragment extends FragmentBase implements View.OnClickListener, ReceivePayResult, PayListener, DataCallback {
    /**
     * Initialised in onCreateView and used by pay types 1002, 1005 and 1008 in handlePayResponse.
     */
    private IpaynowPlugin ipaynowPlugin;


    /**
     * Null until bindPlanInfo runs. The coin branches in onClick return early while it is null.
     * onPaySuccess and showPayFailure read plan.price, so they expect the plan to be bound first.
     */
    private PlanInfo plan;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because later callbacks such as bindPlanInfo, renderPayMethods and
        // onClick look up views inside it.
        rootView = inflater.inflate(R.layout.fragment_buy_presingle, container, false);

        initTitle(rootView, "支付订单");

        // Must run before any tracking, because onPaySuccess and showPayFailure call
        // type.equals(...). The "type" argument therefore has to be present.
        loadArguments();

        // This single map is passed to requestPlanInfo, pay, coin request 1006 and the re-order
        // after a recharge. Keys that onClick adds, such as channel and user_ip, stay in it across
        // taps.
        payParams = (HashMap<String, String>) getArguments().getSerializable("data");

        ipaynowPlugin = IpaynowPlugin.getInstance().init((DoubleBallApplication.getInstance()));
        final boolean hideTaocan=getArguments().getBoolean("hidetaocan",false);
        showDetail=getArguments().getBoolean("price_detail",false);
        String business=payParams.get("business");
        // A missing master_id becomes an empty string, so tracking events never receive null for
        // it.
        masterId=payParams.get("master_id") == null ? "" : payParams.get("master_id");
        //创建p层对象
        presenter = new PayPresenterImpl();
        //绑定v层和p层
        presenter.attachView(this);
        //发起请求方案信息请求
        presenter.requestPlanInfo(payParams);
        //执行业务
        presenter.execute(business);
        //显示加载进度条
        showLoading();

        // expandIcon shows the up or down arrow of the price-detail toggle. failIcon is shown
        // briefly by showFailIcon and also opens feedback when tapped.
        expandIcon = (ImageView)rootView.findViewById(R.id.iv_buy_presingle_img);
        failIcon=(ImageView)rootView.findViewById(R.id.iv_feedback_payfail);
        // The five fixed buttons share onClick with the channel rows that renderPayMethods adds
        // later. Those rows are told apart by their tag, not their id.
        CommonUtil.setOnClickListener(rootView, this, new int[]{R.id.buy});
        CommonUtil.setOnClickListener(rootView, this, new int[]{R.id.buy2});
        CommonUtil.setOnClickListener(rootView, this, new int[]{R.id.iv_pay_fragment_ad});
        CommonUtil.setOnClickListener(rootView, this, new int[]{R.id.ll_buy_presingle_switch});
        CommonUtil.setOnClickListener(rootView, this, new int[]{R.id.iv_feedback_payfail});
        if (hideTaocan){
            ((LinearLayout)rootView.findViewById(R.id.show_taocan)).setVisibility(View.GONE);
        }
        // price_detail both reveals the detail block and ad image here and is required by
        // bindPlanInfo before it shows the promo dialog.
        if (showDetail){
            ((LinearLayout) rootView.findViewById(R.id.ll_buy_presingle_detail)).setVisibility(View.VISIBLE);
            CommonUtil.setVisibility(rootView, R.id.iv_pay_fragment_ad,View.VISIBLE);
        }

        EventTracker.track("打开订单页面");



        return rootView;
    }

    private boolean showDetail;

    /**
     * A missing key leaves the field null. categoryId, lotteryKey and issue are only used as
     * tracking values.
     */
    private void loadArguments(){
        this.type=getArguments().getString("type");
        this.lotteryKey=getArguments().getString("lottery_key");
        this.issue=getArguments().getString("issue");
        this.categoryId=getArguments().getString("category_id");
        this.userId=getArguments().getString("user_id");
    }
    /**
     * Only the btn_ok button reacts. It logs two events and then goes through the same login check
     * as the ad image.
     */
    private void showPromoDialog() {
        DialogHelper.showMonthlyAdDialog(getContext(), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.btn_ok) {
                    EventLogger.onEvent("BAOYUEGUANGGAOTANCHUANG", getActivity());
                    EventLogger.onEvent("BAOYUEGUANGGAO", getActivity());
                    checkLoginThenOpen();
                }
            }
        });



    }
    /**
     * Refreshes the user before checking login. Logged-in users go to the monthly plan page and
     * others to the login screen with no follow-up spec.
     */
    private void checkLoginThenOpen(){
        LoginManager.getInstance().syncUser();
        if(User.isLoggedIn() ){
            CommonUtil.openMonthlyPlan(getActivity());
        }else{
            LoginActivity.startWithFragmentSpec(getActivity(), (FragmentSpec) null);
        }
    }


    /**
     * The fixed ids are handled first and each returns. Any other view is treated as a channel row
     * and must carry a String tag, because paymode.equalsIgnoreCase is called on it directly.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.buy) {
            //跳转到专家预测套餐界面
            ActivityRouter.openFragment(getContext(), PlansFragment.class, null);

            return;
        } else if (v.getId() == R.id.buy2) {
            //跳转到彩币充值
            ActivityRouter.openFragment(getContext(), CoinRecharge2Fragment.class, null);

            return;
        }
        else if(v.getId()==R.id.iv_pay_fragment_ad){
            EventTracker.track("包月广告点击情况");
            EventLogger.onEvent("BAOYUEGUANGGAO", getActivity());
            checkLoginThenOpen();
            return;
        }
        else if(v.getId()==R.id.ll_buy_presingle_switch){

            // detailExpanded works the other way round: true means the detail is currently hidden.
            // Its initial value is true, so the first tap shows the detail, sets the up arrow and
            // flips the flag to false.
            if(detailExpanded){
                CommonUtil.setVisibility(rootView, R.id.tv_buy_presingle_price_detail, View.VISIBLE);
                expandIcon.setBackgroundResource(R.drawable.iconfont_fanhui_up);
                CommonUtil.setText(getActivity(), R.id.tv_buy_presingle_switch, "收起价格明细");
                detailExpanded=false;
            }
            else{
                CommonUtil.setVisibility(rootView, R.id.tv_buy_presingle_price_detail, View.GONE);
                expandIcon.setBackgroundResource(R.drawable.iconfont_fanhui_down);
                CommonUtil.setText(getActivity(), R.id.tv_buy_presingle_switch, "展开价格明细");
                detailExpanded=true;

            }
            return;
        }
        else if(v.getId()== R.id.iv_feedback_payfail){
            CommonUtil.openFeedback(getContext());
            return ;

        }

        // Keys with no match leave payType at 0, which is still passed to presenter.pay. For
        // example, the tag "payeco" gives 1003, which handlePayResponse opens as a bank-card web
        // view.
        int payType = 0;
        String paymode = (String) v.getTag();


        if (paymode.equalsIgnoreCase("alipay")) {
            payType = 1001;
        } else if (paymode.equalsIgnoreCase("nowpay_weixin")) {
            payType = 1005;
        } else if (paymode.equalsIgnoreCase("payeco")) {
            payType = 1003;
        } else if (paymode.equalsIgnoreCase("weifutong_weixin")) {
            payType = 1009;
        } else if (paymode.equalsIgnoreCase("caibi")) {
            // Coin payment skips the presenter. After confirmation it sends DataHandler request
            // 1006 with payParams, and onSuccess handles the reply. Nothing happens while plan is
            // null.
            if (plan!= null) {
                final Dialog1 dialog=new Dialog1(getContext());
                dialog.init()
                        .setMessage("查看本次专家预测需消耗"+plan.price+"旺彩币，是否继续进行查看")
                        .setButtons("确定","取消");
                // Only the positive button sends the request, but either button dismisses the
                // dialog.
                DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog1, int which) {
                        if (which==DialogInterface.BUTTON_POSITIVE){
                            //调用方案支付接口
                            DataHandler.getInstance().request(1006,PayFragment.this,payParams );
                        }
                        dialog.dismiss();
                    }
                };
                dialog.setOnButtonClickListener(listener);
                dialog.show();
            }
            return;
        } else if (paymode.equalsIgnoreCase("caibi_lack")) {
            if (plan == null) {
                return;
            }
            final Dialog1 dialog=new Dialog1(getContext());
            dialog.init()
                    .setMessage("查看本次专家预测需消耗"+plan.price+"旺彩币，您的旺彩币不足，是否进行购买")
                    .setButtons("确定","取消");
            DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog1, int which) {
                    if (which==DialogInterface.BUTTON_POSITIVE){
                        //跳转彩币充值页面
                        ActivityRouter.openFragmentForResult(getActivity(), 2001, CoinRecharge2Fragment.class, null);
                    }
                    dialog.dismiss();
                }
            };
            dialog.setOnButtonClickListener(listener);
            dialog.show();

            return;
        }
        // Written into the shared map just before paying, so the recharge re-order path later
        // sends the last chosen channel as well.
        payParams.put("channel", paymode);
        payParams.put("user_ip",CommonUtil.getIpAddress(getActivity(),false));

        // Pay types 1005 and 1009 both need the isWeixinInstalled check to pass. Otherwise a toast
        // is shown and no order is requested.
        if ((payType == 1005 || payType == 1009) && !CommonUtil.isWeixinInstalled(getActivity())) {
            CommonUtil.showToast("微信未安装", getActivity());
            return;
        }

        presenter.pay(payType, payParams);

        // This loading indicator stays up until handlePayResponse or one of the error callbacks
        // calls hideLoading2.
        showLoading();

    }



    private ImageView expandIcon;
    private ImageView failIcon;

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Resets the toggle flag to its initial collapsed meaning.
        if(!detailExpanded) detailExpanded=true;
        // Passing null drops every pending runnable and message on this handler, including queued
        // order polls and an undelivered 1004 result.
        handler.removeCallbacksAndMessages(null);
    }
    @Override
    public void onSuccess(int id, Object data, Object extraInfo) {
        hideLoading2();
        try {
            JSONObject jsonObject;
            switch (id) {
                case 1006:
                    jsonObject = (JSONObject) data;
                    // A missing status defaults to "1", so only an explicit "0" counts as a
                    // successful purchase.
                    String status=jsonObject.optString("status", "1");
                    if (status.equals("0")){
                        CommonUtil.showToast("已成功购买预测号码",getActivity());
                        // The result is set before finish so the calling activity sees whether the
                        // purchase worked.
                        getActivity().setResult(Activity.RESULT_OK);
                        payMethod="彩币支付";
                        onPaySuccess();

                        getActivity().finish();

                    }
                    else{
                        CommonUtil.showToast("未成功购买, 请稍后重试",getActivity());
                        getActivity().setResult(Activity.RESULT_CANCELED);
                        getActivity().finish();
                    }
                    break;
                case 1007:
                    jsonObject = (JSONObject) data;
                    // A status of 1 ends polling as paid. Any other value, including a missing key
                    // (optInt gives 0), polls again after 2000 ms. The loop stops on success, on
                    // onError (which schedules nothing), on the back key or on destroy.
                    int order_status = jsonObject.optInt("orders_status");
                    if (order_status == 1) {//支付成功
                        //银行卡支付时在此记录支付成功
                        if(payMethod.equals("银行卡/信用卡支付")){
                            onPaySuccess();
                        }
                        handler.removeMessages(1007);
                        Intent intent = new Intent();
                        // The caller receives the polled order id in the result intent.
                        intent.putExtra("orderId", orderId);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        queryOrderDelayed(2000);
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();
        }

    }

    @Override
    public boolean onError(int id, Object data, Object extraInfo) {
        // Coin failures are always tracked. Polling errors are tracked only for bank-card orders,
        // and the base handler then reports the error.
        if(id==1006){
            showPayFailure(data.toString());


        }else if(id==1007){
            if(payMethod.equals("银行卡/信用卡支付")){
                showPayFailure(data.toString());
            }

        }
        return super.onError(id, data, extraInfo);
    }

    /**
     * Dismissing the dialog leaves the page through onBackPressed. If CommonDialog.show returns
     * null, no listener is attached.
     */
    private void showErrorDialog(){
            Dialog dialog = CommonDialog.show(getActivity(), "出错了", "未成功获取数据, 请稍后重试", "确定", true);
            if (dialog!= null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        getActivity().onBackPressed();
                    }
                });

            }

    }


    /**
     * 停止订单查询，以取消结果关闭页面
     */
    @Override
    public boolean onBackKeyPressed() {
        handler.removeMessages(1007);

        // getActivity() is null once the fragment is detached, so the result and finish are
        // skipped in that case.
        if(getActivity() != null){
            getActivity().setResult(Activity.RESULT_CANCELED);
            getActivity().finish();
        }

        // Returning true marks the back key as handled here.
        return true;
    }

    /**
     * Posts to the main-thread handler, so the query runs after sleepTime ms. A delay of 0 just
     * waits for the queue. Each call adds its own runnable, and all of them are removed in
     * onDestroy.
     */
    private void queryOrderDelayed(int sleepTime) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                DataHandler.getInstance().query(1007, orderId, PayFragment.this);

            }
        }, sleepTime);
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // channelFlag is checked before requestCode. Once pay type 1009 sets "wfy_pay", every
        // later activity result goes into this branch until a bank-card order resets the flag to
        // "".
        if(channelFlag.equals("wfy_pay")){
            if (data != null) {
                // "SUCCESS" maps to 0, "NOTPAY" to 1, and any other text stays -1 and is tracked
                // as the failure reason. An empty code returns without doing anything.
                Bundle extras = data.getExtras(); String payResult = extras.getString("resultCode"); if (TextUtils.isEmpty(payResult)) return;
                int result=-1;
                switch (payResult){
                    case "SUCCESS":
                        result=0;
                        break;
                    case "NOTPAY":
                        result=1;
                        break;
                }
                switch (result){
                    case 0:
                        onPaySuccess();
                        queryOrderDelayed(0);
                        break;
                    case 1:
                        showPayFailure("取消支付");
                        showFailIcon();

                        CommonUtil.showToast("取消支付", getContext());
                        break;
                    default:
                        showPayFailure(payResult);
                        showFailIcon();
                        CommonUtil.showToast("支付失败", getContext());
                        break;
                }
            }



        }
        else if (requestCode == 2001) {//彩币充值返回
            onPaySuccess();
            PlanOrderRequest orderRequest2 = new PlanOrderRequest(LoginManager.getInstance());
            orderRequest2.request(1, payParams, this);
            showLoading();
        } else if (requestCode == 2000 && resultCode == Activity.RESULT_OK) { //银行卡支付返回
            onPaySuccess();
            queryOrderDelayed(0);


        } else if (requestCode == 0 && data != null) {//支付插件返回
            String respCode = data.getExtras().getString("respCode");
            String errorCode = data.getExtras().getString("errorCode");
            String respMsg = data.getExtras().getString("respMsg");
            StringBuilder sb2 = new StringBuilder();

            if (!TextUtils.isEmpty(respCode)) {
                if (respCode.equals("00")) {
                    sb2.append("交易状态:" + "成功");
                    queryOrderDelayed(0);
                }
                if (respCode.equals("02")) {
                    showFailIcon();
                    sb2.append("交易状态:" + "取消");
                }
                if (respCode.equals("01")) {
                    showFailIcon();
                    sb2.append("交易状态:" + "失败" + "\n" + "错误码:" + errorCode + "原因:" + respMsg);
                }
                if (respCode.equals("03")) {
                    sb2.append("交易状态:" + "未知" + "\n" + "错误码:" + errorCode + "原因:" + respMsg);
                }

                CommonUtil.showToast(sb2.toString(), getActivity());
            }
            return;


        }

    }

    /**
     * IpaynowPlugin calls this because handlePayResponse registers the fragment with
     * setCallResultReceiver. "00" tracks success and polls. Any code outside 00 to 03 shows the
     * fail icon and a toast with the raw code and message.
     */
    @Override
    public void onIpaynowTransResult(ResponseParams response) {

        String respCode, errorCode, respMsg;
        respCode = response.respCode;
        errorCode = response.errorCode;
        respMsg = response.respMsg;

        StringBuilder sb2 = new StringBuilder();
        if (respCode.equals("00")) {
            onPaySuccess();
            sb2.append("交易状态:" + "成功");

            queryOrderDelayed(0);

        } else if (respCode.equals("02")) {//02取消交易
            showPayFailure("取消支付");
            showFailIcon();
            sb2.append("交易状态:" + "取消");

        } else if (respCode.equals("01")) {//01交易失败
            showFailIcon();
            showPayFailure(respMsg);
            sb2.append("交易状态:" + "失败" + "\n" + "错误码:" + errorCode + "原因:" + respMsg);

        } else if (respCode.equals("03")) {//03 交易未知或者交易等待
            showFailIcon();
            sb2.append("交易状态:" + "未知" + "\n" + "原因:" + respMsg);

        } else {
            showFailIcon();
            sb2.append("respCode=").append(respCode).append("\n").append("respMsg=").append(respMsg);
        }

        CommonUtil.showToast("提示:" + sb2.toString(), getActivity());
    }

    /**
     * Stores the plan for the coin dialogs and tracking, then fills the order views. The price
     * goes through Double.toString, so a price of 10 shows as "￥10.0元".
     */
    @Override
    public void bindPlanInfo(PlanInfo info) {
        plan=info;

        CommonUtil.setText(getContext(), R.id.order_name, "" + plan.name);

        CommonUtil.setText(getContext(), R.id.order_price, "￥"+ Double.toString(plan.price) + "元");

        // Visibility depends on info.tag, but the text shown comes from plan.tagText on the same
        // object.
        boolean hasTag_new = !(TextUtils.isEmpty(info.tag));

        TextView tv = (TextView) rootView.findViewById(R.id.order_tag);

        if (hasTag_new) {

            tv.setVisibility(View.VISIBLE);

            tv.setText(plan.tagText);

        } else {

            tv.setVisibility(View.GONE);

        }
        // Each optional detail line is made visible and filled only when its text is non-empty.
        // Otherwise it is left untouched.
        if(!TextUtils.isEmpty(plan.basicCharge)){
            CommonUtil.setVisibility(rootView,R.id.tv_buy_presingle_basic_charge,View.VISIBLE);
            CommonUtil.setText(getContext(), R.id.tv_buy_presingle_basic_charge, plan.basicCharge);
        }
        if(!TextUtils.isEmpty(plan.wDetail)){
            CommonUtil.setVisibility(rootView,R.id.tv_buy_presingle_w_detail,View.VISIBLE);
            CommonUtil.setText(getContext(), R.id.tv_buy_presingle_w_detail, plan.wDetail);
        }
        if(!TextUtils.isEmpty(plan.mDetail)){
            CommonUtil.setVisibility(rootView,R.id.tv_buy_presingle_m_detail,View.VISIBLE);
            CommonUtil.setText(getContext(), R.id.tv_buy_presingle_m_detail, plan.mDetail);
        }

        // The promo dialog needs both the plan's showAd flag and the page-level price_detail
        // argument.
        if(plan.showAd && showDetail){
            showPromoDialog();
        }
    }

    @Override
    public void handleOrderError(int id, Object data, Object extraInfo) {
        super.onError(id, data, extraInfo);
        hideLoading2();
        showErrorDialog();
    }


    private View rootView;
    /**
     * true means the price detail is collapsed and the next tap expands it.
     */
    private boolean detailExpanded=true;
    private PayPresenter presenter;
    private String issue;
    private String lotteryKey;
    private String userId;
    private String type;
    private String categoryId;
    private String masterId;

    /**
     * Uses the orderId and payMethod set in handlePayResponse, or "彩币支付" for coins. Types "预测" and
     * "不中退款" also log master, category, lottery and issue fields. The event name is type plus
     * "-支付成功".
     */
    public void onPaySuccess(){

        if(this.type.equals("预测") || this.type.equals("不中退款")){
            EventTracker.track(this.type + "-支付成功", "订单号", orderId,"支付金额",""+plan.price,"支付方式",payMethod,"专家id",masterId,"预测方案",categoryId,"购买彩种",lotteryKey,"期号",issue);

        }else{
            EventTracker.track(this.type + "-支付成功", "订单号", orderId,"支付金额",""+plan.price,"支付方式",payMethod);
        }
    }

    /**
     * Mirrors onPaySuccess with a "-支付失败" event and adds the reason. Reasons are either raw SDK or
     * server text or a fixed cancel message.
     */
    public void showPayFailure(String reason){
        if(this.type.equals("预测") || this.type.equals("不中退款")){
            EventTracker.track(this.type + "-支付失败", "订单号", orderId,"支付金额",""+plan.price,"支付方式",payMethod,"支付失败原因",reason,"专家id",masterId,"预测方案",categoryId,"购买彩种",lotteryKey,"期号",issue);
        }else{
            EventTracker.track(this.type + "-支付失败", "订单号", orderId,"支付金额",""+plan.price,"支付方式",payMethod,"支付失败原因",reason);
        }

    }

    private String orderId;
    private HashMap<String, String> payParams;
    /**
     * Built on the main thread with the fragment, so the worker thread started for pay type 1001
     * delivers its PayTask result here as message 1004. No other message ids are used.
     */
    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1004: {
                    ResultParser payResult = new ResultParser((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // "9000" is tracked as success and "8000" shows a pending toast. Both then
                    // poll the order. "6001" is tracked as a cancellation, and any other status is
                    // a failure with resultInfo as the reason.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                        CommonUtil.showToast("支付成功", getActivity());

                        queryOrderDelayed(0);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        CommonUtil.showToast("支付结果确认中, 请稍后查询", getActivity());
                        queryOrderDelayed(0);
                    } else if (TextUtils.equals(resultStatus,"6001")){
                        showPayFailure("取消支付");
                        showFailIcon();

                        CommonUtil.showToast("已取消支付", getActivity());
                    }
                    else{
                        showFailIcon();
                        showPayFailure(resultInfo);
                        CommonUtil.showToast( "支付失败",getActivity());
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };
    /**
     * Parses result strings of the form key={value};key={value} into status, result and memo.
     */
    public static class ResultParser {
        private String resultStatus;
        private String result;
        private String memo;

        public ResultParser(String rawResult) {
            if (!TextUtils.isEmpty(rawResult)) {
                // Pairs are read in order and a later match overwrites an earlier one. A value
                // that itself contains ';' is split across pairs.
                for (String resultPair : rawResult.split(";")) {
                    if (resultPair.startsWith("resultStatus")) {
                        resultStatus = extract(resultPair, "resultStatus");
                    }
                    if (resultPair.startsWith("result")) {
                        result = extract(resultPair, "result");
                    }
                    if (resultPair.startsWith("memo")) {
                        memo = extract(resultPair, "memo");
                    }
                }
            }
        }

        @Override
        public String toString() {
            return "resultStatus={" + resultStatus + "};memo={" + memo
                    + "};result={" + result + "}";
        }

        /**
         * Returns the text between "tag={" and the last "}" of the pair. For example, "memo={ok}"
         * with tag "memo" gives start 0 and label length 6, so substring(6, 8) yields "ok". A pair
         * with no "}" makes substring throw.
         */
        private String extract(String resultPair, String tag) {
            String tagLabel = tag + "={";
            int start = resultPair.indexOf(tagLabel);
            String content = resultPair.substring(start + tagLabel.length(), resultPair.lastIndexOf("}"));
            return content;
        }

        public String getResultStatus() {
            return resultStatus;
        }

        public String getResult() {
            return result;
        }
    }
    IpaynowLoading loading;
    private String payMethod;

    private String channelFlag="";



    @Override
    public void handlePayResponse(int type, JSONObject responseData) {
        hideLoading2();

        try {
            switch (type) {
                case 1001: //支付宝
                {

                    payMethod = "支付宝";
                    try {
                        orderId = responseData.optString("orders_id", "");
                        final String data = responseData.optString("data", "");
                        if (TextUtils.isEmpty(data)) {
                            CommonUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        // PayTask.pay blocks, so it runs on a new thread. The raw result returns
                        // to the main thread as message 1004.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {

                                PayTask alipay = new PayTask(getActivity());

                                String result = alipay.pay(data, true);

                                Message msg = new Message();
                                msg.what = 1004;
                                msg.obj = result;
                                handler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
                break;
                case 1002: //现代支付-支付宝
                {
                    payMethod = "现代支付-支付宝";
                    try {
                        orderId = responseData.optString("orders_id", "");
                        final String data = responseData.optString("data", "");
                        if (TextUtils.isEmpty(data)) {
                            CommonUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }


                        // Passing null for the loading view leaves the plugin's own default in
                        // place. The result arrives in onIpaynowTransResult.
                        ipaynowPlugin.setCustomLoading(null).setCallResultReceiver(this).pay(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
                case 1005: { //微信
                    payMethod = "现代支付-微信";
                    try {
                        orderId = responseData.optString("orders_id", "");


                        final String data = responseData.optString("data", "");
                        if (TextUtils.isEmpty(data)) {
                            CommonUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        ipaynowPlugin.setCustomLoading(null).setCallResultReceiver(this).pay(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1008: //QQ
                {
                    payMethod = "QQ支付";
                    try {
                        orderId = responseData.optString("orders_id", "");
                        final String data = responseData.optString("data", "");
                        if (TextUtils.isEmpty(data)) {
                            CommonUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        // QQ payment keeps the plugin's default loading view in the field before
                        // paying.
                        loading = ipaynowPlugin.getDefaultLoading();
                        ipaynowPlugin.setCustomLoading(loading).setCallResultReceiver(this).pay(data);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1003: { //银行卡

                    payMethod = "银行卡/信用卡支付";
                    try {
                        orderId = responseData.optString("orders_id", "");
                        final String data = responseData.optString("data", "");
                        if (TextUtils.isEmpty(data)) {
                            CommonUtil.showToast("未成功获取数据", getActivity());
                            getActivity().onBackPressed();
                            return;
                        }
                        // Cleared so handleActivityResult dispatches the web view's return by
                        // request code 2000 rather than the "wfy_pay" branch.
                        channelFlag="";
                        CommonUtil.openWebViewForResult(getActivity(), data, "银行卡/信用卡支付", 2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 1009: { //威富通-微信
                    payMethod = "威富通-微信";
                    // getString and getJSONObject throw on missing keys, and the outer catch turns
                    // that into the error dialog. A pre_submitorder other than "0" launches
                    // nothing.
                    orderId = responseData.getString("orders_id");
                    JSONObject data = responseData.getJSONObject("data");
                    if (data.getString("pre_submitorder").equals("0")) {
                        channelFlag = "wfy_pay";
                        RequestMsg msg = new RequestMsg();
                        msg.setTokenId(data.getString("token_id"));
                        msg.setTradeType(MainApplication.PAY_WX_WAP);
                        //调起支付控件，结果在页面返回时处理

                        PayPlugin.unifiedH5Pay((ActivityRouter) getActivity(), msg);

                    }
                }
                break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog();

        }
    }

    @Override
    public void onRechargeError(int type, Object data, Object extraInfo) {
        super.onError(type, data, extraInfo);

        hideLoading2();
        showErrorDialog();
    }

    @Override
    public void renderPayMethods(List<PayChannel> data) {
        hideLoading2();
        //渲染支付方式列表

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);


        LinearLayout payListContainer = (LinearLayout) rootView.findViewById(R.id.payalbe_list);

        payListContainer.removeAllViews();

        for (int i = 0; i < data.size(); i++) {
            PayChannel each = data.get(i);
            if (TextUtils.isEmpty(each.getKey()) ||
                    each.getKey().equals("nowpay_alipay") || each.getKey().equals("nowpay_qq"))
                continue;
            LinearLayout payButton = (LinearLayout) inflater.inflate(R.layout.pay_item, payListContainer, false);
            payButton.setTag(each.getKey());


            NetworkImageView img = (NetworkImageView) payButton.findViewById(R.id.payicon);

            img.setImageUrl(each.getIcon(), com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());

            TextView name = (TextView) payButton.findViewById(R.id.name);

            // Only the channel named "旺彩币" gets the discount note appended to its label.
            if(each.getName().equals("旺彩币")){
                name.setText(each.getName()+"   "+"(最高可享受九折优惠)");
            }
                else {
                name.setText(each.getName());
            }
            payButton.setOnClickListener(this);
            payListContainer.addView(payButton);

        }


    }

    @Override
    public void handleLoadError(int type, Object data, Object extraInfo) {
        super.onError(type, data, extraInfo);
        hideLoading2();
        showErrorDialog();
    }



    /**
     * Shows the fail icon for 2000 ms. It uses its own Handler, so onDestroy's clearing of the
     * field handler does not cancel this hide step.
     */
    public void showFailIcon(){
        failIcon.setVisibility(View.VISIBLE);
        final Handler handler2=new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                failIcon.setVisibility(View.GONE);
                handler2.removeCallbacks(this);
            }
        }, 2000);

    }
}
