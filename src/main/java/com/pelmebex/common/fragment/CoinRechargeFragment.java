/*
 * Coin purchase screen showing the current balance and server-defined packages. onCreateView binds
 * views, requests packages with type 1 and shows a one-time notice. onResume requests the balance
 * with type 0 after a one-second delay, so it refreshes whenever the screen comes back, for
 * example after payment. onSuccess dispatches on that type to fill the balance or build package
 * rows. The custom-amount button and each package button open PayFragment through startPayment.
 */
package com.pelmebex.common.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.io.StreamUtils;
import com.pelmebex.core.view.CommonDialog;

import java.io.InputStream;
import java.util.HashMap;

import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinRechargeFragment extends FragmentBase implements View.OnClickListener, ResponseListener {

    private TextView titleText;
    private TextView descText;
    private TextView balanceText;
    private TextView moneyDesText;
    private EditText inputView;
    private TextView optButton;
    private Button shareButton;
    private LinearLayout rechargeLayout;
    private TextView myCoinTitle;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_coin_recharge, container, false);
        setupTitle(view, "购买旺彩币");
        showLoading();
        descText = (TextView) view.findViewById(AppResources.IdRes.recharge_des);
        rechargeLayout=(LinearLayout)view.findViewById(AppResources.IdRes.recharge_layout);
        myCoinTitle=(TextView)view.findViewById(AppResources.IdRes.mycoin_title);
        balanceText = (TextView) view.findViewById(AppResources.IdRes.mycoin_subtitle);
        moneyDesText = (TextView) view.findViewById(AppResources.IdRes.moneyDesTextView);
        // Underlines the description link's text and turns on anti-aliasing for its paint.
        moneyDesText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        moneyDesText.getPaint().setAntiAlias(true);
        moneyDesText.setOnClickListener(this);
        inputView = (EditText) view.findViewById(AppResources.IdRes.input_view);
        optButton = (TextView) view.findViewById(AppResources.IdRes.opt_btn);
        optButton.setOnClickListener(this);
        shareButton=(Button)view.findViewById(AppResources.IdRes.share_btn);
        shareButton.setOnClickListener(this);

        loadRechargeOptions();
        showCoinTip();
        return view;
    }

    /**
     * The dialog appears on each creation while the preference key_coin_tip is false; only its
     * confirm button stores true, which stops it appearing again.
     */
    public void showCoinTip() {
        if(!PreferenceHelper.getInstance().getBoolean("key_coin_tip")){
            CommonDialog.showDialogFull(getActivity(),"重要提示","1. 本软件不提供彩票购买服务，彩币仅可用于购买专家预测。"+"\n\n"+"2. 彩币充值不予退款，点击“确认”表示同意此协议。",false,"确认",false,new OnClickListener(){

                @Override
                public void onClick(View v) {
                    PreferenceHelper.getInstance().putBoolean("key_coin_tip",true);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs after the first onCreateView, so the balance is requested on first
        // display as well.
        onLoadStart();
    }

    @Override
    public String getPageName() {
        return "buy_wangcaibi";
    }


    private void onLoadStart() {
        // A Handler created here posts to the thread running onResume and fires the balance
        // request after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Type 0 is the balance case in onSuccess.
                ApiRequester.getInstance().loadCaibiBalance(0,CoinRechargeFragment.this);
            }
        }, 1000);
    }


    private void loadRechargeOptions() {
        // Requested only from onCreateView, not onResume, so package rows are built once per view
        // rather than added again on every resume.
        ApiRequester.getInstance().loadCaibiProducts(1,this);

    }
    /**
     * A non-empty productId sends product_id, and an empty one sends amount. Both add business and
     * pass title, des and the map to PayFragment.
     */
    private void startPayment(String businessType,String title, String des,int amount,String productId) {
        Bundle bundle = new Bundle();
        HashMap<String, String> data = new HashMap<String, String>();
        if (!productId.isEmpty()) {
            data.put("product_id", productId);
        }
        else {
            data.put("amount", Integer.toString(amount));
        }
        data.put("business", businessType);

        bundle.putString("title", title);
        bundle.putString("des", des);
        bundle.putSerializable("data", data);

        TabHostActivity.startWithFragment(getActivity(), PayFragment.class, bundle);
    }
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.moneyDesTextView) {
            //弹出旺彩币说明
            try {
                // Dialog text comes from a raw resource; any read failure is printed and no dialog
                // appears.
                InputStream is = getActivity().getResources().openRawResource(AppResources.RawRes.wangcai_money);
                String content = StreamUtils.readToString(is);
                CommonDialog.showDialogWithOptions(getActivity(), "旺彩币说明", content, true, "知道啦", true);
            } catch(Exception e) {
                e.printStackTrace();
            }
        } else if (id == AppResources.IdRes.share_btn) {

        } else if (id == AppResources.IdRes.opt_btn) {
            String phone = inputView.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                AppUtil.showToast("旺彩币数量不能为空", getActivity());
            }
            else {
                // Valid amounts are 1 to 1000, and the network is checked before payment opens.
                int amount = Integer.valueOf(phone);
                if (amount <= 0)
                    AppUtil.showToast("至少购买1个旺彩币", getActivity());
                else if (amount > 1000)
                    AppUtil.showToast("建议旺彩币数量不超过1000个", getActivity());
                else if (!AppUtil.isNetworkAvailable(getActivity())) {
                    AppUtil.showToast("没有可用网络, 请联网后重试", getActivity());
                }
                else {
                    String des = "购买" + phone + "个旺彩币， 花费" + phone + "元";
                    startPayment("caibi", "购买旺彩币", des, amount,"");
                }
            }
            // The field is cleared after every press, valid or not.
            inputView.setText("");
        }
    }


    @Override
    public void onSuccess(int type, Object data, Object originData) {
        switch(type) {
            case 0:
                try {
                    hideLoading2();
                    JSONObject json = (JSONObject)data;
                    // A missing balance defaults to 0, and the double prints with a decimal, for
                    // example 12.0.
                    double balance = json.optDouble("balance", 0);
                    balanceText.setText(balance + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtil.showToast("未成功获取数据, 请稍后重试", getActivity());
                    hideLoading2();
                }
                break;
            // This case does not hide the loading indicator on success; the balance response in
            // case 0 does. Here it is hidden only when an exception is caught.
            case 1:
                try {
                    JSONObject json = (JSONObject)data;
                    String title=json.optString("title","");
                    if(!TextUtils.isEmpty(title)&&titleText!=null){
                        // The title and description come from the server as HTML and are rendered
                        // through Html.fromHtml.
                        titleText.setText(Html.fromHtml(title));
                    }
                    String descript=json.optString("descript","");
                    if(!TextUtils.isEmpty(descript)&&descText!=null){
                        descText.setText(Html.fromHtml(descript));
                    }

                    JSONArray array = json.optJSONArray("items");
                    if (array != null) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObj = array.getJSONObject(i);
                            final int itemId = jObj.optInt("id", 0);        //产品ID
                            double amount = jObj.optDouble("amount", 0);    //旺彩币数量
                            double price = jObj.optDouble("price", 0);      //原价
                            double sale = jObj.optDouble("sale", 0);        //现价

                            // Only packages with a positive amount and a non-negative sale price
                            // get a row.
                            if (amount > 0 && sale >= 0) {
                                // With no name field, the fallback text is built from the doubles,
                                // so an amount of 10 appears as 10.0.
                                String text = jObj.optString("name", "购买" + amount + "个旺彩币 (支付" + sale + "元)");
                                View rechargeItem = inflater.inflate(AppResources.LayoutRes.recharge_item, rechargeLayout, false);
                                TextView textview = (TextView)rechargeItem.findViewById(AppResources.IdRes.text);
                                textview.setText(text);
                                TextView opt_btn=(TextView)rechargeItem.findViewById(AppResources.IdRes.opt_btn);

                                opt_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // itemId + "" is never empty, so this always pays by
                                        // product id.
                                        startPayment("caibi", "购买旺彩币", "name" ,0,itemId + "");
                                    }
                                });
                                rechargeLayout.addView(rechargeItem);
                                View gapItem = new View(getActivity());
                                // A spacer view follows every package row; its height comes from
                                // NumberUtils.dpToHalfPx with 10.
                                gapItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, NumberUtils.dpToHalfPx(getActivity(),10.0F)));
                                rechargeLayout.addView(gapItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Rows already added before the failure remain; the user gets a toast and
                    // loading is hidden.
                    e.printStackTrace();
                    AppUtil.showToast("未成功获取数据, 请稍后重试", getActivity());
                    hideLoading2();
                }
                break;
            default:
                break;
        }
    }
}
