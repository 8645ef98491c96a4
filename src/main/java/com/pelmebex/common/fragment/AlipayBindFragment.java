package com.pelmebex.common.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.account.Account;
import com.pelmebex.login.account.CashOutAccountApi;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * Binds (or, when an account is passed, edits) the Alipay cash-out account: real name and Alipay
 * account go to v3/cashout/addaccount or editaccount.
 */
public class AlipayBindFragment extends FragmentBase implements ResponseListener {
    private EditText nameInput;
    private EditText accountInput;
    private String accountId;

    /**
     * account is the bound account to edit, or null to bind a new one; message is shown above the
     * form. Result code 1 tells the caller the account was saved.
     */
    public static void start(Activity activity, Account account, String message) {
        FragmentSpec spec = new FragmentSpec(AlipayBindFragment.class).putString("message", message);
        if (account != null) {
            spec.putString("account_id", String.valueOf(account.accountNumber))
                    .putString("account", account.accountName);
        }
        TabHostActivity.startForFragmentSpecResult(activity, 1002, spec);
    }

    @Override
    public String getPageName() {
        return "alipay_bind";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(AppResources.LayoutRes.fragment_person_information, container, false);
        setupTitle(rootView, "支付宝账号");
        Bundle args = getArguments();
        accountId = args.getString("account_id");
        // Only the edit rows of the shared form are used here.
        for (int id : new int[]{AppResources.IdRes.view_real_name, AppResources.IdRes.view_id_number,
                AppResources.IdRes.view_check_status, AppResources.IdRes.ll_reason, AppResources.IdRes.resubmit}) {
            rootView.findViewById(id).setVisibility(View.GONE);
        }

        View nameEditView = rootView.findViewById(AppResources.IdRes.view_real_name_edit);
        View accountEditView = rootView.findViewById(AppResources.IdRes.view_id_number_edit);
        ((TextView) nameEditView.findViewById(AppResources.IdRes.tv_name_key)).setText(AppResources.StringRes.real_name);
        ((TextView) accountEditView.findViewById(AppResources.IdRes.tv_name_key)).setText("支付宝账号");
        nameInput = (EditText) nameEditView.findViewById(AppResources.IdRes.tv_name_value);
        accountInput = (EditText) accountEditView.findViewById(AppResources.IdRes.tv_name_value);
        nameInput.setHint(AppResources.StringRes.hint_name);
        accountInput.setHint("请输入支付宝账号");
        accountInput.setText(args.getString("account"));
        ((TextView) rootView.findViewById(AppResources.IdRes.tv_hint)).setText(args.getString("message"));

        rootView.findViewById(AppResources.IdRes.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        return rootView;
    }

    private void submit() {
        String name = nameInput.getText().toString().trim();
        String account = accountInput.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            DialogHelper.showConfirmMessageDialog(getActivity(), "请正确输入真实姓名", null);
            return;
        }
        if (TextUtils.isEmpty(account)) {
            DialogHelper.showConfirmMessageDialog(getActivity(), "请输入支付宝账号", null);
            return;
        }
        LoginManager loginManager = LoginManager.getInstance();
        CashOutAccountApi api = new CashOutAccountApi(loginManager);
        String sid = loginManager.getUser().sessionId;
        showLoading();
        // Platform "1" is Alipay.
        if (TextUtils.isEmpty(accountId)) {
            api.addAccount(1, sid, "1", account, "", "", name, this);
        } else {
            api.editAccount(2, sid, accountId, account, "", "", name, this);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object bypass) {
        hideLoading2();
        AppUtil.showToast("提交成功", getActivity());
        getActivity().setResult(1);
        getActivity().finish();
    }

    @Override
    public boolean onError(int requestCode, Object result, Object bypass) {
        hideLoading2();
        return super.onError(requestCode, result, bypass);
    }
}
