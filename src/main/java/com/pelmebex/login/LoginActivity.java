/*
 * Login screen offering phone-and-password, QQ and WeChat login, plus links to register and
 * password recovery. Each login calls LoginManager with this activity as ResponseListener and a
 * request type (1 phone, 2 QQ, 3 WeChat), and a successful registration result is replayed as type
 * 4. On success the user is stored through LoginManager, any FragmentSpec or Intent passed in the
 * extras is launched, the phone field text is saved as the last login phone, and the activity
 * finishes. The static starters build the intents carrying those extras.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.LoadingDialog;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

/**
 * Login activity
 */
public class LoginActivity extends ActivityBase implements
		View.OnClickListener, ResponseListener {

	/**
	 * Preference key for the phone prefilled on the next visit.
	 */
	private static String LAST_PHONE_KEY = "key_last_login_phone";
	private TextDeleteView phoneField;

	private LoginManager loginHelper = null;
	private Dialog loadingDialog;
	private FragmentSpec fragmentSpec;// 用于登录成功后的FragmentSpec
	/**
	 * Started after a successful login; when fragmentSpec is also set, both are launched.
	 */
	private Intent pendingIntent; // used to launch intent stored in extra
									// when login success
	private String lastPhone = null;

	/**
	 * Launch waits on the login prompt dialog; only a click on btn_ok starts the activity.
	 */
	public static void startWithFragmentSpec(final Context context,
			final FragmentSpec spec) {
		DialogHelper.showGotoLoginDialog(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == AppResources.IdRes.btn_ok) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(context,
							LoginActivity.class));
					intent.putExtra("fragment-spec", spec);
					context.startActivity(intent);
				}
			}
		});
	}

	public static void startWithIntent(final Context context,
			final Intent needStartIntent) {
		DialogHelper.showGotoLoginDialog(context, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == AppResources.IdRes.btn_ok) {
					Intent intent = new Intent();
					intent.setComponent(new ComponentName(context,
							LoginActivity.class));
					intent.putExtra("need_start_intent", needStartIntent);
					context.startActivity(intent);
				}
			}
		});
	}

	/**
	 * Unlike startWithFragmentSpec, opens the login screen directly with no prompt.
	 */
	public static void launchWithFragmentSpec(Context context, FragmentSpec spec) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(context, LoginActivity.class));
		intent.putExtra("fragment-spec", spec);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		openHideInput();
		setContentView(AppResources.LayoutRes.activity_login);
		setTitle("登录");
		this.setupBackButton();

		AppUtil.setClickListenerForIds(findViewById(AppResources.IdRes.view_root), this,
				AppResources.IdRes.register, AppResources.IdRes.password_recover, AppResources.IdRes.wx_friend,
				AppResources.IdRes.qq, AppResources.IdRes.submit);

		String qqAppId = AppUtil.getMetaDataString(
				this, "QQ_APP_ID", "");
		String wxAppId = AppUtil.getMetaDataString(
				this, "WEIXIN_APP_ID", "");
		// Each social button is hidden when its app id meta-data is empty; the third-party label
		// is hidden only when both are empty.
		if (TextUtils.isEmpty(qqAppId)) {
			AppUtil.setVisibilityOf(findViewById(AppResources.IdRes.qq),
					View.GONE);
		}
		if (TextUtils.isEmpty(wxAppId)) {
			AppUtil.setVisibilityOf(findViewById(AppResources.IdRes.wx_friend),
					View.GONE);
		}
		if (TextUtils.isEmpty(qqAppId) && TextUtils.isEmpty(wxAppId)) {
			AppUtil.setVisibilityOf(findViewById(AppResources.IdRes.thirty_txt),
					View.GONE);
		}

		loginHelper = LoginManager.getInstance();

		fragmentSpec = getIntent().getParcelableExtra("fragment-spec");
		pendingIntent = getIntent().getParcelableExtra("need_start_intent");
		phoneField = (TextDeleteView) findViewById(AppResources.IdRes.phone);
		String haveLoginPhone = PreferenceHelper.getInstance()
				.getStringOrDefault(LAST_PHONE_KEY, null);
		// A stored phone is prefilled and remembered in lastPhone only if isPhoneNumberValid
		// accepts it; a null or invalid value leaves the field empty.
		if (AppUtil.isPhoneNumberValid(haveLoginPhone)) {
			phoneField.getEditText().setText(haveLoginPhone);
			lastPhone = haveLoginPhone;
		}

		loadingDialog = LoadingDialog.createWithMessage(this, "正在快捷登录中");
		loadingDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == AppResources.IdRes.submit) {
			// The request is sent only when isPhoneValid accepts the phone and the password is
			// non-empty.
			TextDeleteView phoneField = (TextDeleteView) findViewById(AppResources.IdRes.phone);
			TextDeleteView passwordField = (TextDeleteView) findViewById(AppResources.IdRes.password);
			String phone = phoneField.getText();
			String password = passwordField.getText();
			if (LoginManager.isPhoneValid(phone, this)) {
				if (TextUtils.isEmpty(password)) {
					AppUtil.showCenteredToast("请输入密码", this);
				} else {
					loginHelper.phoneLogin(
							1, phone,
							password, this);
					showProgressDialog();
				}
			}
		} else if (id == AppResources.IdRes.qq) {
			loginHelper.loginQQ(
					2, this, this);
			// QQ and WeChat use loadingDialog while phone login uses the base progress dialog;
			// onSuccess and onError close the matching one.
			loadingDialog.show();
		} else if (id == AppResources.IdRes.wx_friend) {
			loginHelper
					.loginWeixin(3,
							this, this);
			loadingDialog.show();
		} else if (id == AppResources.IdRes.password_recover) {
			// Launch password recover activity
			TabHostActivity.startForFragmentSpecResult(
					this,
					2010,
					new FragmentSpec(PasswordRecoverFragment.class));
		} else if (id == AppResources.IdRes.register) {
			// Launch register activity
			TabHostActivity.startForFragmentSpecResult(this,
					2009,
					new FragmentSpec(RegisterFragment.class));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful register result is handled; its user parcel goes through onSuccess as
		// type 4, which shows no toast but logs in and finishes like the others.
		if (requestCode == 2009
				&& resultCode == Activity.RESULT_OK) {
			onSuccess(4, data.getParcelableExtra("user"), null);
		}
	}

	@Override
	public void onSuccess(int requestType, Object obj, Object requestData) {
		if (requestType == 1) {
			AppUtil.showCenteredToast("手机号登录成功", this);
		} else if (requestType == 2) {
			loadingDialog.dismiss();
			AppUtil.showCenteredToast("QQ登录成功", this);
		} else if (requestType == 3) {
			loadingDialog.dismiss();
			AppUtil.showCenteredToast("微信登录成功", this);
		}

		// Runs for every request type, including 4 from registration.
		LoginManager.getInstance().loginUser((User) obj, this);
		hideProgressDialog();
		if (fragmentSpec != null) {
			TabHostActivity.startWithFragmentSpec(this, fragmentSpec);
		}
		if (pendingIntent != null) {
			startActivity(pendingIntent);
		}

		// Saving the field text makes lastPhone equal to it, so onDestroy keeps the stored key.
		lastPhone = phoneField.getText().toString();
		PreferenceHelper.getInstance().putString(LAST_PHONE_KEY, lastPhone);
		finish();
	}

	@Override
	public boolean onError(int requestType, Object errorMsg,
			Object requestData) {
		// Both dialogs are closed because the failed request may be any of the three login types;
		// the base class decides the return value.
		hideProgressDialog();
		loadingDialog.dismiss();
		return super.onError(requestType, errorMsg, requestData);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// If a prefilled phone was edited and the screen left without logging in, the stored phone
		// is removed; a null lastPhone keeps whatever is stored.
		if (lastPhone != null
				&& !lastPhone.equals(phoneField.getText())) {
			PreferenceHelper.getInstance().remove(LAST_PHONE_KEY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Hides any progress dialog still shown when the screen comes back to the front.
		hideProgressDialog();
	}
}
