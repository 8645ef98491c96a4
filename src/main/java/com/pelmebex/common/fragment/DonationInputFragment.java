/*
 * Shows a form for a nickname, a message and an amount, with the nickname prefilled from the
 * current user, and checks the input when the submit button is tapped. The checks run in order and
 * stop at the first failure with a toast: an empty nickname, then an empty amount, then an amount
 * that parses to zero or less. When the host reports an activity result of RESULT_OK, the hosting
 * activity is closed.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;

public class DonationInputFragment extends FragmentBase implements OnClickListener {

	private EditText  nickNameInput;
	private EditText speakInput;
	private EditText moneyInput;

	private TextView submitButton;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.fragment_donation_input, container, false);
		
		setupTitle(view, "我要上榜");
		
		nickNameInput = (EditText) view.findViewById(IdRes.nick_name);
		speakInput = (EditText) view.findViewById(IdRes.speak_to_us);
		moneyInput = (EditText) view.findViewById(IdRes.money_number);
		submitButton = (TextView) view.findViewById(IdRes.submit_btn);
		
		// Assumes a current user exists. Its name becomes the default nickname, which the user can
		// still edit.
		User user = User.getCurrent();
		nickNameInput.setText(user.name);
		submitButton.setOnClickListener(this);
		return view;
	}
	
	@Override
	public String getPageName() {
		return "i_want_to_ranking";
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == IdRes.submit_btn) {
			String moneyStr = moneyInput.getText().toString();
			
			// The message field is not required, so only the nickname and the amount can block a
			// submission.
			if (TextUtils.isEmpty(nickNameInput.getText().toString())) {
				AppUtil.showToast("亲，留一个响亮的大名吧～", getActivity());
			} else {
				// an empty message is allowed
				if (TextUtils.isEmpty(speakInput.getText().toString())) {
				}
				if (TextUtils.isEmpty(moneyStr)) {
					AppUtil.showToast("亲，金额不能为空哦～", getActivity());
				} else {
					try{
			               // Double.valueOf accepts forms such as "0.5" or "1e2". Text that does
			               // not parse throws into the catch below, which only prints the stack
			               // trace and shows no toast.
			               double money = Double.valueOf(moneyStr);
			               if(money <= 0) {
			            	   AppUtil.showToast("亲，多给点儿嘛!", getActivity());
			            	   return;
			               }
			               
			        }catch(Exception e) {
			                  e.printStackTrace();
			        }
				}
			}
		}
		
	}
	@Override
	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		super.dispatchActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this page open.
		if (resultCode == Activity.RESULT_OK) {
			getActivity().finish();
		}
	}
	
}
