/*
 * Lets the user enter a withdrawal amount for the account passed in by WithdrawDepositFragment,
 * then submit it after entering a password. onLoadStart reads the arguments before initViews runs,
 * because initViews needs availableCash for the input filter and the hint. Each edit runs
 * onAmountChanged, which trims extra decimals, caps the amount at availableCash, enables the
 * button from 10 upward and shows the amount after the fee. The button opens WithdrawDetailDialog,
 * whose onConfirm sends withdrawCash with code 20001. When the reply carries a cash_out_id, the
 * dialog shows its password view and withdrawflag is set; one second later
 * WithdrawParticularFragment opens and this activity finishes.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.datahandler.config.WithdrawDetailDialog;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.DecimalInputFilter;
import com.pelmebex.core.view.webview.WebviewFragment;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class WithdrawDetailFragment extends FragmentBase
        implements View.OnClickListener, WithdrawDetailDialog.OnPasswordListener, ResponseListener {
    /**
     * Text form of the maximum amount, parsed as a double in several places; a missing or
     * non-numeric argument makes initViews throw.
     */
    private String availableCash;
    private EditText amountInput;
    private Button confirmButton;
    private TextView tipView;
    private TextView toastView;
    private String account;
    /**
     * Holds the amount text read from the input, first in submitWithdraw and again in onConfirm.
     */
    private String amount;
    private String cashOutAccountId;
    private WithdrawDetailDialog withdrawSubmitter;
    private TextView descView;
    /**
     * Runs the delayed navigation after a successful withdrawal; onDestroy clears it.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(LayoutRes.withdraw_detail_layout, container, false);
        setupTitle(root, "佣金提现");
        // Must run before initViews, which parses availableCash and relies on withdrawSubmitter
        // being set.
        onLoadStart();
        initViews(root);
        return root;
    }

    private void onLoadStart() {
        availableCash = getArguments().getString("availablecash");
        account = getArguments().getString("account");
        cashOutAccountId = getArguments().getString("cash_out_account_id");
        withdrawSubmitter = new WithdrawDetailDialog(getActivity(), this);
    }

    private void initViews(View root) {
        AppUtil.setTextIfNotEmpty(root.findViewById(IdRes.account_number_withdraw_detail), account);

        amountInput = (EditText) root.findViewById(IdRes.et_name);
        InputFilter[] filters = new InputFilter[1];
        // The filter gets availableCash as its first argument and 2 as its second, matching the
        // two-decimal trimming in onAmountChanged.
        filters[0] = new DecimalInputFilter(Double.parseDouble(availableCash), 2);
        amountInput.setHint("可提现" + availableCash);
        amountInput.setFilters(filters);

        tipView = (TextView) root.findViewById(IdRes.account_withdraw_detail);
        toastView = (TextView) root.findViewById(IdRes.toast_withdraw_detail);

        confirmButton = (Button) root.findViewById(IdRes.btn_ok);
        descView = (TextView) root.findViewById(IdRes.with_draw_desc);
        showFeeTip();
        bindListeners(root);
    }

    private void showFeeTip() {
        setTip("不满100元收取2元手续费", Color.rgb(180, 180, 180));
    }

    private void setTip(String tip, int color) {
        tipView.setText(tip);
        tipView.setTextColor(color);
    }

    private void bindListeners(View root) {
        AppUtil.setClickListenerForIds(root, this, new int[]{
                IdRes.introduction,
                IdRes.btn_ok,
                IdRes.back_btn});
        descView.setOnClickListener(this);


        amountInput.setFocusable(true);
        amountInput.setFocusableInTouchMode(true);
        // Focuses the amount field and asks the input method to show the keyboard at once.
        amountInput.requestFocus();
        amountInput.findFocus();
        InputMethodManager inputManager =
                (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(amountInput, 0);


        amountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String amountStr = s.toString();
                // Runs on every change, including the setText calls that onAmountChanged makes
                // itself, so it re-enters with the corrected text.
                onAmountChanged(amountStr);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void onAmountChanged(String amountStr) {
        if (TextUtils.isEmpty(amountStr)) {
            toastView.setVisibility(View.INVISIBLE);
            confirmButton.setEnabled(false);
            showFeeTip();
            descView.setVisibility(View.VISIBLE);
        } else {
            if (amountStr.contains(".")) {
                // Counts the digits after the last dot. For example, "12.345" has 3, so it is cut
                // to "12.34" and written back, which runs this method again.
                int decimal = amountStr.substring(amountStr.lastIndexOf(".") + 1, amountStr.length()).length();
                if (decimal > 2) {
                    amountStr = amountStr.substring(0, amountStr.lastIndexOf(".") + 3);
                    amountInput.setText(amountStr);
                }
            }
            double amount = Double.parseDouble(amountStr);
            // Below 10, the button stays disabled, toastView is shown and the fee tip returns.
            if (amount < 10) {
                toastView.setVisibility(View.VISIBLE);
                confirmButton.setEnabled(false);
                showFeeTip();
            } else {
                toastView.setVisibility(View.INVISIBLE);
                confirmButton.setEnabled(true);
                if (amount < 100) {
                    // Amounts under 100 show the net after the 2 fee, so 50 shows "48.0元"; from
                    // 100 upward the amount is shown unchanged, such as "150.0元".
                    setTip(amount - 2 + "元", Color.BLACK);
                } else {
                    setTip(amount + "元", Color.BLACK);
                }
            }

            // descView shows only while the amount is below availableCash. A larger amount is
            // replaced by availableCash, which runs this method again.
            if (amount < Double.parseDouble(availableCash)) {
                descView.setVisibility(View.VISIBLE);
            } else if (amount == Double.parseDouble(availableCash)) {
                descView.setVisibility(View.INVISIBLE);
            } else {
                amountInput.setText(availableCash);
                descView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.introduction) {
            FragmentSpec spec = new FragmentSpec(WebviewFragment.class.getName())
                    .withString("url", UrlBuilder.getInstance().buildSecureUrl(new String[]{"/v7/cashout/description"}))
                    .withBoolean("ksenfp_c0032_", false)
                    .setTitle("佣金说明")
                    .setShowTitleBar(false);
            TabHostActivity.startWithFragmentSpec(getActivity(), spec);
        }
        else if(id == IdRes.btn_ok) {
            submitWithdraw();
        } else if (id == IdRes.back_btn) {
            getActivity().finish();
        } else if(id == IdRes.with_draw_desc) {
            // Fills in the full available amount; setText triggers onAmountChanged, which checks
            // it.
            descView.setVisibility(View.INVISIBLE);
            amountInput.setText(availableCash);
        }

    }

    @Override
    public void onConfirm(String password) {
        // The amount is read from the field at confirm time, not taken from the copy made in
        // submitWithdraw.
        amount = amountInput.getText().toString();
        // Uses code 20001 and sends the dialog's password, the amount text and the account id from
        // the arguments together.
        ApiRequester.getInstance().withdrawCash(20001,password, amount, cashOutAccountId, this);
    }

    // 弹出输入密码dialog
    private void submitWithdraw() {
        amount = amountInput.getText().toString();
        if(TextUtils.isEmpty(amount)) {
            Toast.makeText(getActivity(),"金额不能为空", Toast.LENGTH_SHORT).show();
        } else {
            double amountToWithdraw = Double.parseDouble(amount);
            // Repeats the limits from onAmountChanged. For example, with an availableCash of 120,
            // both 9.5 and 130 are rejected, and 10 to 120 open the password dialog.
            if (amountToWithdraw < 10 || amountToWithdraw > Double.parseDouble(availableCash)) {
                Toast.makeText(getActivity(),"金额不合法", Toast.LENGTH_SHORT).show();
            } else {
                withdrawSubmitter.show();
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object extra) {
        hideLoading2();
        if(requestCode == 20001) {
            // The cash_out_id must sit inside a data object. A missing object or an empty id shows
            // a data error and leaves the dialog open.
            final JSONObject obj = ((JSONObject) data).optJSONObject("data");
            if(obj == null) {
                Toast.makeText(getActivity(), "data error", Toast.LENGTH_SHORT).show();
            } else {
                final String cashouId = obj.optString("cash_out_id");
                if(TextUtils.isEmpty(cashouId)){
                    Toast.makeText(getActivity(), "data error", Toast.LENGTH_SHORT).show();
                }
                else{
                    // Navigation waits 1000 ms while the dialog shows its password view; then the
                    // dialog closes, the particular screen opens with the id, and this activity
                    // finishes.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            withdrawSubmitter.dismiss();
                            FragmentSpec spec = new FragmentSpec(WithdrawParticularFragment.class)
                                    .withString("id", cashouId);
                            TabHostActivity.startWithFragmentSpec(getActivity(), spec);
                            getActivity().finish();
                        }
                    }, 1000l);
                    withdrawSubmitter.showPasswordView();
                    // WithdrawDepositFragment.onResume reads this flag to reload the summary and
                    // show the second tab.
                    CacheUtil.putBoolean(getActivity(),"withdrawflag",true);
                }
            }
        }
    }

    @Override
    public boolean onError(int requestCode, Object errorCode, Object extra) {
        if(errorCode instanceof VolleyError) {
            String message = ((VolleyError)errorCode).getMessage();
            // A Volley error whose message contains "(2)" is shown inside the dialog through
            // showErrorTip and returns true; other errors go to the base class.
            if(!TextUtils.isEmpty(message) && message.contains("(2)")){
                withdrawSubmitter.showErrorTip();
                return true;
            }
            else{
                return super.onError(requestCode, errorCode, extra);
            }
        }
        return super.onError(requestCode, errorCode, extra);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending navigation so it never runs after the fragment is destroyed.
        handler.removeCallbacksAndMessages(null);
    }
}
