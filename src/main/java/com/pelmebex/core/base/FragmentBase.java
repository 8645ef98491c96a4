/*
 * Base fragment that reads a FragmentSpec from its arguments and configures the view's header and
 * back button from that spec. For subclasses that name their page, it reports page start, end and
 * time spent. Loading and error handling defer to the host ActivityBase when there is one, and
 * otherwise fall back to a lazily created ActivityFragmentUtil. Activity results are forwarded
 * along a chain of receiver fragments.
 */
package com.pelmebex.core.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.LogUtils;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class FragmentBase extends Fragment {

    protected FragmentSpec spec;
    public boolean pendingResume = false;
    public boolean lazyLoad = false;
    private ActivityFragmentUtil fragmentUtil;
    private long resumeTime = 0;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        Bundle args = getArguments();
        // The spec is read under the key "___kbs_fs___"; missing arguments or a missing entry
        // leave a default spec, so spec is non-null after attach.
        spec = args != null ? args.<FragmentSpec>getParcelable("___kbs_fs___") : null;
        if (spec == null) {
            spec = new FragmentSpec();
        }
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        LogUtils.debug("fragment", "Starting fragment " + toString()
                + " with class name " + getClass().getSimpleName());
        super.onViewCreated(v, savedInstanceState);
        // Header and back-button setup run only when arguments were supplied, even though spec
        // always has a value here.
        if (getArguments() != null) {
            // Back-stack fragments get a header only if the spec's title is non-empty; all others
            // have the header root hidden.
            if (spec.addToBackStack) {
                String title = spec.title;
                if (!TextUtils.isEmpty(title)) {
                    setupTitle(v, title);
                }
            } else {
                setupDefaultTitle(v);
            }
            // The animated flag chooses between binding the back button and making it invisible.
            if (spec.animated) {
                applyImmersiveLayout(v);
            } else {
                applyNormalLayout(v);
            }
        }
    }

    public void resumeIfPending() {
        // Calls onResume directly, so page tracking runs again; the flag is not cleared here.
        if (pendingResume) {
            onResume();
        }
    }

    public void onLoadData() {
    }

    public void onReleaseData() {
    }

    public FragmentBase setLazyLoad(boolean isResume) {
        lazyLoad = isResume;
        return this;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            // resumeTime is set only for named pages, and onPause reports under the same
            // condition, so getPageName must return the same name in both.
            resumeTime = System.currentTimeMillis();
            EventLogger.onPageStart(getPageName());
            if (getActivity() != null) {
                EventLogger.onPageResume(getPageName(), getActivity());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!TextUtils.isEmpty(getPageName())) {
            // Stay time is the pause time minus resumeTime in ms, as a string; for example,
            // resumed at 1,000 and paused at 6,500 reports "5500".
            StaticsReportAgent.getInstance().report(getPageName(),
                    "stay", "none", "stay_time",
                    String.valueOf(System.currentTimeMillis() - resumeTime));
            resumeTime = 0;
            EventLogger.onPageEnd(getPageName());
            if (getActivity() != null) {
                EventLogger.onPagePause(getPageName(), getActivity());
            }
        }
    }

    public String getPageName() {
        return null;
    }

    private final ActivityFragmentUtil getFragmentUtil() {
        if (fragmentUtil == null) {
            fragmentUtil = new ActivityFragmentUtil();
        }
        return fragmentUtil;
    }

    protected void applyImmersiveLayout(View v) {
        getFragmentUtil().bindBackButton(v);
    }

    protected void applyNormalLayout(View v) {
        getFragmentUtil().makeBackButtonInvisible(v);
    }

    protected void setupDefaultTitle(View v) {
        getFragmentUtil().hideHeaderRoot(v);
    }

    protected void setupTitle(View v, String title) {
        getFragmentUtil().setHeaderTitle(v, title);
    }

    protected void showLoading() {
        FragmentActivity a = getActivity();
        if (a != null) {
            // With an ActivityBase host, the activity's own helper shows the dialog, so
            // hideLoading2 must run while attached to that same host to dismiss it.
            if (a instanceof ActivityBase) {
                ((ActivityBase) a).showProgressDialog();
            } else {
                getFragmentUtil().showLoading(getActivity());
            }
        }
    }

    protected void hideLoading2() {
        FragmentActivity a = getActivity();
        if (a != null) {
            if (a instanceof ActivityBase) {
                ((ActivityBase) a).hideProgressDialog();
            } else {
                getFragmentUtil().dismissLoading();
            }
        }
    }

    public boolean onBackPressed() {
        return false;
    }

    public boolean handleError(Object error) {
        // Routes through onError with code -1 and no data.
        return onError(-1, error, null);
    }

    public boolean onError(int errorCode, Object error, Object data) {
        FragmentActivity a = getActivity();
        if (a != null && a instanceof ActivityBase) {
            // The error object becomes the host's target argument and the activity fills the error
            // slot; without an ActivityBase host the error is reported as unhandled.
            return ((ActivityBase) a).onError(errorCode, error, a);
        }
        return false;
    }

    private FragmentBase resultReceiver = null;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go to the receiver fragment, which forwards to its own receiver; the chain ends
        // at the first fragment that has none.
        if (resultReceiver != null) {
            resultReceiver.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * dispatch activity result to the result receiver fragment, if any
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultReceiver != null) {
            resultReceiver.dispatchActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Start the given fragment spec with the given request code.
     *
     * @param spec
     * @param requestCode
     */
    public void startSpecForResult(FragmentSpec spec, int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Nothing starts when the fragment is detached and getActivity returns null.
            TabHostActivity.startForFragmentSpecResult(activity, requestCode, spec);
        }
    }
}
