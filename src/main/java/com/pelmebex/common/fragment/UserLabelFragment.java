/*
 * Lets the user choose labels from six fixed toggles plus one free-text label, and saves them. The
 * "labels" argument uses the comma-separated "index_text" format; restoreSelectedLabels parses it
 * to preselect toggles, and any unknown text goes into the custom input. Toggle taps only flip the
 * selected state. Submit checks for duplicates, the count and commas, then buildLabelString writes
 * the same format. The string is sent with updateUserLabel and returned under "labels" with
 * RESULT_OK, which UserInfoFragment reads with request code 100.
 */
package com.pelmebex.common.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;

import mango.common.navigation.TabHostActivity;

/**
 * <b>修改标签</b>
 */
public class UserLabelFragment extends FragmentBase implements
		View.OnClickListener {
	private TextView ssqLabel;
	private TextView daletouLabel;
	private TextView fucai3dLabel;
	private TextView wenzhangkongLabel;
	private TextView zishenzhuanjiaLabel;
	private TextView cailing10Label;
	private EditText customInput;
	/**
	 * Raw label string from the caller, normalised to "" when absent.
	 */
	private String labels;

	public static void start(Activity context, int requestCode, Bundle bundle) {
		TabHostActivity.startForFragmentResult(context, requestCode, UserLabelFragment.class, bundle);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_label,
				container, false);
        setupTitle(rootView, "我的标签");
		customInput = (EditText) rootView.findViewById(R.id.edit_label);
		ssqLabel = (TextView) rootView.findViewById(R.id.ssq);
		daletouLabel = (TextView) rootView.findViewById(R.id.daletou);
		fucai3dLabel = (TextView) rootView.findViewById(R.id.fucai3d);
		wenzhangkongLabel = (TextView) rootView.findViewById(R.id.wenzhangkong);
		zishenzhuanjiaLabel = (TextView) rootView
				.findViewById(R.id.zishenzhuanjia);
		cailing10Label = (TextView) rootView.findViewById(R.id.cailing10);
		Bundle arguments = getArguments();
		labels = arguments.getString("labels");
		if (labels == null) {
			labels = "";
		}

		restoreSelectedLabels();

		AppUtil.setClickListenerForIds(rootView, this, R.id.submit, R.id.ssq,
				R.id.daletou, R.id.fucai3d, R.id.wenzhangkong,
				R.id.zishenzhuanjia, R.id.cailing10);
		return rootView;
	}

	/**
	 * "1_双色球,2_我的" selects the 双色球 toggle and puts 我的 into the custom input. Items without exactly
	 * one underscore are skipped, and with several unknown labels the last one stays in the input.
	 */
	private void restoreSelectedLabels() {
		if (labels != null) {
			String[] split = labels.split(",");
			if (split != null && split.length > 0) {
				for (int i = 0; i < split.length; i++) {
					String item = split[i];
					if (TextUtils.isEmpty(item)) {
						continue;
					}
					String[] split2 = item.split("_");
					if (split2 == null || split2.length != 2) {
						continue;
					}
					String label = split2[1];
					// Matches on the same fixed texts that buildLabelString writes, so a saved
					// string restores its toggles.
					if ("双色球".equals(label)) {
						ssqLabel.setSelected(true);
					} else if ("大乐透".equals(label)) {
						daletouLabel.setSelected(true);
					} else if ("福彩3D".equals(label)) {
						fucai3dLabel.setSelected(true);
					} else if ("文章控".equals(label)) {
						wenzhangkongLabel.setSelected(true);
					} else if ("资深专家".equals(label)) {
						zishenzhuanjiaLabel.setSelected(true);
					} else if ("10年彩龄".equals(label)) {
						cailing10Label.setSelected(true);
					} else {
						customInput.setText(label);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.submit) {
			String customInputText = customInput.getText().toString().trim();
			// Custom text is compared with every toggle's caption, whether or not that toggle is
			// selected.
			if (customInputText
					.equals(ssqLabel.getText().toString().toString())
					|| customInputText.equals(daletouLabel.getText().toString().toString())
					|| customInputText.equals(fucai3dLabel.getText().toString().toString())
					|| customInputText.equals(wenzhangkongLabel.getText().toString().toString())
					|| customInputText.equals(zishenzhuanjiaLabel.getText().toString().toString())
					|| customInputText.equals(cailing10Label.getText().toString().toString())) {
				//重复了
				AppUtil.showToast("标签重复，请更换！", getContext());
				return;
			}
			// The count includes non-blank custom text, so three toggles plus custom text (4) is
			// rejected.
			int countSelected = countSelected();
			//超过3个
			if (countSelected > 3) {
				AppUtil.showToast("标签不能超过3个", getContext());
				return;
			}
			//非法字符!
			if (customInputText.contains(",") || customInputText.contains("，")) {
				AppUtil.showToast("非法字符','", getContext());
				return;
			}
			// Final so the success listener can return exactly the string that was sent.
			final String labelString = buildLabelString();
			showLoading();
			ApiRequester.getInstance().updateUserLabel(0, new ResponseListener() {
                @Override
                public void onSuccess(int requestId, Object data, Object dataIn) {
                    hideLoading2();
                    AppUtil.showToast("更新成功！", getContext());
                    Intent intent = new Intent();
                    intent.putExtra("labels", labelString);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }

                @Override
                public boolean onError(int requestId, Object data, Object dataIn) {
                    // Delegates to the base fragment's error handling; the screen stays open.
                    UserLabelFragment.super.onError(requestId, data, dataIn);
                    return false;
                }
            }, labelString);
		} else {
			// Any other registered id is one of the six toggles. The limit of three is only
			// checked on submit.
			if (v.isSelected()) {
				v.setSelected(false);
			} else {
				v.setSelected(true);
			}
		}
	}

	private int countSelected() {
		int size = 0;
		if (ssqLabel.isSelected()) {
			size += 1;
		}
		if (daletouLabel.isSelected()) {
			size += 1;
		}
		if (fucai3dLabel.isSelected()) {
			size += 1;
		}
		if (wenzhangkongLabel.isSelected()) {
			size += 1;
		}
		if (zishenzhuanjiaLabel.isSelected()) {
			size += 1;
		}
		if (cailing10Label.isSelected()) {
			size += 1;
		}
		if (!customInput.getText().toString().trim().equals("")) {
			size += 1;
		}
		return size;
	}

	/**
	 * Indexes count up in order of inclusion, not per label. For example, 双色球 and 福彩3D selected
	 * with custom "abc" gives "1_双色球,2_福彩3D,3_abc". The trailing comma is removed, and nothing
	 * selected gives "".
	 */
	private String buildLabelString() {
		String labelString = "";
		int index = 1;
		if (ssqLabel.isSelected()) {
			labelString += (index++) + "_双色球,";
		}
		if (daletouLabel.isSelected()) {
			labelString += (index++) + "_大乐透,";
		}
		if (fucai3dLabel.isSelected()) {
			labelString += (index++) + "_福彩3D,";
		}
		if (wenzhangkongLabel.isSelected()) {
			labelString += (index++) + "_文章控,";
		}
		if (zishenzhuanjiaLabel.isSelected()) {
			labelString += (index++) + "_资深专家,";
		}
		if (cailing10Label.isSelected()) {
			labelString += (index++) + "_10年彩龄,";
		}
		if (!customInput.getText().toString().trim().equals("")) {
			labelString += (index++) + "_"
					+ customInput.getText().toString().trim() + ",";
		}
		if (!TextUtils.isEmpty(labelString))
			labelString = labelString.substring(0, labelString.length() - 1);

		return labelString;
	}

	@Override
	public String getPageName() {
		return "my_label";
	}
}
