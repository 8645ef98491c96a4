/*
 * Shows one withdrawal record: the view reads an id from the fragment arguments, binds the text
 * views and requests the record's details with this fragment as listener. onSuccess parses the
 * JSON into a CashRecord, fills amounts with a yuan suffix and the creation time to the minute,
 * and picks the status title and label from the sign of cashState. Errors go to the base class.
 */
package com.pelmebex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.model.CashRecord;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.DateUtil;

import org.json.JSONObject;

/**
 * 提现详情
 */
public class WithdrawParticularFragment extends FragmentBase implements
        ResponseListener {
    private TextView orderNumber;// 订单号
    private TextView accountNumber;// 提现账号
    private TextView orderAccount; // 提现金额
    private TextView orderTime; // 提现提交时间
    private TextView orderFee;//手续费
    private TextView orderReal;//实际到账
    private TextView orderState; //提现状态
    private TextView orderDesc; //说明：到账时间、拒绝理由、提现中
    private TextView orderTitle; //提现状态标题：到账时间/失败原因

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(
                AppResources.LayoutRes.withdraw_particular_layout, container,
                false);
        setupTitle(root, "提现详情");
        // The arguments must hold a string under "id"; an empty or absent id shows a toast and
        // finishes the host activity.
        String orderId = getArguments().getString("id");
        if (TextUtils.isEmpty(orderId)) {
            Toast.makeText(getActivity(), "cach out id error",
                    Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        // Views are bound before the request goes out because onSuccess writes into these fields.
        bindViews(root);
        ApiRequester.getInstance().loadWithdrawDetail(
                10001, this, orderId);

        return root;
    }

    private void bindViews(View root) {
        orderNumber = (TextView) root
                .findViewById(AppResources.IdRes.indent_number);
        accountNumber = (TextView) root
                .findViewById(AppResources.IdRes.account_number);
        orderAccount = (TextView) root
                .findViewById(AppResources.IdRes.indent_account);
        orderTime = (TextView) root.findViewById(AppResources.IdRes.indent_time);
        orderState = (TextView) root
                .findViewById(AppResources.IdRes.indent_state);
        orderDesc = (TextView) root.findViewById(AppResources.IdRes.indent_desc);
        orderTitle = (TextView) root.findViewById(AppResources.IdRes.indent_title);
        orderFee = (TextView) root.findViewById(AppResources.IdRes.indent_fee);
        orderReal = (TextView) root.findViewById(AppResources.IdRes.indent_real);
    }

    @Override
    public void onSuccess(int requestId, Object response, Object extra) {
        // response must be a JSONObject; a non-null response of another type makes this cast
        // throw.
        CashRecord cashRecord = CashRecord.parse((JSONObject) response);
        orderNumber.setText(cashRecord.orderNumber);
        accountNumber.setText(cashRecord.accountName);
        // concat needs amount, fee and realAmount to be non-null strings; an amount of 100, for
        // example, shows as 100元.
        orderAccount.setText(cashRecord.amount.concat("元"));
        orderTime.setText(DateUtil.formatMinute(cashRecord.createTime));
        orderFee.setText(cashRecord.fee.concat("元"));
        orderReal.setText(cashRecord.realAmount.concat("元"));
        // Positive cashState means paid, negative means failed and zero means pending; for example
        // -1 shows 提现失败 with a red description.
        if (cashRecord.cashState > 0) {
            //成功
            orderTitle.setText("到账时间");
            orderState.setText("已打款");
        } else if (cashRecord.cashState < 0) {
            //失败
            orderTitle.setText("失败原因");
            orderState.setText("提现失败");
            // Only the failure case sets a colour, so the reason text stands out in red.
            orderDesc.setTextColor(Color.rgb(0xe0, 0x00, 0x00));
        } else {
            //处理中
            orderTitle.setText("预计到账时间");
            orderState.setText("提现中");
        }
        // The same msg field fills the description in all three states; only the title above it
        // changes.
        orderDesc.setText(cashRecord.msg);
    }

    @Override
    public boolean onError(int requestId, Object response, Object extra) {
        return super.onError(requestId, response, extra);
    }

}
