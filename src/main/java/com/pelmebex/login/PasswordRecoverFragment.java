/*
 * Runs a phone-number flow that, depending on the "binding_phone" argument, recovers a password,
 * binds a new phone, or goes straight to setting a password. The user enters an 11-digit number
 * and confirms. A registration check (request code 1) then either sends an SMS code (request code
 * 1001), which opens the SMS verification screen for result 2001, or, in binding mode, hands off
 * to that screen and finishes. A successful verification reveals the password zone, and submitting
 * it calls resetPassword with request code 2. Every network response comes back through onSuccess,
 * which branches on the request code, so the codes passed to each call must stay in step with
 * those branches.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.Dialog1;

public class PasswordRecoverFragment extends FragmentBase implements View.OnClickListener, 
		ResponseListener {

	private View rootView;
	private LoginManager loginManager;
	private VerifyDataHandler verifyHandler;
	/**
	 * Number being handled: typed in onClick, or taken from the arguments in mode 2. It is what
	 * resetPassword sends and what is saved to preferences on success.
	 */
	private String phone;
	/**
	 * SMS id and code sent by resetPassword, filled either from the verification result intent or
	 * from the arguments in mode 2.
	 */
	private String smsId;
	private String smsCode;
	private String password;
	
	private EditTextDeleteView passwordView;
	/**
	 * 0 recovers a password, 1 binds a phone, and 2 sets a password with SMS data already in the
	 * arguments; it defaults to 0 when the argument is absent.
	 */
	private int mode;
	private TextDeleteView phoneView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(AppResources.LayoutRes.fragment_password_recover, container, false);
		loginManager = LoginManager.getInstance();
		verifyHandler = VerifyDataHandler.getInstance();
		mode = getArguments().getInt("binding_phone", 0);
		
		initPhoneInput();
		AppUtil.setClickListenerForIds(rootView, this, new int[] {
				AppResources.IdRes.submit_password,
				AppResources.IdRes.submit_phone
		});
		
		return rootView;
	}

	private void initPhoneInput() {
		phoneView = (TextDeleteView) rootView.findViewById(AppResources.IdRes.phone);
		String title = "";
		if (mode == 0) {
			title = "忘记密码";
			phoneView.getEditText().setHint("请输入您的手机号");
			
		} else if (mode == 1) {
			title = "绑定手机号";
			phoneView.getEditText().setHint("请输入您要绑定的手机号");
			
		} else if (mode == 2) {
			title = "设置密码";
			// Mode 2 skips phone entry: the SMS id, code and phone come from the arguments and the
			// password zone is shown at once.
			applyArguments();
			showPasswordInput();
		}
		setupTitle(rootView, title);
		
		phoneView.getAlertText().setText(AppResources.StringRes.mobile_number);
		// The 11-character limit matches the enable rule below, so the submit button becomes
		// usable only when the field is full.
		phoneView.getEditText().setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(11)
		});
		phoneView.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				TextView v = (TextView) rootView.findViewById(AppResources.IdRes.submit_phone);
				// Enabled only at exactly 11 characters; for example, 10 digits disables the
				// button and gives it the gray background.
				if (!TextUtils.isEmpty(s.toString()) && s.length() == 11) {
					v.setEnabled(true);
					v.setBackgroundResource(AppResources.DrawableRes.bg_submit);
					
				} else {
					v.setEnabled(false);
					v.setBackgroundResource(AppResources.ColorRes.gray4);
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}

	private void requestSmsCode(String phone) {
		showLoading();
		// Request code 1: onSuccess reads the Boolean result as whether the number is already
		// registered.
		loginManager.checkPhoneRegistered(1, phone, this);
	}

	private void sendVerifyCode(String phone) {
		// Request code 1001: onSuccess receives the SMS id in data and passes it on to the
		// verification screen.
		verifyHandler.sendSmsCode(1001, phone,
				"2", //type
				this);
	}

	private void showPasswordInput() {
		// zone1 holds phone entry and zone2 holds password entry; after this call only the
		// password zone shows.
		rootView.findViewById(AppResources.IdRes.zone1).setVisibility(View.GONE);
		rootView.findViewById(AppResources.IdRes.zone2).setVisibility(View.VISIBLE);
		
		passwordView = (EditTextDeleteView) rootView.findViewById(AppResources.IdRes.password);
		passwordView.getAlertView().setText("新登录密码");
		passwordView.getInputField().setFilters(new InputFilter[] {
				new InputFilter.LengthFilter(16)
		});
	}

	private void submitNewPassword() {
		password = passwordView.getText();

		if (LoginManager.isPasswordValid(password, getActivity())) {
			// Request code 2 routes success to the branch that stores the phone and closes the
			// activity. smsId and smsCode must already be set, either by applySmsResult or by
			// applyArguments.
			loginManager.resetPassword(2, phone, password, smsId, smsCode, this);
		}
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		super.dispatchActivityResult(requestCode, resultCode, data);

		// Any result other than OK finishes the host activity, abandoning the flow.
		if (requestCode == 2001) { // 短信验证
			if (resultCode == Activity.RESULT_OK) {
				applySmsResult(data);
				showPasswordInput();
				setupTitle(rootView, "设置密码");
				
			} else {
				getActivity().finish();
			}
		}
	}
	
	public void applySmsResult(Intent data) {
		smsCode = data.getStringExtra("smsCode");
		smsId = data.getStringExtra("smsId");
		// This local phone only feeds the displayed number; the phone field set in onClick is
		// still what resetPassword sends.
		String phone = data.getStringExtra("phone");
		AppUtil.setTextIfNotEmpty(rootView.findViewById(AppResources.IdRes.phone_recover), AppUtil.formatPhoneNumber(phone));
	}
	
	public void applyArguments() {
		smsCode = getArguments().getString("smsCode");
		smsId = getArguments().getString("smsId");
		phone = getArguments().getString("phone");
		AppUtil.setTextIfNotEmpty(rootView.findViewById(AppResources.IdRes.phone_recover), AppUtil.formatPhoneNumber(phone));
	}
	
	@Override
	public void onClick(View v) {
		Context context = v.getContext();

		int id = v.getId();
		if (id == AppResources.IdRes.submit_phone) {
			phone = ((TextDeleteView) rootView.findViewById(AppResources.IdRes.phone)).getText();
			
			if (LoginManager.isPhoneValid(phone, context)) {
				DialogHelper.showSmsConfirmDialog(context, phone, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Only the confirm button starts the request; other buttons in the dialog
						// do nothing here.
						if (v.getId() == AppResources.IdRes.btn_ok) {
							requestSmsCode(phone);
						}
					}
				});
			}

		} else if (id == AppResources.IdRes.submit_password) {
			submitNewPassword();
		}
	}

	@Override
	public void onSuccess(int code, Object data, Object extras) {
		if (code == 1) {
			hideLoading2();
			// Binding wants an unused number, so the outcome is inverted relative to recovery: a
			// registered number is refused, while a new one goes to verification with request code
			// 1101 and this screen closes.
			if (mode == 1) {
				boolean phoneRegistered = (Boolean) data;
				if (phoneRegistered) {
					Dialog1.showDialog(null, "该手机号已被绑定", getContext());
				} else {
					SMSVerificationFragment.startForPassword(true, 1101, getActivity(), phone, null,"3");
					getActivity().finish();
				}
				
			} else {
				boolean phoneRegistered = (Boolean) data;
				if (phoneRegistered) {
					sendVerifyCode(phone);
				} else {
					Dialog1.showDialog("失败", "手机号未注册，无法重置密码。", getActivity());
				}
			}
			
		} else if (code == 1001) {
			SMSVerificationFragment.startForResult(2001, getActivity(), phone, (String)data, "2");
			
		} else if (code == 2) { // 重置密码
			Activity activity = getActivity();
			// The activity can be gone by the time the response arrives; in that case the toast
			// and the saved phone are skipped as well.
			if (activity != null) {
				AppUtil.showToast("重置密码成功，请登录", getActivity());

				PreferenceHelper.getInstance().putString("phone", phone);

				activity.finish();
			}
		}
	}

	@Override
	public boolean onError(int code, Object data, Object extras) {
		return super.onError(code, data, extras);
	}
}
