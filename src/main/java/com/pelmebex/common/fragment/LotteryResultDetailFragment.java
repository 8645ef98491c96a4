/*
 * Shows the detail page for one drawn lottery issue: the drawn numbers, sales and pool amounts, a
 * per-prize winner table, an analysis table, a win-location entry, an ad strip and an optional
 * draw video. onCreateView inflates the layout, attaches a LotteryPresenter, reads the arguments
 * and then binds the views; a result passed in the arguments is shown at once. Two paths feed data
 * back: ApiRequester answers request types 0 (number detail) and 101 (province win info) through
 * onSuccess and onError, and the presenter answers types 17 (analysis rows) and 18 (video URL)
 * through onDataLoaded. Type 101 responses are cached under resultUrl and read back when that
 * request fails. Video playback is stopped on pause and on close, and entering or leaving
 * fullscreen hides or restores the page header.
 */
package com.pelmebex.common.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.presenter.LotteryPresenter;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.SupportedLotteryTypes;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.cache.CacheManager;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.model.NamePair;
import com.pelmebex.common.model.WinWhere;
import com.pelmebex.common.model.WinWhereFucai3d;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.trendv2.TrendFeatureFragment;
import com.pelmebex.common.util.DebouncedClickListener;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.common.widget.UniversalMediaController;
import com.pelmebex.common.widget.UniversalVideoView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.LotteryResultView2;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.view.ViewCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the video view's callback, the ApiRequester response listener and the presenter's
 * ViewCallback, so request type numbers decide which handler branch runs.
 */
public class LotteryResultDetailFragment extends FragmentBase implements UniversalVideoView.VideoViewCallback,
        ResponseListener, ViewCallback {
    /**
     * Starts as the parcelled "lottery_result" argument and is replaced by each non-null type 0
     * response; click handlers and video titles check it for null before use.
     */
    private LotteryResult lotteryResult;
    private View rootView;
    private RelativeLayout adContainer;
    private ImageView adHoleImage;
    private ImageView videoButton;
    private UniversalVideoView videoView;
    private UniversalMediaController mediaController;
    private FrameLayout videoLayout;
    private ImageView closeButton;
    private TextView sellMoneyText;
    private TextView openPoolText;
    private TextView adDetailText;
    private TextView trendSeeMore;

    private LinearLayout numberContainer;
    private LotteryPresenter dataManager;
    /**
     * Written only by onFullscreenChanged and read by onBackPressed, so Back leaves fullscreen
     * before it leaves the page.
     */
    private boolean fullscreen;

    private Dialog wifiDialog;
    private Button okButton;
    private Button cancelButton;
    /**
     * Prize-level name pairs: filled by the presenter only for shuangseqiu, then passed to
     * DataParser.parseWinWheres when win info is parsed.
     */
    private ArrayList<NamePair> winWheres = new ArrayList<NamePair>();
    /**
     * Null until initViews reads "klk11c" from spec.arguments, which happens after the passed-in
     * result has already been shown.
     */
    private String lotteryCode;
    /**
     * Cache key for the type 101 response: written in onSuccess and read back in onError.
     */
    private String resultUrl;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // The host activity must be a TabHostActivity, because the cast on the next line fails for
        // any other host; gestures are turned off while this page is open.
        super.onCreate(savedInstanceState);
        ((TabHostActivity) getActivity()).setEnableGesture(false);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(
                AppResources.LayoutRes.fragment_lottery_result_detail,
                container, false);

        // The order matters: readArguments needs dataManager for request 17, and initViews needs
        // dataManager for the pulse animation and needs rootView to have been inflated already.
        initDataManager();
        readArguments();
        initViews();

        return rootView;
    }

    private void initClickListeners() {
        trendSeeMore.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // Opens the trend page only when a trend config exists for the code and the result
                // carries a config; the key passed on is the result's own lottery code, not the
                // lotteryCode field.
                if (TrendUtil.getConfig(TrendUtil.fromCode(lotteryCode)) != null){
                    if(lotteryResult != null){
                        if(lotteryResult.config != null){
                            TabHostActivity.startWithFragmentSpec(getActivity(),
                                    new FragmentSpec(TrendFeatureFragment.class)
                                            .putString("lottery_key",
                                                    lotteryResult.config.lotteryCode));
                        }
                    }
                }
            }
        });

        videoButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(final View v) {
                // Users who are not logged in are sent to login, and nothing else happens on this
                // tap.
                if (!User.isLoggedIn()) {
                    LoginActivity.launchWithFragmentSpec(getActivity(), null);
                    return;
                }
                if (lotteryResult != null && lotteryResult.config != null) {
                    // On wifi the video URL (request 18) is fetched straight away; on any other
                    // connection the user is asked first through showWifiDialog.
                    if (AppUtil.isWifiConnected(DoubleBallApplication.getInstance()))
                        dataManager.refreshData(18,
                                lotteryResult.config.lotteryCode, lotteryResult.issue);
                    else
                        showWifiDialog();
                }
            }
        });

        closeButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View v) {
                // mediaController is bound in initViews, so this check only matters if a tap
                // arrives before that.
                if (mediaController != null) {
                    stopVideo();
                }
            }
        });

    }

    private void showWifiDialog() {
        // The dialog and its buttons are built once and reused; the texts on the next lines warn
        // that watching off wifi uses mobile data.
        if (wifiDialog == null) {
            wifiDialog = new Dialog(getActivity(),
                    AppResources.StyleRes.common_dialog);
            wifiDialog.setContentView(AppResources.LayoutRes.dialog_goto_login);
            TextView content = ((TextView) wifiDialog
                    .findViewById(AppResources.IdRes.content));

            okButton = (Button) wifiDialog
                    .findViewById(AppResources.IdRes.btn_ok);
            cancelButton = (Button) wifiDialog
                    .findViewById(AppResources.IdRes.btn_cancel);
            okButton.setText("观看");
            cancelButton.setText("不看");
            content.setText("当前非wifi连接,\r\n观看视频将会消耗流量,\r\n是否观看?");
        }

        wifiDialog.show();
        // Listeners are set again on each show, which replaces the previous ones. This button
        // reads lotteryResult.config without a null check, so it depends on the caller, the video
        // button, having checked it.
        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dataManager.refreshData(18,
                        lotteryResult.config.lotteryCode,
                        lotteryResult.issue);
                wifiDialog.dismiss();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                wifiDialog.dismiss();
            }
        });
    }

    private void readArguments() {

        // getArguments() is dereferenced here before the null check below, so this fragment needs
        // arguments to be set.
        lotteryResult = getArguments().getParcelable("lottery_result");
        String title = "";
        Bundle arguments = getArguments();
        if (arguments != null) {
            title = arguments.getString("title");
        }
        // setupTitle runs only for a non-empty title; rootView has already been inflated by
        // onCreateView.
        if (!TextUtils.isEmpty(title)) {
            setupTitle(rootView, title);
        }

        if (lotteryResult != null) {
            if (lotteryResult.config != null) {
                // Request 17 asks the presenter for the analysis rows; the answer arrives in
                // onDataLoaded and is drawn by showAnalyseTable.
                dataManager.fetchData(17,
                        lotteryResult.config.lotteryCode, lotteryResult.issue);
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the page stops any video and forces portrait, so playback never continues in the
        // background.
        if (mediaController != null) {
            stopVideo();
        }
    }

    /**
     * Shared by onPause and the close button: hides the controls, stops playback, collapses the
     * video container and locks the activity back to portrait.
     */
    private void stopVideo() {
        mediaController.hide();
        videoView.stopPlayback();
        rootView.findViewById(AppResources.IdRes.video_container).setVisibility(
                View.GONE);
        getActivity()
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The player is set up again on every resume: portrait orientation, controller, size and
        // callback. The title is then set to the issue followed by the open_result string.
        setupVideoPlayer();
        if (lotteryResult != null) {
            mediaController.setTitle(StringUtils.concat(lotteryResult.issue,
                    getString(AppResources.StringRes.open_result)));
        }
        showHeader();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // dataManager is the presenter attached in onCreateView; detaching it here ends the link
        // made by attachView.
        if (dataManager != null)
            dataManager.detachView();
    }

    private void initDataManager() {
        dataManager = new LotteryPresenter();
        dataManager.attachView(this);
    }

    @Override
    public boolean onError(int type, Object data, Object extra) {
        // When the province win-info request (101) fails, the last cached response for the same
        // resultUrl is parsed and shown instead; true is returned only if the cache was non-empty,
        // and any parse exception falls through to the superclass.
        if (type == 101) {
            try {
                String result = CacheManager.readCache(resultUrl,
                        getActivity());

                if (!TextUtils.isEmpty(result)) {
                    // fucai3d uses its own parser and target page; every other code goes through
                    // DataParser.parseWinWheres with the winWheres prize levels.
                    if ("fucai3d".equals(lotteryCode)) {
                        JSONObject json = new JSONObject(
                                result);
                        showWinWhereFromJson(json);
                    } else {

                        JSONObject json = new JSONObject(
                                result);

                        JSONArray jsonArray = json
                                .optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<WinWhere> winWhereList = DataParser
                                    .parseWinWheres(json, lotteryCode, winWheres);
                            showWinWhereList(winWhereList);

                        }
                    }
                    return true;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            // A failed detail request (type 0) is treated as handled when a result was already
            // passed in, because that result is already on screen.
            if (lotteryResult != null) {
                return true;
            }
        }

        return super.onError(type, data, extra);
    }

    private void showWinWhereFromJson(JSONObject json) {
        // The entry row becomes visible and clickable only when "data" is a non-empty array and
        // parsing returns at least one item; otherwise the row keeps its layout visibility.
        JSONArray jsonArray = json.optJSONArray("data");
        if (jsonArray != null && jsonArray.length() > 0) {
            final ArrayList<WinWhereFucai3d> winWhereList = DataParser
                    .parseFucai3dWinWheres(json);
            if (winWhereList != null && winWhereList.size() > 0) {
                AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(AppResources.IdRes.win_where_lly));
                rootView.findViewById(AppResources.IdRes.win_where_lly).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {


                                // Opens the fucai3d distribution page with the code and issue from
                                // spec.arguments and the parsed list, which the click captures as
                                // a final list.
                                TabHostActivity.startWithFragmentSpec(
                                        getActivity(),
                                        new FragmentSpec(
                                                WinWhereDistributionFucai3DFragment.class)
                                                .putString(
                                                        "win_lottery_key",
                                                        spec.arguments
                                                                .getString("klk11c")
                                                )
                                                .putString(
                                                        "win_lottery_issue",
                                                        spec.arguments
                                                                .getString("kli11d")
                                                )
                                                .putSerializable(
                                                        "win_lottery_result",
                                                        winWhereList));

                            }
                        });
            }
        }
    }

    private void initViews() {
        openPoolText = (TextView) rootView
                .findViewById(AppResources.IdRes.open_pool_text);
        sellMoneyText = (TextView) rootView
                .findViewById(AppResources.IdRes.sell_money_text);
        trendSeeMore = (TextView) rootView
                .findViewById(AppResources.IdRes.trend_to_see_more);
        adDetailText = (TextView) rootView.findViewById(AppResources.IdRes.tv_detail_ad);
        adContainer = (RelativeLayout) rootView.findViewById(AppResources.IdRes.rl_recommendeda_ad);
        adHoleImage = (ImageView) rootView.findViewById(AppResources.IdRes.iv_recommendeda_hole);
        numberContainer = (LinearLayout) rootView
                .findViewById(AppResources.IdRes.number_container);
        videoButton = (ImageView) rootView.findViewById(AppResources.IdRes.video);
        videoView = (UniversalVideoView) rootView.findViewById(
                AppResources.IdRes.video_container).findViewById(AppResources.IdRes.videoView);
        mediaController = (UniversalMediaController) rootView.findViewById(
                AppResources.IdRes.video_container).findViewById(AppResources.IdRes.media_controller);
        videoLayout = (FrameLayout) rootView.findViewById(
                AppResources.IdRes.video_container).findViewById(AppResources.IdRes.video_layout);
        closeButton = (ImageView) rootView.findViewById(
                AppResources.IdRes.video_container).findViewById(AppResources.IdRes.close_btn);

        LotteryResultView2 lotteryResultView2 = (LotteryResultView2) rootView.findViewById(
                AppResources.IdRes.lottery_result);
        // Cell spacing, ball text size and cell size are set on the shared result view before any
        // result is drawn into it.
        lotteryResultView2.setDEFAULT_HORIZONTAL_CELL_SPACING(4);
        lotteryResultView2.setDEFAULT_BALL_TEXT_SIZE(15);
        lotteryResultView2.setDEFAULT_VERTICAL_CELL_SPACING(4);
        lotteryResultView2.setDEFAULT_CELLS_SIZE(27);

        // The pulse animation comes from the presenter, and it starts even if the link is hidden a
        // few lines below.
        trendSeeMore.startAnimation(dataManager.createPulseAnimation());
        initClickListeners();
        // The loading indicator is shown first and then hidden by onSuccess type 0. A passed-in
        // result runs through that same path at once, so it appears without waiting for the
        // network.
        showLoading();
        if (lotteryResult != null) {
            onSuccess(0, lotteryResult, null);
        }

        loadAds();

        String issue = spec.arguments.getString("kli11d");
        lotteryCode = spec.arguments.getString("klk11c");

        // The trend link is hidden if the code has no trend config, or if its type is not in
        // SupportedLotteryTypes.lotteryTypes; either test alone is enough to hide it.
        if (TrendUtil.getConfig(TrendUtil.fromCode(lotteryCode)) == null) {
            trendSeeMore.setVisibility(View.GONE);
        }

        if (!Arrays.asList(SupportedLotteryTypes.lotteryTypes).contains(
                TrendUtil.fromCode(lotteryCode))) {
            trendSeeMore.setVisibility(View.GONE);
        }

        if ("shuangseqiu".equals(lotteryCode)) {
            dataManager.addPrizeLevels(winWheres, lotteryCode);
        }
        // Built by plain concatenation, so code "fucai3d" with issue "123" gives
        // "api/v7/provinces/lotteryinfofucai3d123"; it is used only as a cache key in this class.
        resultUrl = "api/v7/provinces/lotteryinfo" + lotteryCode + issue;
        // Request type 0 asks for the number detail using the config loaded for this code; its
        // reply goes to onSuccess case 0.
        ApiRequester.getInstance().loadLotteryNumDetail(
                0, this, LotteryConfigLoader.lotteryConfigs.get(lotteryCode),
                issue);
        // Win-location info (request 101) is requested only for shuangseqiu and fucai3d, so the
        // cache and the win-where entry are used only for those two codes.
        if ("shuangseqiu".equals(lotteryCode)
                || "fucai3d".equals(lotteryCode))
            ApiRequester.getInstance().loadProvinceLotteryInfo(
                    101, this,
                    spec.arguments.getString("kli11d"),
                    lotteryCode);

    }

    @Override
    public String getPageName() {
        return "lottery_results";
    }

    @Override
    public void onSuccess(int type, Object data, Object extra) {

        switch (type) {
            case 0:
                // A null response keeps the previous lotteryResult but still hides the loading
                // indicator and shows the no-data dialog; a result with an empty issue shows the
                // same dialog.
                LotteryResult lr = (LotteryResult) data;
                if (lr != null) {
                    this.lotteryResult = lr;
                }
                hideLoading2();

                if (lr != null && !TextUtils.isEmpty(lr.issue)) {
                    // rootView can be null when this is called before onCreateView has run, and
                    // then nothing is drawn.
                    if (rootView != null)
                        showResult(lr);
                } else {
                    CommonDialog.showDialog(
                            getActivity(),
                            "出错了",
                            "对不起，暂无数据，请稍后再试。",
                            "确定", true);
                }
                break;
            case 101:
                try {
                    // For fucai3d the raw JSON is cached whenever its text is non-empty. For other
                    // codes it is cached only when parsing produced at least one entry, so an
                    // empty reply never replaces a good cache.
                    if ("fucai3d".equals(lotteryCode)) {
                        if (!TextUtils.isEmpty(data.toString())) {
                            JSONObject json = (JSONObject) data;
                            showWinWhereFromJson(json);

                            CacheManager.writeCache(data.toString(),
                                    resultUrl);
                        }

                    } else {
                        JSONArray jsonArray = ((JSONObject) data)
                                .optJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<WinWhere> winWhereList = DataParser
                                    .parseWinWheres((JSONObject) data,
                                            lotteryCode, winWheres);

                            showWinWhereList(winWhereList);

                            if (winWhereList != null) {
                                if (winWhereList.size() > 0) {
                                    CacheManager.writeCache(data.toString(),
                                            resultUrl);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }


                break;
        }
    }

    private void loadAds() {
        // The raw cast means the map value for "result_detail" is assumed to hold AdItem elements;
        // a missing key or an empty list hides the ad strip.
        ArrayList<AdItem> list = (ArrayList) AdConfigManager.getInstance().getAdItemMap().get("result_detail");

        if(list != null && list.size() > 0){
            // Each non-null item overwrites the title and the click target, so the last non-null
            // item in the list is the one shown. A list that holds only nulls leaves the
            // container's visibility as it was.
            for(int i = 0; i < list.size(); i ++){
                final AdItem adItem = list.get(i);

                if(adItem != null){

                    adContainer.setVisibility(View.VISIBLE);

                    adDetailText.setText(adItem.title);

                    startBlinkAnimation(adHoleImage);

                    adDetailText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtil.handleAdClick(getActivity(), adItem);
                        }
                    });
                }
            }
        }else{
            adContainer.setVisibility(View.GONE);
        }

    }

    private void startBlinkAnimation(ImageView view){
        // Fades from opaque to transparent in 500 ms and then reverses, without end, which gives
        // one full blink per second.
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(500);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(animation);
    }

    private void showResult(LotteryResult result) {
        // Only shuangseqiu gets the video button. The rest of this method dereferences result and
        // result.config without a check, so callers must pass a non-null result that has a config.
        if (result != null && "shuangseqiu".equals(result.config.lotteryCode)) {
            rootView.findViewById(AppResources.IdRes.video).setVisibility(
                    View.VISIBLE);
        }

        ((TextView) rootView.findViewById(AppResources.IdRes.issue)).setText(Html
                .fromHtml(result.issue
                        + "<font color=\"black\">期开奖结果</font>"));
        AppUtil.setTextById(rootView, AppResources.IdRes.time, DateUtil
                .formatMonthDayCn(result.timeMillis)
                + "开奖  "
                + DateUtil.getWeekdayName(result.timeMillis));

        // fucai3d draws into its own lottery_view. A non-empty extra string is split on commas
        // into a second red-only row, so "1,2,3" becomes three balls; an empty extra hides that
        // row.
        if ("fucai3d".equals(result.config.lotteryCode)) {
            AppUtil.setVisibilityAll(View.VISIBLE,
                    rootView.findViewById(AppResources.IdRes.lottery_result_f3d));
            ((LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_view))
                    .setLotteryResult(result);
            if (TextUtils.isEmpty(result.extra)) {
                AppUtil.setVisibilityAll(View.GONE, rootView.findViewById(AppResources.IdRes.shiji_container));
            } else {
                RedOnlyLotteryResult shijiResult = new RedOnlyLotteryResult();
                shijiResult.numbers = result.extra.split(",");
                ((LotteryResultView2) rootView.findViewById(AppResources.IdRes.extra_lottery_view))
                        .setLotteryResult(shijiResult);
            }
        } else {
            AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(AppResources.IdRes.lottery_result));
            ((LotteryResultView2) rootView.findViewById(AppResources.IdRes.lottery_result))
                    .setLotteryResult(result);
        }

        // The string "0" means the figure is absent. A null money or balance is not equal to "0",
        // so it still reveals its container.
        if (!"0".equals(result.money)) {
            rootView.findViewById(AppResources.IdRes.money_container)
                    .setVisibility(View.VISIBLE);
            sellMoneyText.setText(result.money);
        }

        // The separator lines appear only when both money and balance are present.
        if (!"0".equals(result.money) && !"0".equals(result.balance)) {
            rootView.findViewById(AppResources.IdRes.pool_container_line)
                    .setVisibility(View.VISIBLE);
            rootView.findViewById(AppResources.IdRes.pool_container_line2)
                    .setVisibility(View.VISIBLE);
        }

        if (!"0".equals(result.balance)) {
            rootView.findViewById(AppResources.IdRes.pool_container)
                    .setVisibility(View.VISIBLE);
            openPoolText.setText(result.balance);
        }

        // The winner table is rebuilt from result.winners each time a result is shown.
        fillWinnerDetail(
                (LinearLayout) rootView.findViewById(AppResources.IdRes.winner_detail),
                rootView.findViewById(AppResources.IdRes.no_detail_layout), result);
    }

    private void showWinWhereList(final ArrayList<WinWhere> winWhereList) {
        // The code is read again from spec.arguments here rather than from the lotteryCode field,
        // and only shuangseqiu with a non-empty list gets the clickable entry.
        if ("shuangseqiu".equals(spec.arguments
                .getString("klk11c")) && winWhereList != null
                && winWhereList.size() > 0) {
            AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(AppResources.IdRes.win_where_lly));
            rootView.findViewById(AppResources.IdRes.win_where_lly).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            TabHostActivity.startWithFragmentSpec(
                                    getActivity(),
                                    new FragmentSpec(
                                            WinWhereDistributionFragment.class)
                                            .putString(
                                                    "win_lottery_key",
                                                    spec.arguments
                                                            .getString("klk11c"))
                                            .putString(
                                                    "win_lottery_issue",
                                                    spec.arguments
                                                            .getString("kli11d"))
                                            .putSerializable(
                                                    "win_lottery_result",
                                                    winWhereList));

                        }
                    });
        }
    }

    private void fillWinnerDetail(LinearLayout linearLayout,
                                  View noDetailLayout, LotteryResult result) {
        Context context = getActivity();
        // Old rows are removed first, so showing a new result replaces the table instead of adding
        // to it.
        linearLayout.removeAllViews();
        if (result.winners != null && result.winners.size() > 0) {
            AppUtil.setVisibilityAll(View.VISIBLE, linearLayout);
            // A header row comes first, then one row per winner; only the final row is flagged
            // lastRow, which gives it a bottom value of 1.
            linearLayout.addView(createWinnerRow(context, "奖级", "注数", "金额", false,
                    getResources().getColor(AppResources.ColorRes.blue3)));
            for (int i = 0; i < result.winners.size(); i++) {
                LotteryResult.WinnerDetail winner = result.winners.get(i);
                linearLayout.addView(createWinnerRow(context, winner.name,
                        String.valueOf(winner.count), winner.money,
                        i == result.winners.size() - 1, getResources().getColor(
                                AppResources.ColorRes.gray5)));
            }
        }else{
            // With no winners the table is left empty and the no-detail layout is shown instead.
            AppUtil.setVisibilityAll(View.VISIBLE, noDetailLayout);
        }
    }

    private LinearLayout createWinnerRow(Context context, String name, String count, String money, boolean lastRow, int backgroundColor) {
        int bottom = lastRow ? 1 : 0;
        float firstCellWeight = 3;
        // Column weights are name 3, count 5 and money 5. When money is null the count cell takes
        // weight 10, so it spans the space the money column would have used.
        float count_weight = money == null ? 10 : 5;
        float money_weight = 5;

        // This layout makes all cells in a row as tall as the tallest one, so a wrapped prize name
        // does not leave shorter neighbours.
        LinearLayout row = new LinearLayoutWithSameChildrenHeight(context);
        TextView cellText = createWinnerCell(context, name,
                firstCellWeight,
                AppUtil.intArrayOf(1, 1, 0, bottom), backgroundColor);

        row.addView(cellText);

        if (money != null) {
            TextView cellText2 = createWinnerCell(context, count,
                    count_weight,
                    AppUtil.intArrayOf(1, 1, 0, bottom), backgroundColor);
            TextView cellText3 = createWinnerCell(context, money,
                    money_weight,
                    AppUtil.intArrayOf(1, 1, 1, bottom), backgroundColor);
            row.addView(cellText2);
            row.addView(cellText3);
        } else {
            TextView cellText2 = createWinnerCell(context, count,
                    count_weight,
                    AppUtil.intArrayOf(1, 1, 1, bottom), backgroundColor);
            row.addView(cellText2);
        }
        return row;
    }

    private TextView createWinnerCell(Context context,
                                      String text,
                                      float weight,
                                      final int[] margins,
                                      int backgroundColor) {
        // Width 0 with a weight lets LinearLayout split the row width by weight, so in a 3/5/5 row
        // the name cell gets 3/13 of the spare width.
        LinearLayout.LayoutParams cellParam = new LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.WRAP_CONTENT);
        cellParam.setMargins(4, 4, 4, 4);
        cellParam.weight = weight;

        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.BLACK);
        textView.setText(text);

        textView.setBackgroundColor(backgroundColor);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textView.setLayoutParams(cellParam);
        textView.setPadding(8, 15, 8, 15);

        // This sets gravity on the params object that was already passed to setLayoutParams above.
        cellParam.gravity = Gravity.CENTER;

        return textView;
    }

    @Override
    public Context getHostContext() {
        return getActivity();
    }

    @Override
    public void onNoVideoSource(int type, Object data, Object extra) {
        // Only the video request (18) shows the no-source toast; other types are ignored here.
        if (18 == type) {
            Toast.makeText(getActivity(), AppResources.StringRes.has_no_video_source, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the analysis table, or plays the returned video source.
     */
    @Override
    public void onDataLoaded(int type, Object data, Object extra) {
        if (17 == type) {
            // The presenter turns the raw data into rows of strings; the first row is styled as
            // the header by showAnalyseTable.
            List<List<String>> analyseData = dataManager.parseRows(data);
            showAnalyseTable(analyseData);
        }

        if (18 == type) {
            JSONObject jsonObject = (JSONObject) data;
            JSONObject dataJson = new JSONObject();
            try {
                // If "data" is missing, the exception is logged and dataJson stays an empty
                // object, so optString returns "" and the no-source toast is shown.
                dataJson = jsonObject.getJSONObject("data");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String path = dataJson.optString("url", "");

            if (!TextUtils.isEmpty(path)) {
                rootView.findViewById(AppResources.IdRes.video_container).setVisibility(
                        View.VISIBLE);
                // The container is made visible before the player is set up, so the size
                // computation posted by adjustVideoSize measures a visible layout.
                setupVideoPlayer();
                videoView.setVideoPath(path);
                mediaController
                        .setTitle(StringUtils
                                .concat(
                                        lotteryResult == null ? "" : lotteryResult.issue,
                                        getString(AppResources.StringRes.open_result)));

                videoView.startPlayback();
            } else {
                Toast.makeText(getActivity(), AppResources.StringRes.has_no_video_source, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showAnalyseTable(List<List<String>> analyseData) {
        // No rows hides both the table and its divider, and nothing is added.
        if (analyseData == null || analyseData.size() == 0) {
            numberContainer.setVisibility(View.GONE);
            rootView.findViewById(AppResources.IdRes.line2).setVisibility(View.GONE);
            return;

        } else {
            numberContainer.setVisibility(View.VISIBLE);
            rootView.findViewById(AppResources.IdRes.line2).setVisibility(View.VISIBLE);
        }

        int rowCount = analyseData.size();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.setMargins(15, 0, 15, 10);

        View line = new View(getActivity());
        line.setLayoutParams(params);
        line.setBackgroundColor(getResources().getColor(
                AppResources.ColorRes.at_color_white_cutting_line_and_selected_color));
        // A divider line goes on top first; this method only adds views, so calling it twice would
        // stack a second table.
        numberContainer.addView(line);

        LinearLayout analyseTableRow;

        for (int row = 0; row < rowCount; row++) {
            analyseTableRow = (LinearLayout) LayoutInflater.from(
                    getActivity()).inflate(
                    AppResources.LayoutRes.fragment_result_detail_analyse, null,
                    false);
            for (int analyseDataItem = 0; analyseDataItem < analyseData
                    .get(row).size(); analyseDataItem++) {
                // Every row must have exactly as many cells as the inflated row template has
                // children. The first row that does not match stops the whole method, so that row
                // and all later rows are left out.
                if (analyseData.get(row).size() != analyseTableRow
                        .getChildCount()) {
                    return;
                }
                // 设置标题颜色
                if (row == 0) {
                    ((TextView) analyseTableRow.getChildAt(analyseDataItem))
                            .setTextColor(getResources()
                                    .getColor(AppResources.ColorRes.gray1));

                }

                ((TextView) analyseTableRow.getChildAt(analyseDataItem))
                        .setText(analyseData.get(row).get(analyseDataItem));
            }

            numberContainer.addView(analyseTableRow);
        }
    }

    private void setupVideoPlayer() {
        // Portrait is forced each time the player is set up, and that includes returning from
        // fullscreen.
        getActivity()
                .setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        videoView.setMediaController(mediaController);
        adjustVideoSize();
        videoView.setVideoViewCallback(this);
        videoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        Log.d("player", "onCompletion ");
                    }
                });
    }

    private void adjustVideoSize() {
        // Posting the work defers the size change until the layout has been attached.
        videoLayout.post(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics metrics = new DisplayMetrics();

                getActivity().getWindowManager().getDefaultDisplay()
                        .getMetrics(metrics);
                float width = metrics.widthPixels;
                // full width, height scaled by the screen's aspect ratio
                int height = (int) ((float) metrics.widthPixels / metrics.heightPixels
                        * width);

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT, height);
                videoLayout.setLayoutParams(params);
                videoView.requestFocus();
            }
        });
    }

    @Override
    public void onFullscreenChanged(boolean full) {

        fullscreen = full;
        // Fullscreen makes the video layout fill its parent and hides the header and the close
        // button. Leaving fullscreen reruns setupVideoPlayer to restore the computed size and
        // portrait orientation, and then restores the title, the close button and the header.
        if (full) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            videoLayout.setLayoutParams(params);
            hideHeader();
            closeButton.setVisibility(View.GONE);
        } else {
            setupVideoPlayer();
            mediaController
                    .setTitle(StringUtils
                            .concat(lotteryResult == null ? "" : lotteryResult.issue,
                                    getString(AppResources.StringRes.open_result)));
            closeButton.setVisibility(View.VISIBLE);
            showHeader();
        }
    }

    private void showHeader() {
        rootView.findViewById(AppResources.IdRes.page_header_root).setVisibility(View.VISIBLE);
    }

    private void hideHeader() {
        rootView.findViewById(AppResources.IdRes.page_header_root).setVisibility(
                View.GONE);
    }

    @Override
    public void onBufferingStart(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onBufferingEnd(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        // The video view reports start and stop through these callbacks so the controller's
        // play-state display matches playback.
        mediaController.showPlayingState();
    }

    @Override
    public void onStop(MediaPlayer mediaPlayer) {
        mediaController.showStoppedState();
    }

    @Override
    public boolean onBackPressed() {
        // While fullscreen, Back only leaves fullscreen and consumes the key; otherwise the
        // superclass decides.
        if (fullscreen) {
            videoView.setFullscreen(false);
            return true;
        }
        return super.onBackPressed();
    }

    /**
     * Used for the winner-table rows so that all cells in a row end up the same height.
     */
    private static class LinearLayoutWithSameChildrenHeight extends LinearLayout {

        public LinearLayoutWithSameChildrenHeight(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The normal measure pass runs first, so every child already has a measured height to
            // compare.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);

            int childCount = getChildCount();
            int maxHeight = 0;
            // With no children, max stays 0 and min stays Integer.MAX_VALUE, so the heights differ
            // but both loops do nothing.
            int minHeight = Integer.MAX_VALUE;

            for (int i = 0; i < childCount; i++) {
                View childView = getChildAt(i);
                int height = childView.getMeasuredHeight();
                maxHeight = Math.max(height, maxHeight);
                minHeight = Math.min(height, minHeight);
            }
            // Children are measured again only when their heights differ. For heights 40, 60 and
            // 40, each child is measured again at its own width and exactly 60.
            if (maxHeight != minHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        MeasureSpec.EXACTLY);
                for (int i = 0; i < childCount; i++) {
                    View childView = getChildAt(i);
                    childView.measure(MeasureSpec.makeMeasureSpec(
                            childView.getMeasuredWidth(),
                            MeasureSpec.EXACTLY), heightMeasureSpec);

                }
            }
        }
    }
}
