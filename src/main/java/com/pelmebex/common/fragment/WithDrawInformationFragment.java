package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.model.WithDrawErrorinfo;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.login.PasswordRecoverFragment;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

import mango.common.navigation.FragmentSpec;

/**
 * 提现资料：按checkaccount返回的account_state列出身份证照片、身份信息、支付宝账号、手机号的审核状态，点击进入对应页面
 */
public class WithDrawInformationFragment extends FragmentBase implements ResponseListener {
    private static final String[] KEYS = {"image", "id_no", "account_name", "phone"};
    private static final String[] LABELS = {"身份证照片", "身份信息", "支付宝账号", "手机号"};

    private LinearLayout container;

    @Override
    public String getPageName() {
        return "withdraw_information";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        if (getActivity() instanceof ActivityBase) {
            ((ActivityBase) getActivity()).setTitleText("提现资料");
        }
        container = new LinearLayout(getActivity());
        container.setOrientation(LinearLayout.VERTICAL);
        try {
            showState(new JSONObject(getArguments().getString("data")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return container;
    }

    private void showState(JSONObject accountState) {
        container.removeAllViews();
        HashMap<String, WithDrawErrorinfo> infos = WithDrawErrorinfo.parseErrorMap(accountState);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15,
                getResources().getDisplayMetrics());
        for (int i = 0; i < KEYS.length; i++) {
            final String key = KEYS[i];
            final WithDrawErrorinfo info = infos.get(key);
            TextView row = new TextView(getActivity());
            row.setPadding(padding, padding, padding, padding);
            String text = LABELS[i];
            if (!TextUtils.isEmpty(info.detail)) {
                text += "  " + info.detail;
            }
            if (!TextUtils.isEmpty(info.message)) {
                text += "  " + info.message;
            }
            if (info.state == -1 && !TextUtils.isEmpty(info.reason)) {
                text += "\n" + info.reason;
            }
            row.setText(text);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(key, info.state);
                }
            });
            container.addView(row);
        }
    }

    private void openItem(String key, int state) {
        if ("image".equals(key)) {
            startSpecForResult(new FragmentSpec(PersonPictureFragment.class).putInt("state", state), 1);
        } else if ("id_no".equals(key)) {
            startSpecForResult(new FragmentSpec(PersonInformationFragment.class).putInt("state", state), 2);
        } else if ("account_name".equals(key)) {
            startSpecForResult(new FragmentSpec(WithDrawAlipayAccountFragment.class).putInt("state", state), 3);
        } else if ("phone".equals(key) && state == 0) {
            startSpecForResult(new FragmentSpec(PasswordRecoverFragment.class).putInt("binding_phone", 1), 4);
        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // 子页面提交成功后重新读取审核状态
        if (resultCode == 1 || requestCode == 4) {
            showLoading();
            ApiRequester.getInstance().checkCashoutAccount(1, this);
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object bypass) {
        hideLoading2();
        JSONObject state = ((JSONObject) result).optJSONObject("account_state");
        if (state != null) {
            showState(state);
        }
    }

    @Override
    public boolean onError(int requestCode, Object result, Object bypass) {
        hideLoading2();
        return super.onError(requestCode, result, bypass);
    }
}
