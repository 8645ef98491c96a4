/*
 * Screen for changing the nickname. The current name comes from the "nickname" argument and fills
 * the input. Saving checks the new name, sends an update with request code 1001, and shows a
 * loading view. On success it refreshes the user, returns result code 2001 with the new name under
 * "name", and closes the activity.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.core.AppResources.ColorResource;
import com.pelmebex.core.AppResources.IdResource;
import com.pelmebex.core.AppResources.LayoutResource;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.TextDeleteView;

/**
 * 修改个人昵称
 */
public class ChangeNickNameFragment extends FragmentBase implements ResponseListener {
    private TextDeleteView nickNameInput;
    private TextView saveButton;
    private String originalNickName;
    private String newNickName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutResource.fragment_changenickname, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        setupTitle(view, "昵称");
        saveButton = (TextView) view.findViewById(IdResource.page_header_setting);
        saveButton.setText("保存");
        nickNameInput = (TextDeleteView) view.findViewById(IdResource.nick_name);
        nickNameInput.getEditText().setTextColor(getResources().getColor(ColorResource.blackY));
        nickNameInput.getmLinearLayout().setBackgroundColor(getResources().getColor(ColorResource.white));
        Bundle bundle = getArguments();
        // The fragment must be created with arguments that hold "nickname"; otherwise this line or
        // the equals check on save throws.
        originalNickName = bundle.getString("nickname");
        nickNameInput.getEditText().setText(originalNickName);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newNickName = nickNameInput.getEditText().getText().toString();
                if (TextUtils.isEmpty(newNickName)) {
                    CommonUtil.showToast("输入的昵称不能为空", getActivity());
                    return;
                }
                // Length counts UTF-16 chars: "ab" with 2 passes, while "a" with 1 and an 11-char
                // name are both rejected.
                if (newNickName.length() < 2 || newNickName.length() > 10) {
                    CommonUtil.showToast("请输入正确昵称(2到10个字符)", getActivity());
                    return;
                }
                // An unchanged name is rejected here, so no request is sent for it.
                if (originalNickName.equals(newNickName)) {
                    CommonUtil.showToast("昵称未改变", getActivity());
                    return;
                }
                // Request code 1001 must match the check in onSuccess, or a successful update
                // would never close the screen.
                LoginManager.getInstance().updateInfo(1001, CommonUtil.createParams("name", newNickName), ChangeNickNameFragment.this);
                // The loading view shown here is hidden in both onSuccess and onError.
                showLoading();
            }
        });
    }

    @Override
    public void onSuccess(int interfaceType, Object whichInterface, Object interfaceData) {
        hideLoading2();
        // Other request codes only hide the loading view and keep the screen open.
        if (interfaceType == 1001) {
            CommonUtil.showToast("用户名修改成功", getActivity());
            LoginManager.getInstance().refreshUser(getContext());
            Intent intent = new Intent();
            intent.putExtra("name", newNickName);
            // The caller gets result code 2001 and reads the new name from the "name" extra.
            getActivity().setResult(2001, intent);
            getActivity().finish();
        }
    }

    @Override
    public boolean onError(int interfaceType, Object whichInterface, Object interfaceData) {
        hideLoading2();
        // Hides loading first, then leaves error display and the return value to the base
        // fragment.
        return super.onError(interfaceType, whichInterface, interfaceData);
    }
}
