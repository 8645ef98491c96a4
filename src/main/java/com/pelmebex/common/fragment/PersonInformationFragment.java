/*
 * Shows someone's real-name identity details (name, ID number and check status) and lets them
 * submit or resubmit those details. The "state" argument picks one of three layouts: 0 shows the
 * editable form, -1 shows the stored record with a reason area and a resubmit button, and any
 * other value shows the stored record read-only. For any non-zero state, initLabels requests the
 * stored record as task 2, and onSuccess fills the display rows from it. Submitting checks the
 * input locally, asks for confirmation in a dialog, and sends task 1. When task 1 succeeds, the
 * host activity gets result 1 and finishes.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.common.model.Banner2;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.IdCardValidator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人身份信息View
 */
public class PersonInformationFragment extends FragmentBase implements ResponseListener {
    private View rootView;

    private View realNameView;
    private TextView realNameLabel;
    private TextView realNameValue;

    private View idNumberView;
    private TextView idNumberLabel;
    private TextView idNumberValue;

    private View checkStatusView;
    private TextView checkStatusLabel;
    private TextView checkStatusValue;

    private View realNameEditView;
    private TextView realNameEditLabel;
    private EditText nameInput;

    private View idNumberEditView;
    private TextView idNumberEditLabel;
    private EditText idNumberInput;

    private LinearLayout reasonLayout;
    private TextView errorDetailView;
    private TextView hintView;

    private TextView submitButton;
    private TextView resubmitButton;

    /**
     * Copied from the "state" argument in initViews. It decides both the initial layout and, in
     * initLabels, whether the stored record is fetched. Resubmitting changes the layout but not
     * this value.
     */
    private int state;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layout = AppResources.LayoutRes.fragment_person_information;
        // The root view must be stored before initViews, which looks up every child view through
        // it.
        rootView = inflater.inflate(layout, container, false);
        setupTitle(rootView, getActivity().getString(AppResources.StringRes.person_information));
        initViews();
        // Runs after initViews because it writes into the label views that initViews binds and
        // reads the state it stores.
        initLabels();
        return rootView;
    }

    private void initViews() {
        // getInt returns 0 when the key is absent, so a bundle without "state" opens the edit
        // form. The fragment still needs an arguments bundle to be set, or this call fails.
        state = getArguments().getInt("state");

        realNameView = rootView.findViewById(AppResources.IdRes.view_real_name);
        realNameEditView = rootView.findViewById(AppResources.IdRes.view_real_name_edit);
        idNumberView = rootView.findViewById(AppResources.IdRes.view_id_number);
        idNumberEditView = rootView.findViewById(AppResources.IdRes.view_id_number_edit);
        checkStatusView = rootView.findViewById(AppResources.IdRes.view_check_status);
        hintView = (TextView) rootView.findViewById(AppResources.IdRes.tv_hint);

        // Each display row and each edit row reuses one key/value layout. The label and value ids
        // are the same in every row, so each lookup must go through its own row view and not
        // rootView.
        realNameLabel = (TextView) realNameView.findViewById(AppResources.IdRes.tv_name_key);
        realNameValue = (TextView) realNameView.findViewById(AppResources.IdRes.tv_name_value);

        idNumberLabel = (TextView) idNumberView.findViewById(AppResources.IdRes.tv_name_key);
        idNumberValue = (TextView) idNumberView.findViewById(AppResources.IdRes.tv_name_value);

        checkStatusLabel = (TextView) checkStatusView.findViewById(AppResources.IdRes.tv_name_key);
        checkStatusValue = (TextView) checkStatusView.findViewById(AppResources.IdRes.tv_name_value);

        realNameEditLabel = (TextView) realNameEditView.findViewById(AppResources.IdRes.tv_name_key);
        // In the edit rows the value id resolves to an EditText, so the cast differs from the
        // display rows even though the id is the same.
        nameInput = (EditText) realNameEditView.findViewById(AppResources.IdRes.tv_name_value);

        idNumberEditLabel = (TextView) idNumberEditView.findViewById(AppResources.IdRes.tv_name_key);
        idNumberInput = (EditText) idNumberEditView.findViewById(AppResources.IdRes.tv_name_value);

        submitButton = (TextView) rootView.findViewById(AppResources.IdRes.submit);
        // The button stays disabled until the shared TextWatcher sees text in both inputs.
        submitButton.setEnabled(false);
        resubmitButton = (TextView) rootView.findViewById(AppResources.IdRes.resubmit);

        reasonLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.ll_reason);
        errorDetailView = (TextView) reasonLayout.findViewById(AppResources.IdRes.tv_error_detail);

        // This shows the reason area and resubmit button before any data arrives. errorDetailView
        // gets its text only later, in the task 2 branch of onSuccess.
        if (state == -1) {
            realNameView.setVisibility(View.VISIBLE);
            idNumberView.setVisibility(View.VISIBLE);
            checkStatusView.setVisibility(View.VISIBLE);
            realNameEditView.setVisibility(View.GONE);
            idNumberEditView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            reasonLayout.setVisibility(View.VISIBLE);
            resubmitButton.setVisibility(View.VISIBLE);
        } else if (state == 0) {
            showEditState();
        } else {
            realNameView.setVisibility(View.VISIBLE);
            idNumberView.setVisibility(View.VISIBLE);
            checkStatusView.setVisibility(View.VISIBLE);
            realNameEditView.setVisibility(View.GONE);
            idNumberEditView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            resubmitButton.setVisibility(View.GONE);
            reasonLayout.setVisibility(View.GONE);
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = nameInput.getText().toString();
                String id = idNumberInput.getText().toString();
                // Checks run in order: name length 2 to 4 inclusive, ID length exactly 18, then
                // IdCardValidator. The first failure shows a message dialog and stops the submit.
                // For example, a 5-character name is rejected before the ID is looked at.
                if (name.length() < 2 || name.length() > 4) {
                    DialogHelper.showConfirmMessageDialog(getActivity(), "请正确输入真实姓名", null);
                    return;
                }
                if (id.length() != 18) {
                    DialogHelper.showConfirmMessageDialog(getActivity(), "请输入18位身份证号", null);
                    return;
                }
                if (!IdCardValidator.isValid(id)) {
                    DialogHelper.showConfirmMessageDialog(getActivity(), "身份证号输入有误", null);
                    return;
                }
                // The confirmation dialog shows the entered name and ID. The values sent are read
                // from the inputs again when OK is clicked.
                DialogHelper.showIdCardDialog(getActivity(), nameInput.getText().toString(), idNumberInput.getText().toString(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only a click on the view with id btn_ok sends the request; other dialog
                        // buttons do nothing here. Task id 1 sends the reply to the submit
                        // branches of onSuccess and onError.
                        if (v.getId() == AppResources.IdRes.btn_ok) {
                            showLoading();
                            ApiRequester.getInstance().setRealName(1, nameInput.getText().toString(), idNumberInput.getText().toString(), PersonInformationFragment.this);
                        }
                    }
                });
            }
        });

        resubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This switches to the edit form without changing state or clearing the inputs.
                // The submit button keeps whatever enabled value the TextWatcher last gave it.
                showEditState();
            }
        });

        // Both inputs share one watcher instance. It reads both fields on every change, so either
        // field can enable or disable the button.
        nameInput.addTextChangedListener(textWatcher);
        idNumberInput.addTextChangedListener(textWatcher);
    }

    private void showEditState() {
        realNameView.setVisibility(View.GONE);
        idNumberView.setVisibility(View.GONE);
        checkStatusView.setVisibility(View.GONE);
        realNameEditView.setVisibility(View.VISIBLE);
        idNumberEditView.setVisibility(View.VISIBLE);
        hintView.setVisibility(View.VISIBLE);
        submitButton.setVisibility(View.VISIBLE);
        resubmitButton.setVisibility(View.GONE);
        reasonLayout.setVisibility(View.GONE);
    }

    /**
     * The label ids repeat across rows, so each row's label is set through its own bound view. The
     * edit rows reuse the display rows' label strings.
     */
    private void initLabels() {
        realNameLabel.setText(AppResources.StringRes.real_name);
        idNumberLabel.setText(AppResources.StringRes.id_number);
        checkStatusLabel.setText(AppResources.StringRes.check_status);

        realNameEditLabel.setText(AppResources.StringRes.real_name);
        idNumberEditLabel.setText(AppResources.StringRes.id_number);

        idNumberInput.setHint(getResources().getString(AppResources.StringRes.hint_idcard));
        nameInput.setHint(getResources().getString(AppResources.StringRes.hint_name));

        // Only display states fetch the stored record (task 2). The edit state starts with empty
        // inputs and makes no request.
        if (state != 0) {
            showLoading();
            ApiRequester.getInstance().loadRealName(2, this);
        }
    }

    /**
     * Dispatches on task id: 1 is the submit reply and 2 is the stored record. getInt and
     * getString throw JSONException when "status" or "msg" is missing, unlike the opt calls in
     * onError.
     */
    @Override
    public void onSuccess(int taskId, Object data, Object data2) throws JSONException {
        if (taskId == 1) {
            hideLoading2();
            // The server's status code; 0 means the submit was accepted.
            int status = ((JSONObject) data).getInt("status");
            String reason = ((JSONObject) data).getString("msg");
            if (status == 0) {
                AppUtil.showToast("提交成功", getContext());
                Intent intent = new Intent();
                intent.putExtra("success", "ok");
                // The caller receives result code 1 with extra "success" set to "ok", and the
                // activity then closes.
                getActivity().setResult(1, intent);
                getActivity().finish();
            } else {
                // A non-zero status shows the server's "msg" text and leaves the form open, so the
                // user can correct it and submit again.
                DialogHelper.showConfirmMessageDialog(getActivity(), reason, null);
            }
        } else if (2 == taskId) {
            hideLoading2();
            // The parsed record fills the display rows only when its code is 0. Any other code
            // leaves the rows as inflated.
            Banner2 resp = DataParser.parseIdNoAudit((JSONObject) data);
            if (resp.getCode() == 0) {
                realNameValue.setText(resp.getDetail().getRealName());
                idNumberValue.setText(resp.getDetail().getIdNumber());
                checkStatusValue.setText(resp.getDetail().getCheckStatus());
                // A record state of -1 reveals the reason and resubmit button whatever the
                // argument state was. Nothing here hides them, so under argument state -1 they
                // stay visible for any record state.
                if (resp.getDetail().getState() == -1) {
                    reasonLayout.setVisibility(View.VISIBLE);
                    errorDetailView.setText(resp.getDetail().getReason());
                    resubmitButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * hideLoading2 runs for every failure. Only a task 1 failure carrying a JSONObject is handled
     * here: it shows the server's "msg", or a fixed retry message when that is empty, and returns
     * true. All other failures go to FragmentBase.
     */
    @Override
    public boolean onError(int taskId, Object data, Object data2) {
        hideLoading2();
        if (taskId == 1 && data instanceof JSONObject) {
            int status = ((JSONObject) data).optInt("status");
            String reason = ((JSONObject) data).optString("msg");
            if (TextUtils.isEmpty(reason)) {
                reason = "提交信息失败，请重新提交!";
            }
            DialogHelper.showConfirmMessageDialog(getActivity(), reason, null);
            return true;
        }
        return super.onError(taskId, data, data2);
    }

    /**
     * beforeTextChanged stores the CharSequence it receives, and onTextChanged decides the submit
     * button's enabled state from that stored value and both inputs.
     */
    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            previousText = s;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // TextWatcher calls beforeTextChanged before onTextChanged on each edit, so
            // previousText is set by the time its length is read here.
            int len = previousText.length();

            // When the stored sequence is empty, the button is disabled. Otherwise it is enabled
            // only when neither the name nor the ID input is empty.
            if (len > 0) {
                String name = nameInput.getText().toString();
                String id = idNumberInput.getText().toString();

                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(id)) {
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }

        // One field serves both inputs, because the same watcher instance is attached to each.
        private CharSequence previousText;
    };
}
