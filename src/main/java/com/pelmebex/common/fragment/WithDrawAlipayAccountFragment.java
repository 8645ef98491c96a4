package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.model.LotteryDrawResult;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;

import org.json.JSONObject;

/**
 * 提现支付宝账号View：与个人身份信息同一表单，state -1 被驳回可重新提交，0 填写，其余只读
 */
public class WithDrawAlipayAccountFragment extends FragmentBase implements ResponseListener {
    private View rootView;

    private TextView nameValue;
    private TextView accountValue;
    private TextView checkStatusValue;
    private EditText nameInput;
    private EditText accountInput;

    private View nameView;
    private View accountView;
    private View checkStatusView;
    private View nameEditView;
    private View accountEditView;
    private LinearLayout reasonLayout;
    private TextView errorDetailView;
    private TextView hintView;
    private TextView submitButton;
    private TextView resubmitButton;

    private int state;

    @Override
    public String getPageName() {
        return "withdraw_alipay";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutRes.fragment_person_information, container, false);
        setupTitle(rootView, "支付宝账号");
        state = getArguments().getInt("state");

        nameView = rootView.findViewById(AppResources.IdRes.view_real_name);
        accountView = rootView.findViewById(AppResources.IdRes.view_id_number);
        checkStatusView = rootView.findViewById(AppResources.IdRes.view_check_status);
        nameEditView = rootView.findViewById(AppResources.IdRes.view_real_name_edit);
        accountEditView = rootView.findViewById(AppResources.IdRes.view_id_number_edit);
        hintView = (TextView) rootView.findViewById(AppResources.IdRes.tv_hint);

        ((TextView) nameView.findViewById(AppResources.IdRes.tv_name_key)).setText(AppResources.StringRes.real_name);
        ((TextView) accountView.findViewById(AppResources.IdRes.tv_name_key)).setText("支付宝账号");
        ((TextView) checkStatusView.findViewById(AppResources.IdRes.tv_name_key)).setText(AppResources.StringRes.check_status);
        ((TextView) nameEditView.findViewById(AppResources.IdRes.tv_name_key)).setText(AppResources.StringRes.real_name);
        ((TextView) accountEditView.findViewById(AppResources.IdRes.tv_name_key)).setText("支付宝账号");
        nameValue = (TextView) nameView.findViewById(AppResources.IdRes.tv_name_value);
        accountValue = (TextView) accountView.findViewById(AppResources.IdRes.tv_name_value);
        checkStatusValue = (TextView) checkStatusView.findViewById(AppResources.IdRes.tv_name_value);
        nameInput = (EditText) nameEditView.findViewById(AppResources.IdRes.tv_name_value);
        accountInput = (EditText) accountEditView.findViewById(AppResources.IdRes.tv_name_value);
        nameInput.setHint(AppResources.StringRes.hint_name);
        accountInput.setHint("请输入支付宝账号");

        submitButton = (TextView) rootView.findViewById(AppResources.IdRes.submit);
        resubmitButton = (TextView) rootView.findViewById(AppResources.IdRes.resubmit);
        reasonLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_reason);
        errorDetailView = (TextView) reasonLayout.findViewById(AppResources.IdRes.tv_error_detail);

        if (state == 0) {
            showEditState();
        } else {
            showReadState(state == -1);
            // 已提交过才有记录可读
            showLoading();
            ApiRequester.getInstance().loadAlipayAccount(2, this);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString().trim();
                String account = accountInput.getText().toString().trim();
                if (name.length() < 2 || name.length() > 4) {
                    DialogHelper.showConfirmMessageDialog(getActivity(), "请正确输入真实姓名", null);
                    return;
                }
                if (TextUtils.isEmpty(account)) {
                    DialogHelper.showConfirmMessageDialog(getActivity(), "请输入支付宝账号", null);
                    return;
                }
                showLoading();
                ApiRequester.getInstance().setAlipayAccount(1, account, name, WithDrawAlipayAccountFragment.this);
            }
        });
        resubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditState();
            }
        });
        return rootView;
    }

    private void showReadState(boolean rejected) {
        nameView.setVisibility(View.VISIBLE);
        accountView.setVisibility(View.VISIBLE);
        checkStatusView.setVisibility(View.VISIBLE);
        nameEditView.setVisibility(View.GONE);
        accountEditView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        reasonLayout.setVisibility(rejected ? View.VISIBLE : View.GONE);
        resubmitButton.setVisibility(rejected ? View.VISIBLE : View.GONE);
    }

    private void showEditState() {
        nameView.setVisibility(View.GONE);
        accountView.setVisibility(View.GONE);
        checkStatusView.setVisibility(View.GONE);
        nameEditView.setVisibility(View.VISIBLE);
        accountEditView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        resubmitButton.setVisibility(View.GONE);
        reasonLayout.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(int taskId, Object data, Object data2) {
        hideLoading2();
        if (taskId == 1) {
            JSONObject json = (JSONObject) data;
            if (json.optInt("status") == 0) {
                AppUtil.showToast("提交成功", getContext());
                Intent intent = new Intent();
                intent.putExtra("success", "ok");
                getActivity().setResult(1, intent);
                getActivity().finish();
            } else {
                DialogHelper.showConfirmMessageDialog(getActivity(), json.optString("msg"), null);
            }
        } else if (taskId == 2) {
            LotteryDrawResult resp = DataParser.parseAccountNameAudit((JSONObject) data);
            LotteryDrawResult.DrawSummary account = resp.getSummary();
            if (resp.getDrawCount() == 0 && account != null) {
                nameValue.setText(account.getIssue());
                accountValue.setText(account.getWinNumber());
                checkStatusValue.setText(account.getPrize());
                nameInput.setText(account.getIssue());
                accountInput.setText(account.getWinNumber());
                if (account.getTotal() == -1) {
                    showReadState(true);
                    errorDetailView.setText(account.getRemark());
                }
            }
        }
    }

    @Override
    public boolean onError(int taskId, Object data, Object data2) {
        hideLoading2();
        if (taskId == 1 && data instanceof JSONObject) {
            String reason = ((JSONObject) data).optString("msg");
            if (TextUtils.isEmpty(reason)) {
                reason = "提交信息失败，请重新提交!";
            }
            DialogHelper.showConfirmMessageDialog(getActivity(), reason, null);
            return true;
        }
        return super.onError(taskId, data, data2);
    }
}
