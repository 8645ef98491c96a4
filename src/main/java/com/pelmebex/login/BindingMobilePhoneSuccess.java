/*
 * Confirmation page after a phone is bound, reading phone, smsCode and smsId from the fragment
 * arguments. The set-password button opens PasswordRecoverFragment with those values and closes
 * this page. The skip and close buttons store the phone in preferences under "phone" and close the
 * host activity.
 */
package com.pelmebex.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.PreferenceHelper;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class BindingMobilePhoneSuccess extends FragmentBase implements View.OnClickListener {

	private String phone;
	private String smsCode;
	private String smsId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(AppResources.LayoutRes.fragment_binging_phone_success, container, false);
		setupTitle(root, "设置密码");
		
		// The arguments must hold these keys; a missing key gives a null string that is passed on
		// as it is.
		phone = getArguments().getString("phone");
		smsCode = getArguments().getString("smsCode");
		smsId = getArguments().getString("smsId");
		AppUtil.setClickListenerForIds(root, this, AppResources.IdRes.to_set_password, AppResources.IdRes.no_set_password, AppResources.IdRes.page_close_btn);
		
		return root;
	}

	@Override
	public void onClick(View v) {
		// The other registered ids, no_set_password and page_close_btn, both take the else branch.
		if (v.getId() == AppResources.IdRes.to_set_password) {
			
			startPasswordRecover(getActivity());
		}else {
			PreferenceHelper.getInstance().putString("phone", phone);
			getActivity().finish();
		}
	}
	
	 /** Start password recover activity **/
    public void startPasswordRecover(Activity context) {
        // binding_phone 2 goes along for the recover screen to read; the spec starts from this
        // fragment's activity with request 1101, then the given activity, the same one from
        // onClick, is finished.
        FragmentSpec spec = new FragmentSpec(PasswordRecoverFragment.class)
        		.putString("smsCode", smsCode)
        		.putString("smsId", smsId)
        		.putString("phone", phone)
        		.putInt("binding_phone", 2);
        
        TabHostActivity.startForFragmentSpecResult(getActivity(), 1101, spec);
        context.finish();
    }

}
