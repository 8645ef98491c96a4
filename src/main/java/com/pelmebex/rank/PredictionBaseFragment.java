/*
 * Base class for prediction detail screens. launch packs a prediction id, an issue and author
 * details into a FragmentSpec and opens the given subclass in TabHostActivity, and onCreateView
 * unpacks the same keys into protected fields. Subclasses then call bindAuthorHeader and bindIssue
 * to fill the shared header views from those fields, and inherit handleError, which shows a toast
 * and leaves the screen. onClick and onSuccess are empty here so that subclasses can override
 * them.
 */
package com.pelmebex.rank;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseError;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.rank.dom.PredictionDetail;
import com.pelmebex.rank.dom.ToggleInfo;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class PredictionBaseFragment extends FragmentBase
                                    implements View.OnClickListener, ResponseListener{

    protected View rootView;
    protected PredictionDetail detail = null;
    protected ToggleInfo summary = null;
    protected String issue = "";
    /**
     * Filled from the arguments in onCreateView; the bind methods read these fields, so they must
     * run after it.
     */
    protected String pdfId, muiId, userName, userViews, userIconUrl, usiId,tags ;
    /**
     * These defaults match the ones used when the arguments lack the keys: an author who is free
     * and has not uploaded a prediction.
     */
    protected boolean userFree = true, userReady = false;
    /**
     * Not assigned in this class; bindIssue skips the status text while it is null.
     */
    protected TextView statusText;

    public static final void launch(Class<? extends FragmentBase> cls,
            Context context,
            final String pdfId,
            final String pdfIssue,
            final String muiId,
            final boolean userFree,
            final boolean userReady,
            final String userName,
            final String userViews,
            final String userIconUrl,
            final String usiId,String  tags) {
        
        // These keys must match the ones read in onCreateView; pdfIssue is read back into the
        // issue field.
        FragmentSpec spec = new FragmentSpec(cls)
                .putString("__k_pdf_0112__", pdfId)
                .putString("__k_pdf_issue__", pdfIssue)
                .putString("__k_mui_0112__", muiId)
                .putString("__k_user_name__", userName)
                .putBoolean("__k_user_free__", userFree)
                .putBoolean("__k_user_ready__", userReady)
                .putString("__k_user_icon_url__", userIconUrl)
                .putString("__k_user_views__", userViews)
                .putString("__k_usi_id__", usiId)
                .putString("TAGS", tags);

        TabHostActivity.startWithFragmentSpec(context, spec);
    }

    @Override public void onClick(View v) {}

    @Override public void onSuccess(int code, Object data, Object extra) {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View content = inflater.inflate(AppResources.LayoutRes.fragment_prediction_detail, container, false);
        rootView = content;
        Bundle args = getArguments();
        // The pdf id is the one required key: without it the hosting activity is finished and no
        // view is returned.
        if (args != null && args.getString("__k_pdf_0112__") != null) {
            //args
            pdfId = args.getString("__k_pdf_0112__");
            // Optional values are read with a default passed to AppUtil, so a missing view count
            // becomes "0" and a missing name becomes "".
            issue = AppUtil.getBundleString(args, "__k_pdf_issue__", "");
            muiId = args.getString("__k_mui_0112__");
            userViews = AppUtil.getBundleString(args, "__k_user_views__", "0");
            userIconUrl = AppUtil.getBundleString(args, "__k_user_icon_url__", "");
            userName = AppUtil.getBundleString(args, "__k_user_name__", "");
            userFree = AppUtil.getBundleBoolean(args, "__k_user_free__", true);
            userReady = AppUtil.getBundleBoolean(args, "__k_user_ready__", false);
            usiId = args.getString("__k_usi_id__");
            tags = args.getString("TAGS");
        } else {
            getActivity().finish();
            return null;
        }
        return content;
    }

    protected void bindAuthorHeader() {

        ((HeadPortraitView) rootView.findViewById(AppResources.IdRes.icon))
                .setPortrait(userIconUrl, false);
        ((ImageView) rootView.findViewById(AppResources.IdRes.icon_paid))
                .setVisibility(userFree ? View.GONE : View.VISIBLE);
        // An empty name is replaced by a placeholder label, so the username view always gets text.
        AppUtil.setTextIfNotEmpty(
                rootView.findViewById(AppResources.IdRes.username),
                TextUtils.isEmpty(userName) ? "(无名大神)" : userName);
        // The view count row is hidden only for an empty string; the default "0" still shows as
        // "0次查看".
        if(!TextUtils.isEmpty(userViews)){
            AppUtil.setVisibilityAll(View.VISIBLE,rootView.findViewById(AppResources.IdRes.views));
            AppUtil.setTextIfNotEmpty(rootView.findViewById(AppResources.IdRes.views), (userViews + "次查看"));
        }else{
            AppUtil.setVisibilityAll(View.GONE,rootView.findViewById(AppResources.IdRes.views));
        }
        
    }

    protected void bindIssue() {
        // The same label goes to both views; for example, issue "105" gives "第105期 (待开奖)", and an
        // empty issue gives "第期 (待开奖)".
        AppUtil.setTextIfNotEmpty(rootView.findViewById(AppResources.IdRes.issue), ("第" + issue + "期 (待开奖)"));
        AppUtil.setTextIfNotEmpty(rootView.findViewById(AppResources.IdRes.issue_for_other), ("第" + issue + "期 (待开奖)"));
        if (statusText != null) {
            // The status text depends only on userReady, which defaults to false when the argument
            // is missing.
            if (!userReady) {
                statusText.setText("未上传预测号码");
            } else {
                statusText.setText("查看预测号码");
            }
        }
    }

    @Override
    public boolean handleError(Object error) {
        // The loading indicator is hidden before the toast so that it does not stay over the
        // screen being left.
        hideLoading2();
        if (error instanceof ResponseError) {
            final ResponseError ret = (ResponseError) error;
            AppUtil.showToast(ret.getMessage(), getActivity());
        } else {
            AppUtil.showToast("未成功获取预测数据, 请稍后重试", getActivity());
        }
        // Every error leaves the screen through onBackPressed, whether it is a ResponseError with
        // its own message or the generic one.
        if (getActivity() != null) getActivity().onBackPressed();
        return true;
    }
}
