/*
 * Lets a signed-in user report a message, comment or user by picking one reason and submitting it.
 * onCreateView reads the target ids from the arguments, the current user from LoginManager and the
 * device id from SysInfo, and then wires the reason rows and the submit button. Submitting sends
 * request 1001 through InformApi with the chosen row index. onSuccess returns the reported message
 * id to the calling activity and closes it. onError hides the loading view before deferring to the
 * ban notice or the base handler.
 */
package com.pelmebex.common.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.login.api.InformApi;
import com.pelmebex.login.LoginManager;

public class ReportFragment extends FragmentBase implements View.OnClickListener,
        ResponseListener {

    private LoginManager loginUser;
    private InformApi reportApi;

    private String appId;
    private String reportedUserId;
    private String reportedMsgId;
    private String commentId;
    private String currentUserId;

    private int defaultIndex = 0;
    /**
     * Index of the chosen reason row, or -1 while none is chosen; submit refuses to send at -1.
     */
    private int selectedIndex = -1;

    @TargetApi(12)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(AppResources.LayoutRes.fragment_report, container,
                false);
        loginUser = LoginManager.getInstance();
        reportApi = new InformApi(loginUser);
        appId = SysInfo.deviceUuid;
        // Missing ids default to empty strings, and the comment id defaults to "0".
        reportedUserId = getArguments().getString("userId", "");
        reportedMsgId = getArguments().getString("msgId", "");
        commentId = getArguments().getString("cId", "0");
        currentUserId = loginUser.getUser().id;
        String title = "举报";
        setupTitle(contentView, title);
        bindReasonItems(contentView);
        AppUtil.setClickListenerForIds(contentView, this, new int[]{
                AppResources.IdRes.submit
        });
        return contentView;
    }

    /**
     * Each child of the whole container is one reason row and must be a ViewGroup whose second
     * child is an ImageView mark. Tapping a row records its position as selectedIndex, shows its
     * mark and hides every other row's mark.
     */
    private void bindReasonItems(View content) {
        final LinearLayout container = (LinearLayout) content.findViewById(AppResources.IdRes.whole);
        int itemsCount = container.getChildCount();
        for (int i = 0; i < itemsCount; i++) {
            final int index = i;
            container.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedIndex = index;
                    ImageView iv = (ImageView) ((ViewGroup) v).getChildAt(1);
                    iv.setVisibility(View.VISIBLE);
                    for (int j = 0; j < container.getChildCount(); j++) {
                        if (j != index) {
                            ImageView imageView = (ImageView) ((ViewGroup) container.getChildAt(j)).getChildAt(1);
                            imageView.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public String getPageName() {
        return "report";
    }

    @Override
    public void onSuccess(int requestId, Object result, Object obj)
            throws InterruptedException {
        // Only the inform request is handled. The 100 ms sleep runs on the calling thread after
        // the loading view is hidden and before the toast.
        if (requestId == 1001) {
            hideLoading2();
            Thread.sleep(100);
            // result must be a String here; it becomes the toast text.
            AppUtil.showToast((String) result, getContext());
            Intent intent = new Intent();
            intent.putExtra("has_report", true);
            intent.putExtra("mid", reportedMsgId);
            // The extras tell the caller which message was reported.
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onClick(View v) {
        int clickedId = v.getId();
        if (clickedId == AppResources.IdRes.submit) {
            // The request is sent before the loading view is shown, and selectedIndex is passed as
            // the reason.
            if (selectedIndex != -1) {
                reportApi.inform(1001, currentUserId, reportedMsgId,
                        reportedUserId, appId, selectedIndex, commentId,
                        ReportFragment.this);
                showLoading();
            } else {
                AppUtil.showToast("请选择您的举报原因~", getContext());
            }
        }
    }

    @Override
    public boolean onError(int requestId, Object error, Object obj) {
        hideLoading2();
        // The || short-circuits, so when the ban notice is shown, the base onError is not called.
        return DialogHelper.showMuteNoticeIfBanned(getContext(), error) || super.onError(requestId, error, obj);
    }


}
