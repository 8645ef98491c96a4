/*
 * Lets the user pick a withdrawal account type. A tap on account_zhifubao asks CashOutAccountApi
 * whether the account may still be edited, while account_weixin only shows an info dialog. The
 * reply reaches onSuccess, which parses the account list and uses the ifedit flag to open
 * BalanceWithdrawFragment with the first account, open AlipayBindFragment for binding, or show a
 * generic error dialog. onError turns messages containing 80001 or 80002 into a single error
 * dialog, and dismissing it leads to UserInfoFragment; other errors go to the base class.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.AppResources.StringRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.account.Account;
import com.pelmebex.login.account.CashOutAccountApi;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawCashFragment extends FragmentBase implements View.OnClickListener, ResponseListener {
    /**
     * Both this and loginManager are set again on every onLoadStart call, so they stay null until
     * account_zhifubao is first tapped.
     */
    private CashOutAccountApi api;
    private LoginManager loginManager;

    /**
     * Holds the error dialog while it is shown. showErrorDialog does nothing while this is
     * non-null, and the dismiss listener resets it.
     */
    private Dialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.fragment_withdraw, container, false);
        AppUtil.setClickListenerForIds(view, this, new int[]{IdRes.account_zhifubao, IdRes.account_weixin});
        setupTitle(view, "提款账户");
        SpannableString spannableString = new SpannableString(getResources().getString(StringRes.withdraw_comments));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.RED);
        // Makes characters 51 to 80 of withdraw_comments red and, below, 5 percent larger. setSpan
        // throws if the string is shorter than 81 characters, so the resource text and these
        // bounds must change together.
        spannableString.setSpan(foregroundColorSpan, 51, 81, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        RelativeSizeSpan large = new RelativeSizeSpan(1.05f);
        spannableString.setSpan(large, 51, 81, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        AppUtil.setSpannedText(view.findViewById(IdRes.txt_withdraw_comments), spannableString);
        return view;
    }

    @Override
    public void onClick(View v) {
        Context context = v.getContext();

        int id = v.getId();
        if(id == IdRes.account_zhifubao) {
            onLoadStart();
        } else if(id == IdRes.account_weixin) {
            AppUtil.showDialog(context, "", getResources().getString(StringRes.weixin_comments), "知道了");
        }
    }

    private void onLoadStart() {
        // hideLoading2 hides this indicator at the start of both onSuccess and onError.
        showLoading();
        loginManager = LoginManager.getInstance();
        api = new CashOutAccountApi(loginManager);
        // Uses request code 1001 and the current user's id, with this fragment as the
        // ResponseListener that receives the reply.
        api.checkEditable(1001, loginManager.getUser().id, "1", this);
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object extra) throws JSONException {
        hideLoading2();

        JSONObject obj = (JSONObject) data;
        // A missing ifedit reads as 0, which falls through to the unknown-error dialog below.
        int ifEdit = obj.optInt("ifedit", 0);
        String errMsg = obj.optString("error_msg", "");

        List<Account> accounts = new ArrayList<>();
        JSONArray ary = obj.optJSONArray("data");
        // Each element of data becomes an Account; the branches below use only the first one.
        for (int i = 0; i < ary.length(); i++) {
            accounts.add(Account.fromJson(ary.getJSONObject(i)));
        }

        // An ifedit of -1 goes straight to the withdraw screen with the first account's number and
        // name.
        if (ifEdit == -1) {
            if (accounts.size() > 0) {
                BalanceWithdrawFragment.start(
                        getActivity(),
                        accounts.get(0).accountNumber,
                        accounts.get(0).accountName);
            }
        } else if (ifEdit == 1) {
            // An ifedit of 1 opens binding and passes the first account if there is one. The
            // server's error_msg is passed only when an account exists; otherwise a fixed reminder
            // text is passed.
            AlipayBindFragment.start(getActivity(),
                    accounts.size() > 0 ? accounts.get(0) : null,
                    accounts.size() > 0
                            ? errMsg
                            : "信息绑定后不可修改,请认真确认自己的填写信息");
        } else {
            CommonDialog.showDialog(getActivity(), "温馨提醒", "出现未知错误,请稍后重试", "确定", true);
        }
    }

    @Override
    public boolean onError(int requestCode, Object errorCode, Object extra) {
        hideLoading2();

        boolean flg;

        // Only ResponseError messages are inspected; any other error object goes to the base
        // onError unchanged.
        if (errorCode instanceof ResponseError) {
            String message = ((ResponseError) errorCode).getMessage();
            // A message containing 80001 or 80002 anywhere in its text is shown in the error
            // dialog, and true is returned instead of the base result.
            if ((message.contains("80001") || message.contains("80002"))) {
                showErrorDialog(getActivity(), message);
                flg = true;
            } else {
                flg = super.onError(requestCode, errorCode, extra);
            }
        } else {
            flg = super.onError(requestCode, errorCode, extra);
        }
        return flg;
    }

    protected void showErrorDialog(Context context, String msg) {
        // If the context is null or a dialog is already showing, nothing happens, so repeated
        // errors never stack dialogs.
        if (context != null && dialog == null) {
            dialog = CommonDialog.showDialog(context, "出错了", msg, "确定", true);
            if (dialog != null) {
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clearing the field first lets a later error open a new dialog.
                        WithdrawCashFragment.this.dialog = null;

                        Bundle args = new Bundle();
                        args.putParcelable("user", LoginManager.getInstance().getUser());
                        // Once the dialog closes, the user info screen opens with the current user
                        // under the key user.
                        TabHostActivity.startWithFragment(getActivity(), UserInfoFragment.class, args);
                    }
                });
                // Touches outside the dialog do not close it.
                dialog.setCanceledOnTouchOutside(false);
            }
        }
    }

    @Override
    public String getPageName() {
        return "withdraw_cash";
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);
        // A result code of 1 closes the whole hosting activity, not just this fragment.
        if (resultCode == 1) {
            getActivity().finish();
        }
    }
}
