/*
 * Shows the withdrawable balance and submits a cash-out request to a payment account. onCreateView
 * requests the balance as type 1001, and the reply fills balance and the account label. While the
 * amount is typed, onTextChanged cuts it to two decimals and shows the amount left after the fee.
 * Submit runs validateInput and then sends request 1002 with the parsed amount and the MD5 hex of
 * the password. The success notice either opens a share dialog or finishes with RESULT_FIRST_USER.
 * Back finishes with RESULT_FIRST_USER + 1.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.account.CashOutAccountApi;
import com.pelmebex.share.ShareContent;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * 余额提现界面
 */
public class BalanceWithdrawFragment extends FragmentBase implements
		TextWatcher, View.OnClickListener, ResponseListener {

    private TextView balanceText;

    private TextView actualAmountText;
    private TextView paymentAccountText;
    private EditText amountInput;
    private EditText passwordInput;
    private ImageView eyeToggle;                //是否让密码显示为明文
    private CheckBox shareCheckBox;             //是否提交后分享
    private LoginManager myLogin;
    private CashOutAccountApi withdrawHelper;
    /**
     * Starts true to match the plain-text input type and the eye_on icon set in onCreateView.
     */
    private boolean isEyeOn = true;             //密码显示按钮是否开启
    /**
     * Null until the 1001 reply arrives. It holds a two-decimal string with a '.' separator.
     */
    private String balance;                     //可提现的金额
    private String accountId;

    /**
     * The account number is stored as a string under "AccountId". The page is launched with
     * request code 1001, and the caller receives RESULT_FIRST_USER after a submission or
     * RESULT_FIRST_USER + 1 after back.
     */
    public static void start(Activity activity, int account,
                             String paymentAccountId) {
        Bundle args = new Bundle();
        args.putString("AccountId", String.valueOf(account));
        args.putString("paymentAccountId", paymentAccountId);
        FragmentSpec fs = new FragmentSpec();
        fs.arguments = args;
        fs.className = BalanceWithdrawFragment.class.getName();
        TabHostActivity.startForFragmentSpecResult(activity, 1001, fs);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(
                AppResources.LayoutRes.fragment_balance_withdraw, container,
                false);
        setupTitle(contentView, "余额提现");
        AppUtil.setClickListenerForIds(contentView, this,
                new int[]{AppResources.IdRes.btn_submit});

        actualAmountText = (TextView) contentView
                .findViewById(AppResources.IdRes.amount_actual);

        paymentAccountText = (TextView) contentView
                .findViewById(AppResources.IdRes.payment_account);

        amountInput = (EditText) contentView
                .findViewById(AppResources.IdRes.withdraw_amount);

        amountInput.addTextChangedListener(this);

        passwordInput = (EditText) contentView
                .findViewById(AppResources.IdRes.passwd);

        // The password starts visible, in step with isEyeOn.
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);

        balanceText = (TextView) contentView
                .findViewById(AppResources.IdRes.balance_have);

        eyeToggle = (ImageView) contentView
                .findViewById(AppResources.IdRes.eye);

        eyeToggle.setBackgroundResource(AppResources.DrawableRes.eye_on);

        eyeToggle.setOnClickListener(this);

        // 是否同步分享
        shareCheckBox = (CheckBox) contentView.findViewById(AppResources.IdRes.checkbox_share);
        AppUtil.setClickListenerById(contentView, AppResources.IdRes.checkbox_share_txt, this);

        // Must run before fetchBalance, because it creates withdrawHelper.
        initServices();
        showLoading();
        // Request type 1001 loads the balance, which validateInput needs. Submitting before the
        // reply arrives is refused.
        withdrawHelper.fetchBalance(1001, this);
        return contentView;
    }

    private void initServices() {
        myLogin = LoginManager.getInstance();
        withdrawHelper = new CashOutAccountApi(myLogin);
    }

    @Override
    public String getPageName() {
        return "withdrawal_balance";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.btn_submit) {
            if (validateInput()) {
                accountId = getArguments().getString(
                        "AccountId");
                showLoading();
                // The amount is parsed here as a double, while validation used float. The password
                // is sent as its MD5 hex, not as typed text.
                withdrawHelper.applyCashOut(1002, accountId,
                        Double.parseDouble(amountInput.getText().toString()),
                        AppUtil.md5Hex(passwordInput.getText().toString()), this);
            }
        } else if (id == AppResources.IdRes.eye) {
            // The caret position is saved and restored around the input type change, so the caret
            // stays where it was.
            int index = passwordInput.getSelectionStart();
            if (isEyeOn) {
                eyeToggle
                        .setBackgroundResource(AppResources.DrawableRes.eye_off);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                isEyeOn = false;
            } else {
                eyeToggle
                        .setBackgroundResource(AppResources.DrawableRes.eye_on);
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT);
                isEyeOn = true;
            }
            passwordInput.setSelection(index);
        } else if (id == AppResources.IdRes.checkbox_share_txt) {
            shareCheckBox.setChecked(!shareCheckBox.isChecked());
        }
    }

    /**
     * 验证输入信息是否正确
     *
     * @return 验证是否通过
     */
    private boolean validateInput() {
        // Checks run in order: empty amount, balance not loaded, unparsable amount, amount above
        // balance, then empty password.
        if (TextUtils.isEmpty(amountInput.getText().toString())) {
            AppUtil.showToast("请输入您要提现的金额", getContext());
            return false;
        } else if (balance == null) {
            AppUtil.showToast("正在获取可提现金额，请稍后再试", getContext());
            return false;
        } else if (!isValidAmount(amountInput.getText().toString())) {
            AppUtil.showToast("请输入您要提现的金额", getContext());
            return false;
        } else if (Float.parseFloat(balance) < Float.parseFloat(amountInput
                .getText().toString())) {
            AppUtil.showToast("输入的金额大于拥有的金额，请核对您的输入", getContext());
            return false;
        } else if (TextUtils.isEmpty(passwordInput.getText().toString())) {
            AppUtil.showToast("密码不能为空！", getContext());
            return false;
        } else {
            return true;
        }
    }

    /**
     * Accepts anything Float.parseFloat accepts, so "1e2" counts as valid.
     */
    private boolean isValidAmount(String text) {
        try {
            Float.parseFloat(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 设置可转金额文本，金额部分与其余文字使用不同样式
     *
     * @param balance 可转金额文本
     * @param length  金额位数
     */
    private void setBalanceText(String balance, int length) {
        // The first 6 characters are the label "可转出金额：", then length characters of amount, then
        // one character "元". For balance "12.50", the spans are 0–6, 6–11 and 11–12.
        SpannableString sp = new SpannableString(balance);
        sp.setSpan(new TextAppearanceSpan(getContext(),
                        AppResources.StyleRes.balance_text1), 0, 6,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new TextAppearanceSpan(getContext(),
                        AppResources.StyleRes.balance_text2), 6, (length + 6),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new TextAppearanceSpan(getContext(),
                        AppResources.StyleRes.balance_text1), (length + 6),
                (length + 6 + 1), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceText.setText(sp, TextView.BufferType.SPANNABLE);
    }

    /**
     * 当提现金额小于100元时，手续费为2元，否则为0元
     *
     * @param money 提现金额
     * @return 去除手续费后的实际提现金额
     */
    private double adjustAmount(double money) {
        // For example, 50 becomes 48 and 100 stays 100. onTextChanged only calls this for amounts
        // above 2, so the result stays positive.
        double actualAmount = 0;
        if (money >= 100) {
            actualAmount = money;
        } else {
            actualAmount = money - 2;
        }
        return actualAmount;
    }

    /**
     * 转换成正常的double型展示，保留两位小数
     *
     * @param amount 金额
     * @return 格式化后的金额
     */
    private String formatAmount(double amount) {
        // Uses the default locale's symbols, unlike the Locale.US format used for the balance.
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(amount);
    }

    @Override
    public void onSuccess(int reqType, Object data, Object cacheKey) {
        // Hides loading for both request types.
        hideLoading2();
        if (reqType == 1001) {
            // The first element of the reply array is the withdrawable balance.
            double[] balanceList = (double[]) data;
            // Locale.US keeps '.' as the decimal separator, so Float.parseFloat in validateInput
            // can read the value back.
            balance = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US)).format(balanceList[0]);
            setBalanceText("可转出金额：" + balance  + "元", balance.length());
            paymentAccountText.setText(getArguments().getString(
                    "paymentAccountId"));
        } else if (reqType == 1002) {
            Dialog1 dialog = new Dialog1(getContext());
            dialog.setTitleText("通知").setContentText("已经成功提交提现申请")
                    .setButtonTexts("知道了", "").setButtonClickListener(
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Both paths end the activity with RESULT_FIRST_USER, either after the
                            // share dialog is dismissed or at once.
                            if (shareCheckBox.isChecked()) {
                                String shareText = "在"
                                        + getString(AppResources.StringRes.app_name)
                                        + "（官方版）上发布预测也能赚钱哦，我刚刚领了一大笔工资，你也来试试吧。点击链接下载应用后查看详情。";
                                DialogHelper.showShareDialogWithListener(getActivity(),
                                        new ShareContent("",
                                                shareText,
                                                shareText,
                                                "http://a.app.qq.com/o/simple.jsp?pkgname=" + getContext().getPackageName())
                                        , "分享到QQ空间等社交网络，炫耀一下吧（不会泄露你的具体收入哦）", new DialogInterface.OnDismissListener() {
                                            @Override
                                            public void onDismiss(DialogInterface dialog) {
                                                getActivity().setResult(Activity.RESULT_FIRST_USER);
                                                getActivity().finish();
                                            }
                                        });
                            } else {
                                getActivity().setResult(Activity.RESULT_FIRST_USER);
                                getActivity().finish();
                            }
                        }
                    }).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // More than two decimals are cut, so "12.345" becomes "12.34". setText calls this method
        // again with the shorter text, which passes unchanged, and the caret moves to the end.
        if (s.toString().contains(".")) {
            if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 3);
                amountInput.setText(s);
                amountInput.setSelection(s.length());
            }
        }
        // Reads the view rather than s, so the value used is the text after any cut.
        String string = amountInput.getText().toString();
        if (!string.equals("")) {
            double value;
            try {
                value = new Double(string);
            } catch (NumberFormatException e) {
                // 只输入了"."等无法解析的内容
                actualAmountText.setText("0.0元");
                return;
            }
            // For example, "80" shows 78.00元 and "150" shows 150.00元. Amounts of 2 or less, empty
            // input and unparsable text such as "." all show 0.0元.
            if (value > 2) {
                double temp = adjustAmount(value);
                actualAmountText.setText(formatAmount(temp) + "元");
            } else {
                actualAmountText.setText("0.0元");
            }
        } else {
            actualAmountText.setText("0.0元");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onBackPressed() {
        // The result and finish happen before the base class handles back.
        getActivity().setResult(Activity.RESULT_FIRST_USER + 1);
        getActivity().finish();
        return super.onBackPressed();
    }

}
