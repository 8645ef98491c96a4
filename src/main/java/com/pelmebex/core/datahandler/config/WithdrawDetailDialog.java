/*
 * Wraps an Android Dialog that asks for a password during a withdrawal. The constructor inflates
 * the layout, routes four clickable ids to onClick, and hides the error tip as soon as the text
 * changes. Confirm passes the typed text to OnPasswordListener without closing the dialog. The
 * caller then chooses what happens next: showErrorTip on a rejected password, showPasswordView to
 * swap the content panel for the password panel, or dismiss.
 */
package com.pelmebex.core.datahandler.config;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.login.PasswordRecoverFragment;

import mango.common.navigation.TabHostActivity;

public class WithdrawDetailDialog implements View.OnClickListener {
    private Context context;
    private Dialog dialog;
    private String password;
    private EditText passwordInput;
    private boolean passwordVisible;
    private ImageView showPwImg;
    private OnPasswordListener listener;
    private View errorTip;
    private View contentView;
    private View passwordView;

    public WithdrawDetailDialog(Context cx, OnPasswordListener listener) {
        this.context = cx;
        this.listener = listener;

        dialog = new Dialog(context, AppResources.StyleRes.common_dialog);
        dialog.setContentView(AppResources.LayoutRes.dialog_withdraw_detail);
        // Outside touches are ignored, so the dialog closes only through the cancel button,
        // dismiss() or the back key.
        dialog.setCanceledOnTouchOutside(false);

        passwordInput = (EditText) dialog.findViewById(AppResources.IdRes.et_name);
        // One listener serves forget, show_pw, btn_ok and btn_cancle, and onClick tells them apart
        // by view id.
        AppUtil.setClickListenerForIds(dialog.findViewById(AppResources.IdRes.root), this,
                AppResources.IdRes.forget, AppResources.IdRes.show_pw,
                AppResources.IdRes.btn_ok, AppResources.IdRes.btn_cancle);

        errorTip = (View) dialog.findViewById(AppResources.IdRes.error_tip);
        passwordView = (View) dialog.findViewById(AppResources.IdRes.pass);

        showPwImg = (ImageView) dialog.findViewById(AppResources.IdRes.show_pw_img);
        contentView = (View) dialog.findViewById(AppResources.IdRes.content);

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any edit hides a visible error tip, so an old error never stays next to new
                // input.
                if (errorTip.getVisibility() == View.VISIBLE) {
                    errorTip.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.forget) {
            TabHostActivity.startWithFragment(context, PasswordRecoverFragment.class, null);
        } else if (id == AppResources.IdRes.show_pw) {
            passwordVisible = !passwordVisible;
            if (passwordVisible) {
                // Clears only the password variation bit and keeps the other input type bits. For
                // example, a text field at 0x81 (class text 0x01 plus password 0x80) becomes 0x01
                // and shows its characters; the else branch ORs the bit back to give 0x81.
                passwordInput.setInputType(passwordInput.getInputType() & ~InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPwImg.setBackgroundResource(AppResources.DrawableRes.hide_pwd);
            } else {
                passwordInput.setInputType(passwordInput.getInputType() | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                showPwImg.setBackgroundResource(AppResources.DrawableRes.show_pwd);
            }
        } else if (id == AppResources.IdRes.btn_ok) {
            AppUtil.toggleSoftInput(passwordInput, true);
            // The text is passed on unchecked, so the listener can receive an empty string.
            password = passwordInput.getText().toString();
            if (listener != null) {
                listener.onConfirm(password);
            }
        } else if (id == AppResources.IdRes.btn_cancle) {
            AppUtil.toggleSoftInput(passwordInput, true);
            dialog.dismiss();
        }
    }

    public void showErrorTip() {
        errorTip.setVisibility(View.VISIBLE);
    }

    public void showPasswordView() {
        contentView.setVisibility(View.GONE);
        passwordView.setVisibility(View.VISIBLE);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public interface OnPasswordListener {
        public void onConfirm(String pwd);
    }

}
