/*
 * Shows number recommendations for one lottery, keyed by the lotterykey argument with shuangseqiu
 * as the fallback. onCreateView binds the views. When a network is available, it also starts the
 * predicting animation, sends request 1 for recommendations and reads the num_recommend ad items.
 * It always fills the ad row and registers with the LotteryResultManager singleton for draw
 * history. onSuccess parses the reply into the recommendations list and the issue field, renders
 * rows and history, and sets dataLoaded, which onLoadStart later checks before revealing the
 * results. The per-row and whole-list copy and save actions format numbers the same way and write
 * saved tickets through MyNumsDbManager.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.config.LotteryLinks;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.NumberUtils;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.domain.LotteryNumbers;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LotteryResultManager;
import com.pelmebex.core.view.MasterPredictingView;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsLatestLayout;
import com.pelmebex.core.view.NumsView;

import java.util.ArrayList;

import mango.common.navigation.TabHostActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationFragment extends FragmentBase implements View.OnClickListener, EventCallback, ResponseListener, MasterPredictingView.PredictListener {

    /**
     * Lottery code used for config lookup, requests, display names and saved tickets; it is never
     * empty after onCreateView.
     */
    private String lotteryKey;
    private MasterPredictingView masterPredictingView;
    private NumsLatestLayout historyNumsLayout;
    private TextView historyNumsBtn;
    private TextView setBtn;
    private TextView totalPrizeText;
    private LinearLayout recommendLayout;
    private LinearLayout cumulativeLayout;
    private LinearLayout resultsLayout;
    private TextView masterDesc;
    /**
     * 添加个人姓名
     */
    private TextView timeUserText;

    private TextView issueDesc;
    private TrendUtil.LotteryConfig2 lotteryInfo;

    private ArrayList<AdItem> adItems;
    private RelativeLayout adLayout;
    private TextView adText;
    private ImageView adHoleImage;
    private TextView copyAllBtn;
    private TextView saveBtn;
    private View tuijianView;

    /**
     * Every recommendation received so far. onSuccess appends to it, renderRecommendations draws
     * all of it, and the copy-all and save-all buttons read it.
     */
    private ArrayList<LotteryNumbers> recommendations;
    private MyNumsDbManager myNumsDb;
    /**
     * Issue from the last reply that carried one. It stays null until then, and saved tickets use
     * an empty string in that case.
     */
    private String issue;
    LotteryResultManager predictor;
    /**
     * Set true only after a reply is parsed without an exception. It is volatile so that the value
     * written in onSuccess is visible to onLoadStart on whatever thread calls it.
     */
    private volatile boolean dataLoaded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(AppResources.LayoutRes.fragment_tuijian, null);
        // getArguments() must be non-null here; a missing or empty key falls back to the default
        // below.
        lotteryKey = getArguments().getString("lotterykey");
        if (TextUtils.isEmpty(lotteryKey)) {
            lotteryKey = "shuangseqiu";
        }
        String title = "号码推荐";
        setupTitle(contentView, title);
        myNumsDb = new MyNumsDbManager(this.getContext());
        // lotteryInfo supplies the red and blue counts, name and code that the rendering and
        // request code read later.
        lotteryInfo = TrendUtil.getConfig(TrendUtil.fromCode(lotteryKey));

        recommendations = new ArrayList<>();
        masterPredictingView = contentView.findViewById(AppResources.IdRes.master_predicting);
        masterPredictingView.setMasterPredictListener(this);

        historyNumsLayout = contentView.findViewById(AppResources.IdRes.history_nums_layout);
        historyNumsBtn = contentView.findViewById(AppResources.IdRes.history_nums_btn);
        historyNumsBtn.setOnClickListener(this);
        resultsLayout = contentView.findViewById(AppResources.IdRes.results_layout);
        masterDesc = contentView.findViewById(AppResources.IdRes.master_des);
        /*初始化个人姓名*/
        timeUserText = contentView.findViewById(AppResources.IdRes.tv_tuijian_fragment_time_user);
        issueDesc = contentView.findViewById(AppResources.IdRes.issue_des);
        recommendLayout = contentView.findViewById(AppResources.IdRes.recommend_layout);
        cumulativeLayout = contentView.findViewById(AppResources.IdRes.ll_tujian_fragment_Recommend_cumulative);
        setBtn = contentView.findViewById(AppResources.IdRes.set_btn);
        // Hidden until onLoadStart reveals it after data has loaded.
        setBtn.setVisibility(View.GONE);
        setBtn.setText("号码库");
        setBtn.setOnClickListener(this);

        totalPrizeText = contentView.findViewById(AppResources.IdRes.tv_recommendeda_ward);
        adText = contentView.findViewById(AppResources.IdRes.tv_recommendeda_ad);
        adHoleImage = contentView.findViewById(AppResources.IdRes.iv_recommendeda_hole);
        adLayout = contentView.findViewById(AppResources.IdRes.rl_recommendeda_ad);
        copyAllBtn = contentView.findViewById(AppResources.IdRes.btn_tuijian_copy_all);
        tuijianView = contentView.findViewById(AppResources.IdRes.view_tuijian_fragment);
        copyAllBtn.setOnClickListener(this);
        saveBtn = contentView.findViewById(AppResources.IdRes.btn_tuijian_save);
        saveBtn.setOnClickListener(this);

        // Without a network, no request is sent and adItems stays null, so fillAdItems hides the
        // ad row; the predictor is still registered below.
        if (!AppUtil.isNetworkAvailable(getActivity())) {
            masterDesc.setVisibility(View.GONE);
            AppUtil.showToast("未发现可用网络", getActivity());
        } else {
            masterPredictingView.startPredicting();
            ApiRequester.getInstance().loadRecommendNumber(1, lotteryKey, this);
            adItems = AdConfigManager.getInstance().getAdItemMap().get("num_recommend");
        }
        fillAdItems();
        initPredictor();
        return contentView;
    }

    @Override
    public String getPageName() {
        return "number_recommend";
    }

    /**
     * Unregisters from the shared singleton so it stops calling this fragment after its views are
     * gone.
     */
    @Override
    public void onDestroyView() {
        if (predictor != null) {
            predictor.removeListener(this);
        }
        super.onDestroyView();
    }

    /**
     * Each non-null ad item overwrites the same text and click handler, so the last non-null item
     * in the list is what stays shown. If the list holds only nulls, the ad row's visibility is
     * left unchanged.
     */
    private void fillAdItems() {
        if (adItems != null && adItems.size() > 0) {
            for (int i = 0; i < adItems.size(); i++) {
                final AdItem adItem = adItems.get(i);
                if (adItem != null) {
                    adLayout.setVisibility(View.VISIBLE);
                    tuijianView.setVisibility(View.GONE);
                    adText.setText(adItem.title);
                    startBlink(adHoleImage);
                    adLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppUtil.handleAdClick(RecommendationFragment.this.getActivity(), adItem);
                        }
                    });
                }
            }
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the image from opaque to transparent in 300 ms and back again, repeating forever, so
     * one full blink takes 600 ms.
     */
    private void startBlink(ImageView imageView) {
        AlphaAnimation anim = new AlphaAnimation(1f, 0f);
        anim.setDuration(300);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        imageView.startAnimation(anim);
    }

    /**
     * When isSuccess is true, the container is cleared first, so calling this after appending
     * redraws the whole list once instead of duplicating earlier rows.
     */
    private void renderRecommendations(boolean isSuccess) {
        if (isSuccess) {
            recommendLayout.removeAllViews();
        }
        for (int i = 0; i < recommendations.size(); i++) {
            final LotteryNumbers item = recommendations.get(i);
            String frontNum = item.getFront();
            String backNum = item.getBack();

            LinearLayout row = new LinearLayout(getActivity());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

            NumsView wrapview = new NumsView(getActivity());
            // Columns are the red count plus the blue count, except when isQilecai matches, where
            // blues are not counted. For example, 5 red and 2 blue give 7, while 8 and 2 would
            // give 10 and be capped to 8 below.
            wrapview.columns = lotteryInfo.redCount + (TrendUtil.isQilecai(lotteryKey) ? 0 : lotteryInfo.blueCount);
            // For the two lotteries matched by isSpecialLottery, the full numbers string is drawn
            // as front numbers in 3 columns; backNum is still drawn if present.
            if (isSpecialLottery()) {
                frontNum = item.numbers;
                wrapview.columns = 3;
            }
            wrapview.spacing = NumberUtils.dpToHalfPx(getActivity(), 5);
            if (wrapview.columns > 8) wrapview.columns = 8;

            if (!TextUtils.isEmpty(frontNum)) {
                // Numbers are comma separated. For example, front "01,05" and back "12" add two
                // red balls and then one blue ball to the same wrapping view.
                String[] reds = frontNum.split(",");
                for (int j = 0; j < reds.length; j++) {
                    NumberView nv = NumberView.createRed(getActivity(), reds[j], true);
                    nv.setTextSize(NumberUtils.scaleByDensity(getActivity(), 16, 0.9f));
                    wrapview.addNumbers(nv);
                }
            }
            if (!TextUtils.isEmpty(backNum)) {
                String[] blues = backNum.split(",");
                for (int j = 0; j < blues.length; j++) {
                    NumberView nv = NumberView.createBlue(getActivity(), blues[j], true);
                    nv.setTextSize(NumberUtils.scaleByDensity(getActivity(), 16, 0.9f));
                    wrapview.addNumbers(nv);
                }
            }
            row.addView(wrapview);

            wrapview.setAllNumbersClickable(false);
            // The same listener is passed for the row's icon buttons and branches on the clicked
            // view's id; ids other than the three below do nothing.
            row.addView(AppUtil.createIconButton(getActivity(), lotteryInfo.code, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String selectNum = item.getFront();
                    String selectNum2 = item.getBack();
                    if (isSpecialLottery()) {
                        selectNum = item.numbers;
                    }
                    // Formats the numbers as "front+back", so "01,05" and "12" give "01,05+12";
                    // with no back part, the result is just the front string.
                    String selectedNums = String.format("%s%s", selectNum, TextUtils.isEmpty(selectNum2) ? "" : "+" + selectNum2);
                    int id = v.getId();
                    if(id == AppResources.IdRes.tv_copy_btn){
                        AppUtil.copyToClipboard(TrendUtil.getDisplayName(lotteryKey) + "选号:\n" + selectedNums, getContext());
                        AppUtil.showToast("已成功复制号码到剪切板", getContext());
                    }else if(id == AppResources.IdRes.tv_dna_btn){
                        LotteryLinks.openDnaPage(lotteryKey, item.numbers, v.getContext());
                    }else if(id== AppResources.IdRes.tv_save_btn){
                        // Saves one ticket for this row, with an empty issue when no reply has
                        // supplied one yet.
                        BetTicket betTicket = new BetTicket(lotteryKey, issue == null ? "" : issue, 0, selectedNums);
                        myNumsDb.insertRecord(MyNumsDbManager.tableName(), betTicket);
                        AppUtil.showToast("已保存到号码库", getContext());
                    }
                }
            }));
            recommendLayout.addView(row);
        }
    }

    /**
     * True for the two lotteries whose recommendations are shown from the raw numbers field
     * instead of from front and back parts.
     */
    private boolean isSpecialLottery() {
        return TrendUtil.isYanzhaofengHaoyuncai2(lotteryKey) || TrendUtil.isYanzhaofengHaoyuncai3(lotteryKey);
    }

    /**
     * Registers before calling load, so an event raised by that load can reach onEvent.
     */
    private void initPredictor() {
        predictor = LotteryResultManager.getInstance();
        predictor.addListener(this);
        LotteryResultManager.getInstance().load(lotteryInfo.code, true);
    }

    /**
     * Iterates from the last result to the first, so items are added in the reverse of
     * predictor.results order, each with its original index.
     */
    private void renderHistory() {
        if (predictor.hasResults()) {
            historyNumsLayout.removeAllViews();
            for (int i = predictor.results.size() - 1; i >= 0; i--) {
                historyNumsLayout.addItem(NumsLatestLayout.createItemView(getActivity(), LotteryResult.toHtml(predictor.results.get(i)), i));
            }
        }
    }

    /**
     * Stops the animation in either case. Only when a reply has been parsed does it reveal the set
     * button, the accumulated prize and the results; otherwise it shows a retry toast and leaves
     * those views as they were.
     */
    @Override
    public void onLoadStart() {
        masterPredictingView.stopPredicting();
        if (dataLoaded) {
            setBtn.setVisibility(View.VISIBLE);
            masterPredictingView.setVisibility(View.GONE);
            masterDesc.setVisibility(View.GONE);
            cumulativeLayout.setVisibility(View.VISIBLE);
            resultsLayout.setVisibility(View.VISIBLE);
        } else {
            AppUtil.showToast("未获取预测数据, 请稍候重试", getActivity());
        }
    }

    /**
     * Only request 1 fills issue, prize, open time and data. For any other id, the header is still
     * written with an empty issue and an open time of 0.
     */
    @Override
    public void onSuccess(int requestId, Object result, Object obj) {
        try {
            JSONArray recommend = new JSONArray();
            JSONObject jsonObject = (JSONObject) result;
            String issue = "";
            long open_time = 0;
            if (1 == requestId) {
                if (jsonObject.has("issue")) {
                    issue = jsonObject.getString("issue");
                    this.issue = issue;
                }
                if (jsonObject.has("total_prize")) {
                    totalPrizeText.setText(jsonObject.getString("total_prize") + "万元");
                }
                if (jsonObject.has("open_time")) {
                    // open_time is multiplied by 1000 before formatting, so a value of 1500
                    // becomes 1,500,000.
                    open_time = jsonObject.getLong("open_time") * 1000L;
                }
                if (jsonObject.has("data")) {
                    recommend = jsonObject.getJSONArray("data");
                }
            }
            issueDesc.setText(lotteryInfo.name + " 第" + issue + "期( "+ DateUtil.formatMonthDayCn(open_time)  + " 开奖 )");
            if (User.getCurrent() != null) {
                timeUserText.setText(DateUtil.getGreeting() + "," + User.getCurrent().name);
            } else {
                timeUserText.setText(DateUtil.getGreeting());
            }
            // Each array element becomes a LotteryNumbers built from its string form, and then all
            // rows are redrawn; an empty or missing array leaves earlier rows untouched.
            if (recommend != null && recommend.length() > 0) {
                for (int i = 0; i < recommend.length(); i++) {
                    recommendations.add(new LotteryNumbers(lotteryInfo.code, issue, recommend.get(i).toString()));
                }
                renderRecommendations(true);
            }
            dataLoaded = true;
            renderHistory();
        } catch (Exception e) {
            dataLoaded = false;
            e.printStackTrace();
        }

    }

    /**
     * Returns true for every error and changes no view or flag.
     */
    @Override
    public boolean handleError(Object obj) {
        return true;
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == AppResources.IdRes.history_nums_btn) {
            // Toggles the history list and mirrors its new visibility in the button's selected
            // state.
            historyNumsLayout.setVisibility(historyNumsLayout.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
            historyNumsBtn.setSelected(historyNumsLayout.getVisibility() == View.VISIBLE);
        } else if (id == AppResources.IdRes.set_btn) {
            Bundle bundle = new Bundle();
            bundle.putString("lottery_key", lotteryKey);
            // Passes the lottery key under lottery_key, a different name from the lotterykey
            // argument this fragment reads.
            TabHostActivity.startWithFragment(getActivity(), MyNums2Fragment.class, bundle);
        } else if (id == AppResources.IdRes.btn_tuijian_copy_all) {
            // Joins every non-null recommendation in the same front+back format, one per line,
            // under the lottery's display name; nothing happens when the list is empty.
            if (recommendations != null && recommendations.size() > 0) {
                String copyToClipText = "";
                for (LotteryNumbers item : recommendations) {
                    if (item != null) {
                        String selectNum = item.getFront();
                        String selectNum2 = item.getBack();
                        if (isSpecialLottery()) {
                            selectNum = item.numbers;
                        }
                        String selectedNums = String.format("%s%s", selectNum, TextUtils.isEmpty(selectNum2) ? "" : "+" + selectNum2);
                        copyToClipText += (selectedNums + "\n");
                    }
                }
                AppUtil.copyToClipboard(TrendUtil.getDisplayName(lotteryKey) + "选号:\n" + copyToClipText, getContext());
                AppUtil.showToast("已成功复制号码到剪切板", getContext());
            }
        } else if (id == AppResources.IdRes.btn_tuijian_save) {
            // Inserts one ticket per non-null recommendation, each with the current issue or an
            // empty string, and shows a single toast after all inserts.
            if (recommendations != null && recommendations.size() > 0) {
                for (LotteryNumbers item : recommendations) {
                    if (item != null) {
                        String selectNum = item.getFront();
                        String selectNum2 = item.getBack();
                        if (isSpecialLottery()) {
                            selectNum = item.numbers;
                        }
                        String selectedNums = String.format("%s%s", selectNum, TextUtils.isEmpty(selectNum2) ? "" : "+" + selectNum2);
                        BetTicket betTicket = new BetTicket(lotteryKey, issue == null ? "" : issue, 0, selectedNums);
                        myNumsDb.insertRecord(MyNumsDbManager.tableName(), betTicket);
                    }
                }
                AppUtil.showToast("已保存到号码库", getContext());
            }
        }
    }

    @Override
    public void onEvent(int eventId, Object... data) {
        // Only event id 4 is handled; it redraws the history from the predictor's current results.
        if (4 == eventId) {
            renderHistory();
        }
    }
}
