/*
 * Coin recharge screen offering server-defined packages plus a custom amount. onCreateView sets
 * the window to resize for the keyboard, reports a stats event, binds views, requests the package
 * list with type 0 and installs a layout listener that scrolls the form above the keyboard.
 * onSuccess adds one row per valid package, showing coins, discount and price, and each row's
 * button opens payment by product id. For a custom amount, the text watcher mirrors the typed
 * number into the price label and caps it at 1000. The main button then validates the number and
 * opens payment by amount. Both paths reach PayFragment through startPayment.
 */
package com.pelmebex.common.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.io.StreamUtils;
import com.pelmebex.core.view.CommonDialog;

import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;

import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class CoinRecharge2Fragment extends FragmentBase implements TextWatcher, View.OnClickListener, ResponseListener {

    private TextView scoreText;
    private TextView descText;
    private TextView countText;
    private EditText inputView;
    private TextView optButton;
    private LinearLayout rechargeLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(Build.VERSION.SDK_INT >= 9) {
            // Resizing the window when the keyboard opens is what lets adjustScrollForKeyboard
            // measure the visible frame and scroll the form.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View view = inflater.inflate(AppResources.LayoutRes.fragment_coin_recharge2, container, false);
        setupTitle(view, "旺彩币充值");
        StaticsReportAgent.getInstance().report("coin_recharge", "process_graph", "coin_recharge");
        rechargeLayout=(LinearLayout)view.findViewById(AppResources.IdRes.recharge_layout);
        inputView=(EditText)view.findViewById(AppResources.IdRes.input_view);
        optButton=(TextView)view.findViewById(AppResources.IdRes.opt_btn);
        countText=(TextView)view.findViewById(AppResources.IdRes.tv_count);
        scoreText=(TextView)view.findViewById(AppResources.IdRes.tv_score_count);
        descText=(TextView)view.findViewById(AppResources.IdRes.tv_desc);

        optButton.setOnClickListener(this);
        inputView.addTextChangedListener(this);

        // The loading indicator shown here is hidden in onSuccess, both on success and on a parse
        // error.
        onLoadStart();

        adjustScrollForKeyboard(view,view.findViewById(AppResources.IdRes.scrollview));
        return view;
    }
    private void onLoadStart() {
        showLoading();
        // Request type 0 is the value onSuccess switches on; any other type is ignored there.
        ApiRequester.getInstance().loadCaibiProducts(0,this);
    }

    @Override
    public String getPageName() {
        return "recharge_wangcaibi";
    }

    /**
     * A non-empty productId sends only product_id, and an empty one sends only amount. Example: a
     * custom 30 gives {amount: "30", business: "caibi"}, and package 5 gives {product_id: "5",
     * business: "caibi"}. The map goes in the bundle as a Serializable, with title and des, to
     * PayFragment.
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
                InputStream is = getActivity().getResources().openRawResource(AppResources.RawRes.wangcai_money);
                String content = StreamUtils.readToString(is);
                CommonDialog.showDialogWithOptions(getActivity(), "旺彩币说明", content, true, "知道啦", true);
            } catch(Exception e) {
                e.printStackTrace();
            }
        }  else if (id == AppResources.IdRes.opt_btn) {
            AppUtil.toggleSoftInput(inputView, true);
            String phone = inputView.getText().toString();
            if (TextUtils.isEmpty(phone)) {
                AppUtil.showToast("旺彩币数量不能为空", getActivity());
            }
            else {
                // The checks run in order: at least 1, at most 1000, network available, and only
                // then payment.
                int amount = Integer.valueOf(phone);
                if (amount <= 0)
                    AppUtil.showToast("至少购买1个旺彩币", getActivity());
                else if (amount > 1000)
                    AppUtil.showToast("建议旺彩币数量不超过" + 50 + "个", getActivity());
                else if (!AppUtil.isNetworkAvailable(getActivity())) {
                    AppUtil.showToast("没有可用网络, 请联网后重试", getActivity());
                }
                else {
                    // The typed number is used both as the coin count and as the price in yuan,
                    // one yuan per coin.
                    String des = "购买" + phone + "个旺彩币， 花费" + phone + "元";
                    startPayment("caibi", "购买旺彩币", des, amount,"");
                }
            }
            // The field is cleared after every press, whether or not the input passed validation.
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
                    // A response without an items array adds no rows.
                    JSONArray array = json.optJSONArray("items");
                    if (array != null) {
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jObj = array.getJSONObject(i);
                            final int itemId = jObj.optInt("id", 0);        //产品ID
                            double amount = jObj.optDouble("amount", 0);    //旺彩币数量
                            double price = jObj.optDouble("price", 0);      //原价
                            double sale = jObj.optDouble("sale", 0);        //现价

                            // Only packages with a positive coin amount and a non-negative sale
                            // price get a row.
                            if (amount > 0 && sale >= 0) {
                                View rechargeItem = inflater.inflate(AppResources.LayoutRes.recharge_item2, rechargeLayout, false);
                                TextView coins = (TextView)rechargeItem.findViewById(AppResources.IdRes.coins);

                                TextView privilege=(TextView)rechargeItem.findViewById(AppResources.IdRes.privilege);
                                TextView rmb=(TextView)rechargeItem.findViewById(AppResources.IdRes.rmb);

                                coins.setText(String.valueOf((int)amount) + "旺彩币");
                                // Discount is sale over original price on a 10-point scale.
                                // Example: sale 17, price 20 gives 8.5. Pattern ".#" keeps one
                                // decimal, and Locale.US forces a '.' separator so
                                // Double.parseDouble can read the result back. The label becomes
                                // "8.5" plus the suffix.
                                double dis = sale / price * 10;
                                DecimalFormat df = new DecimalFormat(".#", new DecimalFormatSymbols(Locale.US));
                                String disStr = df.format(dis);
                                privilege.setText(Double.parseDouble(disStr) + "折");

                                // The cast truncates the fraction, so a sale of 9.9 shows as ￥9.
                                rmb.setText("￥"+(int)sale);
                                TextView opt_btn=(TextView)rechargeItem.findViewById(AppResources.IdRes.opt_btn);

                                opt_btn.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // A stats event is reported before the payment screen
                                        // opens.
                                        StaticsReportAgent.getInstance().report("coin_recharge", "process_graph", "coin_order");
                                        // itemId + "" is never empty, even for the default 0, so
                                        // startPayment always sends product_id here and the 0
                                        // amount is not used.
                                        startPayment("caibi", "购买旺彩币", "name" ,0,itemId + "");
                                    }
                                });
                                rechargeLayout.addView(rechargeItem);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AppUtil.showToast("未成功获取数据, 请稍后重试", getActivity());
                    hideLoading2();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // With an empty field the count hint returns and the price shows ￥0.
        if (TextUtils.isEmpty(inputView.getText())) {
            countText.setVisibility(View.VISIBLE);
            scoreText.setText("￥0");
            descText.setTextColor(Color.BLACK);
        } else {
            // Typing 1500 resets the field to 1000. That setText runs this watcher again with the
            // capped value, and the selection moves to the end so typing continues after the last
            // digit.
            if (Integer.parseInt(inputView.getText().toString()) > 1000) {
                inputView.setText("1000");
                Selection.setSelection(inputView.getText(), inputView.getText().length());
            }
            countText.setVisibility(View.GONE);
            // The price label mirrors the input at one yuan per coin.
            scoreText.setText("￥" + inputView.getText());
            descText.setTextColor(Color.GRAY);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * On every global layout, reads the visible window frame and scrolls scrollView by the screen
     * height minus the frame's bottom. Example: screen height 1920 with a visible bottom of 1100
     * scrolls to 820. When the keyboard is hidden the offset is near 0. The Rect is reused across
     * callbacks instead of being allocated on each layout.
     */
    private void adjustScrollForKeyboard(View root, View scrollView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    private Rect r = new Rect();
                    @Override
                    public void onGlobalLayout() {

                        getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                        int screenHeight = getActivity().getWindow().getDecorView().getRootView().getHeight();

                        int heightDifference = screenHeight - (r.bottom);

                        scrollView.scrollTo(0, heightDifference);
                    }
                });
    }
}
