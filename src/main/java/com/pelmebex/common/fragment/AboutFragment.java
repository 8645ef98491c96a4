/*
 * Shows the about screen with the app version and a back button, and uses two hidden tap sequences
 * as switches. Five quick taps on the logo flip a cached developer-mode flag and install or
 * restore the crash handler to match. Five quick taps on the test button flip a cached test-button
 * flag. Each sequence keeps its own last-tap time and count, so taps on one never advance the
 * other. Both flags are stored through CacheUtil in the application context, so they outlast this
 * fragment.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.config.CrashHandler;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.SysInfo;

public class AboutFragment extends FragmentBase implements
        View.OnClickListener {

    private ImageView      logoView;
    private View           openTestButton;
    private ImageView      backButton;

    /**
     * Wall-clock time of the previous logo tap in milliseconds; starting at 0 puts the first tap
     * outside the 2000 ms window, so it opens a new run.
     */
    private long           lastLogoClickTime;
    /**
     * Number of logo taps in the current quick run; it is reset to 0 after each toggle, so the
     * next switch needs five new taps.
     */
    private int            logoClickCount;

    /**
     * Same time-and-count pair as for the logo, kept separately for the test button.
     */
    private long           lastTestClickTime;
    private int            testClickCount;

    private TextView       versionText;

    public AboutFragment() {
        this.lastLogoClickTime = 0;
        this.logoClickCount = 0;
        
        this.lastTestClickTime = 0;
        this.testClickCount = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_about, container, false);

        logoView = (ImageView) rootView.findViewById(IdRes.logo);
        openTestButton = rootView.findViewById(IdRes.opentestbtn);
        logoView.setOnClickListener(this);
        openTestButton.setOnClickListener(this);
        versionText = (TextView) rootView.findViewById(IdRes.version);
        versionText.setText("版本：" + SysInfo.versionName);

        backButton = (ImageView) rootView.findViewById(IdRes.backBtn);
        backButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public String getPageName() {
        return "about";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.backBtn) {
            getActivity().finish();
        } else if (id == IdRes.logo) {
            long now = System.currentTimeMillis();
            // The window is measured from the previous tap, not the first one. Taps at 0, 1500,
            // 3000, 4500 and 6000 ms still count as five, while any gap of 2000 ms or more
            // restarts the run at 1.
            if (now - lastLogoClickTime < 2000) {
                lastLogoClickTime = now;
                logoClickCount++;
                if (logoClickCount == 5) {
                    logoClickCount = 0;
                    boolean enableDeveloperMode = CacheUtil.getBoolean2(
                            DoubleBallApplication.getInstance().getApplicationContext(), "develop_mode_cache");
                    CacheUtil.putBoolean(DoubleBallApplication.getInstance().getApplicationContext(),
                            "develop_mode_cache", !enableDeveloperMode);
                    // Reads the flag back after writing it, so the toast and the crash-handler
                    // choice follow the value the cache now holds.
                    enableDeveloperMode = CacheUtil.getBoolean2(
                            DoubleBallApplication.getInstance().getApplicationContext(), "develop_mode_cache");
                    if (enableDeveloperMode) {
                        // In developer mode, Umeng's own uncaught-exception capture is turned off
                        // and CrashHandler is installed in its place; leaving developer mode
                        // restores the default handler instead.
                        com.umeng.analytics.MobclickAgent.setCatchUncaughtExceptions(false);
                        Toast.makeText(getActivity(), "进入开发者模式", Toast.LENGTH_SHORT).show();
                        CrashHandler.getInstance().init(DoubleBallApplication.getInstance());
                    } else {
                        Toast.makeText(getActivity(), "退出开发者模式", Toast.LENGTH_SHORT).show();
                        CrashHandler.getInstance().restoreDefaultHandler();
                    }
                }
            } else {
                lastLogoClickTime = now;
                logoClickCount = 1;
            }
        } else if (id == IdRes.opentestbtn) {
            long now = System.currentTimeMillis();
            if (now - lastTestClickTime < 2000) {
                lastTestClickTime = now;
                testClickCount++;
                if (testClickCount == 5) {
                    
                    testClickCount = 0;
                    // Same toggle pattern as the logo, on the OPEN_TEST_KEY flag; here only a
                    // toast reports the new state.
                    boolean enableDeveloperMode = CacheUtil.getBoolean2(
                            DoubleBallApplication.getInstance().getApplicationContext(), "OPEN_TEST_KEY");
                    CacheUtil.putBoolean(DoubleBallApplication.getInstance().getApplicationContext(),
                            "OPEN_TEST_KEY", !enableDeveloperMode);
                    enableDeveloperMode = CacheUtil.getBoolean2(
                            DoubleBallApplication.getInstance().getApplicationContext(), "OPEN_TEST_KEY");
                    if (enableDeveloperMode) {
                        Toast.makeText(getActivity(), "测试按钮打开", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), "测试按钮关闭", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                lastTestClickTime = now;
                testClickCount = 1;
            }
        }
    }


}
