/*
 * A screen for editing the user's signature text. When the view is created, the input is filled
 * from the "desc" argument, and a text watcher keeps a counter showing 30 minus the current
 * length. Submit sends the trimmed text through updateUserDesc. On success the same text goes back
 * to the caller under "desc" with RESULT_OK, and the hosting activity finishes; on error the base
 * class handles it and the screen stays open.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;

import mango.common.navigation.TabHostActivity;

/**
 * <b>修改签名</b>
 */
public class UserDescriptionFragment extends FragmentBase implements
		View.OnClickListener {
	private EditText descriptionInput;
	private TextView countView;

	/**
	 * Opens this screen through TabHostActivity so the caller gets the result under requestCode;
	 * UserInfoFragment uses 200 and reads "desc" back.
	 */
	public static void start(Activity context, int requestCode, Bundle bundle) {
		TabHostActivity.startForFragmentResult(context, requestCode,
				UserDescriptionFragment.class, bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_description,
				container, false);
        setupTitle(rootView, "我的签名");
		descriptionInput = (EditText) rootView
				.findViewById(R.id.edit_description);
		// The text is cleared before the watcher exists, so this call does not touch the counter.
		descriptionInput.setText("");
		countView = (TextView) rootView.findViewById(R.id.count);

		descriptionInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int length = descriptionInput.getText().toString().toString()
						.length();
				// The length is never negative, so the counter is always rewritten. Five
				// characters show "25", and the value is not clamped, so a text longer than 30
				// shows a negative number.
				if (length >= 0) {
					countView.setText(30 - length + "");
				}
			}
		});
		Bundle arguments = getArguments();
		String desc = arguments.getString("desc", "");
		// The watcher is already attached here, so setting the initial text also sets the counter.
		// For example, "hello" shows 25 remaining.
		descriptionInput.setText(desc);

		AppUtil.setClickListenerForIds(rootView, this, R.id.submit);
		return rootView;
	}

	@Override
	public String getPageName() {
		return "user_description";
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit) {
			showLoading();
			// The trimmed text passed as the last argument is the same value returned in the
			// result intent on success.
			ApiRequester.getInstance().updateUserDesc(0, new ResponseListener() {
                @Override
                public void onSuccess(int requestId, Object data, Object dataIn) {
                    hideLoading2();
                    Toast.makeText(getActivity(), "更新成功",Toast.LENGTH_LONG).show();
                    //回传描述内容
                    Intent intent = new Intent();
                    intent.putExtra("desc", descriptionInput.getText().toString().trim());
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

                @Override
                public boolean onError(int requestId, Object data, Object dataIn) {
                    // Delegates to the base fragment's error handling; the activity is not
                    // finished, so the user can retry.
                    UserDescriptionFragment.super.onError(requestId, data, dataIn);
                    return false;
                }
            }, descriptionInput.getText().toString().trim());
		}
	}
}
