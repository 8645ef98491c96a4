/*
 * Registers a user by phone, nickname and password, with SMS verification. Leaving the phone or
 * nickname field runs an early server check. Submit validates all three fields, asks for
 * confirmation, then opens a non-cancelable wait dialog with a 20-second progress countdown. While
 * it runs, a chain of callbacks checks the phone, checks the nickname, requests an SMS code and
 * starts listening for incoming SMS. An arriving code registers the user directly; an SMS content
 * change or the countdown running out switches to the manual verification screen, whose result
 * (request 2001) also leads to registration. releaseResources tears down the dialog, countdown,
 * receiver and observer on the paths that end waiting.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LogUtils;
import com.pelmebex.core.view.Dialog1;
import com.pelmebex.sms.SMSReceiver;

public class RegisterFragment extends FragmentBase implements View.OnClickListener {

	private View rootView;
	private LoginManager userHelper;
	/**
	 * Id returned by the SMS code request; it is sent with the received code to register and
	 * handed to the manual verification screen.
	 */
	private String smsCodeId;
	private TextDeleteView phoneView;
	private VerifyDataHandler smsHelper;
	/**
	 * countdown, waitDialog, smsReceiver and smsObserver are non-null only while waiting for the
	 * SMS. releaseResources cancels and clears them, which also lets attachSmsListener register
	 * again.
	 */
	private CountdownRunnable countdown;
	private Dialog waitDialog;

	private SMSReceiver smsReceiver;
	private ContentObserver smsObserver;
	/**
	 * Created on the thread running onCreateView; it posts the first countdown step and delivers
	 * the SMS observer callbacks.
	 */
	private Handler handler;
	private TextDeleteView passwordView;
	/**
	 * From the "regist" argument; it picks between logging the new user in and returning the user
	 * to the caller as the activity result.
	 */
	private boolean registerMode;
	private TextDeleteView nicknameView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(AppResources.LayoutRes.fragment_register, container, false);
		registerMode = getArguments().getBoolean("regist");
		AppUtil.setClickListenerForIds(rootView, this, new int[] {
			AppResources.IdRes.submit
		});
		setupTitle(rootView, "注册");
		applyImmersiveLayout(rootView);
		
		userHelper = LoginManager.getInstance();
		smsHelper = VerifyDataHandler.getInstance();
		
		phoneView = (TextDeleteView) rootView.findViewById(AppResources.IdRes.phone);
		passwordView = (TextDeleteView) rootView.findViewById(AppResources.IdRes.password);
		nicknameView = (TextDeleteView) rootView.findViewById(AppResources.IdRes.nickname);
		nicknameView.findViewById(AppResources.IdRes.edit_text).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Runs only when focus leaves a non-empty nickname. The server check needs 2 to 8
				// characters after trimming: "ab " trims to 2 and is checked, while a 9-character
				// name gets the format dialog instead.
				if (!hasFocus && !TextUtils.isEmpty(nicknameView.getText().trim())) {
					if (nicknameView.getText().trim().length() >= 2 && 
							nicknameView.getText().trim().length() <= 8) {
						if (AppUtil.isNetworkAvailable(getContext())) {
							userHelper.checkNicknameAvailable(1, nicknameView.getText(), new ResponseListener() {
								
								@Override
								public void onSuccess(int code, Object data, Object extras) {
									String[] strArray = (String[]) data;
									// Status "0" means the nickname is refused, and the second
									// element carries the message to show.
									if ("0".equals(strArray[0])) {
										Dialog1.showDialog(null, strArray[1], getContext());
										releaseResources();
									}
								}
								
								@Override
								public boolean onError(int code, Object data, Object extras) {
									return RegisterFragment.this.onError(code, data, extras);
								}
							});
						}
					} else {
						Dialog1.showDialog(null, "请输入正确的昵称（1到8个字符)", getContext());
					}
				}
			}
		});
		
		phoneView.findViewById(AppResources.IdRes.edit_text).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Skipped when offline; the same registration check runs again after submit, so
				// this one only warns early.
				if (!hasFocus && !TextUtils.isEmpty(phoneView.getText().trim()) && AppUtil.isNetworkAvailable(getContext())) {
					if(!AppUtil.isPhoneNumberValid(phoneView.getText())) {
						Dialog1.showDialog(null, "请输入正确的手机号码", getContext());
					} else {
						userHelper.checkPhoneRegistered(1, phoneView.getText(), new ResponseListener() {
							
							@Override
							public void onSuccess(int code, Object data, Object extras) {
								boolean b = (Boolean) data;
								if (b) {
									Dialog1.showDialog(null, "手机号已注册，如果你已经忘记密码，请尝试找回密码功能", getContext());
								}
							}
							
							@Override
							public boolean onError(int code, Object data, Object extras) {
								return RegisterFragment.this.onError(code, data, extras);
							}
						});
					}
				}
			}
		});

		handler = new Handler();
		return rootView;
	}
	
	@Override
	public void onClick(View v) {
		final Context context = v.getContext();
		
		int id = v.getId();
		if (id == AppResources.IdRes.submit) { // 提交
			final String phone = phoneView.getText();
			String nickname = nicknameView.getText();
			final String password = passwordView.getText();
			
			// Evaluated in order and stops at the first check that fails: phone, then nickname,
			// then password.
			if (LoginManager.isPhoneValid(phone, context) && LoginManager.isNicknameValid(nickname, context)
					&& LoginManager.isPasswordValid(password, context)) {
				String message = AppUtil.formatPhoneNumber(phone);
				DialogHelper.showPhoneVerifyDialog(message, context, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == Dialog.BUTTON_POSITIVE) {
							showWaitDialog(phone, context);
						}
						// The dialog is dismissed for either button; only the positive one starts
						// the wait.
						dialog.dismiss();
					}
				});
			}
		}
	}

	private void showWaitDialog(String phoneNumber, Context context) {
		waitDialog = new Dialog(context, AppResources.StyleRes.common_dialog);
		waitDialog.setContentView(AppResources.LayoutRes.dialog_sms_wait);
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);

		TextView v = (TextView) waitDialog.findViewById(AppResources.IdRes.text_phone);
		v.setText(AppUtil.formatPhoneNumber(phoneNumber));
		waitDialog.show();

		// The countdown reads its progress bar from waitDialog, so it must be created after the
		// dialog's content view is set.
		countdown = new CountdownRunnable();
		handler.post(countdown);

		// Starts the callback chain. The countdown runs alongside it, so a slow chain can still
		// end in manual verification when 20 seconds pass.
		checkPhoneRegistered(context);
	}

	private void checkPhoneRegistered(final Context context) {
		userHelper.checkPhoneRegistered(1, phoneView.getText(), new ResponseListener() {
			
			@Override
			public void onSuccess(int code, Object data, Object extras) {
				boolean b = (Boolean) data;
				// A registered number ends the attempt here and tears down the wait dialog and
				// countdown.
				if (b) {
					Dialog1.showDialog(null, "手机号已注册，如果你已经忘记密码，请尝试找回密码功能", context);
					releaseResources();
				} else {
					checkNickname(context);
				}
			}
			
			@Override
			public boolean onError(int code, Object data, Object extras) {
				releaseResources();
				return RegisterFragment.this.onError(code, data, extras);
			}
		});
	}

	private void checkNickname(final Context context) {
		userHelper.checkNicknameAvailable(1, nicknameView.getText(), new ResponseListener() {
			
			@Override
			public void onSuccess(int code, Object data, Object extras) {
				String[] strArray = (String[]) data;
				// Status "1" continues to the SMS request, and "0" shows the server message and
				// stops. Any other status leaves the wait dialog and countdown running until
				// expiry.
				if ("1".equals(strArray[0])) {
					requestSmsCode(context);
				} else if ("0".equals(strArray[0])) {
					Dialog1.showDialog(null, strArray[1], context);
					releaseResources();
				} 
			}
			
			@Override
			public boolean onError(int code, Object data, Object extras) {
				releaseResources();
				return RegisterFragment.this.onError(code, data, extras);
			}
		});
	}

	private void requestSmsCode(final Context context) {
		// Request code 0 with type "1"; the returned data is the SMS id that register needs later.
		smsHelper.sendSmsCode(0, phoneView.getText(),
				"1", //type
				new ResponseListener() {
			
			@Override
			public void onSuccess(int code, Object data, Object extras) {
				smsCodeId = (String) data;
				LogUtils.debug("reg", "Received sms code id:" + data);

				attachSmsListener(context);
			}
			
			@Override
			public boolean onError(int code, Object data, Object extras) {
				releaseResources();
				LogUtils.debug("reg", "Requesting sms code failed, " + data);
				return RegisterFragment.this.onError(code, data, extras);
			}
		});
	}

	private void attachSmsListener(final Context context) {
		LogUtils.debug("reg", "Attaching sms listener");

		// The guard stops a second receiver and observer from being registered when this is called
		// again before releaseResources, or after the fragment has been destroyed.
		if (smsReceiver == null && isAdded()) {
			smsReceiver = new SMSReceiver();
			smsReceiver.register(context);
			smsReceiver.setListener(new EventCallback() {
				
				@Override
				public void onEvent(int code, Object... args) {
					// Event 103 carries the SMS body as its first argument. A text with no
					// extractable code is ignored and waiting continues.
					if (code == 103) {
						String smsText = (String)args[0];
						String verifyCode = AppUtil.extractVerificationCode(smsText);
						
						if (!TextUtils.isEmpty(verifyCode)) {
							// Releases first so that no later SMS, observer event or countdown
							// expiry can start a second registration.
							releaseResources();
							registerUser(phoneView.getText(), nicknameView.getText(),
									passwordView.getText(), smsCodeId, verifyCode);
							LogUtils.debug("test", "Received code");
						}
					}
				}
			});

			// Any change under the SMS provider URI or its descendants switches to manual entry.
			// Whichever of this and the receiver runs first calls releaseResources, which
			// unregisters the other.
			smsObserver = new ContentObserver(handler) {
				
				@Override
				public void onChange(boolean selfChange) {
					LogUtils.debug("reg", "Sms content changed");
					openManualVerification();
				}
			};
			
			context.getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, smsObserver);
		}
	}

	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		Activity activity = getActivity();

		// Result of the manual verification screen; its smsId and smsCode are used for
		// registration. Any non-OK result ends the activity with RESULT_CANCELED.
		if (requestCode == 2001) { // 短信验证
			if (resultCode == Activity.RESULT_OK) {
				registerUser(phoneView.getText(), nicknameView.getText(),
						passwordView.getText(),
						data.getStringExtra("smsId"), data.getStringExtra("smsCode"));
			} else {
				activity.setResult(Activity.RESULT_CANCELED);
				activity.finish();
			}
		}
	}

	private void registerUser(String phone, String nickname,
			String password, String smsTokenId, String smsCode) {
		
		showLoading();
		// Request code 1; the User in data goes to the success dialog. Success handling is skipped
		// when the fragment has lost its activity.
		userHelper.register(1, new ResponseListener() {
			
			@Override
			public void onSuccess(int code, Object data, Object extras) {
				final FragmentActivity activity = getActivity();
				if (activity != null) {
					showRegisterSuccess((User) data, activity);
					hideLoading2();
				}
			}
			
			@Override
			public boolean onError(int code, Object data, Object extras) {
				LogUtils.debug("reg", "user register failed:" + data);
				return RegisterFragment.this.onError(code, data, extras);
			}
		}, phone, nickname, password, smsTokenId, smsCode);
	}

	private void showRegisterSuccess(final User user, final Activity activity) {
		// 释放资源
		releaseResources();
		
		// Non-cancelable, so the single visible button is the only way out of this dialog.
		Dialog1 dialog1 = new Dialog1(activity);
		dialog1.setCancelable(false);
		dialog1.setCanceledOnTouchOutside(false);
		dialog1.hideTitle().setContentText("注册成功，将为你自动登录。").setButtonsVisible(true, false)
				.setButtonClickListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Register mode logs the new user in directly; otherwise the User is returned in
				// the "user" extra with RESULT_OK.
				if (registerMode) {
					LoginManager.getInstance().loginUser(user, getActivity());
					getActivity().finish();
				} else {
					Intent intent = new Intent();
					intent.putExtra("user", user);
					activity.setResult(Activity.RESULT_OK, intent);
					activity.finish();
				}
			}
		}).show();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and observer if the fragment is destroyed while still waiting.
		releaseResources();
	}

	/**
	 * Releases before starting the screen so the countdown, receiver and observer cannot trigger a
	 * second launch. The screen's result returns through dispatchActivityResult with request 2001.
	 */
	private void openManualVerification() {
		releaseResources();
		SMSVerificationFragment.startForResult(2001, getActivity(), phoneView.getText(), smsCodeId, "1");
	}

	/**
	 * Each step checks for null and clears its field, so repeated calls do nothing. Cancelling the
	 * countdown stops it from reposting or reaching openManualVerification.
	 */
	private void releaseResources() {
		Activity activity = getActivity();
		
		if (countdown != null) {
			countdown.cancel();
			countdown = null;
		}
		if (waitDialog != null) {
			waitDialog.dismiss();
			waitDialog = null;
		}
		if (smsReceiver != null) {
			smsReceiver.unregister(activity);
			smsReceiver = null;
		}
		
		if (smsObserver != null) {
			activity.getContentResolver().unregisterContentObserver(smsObserver);
			smsObserver = null;
		}
	}
	
	/**
	 * Drives the wait dialog's progress bar, reposting itself through the bar every 5 ms until it
	 * is cancelled or 20 seconds pass.
	 */
	private class CountdownRunnable implements Runnable {

		private ProgressBar progressBar;
		private long endTime;
		private long startTime;
		private int durationMillis;
		/**
		 * Set by cancel; the next run then does nothing and does not repost, which is how
		 * releaseResources stops the loop.
		 */
		private boolean cancelled;

		CountdownRunnable() {
			this.cancelled = false;
			this.progressBar = (ProgressBar) waitDialog.findViewById(AppResources.IdRes.progress);
			this.durationMillis = 20000;
			this.startTime = System.currentTimeMillis();
			this.endTime = startTime + durationMillis;

			progressBar.setMax(durationMillis);
			progressBar.setProgress(0);
		}

		public void cancel() {
			cancelled = true;
		}

		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			
			if (!cancelled) {
				if (currentTime < endTime) {
					// Progress is elapsed milliseconds against a max of 20000: with 15000 ms left,
					// advenceTime is 15000 and the bar shows 5000.
					int advenceTime = (int)(endTime - currentTime);
					progressBar.setProgress(durationMillis - advenceTime);
					
					progressBar.postDelayed(this, 5);
				} else {
					// Time ran out without a code, so this falls back to manual entry.
					openManualVerification();
				}
			}
		}
	}
}
