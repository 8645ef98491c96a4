/*
 * A modal dialog that edits one account field chosen by type: nickname, password change, first
 * password or phone. The constructor shows only the matching input zone, and OK validates the
 * input and sends a LoginManager request tagged with a request id, which onSuccess branches on to
 * toast, refresh the user and close. Phone binding takes two steps: a registration check, then SMS
 * verification, whose event 104 carries the values passed to bindPhone. Errors hide the progress
 * dialog and go to the shared error handler.
 */
package com.pelmebex.common.fragment;

import android.text.TextUtils;
import android.view.View;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.base.ActivityFragmentUtil;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.SMSVerificationFragment;
import com.pelmebex.login.TextDeleteView;

public class UserInfoUpdateDialog extends Dialog1 implements View.OnClickListener, EventCallback, ResponseListener {
    private User user;
    private LoginManager accountManager;
    private ActivityBase activity;
    /**
     * One of nickname, password_change, password_set or phone; any other value makes no zone
     * visible and makes OK do nothing.
     */
    private String type;

    public UserInfoUpdateDialog(ActivityBase context, String type, User user) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.user = user;
        this.activity = context;
        this.type = type;
        accountManager = LoginManager.getInstance();
        setContentView(AppResources.LayoutRes.userinfo_update_dialog);

        findViewById(AppResources.IdRes.ok).setOnClickListener(this);
        findViewById(AppResources.IdRes.cancel).setOnClickListener(this);

        if ("nickname".equals(type)) {
            findViewById(AppResources.IdRes.zone1).setVisibility(View.VISIBLE);
            TextDeleteView tv = (TextDeleteView) findViewById(AppResources.IdRes.nickname);
            // The current name is prefilled so onClick can recognise an unchanged nickname.
            tv.getEditText().setText(user.name);

        } else if ("password_change".equals(type)) {
            findViewById(AppResources.IdRes.zone2).setVisibility(View.VISIBLE);
        } else if ("password_set".equals(type)) {
            findViewById(AppResources.IdRes.zone3).setVisibility(View.VISIBLE);

        } else if ("phone".equals(type)) {
            findViewById(AppResources.IdRes.zone4).setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onClick(View view) {
        // Cancel is checked before type, so it only closes the dialog, whatever field is being
        // edited.
        if (view.getId() == AppResources.IdRes.cancel) {
            dismiss();

        } else if ("nickname".equals(type)) {
            TextDeleteView tv = (TextDeleteView) findViewById(AppResources.IdRes.nickname);
            String name = tv.getText();
            // Comparing with user.name stops a request that would change nothing.
            if (user.name.equals(name)) {
                AppUtil.showToast("昵称未改变", activity);
                return;
            }
            accountManager.updateInfo(1001, AppUtil.mapOf("name", name), this);
            showLoading(true);
        } else if ("password_set".equals(type) || "password_change".equals(type)) {
            String pass1 = "";
            String pass2 = "";
            // pass1 stays empty for password_set, so that request sends an empty old password;
            // pass3 carries the new password and pass2 only its repeat.
            String pass3 = "";

            if ("password_set".equals(type)) {
                TextDeleteView pwNew3 = (TextDeleteView) findViewById(AppResources.IdRes.password_new3);
                TextDeleteView pwNew4 = (TextDeleteView) findViewById(AppResources.IdRes.password_new4);
                pass3 = pwNew3.getText();
                pass2 = pwNew4.getText();
                if (TextUtils.isEmpty(pass3) || TextUtils.isEmpty(pass2)) {
                    AppUtil.showToast("请输入所有内容", activity);
                    return;
                } else if (!pass3.equals(pass2)) {
                    AppUtil.showToast("两次输入的新密码不一致", activity);
                    return;
                } else if (pass3.equals(pass1)) {
                    AppUtil.showToast("新密码与老密码一致，无需更新", activity);
                    return;
                }
            } else {
                // change password
                TextDeleteView pwNew1 = (TextDeleteView) findViewById(AppResources.IdRes.password_new1);
                TextDeleteView pwNew2 = (TextDeleteView) findViewById(AppResources.IdRes.password_new2);
                TextDeleteView pwOld = (TextDeleteView) findViewById(AppResources.IdRes.password_old);
                pass3 = pwNew1.getText();
                pass2 = pwNew2.getText();
                pass1 = pwOld.getText();
                if (TextUtils.isEmpty(pass3) || TextUtils.isEmpty(pass2) || TextUtils.isEmpty(pass1)) {
                    AppUtil.showToast("请输入所有内容", activity);
                    return;
                } else if (!pass3.equals(pass2)) {
                    AppUtil.showToast("两次输入的新密码不一致", activity);
                    return;
                }
            }
            // Loading is shown only after validation passes, so a rejected form leaves no progress
            // dialog open.
            showLoading(true);
            accountManager.updateInfo(1002, AppUtil.mapOf("passwd_old", pass1, "passwd_new", pass3), this);


        } else if ("phone".equals(type)) {
            sendPhoneCode();

        }

    }


    private void sendPhoneCode() {
        String phone = ((TextDeleteView) findViewById(AppResources.IdRes.phone)).getText();
        if (!AppUtil.isPhoneNumberValid(phone)) {
            AppUtil.showToast("请输入正确的手机号码", activity);
        } else {

            // Request 9999 only checks whether the number is registered; the SMS step starts from
            // onSuccess.
            accountManager.checkPhoneRegistered(9999, phone, this);

        }
    }





    @Override
    public void onSuccess(int requestId, Object response, Object extra) {
        // Every success hides the loading and then falls through to refreshUser and dismiss,
        // including after the 9999 check that opens the SMS screen.
        showLoading(false);
        if (requestId == 1001) {
            AppUtil.showToast("用户名修改成功", activity);
        } else if (requestId == 1002) {
            AppUtil.showToast("密码修改成功", activity);
            if (User.getCurrent() != null) {
                User.getCurrent().hasPassword = true;
            }
        } else if (requestId == 1004) {
            AppUtil.showToast("手机号绑定成功", activity);
        } else if (requestId == 9999) {
            // response is a Boolean here; true means the number is already registered, so a notice
            // replaces the SMS step.
            boolean exist = (boolean) response;
            if (exist) {
                Dialog1.showDialog(null, "手机号已注册，如果你已经忘记密码，请尝试找回密码功能", getContext());
            } else {
                // This dialog is handed to the SMS screen as its first argument; as an
                // EventCallback its onEvent receives the 104 result.
                SMSVerificationFragment.start(this, activity, ((TextDeleteView) findViewById(AppResources.IdRes.phone)).getText(), null, "3");
            }
        }
        accountManager.refreshUser(getContext());
        dismiss();

    }

    @Override
    public boolean onError(int requestId, Object error, Object extra) {
        showLoading(false);
        // The shared handler's result is returned to the caller unchanged.
        return new ActivityFragmentUtil().handleError(requestId, error, extra, activity);
    }

    private void showLoading(boolean show) {
        if (show) {
            activity.showProgressDialog();
        } else {
            activity.hideProgressDialog();
        }
    }


    @Override
    public void onEvent(int i, Object... args) {
        // 104: SMS code entered, bind the phone
        if (i == 104) {
            // args must hold at least three strings, cast in order; the bind result comes back to
            // onSuccess as request 1004.
            accountManager.bindPhone(1004, (String) args[0], (String) args[1], (String) args[2], this);
        }

    }

}
