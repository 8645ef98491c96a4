/*
 * Shows trend graphs for one lottery and trend group, with a NumberSelectPresenter doing the
 * loading and calling back through the DetailView methods at the end of the class. onCreate
 * creates the presenter and reads the arguments, and onCreateView builds the views and calls
 * loadTrend. The presenter then fills the main graph, the picker table, the next issue and the
 * selected-numbers text. Returning from the settings screen with request code 0 applies the
 * orientation setting and loads again. A wake lock held from onResume to onPause keeps the screen
 * on, and the save and filter buttons send the selected text to the presenter.
 */
package com.pelmebex.common.trendv2;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.fragment.FilterFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.fragment.upload.DetailView;
import com.pelmebex.common.callback.ViewCallback;
import com.pelmebex.common.presenter.NumberSelectPresenter;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DebouncedClickListener;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class TrendFragment extends FragmentBase implements View.OnClickListener, DetailView {

    private TextView settingsButton;
    private TextView bollText;
    private TrendView trendView;
    private TrendView trendView2;
    private View pageHeader;
    private TextView saveButton;
    private TextView filterButton;
    private PowerManager.WakeLock wakeLock;
    private String lotteryKey;
    private String title;
    private String trendGroup;
    private ArrayList<List<String>> data;
    private View rootView;

    /**
     * Set in onCreate, so it is non-null by the time the views and their listeners are created.
     */
    private ViewCallback presenter;

    /**
     * Lottery keys for which the filter button stays visible.
     */
    private static final String[] filterSupportedKeys =
            new String[]{"huadong_fucai15x5", "shuangseqiu",
                    "daletou",  "qilecai"};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be a TabHostActivity, or this cast throws.
        TabHostActivity activity = (TabHostActivity) getActivity();
        activity.setEnableGesture(false);

        rootView = inflater.inflate(AppResources.LayoutRes.fragment_trend, container, false);
        // A missing or empty title argument falls back to the trend string resource.
        setupTitle(rootView, TextUtils.isEmpty(title) ? getString(AppResources.StringRes.trend) : title);

        initViews();
        loadTrend();

        return rootView;
    }
    @Override
    public String getPageName() {
        return "trend_graph";
    }
    private void initViews() {
        pageHeader = rootView.findViewById(AppResources.IdRes.page_header);
        trendView = (TrendView) rootView.findViewById(AppResources.IdRes.trendview);
        trendView2 = (TrendView) rootView.findViewById(AppResources.IdRes.trend_2);

        // Only the main view gets the lottery key; the second view only receives tables through
        // showPickerTable.
        trendView.setLotteryKey(lotteryKey);

        settingsButton = (TextView) rootView.findViewById(AppResources.IdRes.set_btn);
        settingsButton.setBackgroundResource(AppResources.DrawableRes.btn_title_bg);
        settingsButton.setText(AppResources.StringRes.settings);
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(this);

        bollText = (TextView) rootView.findViewById(AppResources.IdRes.boll_text);
        saveButton = (TextView) rootView.findViewById(AppResources.IdRes.save);
        filterButton = (TextView) rootView.findViewById(AppResources.IdRes.filter);

        // For any other key, including null, the button is made INVISIBLE, which keeps its space
        // in the layout.
        if (!Arrays.asList(filterSupportedKeys).contains(lotteryKey))
            filterButton.setVisibility(View.INVISIBLE);

        // Save and filter send the same trimmed text and differ only in the boolean, false here
        // and true for filter.
        saveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                presenter.submitSelection(bollText.getText().toString().trim(), false);
            }
        });

        filterButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                presenter.submitSelection(bollText.getText().toString().trim(), true);
            }
        });

        PowerManager powerManager = (PowerManager)getActivity().getSystemService(Context.POWER_SERVICE);
        // A dim-screen wake lock keeps the screen on, possibly dimmed, while held; it is acquired
        // in onResume and released in onPause.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,"0");

        bollText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The not-selected hint is visible exactly when the text is empty, so it tracks
                // whatever showRichText sets.
                if (editable.length() > 0)
                    rootView.findViewById(AppResources.IdRes.not_selected_text).setVisibility(View.GONE);
                else
                    rootView.findViewById(AppResources.IdRes.not_selected_text).setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * The presenter is created before the arguments are read, so init runs without a lottery
     * key.
     */
    private void initArguments() {
        presenter = new NumberSelectPresenter(this);
        presenter.init();

        Bundle args = getArguments();

        // Without arguments the four fields stay null and are passed as null to the presenter.
        if (args != null)
        {
            lotteryKey = args.getString("lottery_key");
            trendGroup = args.getString("trend_group");
            title = args.getString("title");
            // data is optional; when absent the presenter receives null.
            data = (ArrayList<List<String>>) args.getSerializable("data");
        }
    }

    private void loadTrend() {
        // The loading indicator is hidden again in onTrendGraphLoaded.
        showLoading();

        // The issue amount is read from TrendConfig on each call, so a reload after the settings
        // screen uses the current value.
        presenter.loadTrendGroup(lotteryKey,
                trendGroup,
                TrendConfig.getInstance().getIssueAmount(), data);

        // For the Beijing Kuai3 key, loadNextIssue is not called.
        if (!TrendUtil.isBeijingKuai3(lotteryKey))
            presenter.loadNextIssue(lotteryKey);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume acquires the lock once and the matching pause releases it, keeping the two
        // calls paired.
        wakeLock.acquire();
    }

    @Override
    public void onPause() {
        super.onPause();
        wakeLock.release();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == AppResources.IdRes.set_btn) {
            // Request code 0 is what dispatchActivityResult checks; isBase is true only when the
            // title equals that exact string.
            TabHostActivity.startForFragmentSpecResult(getActivity(), 0,
                    new FragmentSpec(TrendSettingFragment.class)
                            .putBoolean("isBase",
                                    "基本走势".equals(title)));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The header is hidden in landscape and shown in portrait; any other orientation value
        // leaves it as it is.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            pageHeader.setVisibility(View.VISIBLE);
        }
        else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            pageHeader.setVisibility(View.GONE);
        }
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        super.dispatchActivityResult(requestCode, resultCode, data);

        // resultCode is not checked, so the orientation is reapplied and the trend reloaded
        // however the settings screen was left.
        if (requestCode == 0) {
            // SENSOR lets the screen follow device rotation; NOSENSOR makes the system ignore the
            // sensor.
            if (TrendConfig.getInstance().isSupportHorizontal())
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            else
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

            loadTrend();
        }
    }

    @Override
    public void showRichText(SpannableStringBuilder builder) {
        bollText.setText(builder);
    }

    @Override
    public void setNumsBarVisibility(int visibility) {
        // visibility is a View constant such as VISIBLE or GONE, applied to the numbers bar
        // container.
        rootView.findViewById(AppResources.IdRes.boll_container).setVisibility(visibility);
    }

    @Override
    public void showTrendGraph(TrendRow2 trendRow2) {
        // The main graph view; the picker table goes to trendView2 in showPickerTable.
        trendView.setTrendGraph(trendRow2);
    }

    @Override
    public void applyHorizontalSetting(boolean supportHorizontal) {
        // Rotation is enabled when supported, but never locked again here.
        if (supportHorizontal)
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void openFilterScreen(int numsType, String numbers, String issue, String issueFormat) {
        // Keys come from NumberSelectionMainFragment's constants, plus the literal keys issue and
        // issue_format.
        Bundle arg = new Bundle();
        arg.putString(NumberSelectionMainFragment.lotteryKeyArg, lotteryKey);
        arg.putInt(NumberSelectionMainFragment.numsTypeArg, numsType);
        arg.putString(NumberSelectionMainFragment.numsArg, numbers);
        arg.putString("issue", issue);
        arg.putString("issue_format", issueFormat);

        TabHostActivity.startWithFragment(getActivity(), FilterFragment.class, arg);
    }

    @Override
    public void showNextIssue(String issue) {
        trendView.setNextIssue(issue);
    }

    @Override
    public void onTrendGraphLoaded() {
        // Hides the loading indicator shown at the start of loadTrend.
        hideLoading2();
    }

    @Override
    public void showPickerTable(TrendRow2 trendRow2) {
        trendView2.setTrendGraph(trendRow2);
    }
}
