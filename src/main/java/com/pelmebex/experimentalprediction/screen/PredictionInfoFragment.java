/*
 * Shows an expert's forecasts for one lottery and issue. The arguments read at creation drive a
 * getCurrentForecast request. onSuccess refills the list that the adapter shares and fills a
 * header with the latest issue, the drawn numbers and an action button. The button's text and
 * click target come from the draw, win, prediction, paid and unlock flags in the response, and
 * lead to the forecast detail, the pay screen or a share. A RESULT_OK return from the pay screen,
 * or a bus event of type 2, runs the same reload; the bus subscription lasts from onCreateView
 * until onDestroy.
 */
package com.pelmebex.experimentalprediction.screen;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.adapter.PredictionInformationAdapter;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.CurrentForecastBean.CurPredictBean;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.view.DividerItemDecoration;
import com.pelmebex.core.view.NumberView;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.experimentalprediction.BusEvent;
import com.pelmebex.experimentalprediction.UnlockStore;
import com.pelmebex.share.ShareHelper;
import com.tencent.tauth.Tencent;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

import org.json.JSONObject;

/**
 * Each DataHandler request passes this fragment as its DataCallback, so the forecast response
 * comes back through onSuccess or onError.
 */
public class PredictionInfoFragment extends FragmentBase implements DataCallback {
    private View rootView;
    private XRecyclerView recyclerView;
    private TextView checkButton;
    private String lotteryKey;
    private String masterId;
    private String issue;
    /**
     * Created once and handed to the adapter in initViews. onSuccess clears and refills this same
     * instance rather than replacing it, so the adapter always reads the current rows.
     */
    private ArrayList<CurPredictBean> predictions = new ArrayList<>();
    private PredictionInformationAdapter adapter;
    /**
     * Holds the last element of predictions after each non-empty load; bindPrediction reads its
     * issue for the header.
     */
    private CurPredictBean latestPrediction;
    private TextView issueText;
    private TextView ballNumbersText;
    private View divider;
    private NumsView numsView;
    /**
     * Pixel size for ball text, converted from 15dp in initViews and applied by createRedNumber
     * and createBlueNumber.
     */
    private int ballTextSize;
    private View winGroup;
    private TextView awardText;
    /**
     * Comma-separated drawn numbers taken from the response's kjData. It is null until the first
     * onSuccess, so the adapter is first built with null and later updated through
     * setWinningNumbers.
     */
    private String winningNumbers;
    private Disposable subscription;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must be inflated before initArguments, because initArguments passes rootView
        // to initViews, which looks up the list and the header views.
        rootView = inflater.inflate(AppResources.LayoutResource.fragment_prediction_info, container, false);
        initArguments();
        // Reloads whenever a BusEvent of type 2 is posted. The empty error consumer ends the
        // subscription quietly on an error, and after that no further events reload the list.
        subscription = RxBus.getInstance().toObservable(BusEvent.class)
                .filter(new Predicate<BusEvent>() {
                    @Override
                    public boolean test(BusEvent predictionEvent) {
                        return predictionEvent.type == 2;
                    }
                })
                .subscribe(new Consumer<BusEvent>() {
                    @Override
                    public void accept(BusEvent predictionEvent) {
                        loadPredictions();
                    }
                },new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {

                    }
                });
        return rootView;
    }

    /**
     * The loading indicator shown here is hidden by hideLoading2 in either onSuccess or onError.
     * The request uses code 0 and this fragment as its callback.
     */
    private void loadPredictions() {
        showLoading();
        DataHandler.getInstance().getCurrentForecast(0, this, masterId, lotteryKey, issue);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 2011 is the request code goToPay passes to startForResult, so only a successful return
        // from the pay screen reloads the forecasts.
        if (requestCode == 2011 && resultCode == Activity.RESULT_OK) {
            loadPredictions();
        }
        // QQ and Qzone share results
        if (requestCode == 10103 || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareHelper.getInstance().getUiListener());
        }
    }

    /**
     * The arguments are read before the views are built and the first load starts, because
     * initViews uses lotteryKey for the title and loadPredictions sends all three values.
     * getArguments() must not be null.
     */
    private void initArguments() {
        lotteryKey = getArguments().getString("lottery_key");
        masterId = getArguments().getString("master_id");
        issue = getArguments().getString("issue");
        initViews(rootView);
        loadPredictions();
    }

    private void initViews(View rootView) {
        // The title is set only when the host is an ActivityRouter. An empty or null lotteryKey
        // falls back to shuangseqiu for the display name only; the field itself keeps its value.
        if (getActivity() instanceof ActivityRouter) {
            ((ActivityRouter) getActivity()).setTitleVisible();
            ((ActivityRouter) getActivity()).setTitleText(TrendUtil.getDisplayName(TextUtils.isEmpty(lotteryKey) ? "shuangseqiu" : lotteryKey));
        }

        ballTextSize = CommonUtil.dp2px(getContext(), 15.0F);
        recyclerView = (XRecyclerView) rootView.findViewById(AppResources.IdResource.xrv_prediction_information);
        checkButton = (TextView) rootView.findViewById(AppResources.IdResource.btn_check);
        // The adapter keeps a reference to predictions, which later loads refill in place;
        // winningNumbers is still null at this point.
        adapter = new PredictionInformationAdapter(getContext(), predictions, winningNumbers);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));
        // Pull-to-refresh and load-more are both off, so new data arrives only through
        // loadPredictions.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setHomeStyle(true);
        recyclerView.setRefreshProgressStyle(-1);
        recyclerView.setLoadingMoreProgressStyle(-1);
        recyclerView.setAdapter(adapter);

        // The header is inflated with the list as parent, for its layout params only, and is then
        // attached by addHeaderView above the rows. bindPrediction only ever sets its views
        // VISIBLE.
        View headerView = LayoutInflater.from(getActivity()).inflate(AppResources.LayoutResource.prediction_info_header, recyclerView, false);
        issueText = (TextView) headerView.findViewById(AppResources.IdResource.tv_item_prediction_information_issue);
        ballNumbersText = (TextView) headerView.findViewById(AppResources.IdResource.tv_item_prediction_information_ball_number);
        numsView = (NumsView) headerView.findViewById(AppResources.IdResource.nv_item_prediction_information_ball_number);
        divider = headerView.findViewById(AppResources.IdResource.view_item_prediction_information);
        winGroup = headerView.findViewById(AppResources.IdResource.win_group);
        awardText = (TextView) headerView.findViewById(AppResources.IdResource.tv_award);
        recyclerView.addHeaderView(headerView);
    }

    /**
     * Fills the header from the last row and the whole response. With openStatus <= 0 it shows the
     * pending label; otherwise it draws winningNumbers. The award and checkButton appear only when
     * winStatus and isPredicted are both positive. For experts with masterType > 0, the button
     * opens the detail if isPaid > 0 and goToPay otherwise. For the others, it opens the detail if
     * UnlockStore reports the latest issue unlocked and a share otherwise.
     */
    private void bindPrediction(final CurPredictBean curPredictBean, final CurrentForecastBean prediction) {
        if (curPredictBean != null && !TextUtils.isEmpty(curPredictBean.issue)) {
            issueText.setText("第" + curPredictBean.issue + "期");
        }
        // Only the emptiness of the list is checked here; the flags below come from the response
        // object.
        if (predictions != null && predictions.size() > 0) {
            if (prediction.openStatus <= 0) {//未开奖
                ballNumbersText.setVisibility(View.VISIBLE);
                ballNumbersText.setText("待开奖");
            } else {
                numsView.setVisibility(View.VISIBLE);
                // Clearing first stops a repeated load from appending a second row of balls.
                numsView.removeAllViews();
                showNumbers(numsView, winningNumbers);
                if (prediction.winStatus > 0) {
                    winGroup.setVisibility(View.VISIBLE);
                    awardText.setText(prediction.awardDesc);
                    if (prediction.isPredicted > 0) {
                        checkButton.setVisibility(View.VISIBLE);
                        if (prediction.masterType > 0) {//收费专家
                            if (prediction.isPaid > 0) {//已付费
                                checkButton.setText("查看最新预测");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Each listener targets latestIssue from the response, not
                                        // the issue argument the screen was opened with.
                                        com.pelmebex.experimentalprediction.ShareHelper.openPredictNumbers(getActivity(), lotteryKey, masterId, prediction.latestIssue);
                                    }
                                });
                            } else {
                                checkButton.setText("立即付费查看最新预测");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // categoryId and from are passed as empty strings. Because
                                        // firstPage matches one of the two labels goToPay checks,
                                        // it is forwarded unchanged as the pay type.
                                        goToPay(masterId, lotteryKey, prediction.latestIssue, "", "", User.getCurrent().id, "预测结果");
                                    }
                                });
                            }
                        } else {
                            // Unlock state is looked up per lottery, latest issue and expert only
                            // at bind time. An unlock that happens after binding changes the
                            // button only on the next load.
                            if (UnlockStore.getInstance().isUnlocked(lotteryKey, prediction.latestIssue, masterId)) {
                                //已解锁  跳预测详情
                                checkButton.setText("免费查看最新预测");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        com.pelmebex.experimentalprediction.ShareHelper.openPredictNumbers(getActivity(), lotteryKey, masterId, prediction.latestIssue);
                                    }
                                });
                            } else {
                                //还未解锁 分享
                                checkButton.setText("分享后可免费查看专家");
                                checkButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        com.pelmebex.experimentalprediction.ShareHelper.share(getActivity(), prediction.shareInfo.title, prediction.shareInfo.content, prediction.shareInfo.url, prediction.shareInfo.imageUrl, "免费预测分享");
                                    }
                                });
                            }
                        }
                    }
                }
            }
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Logs the pay entry, then opens PayFragment for a result with request code 2011, which
     * onActivityResult watches for. The serialized map carries the ids together with the business
     * value rank. firstPage must not be null because .equals is called on it. payType keeps
     * firstPage when it equals either of the two checked labels, and otherwise falls back to the
     * generic label.
     */
    protected void goToPay(String masterId, String lotteryKey, String issue, String categoryId, String from, String userId, String firstPage) {
        DataHandler.getInstance().logPayEntry(firstPage, from, userId);
        HashMap<String, String> data = new HashMap<>();
        data.put("master_id", masterId);
        data.put("lottery_key", lotteryKey);
        data.put("issue", issue);
        data.put("category_id", categoryId);
        data.put("first_page", firstPage);
        data.put("business", "rank");
        Bundle bundle = new Bundle();
        bundle.putBoolean("price_detail", true);
        bundle.putSerializable("data", data);
        String payType = firstPage.equals("不中退款") ? firstPage : firstPage.equals("预测结果") ? firstPage : "预测";
        ActivityRouter.startForResult(getActivity(), 2011,
                new FragmentSpec(PayFragment.class)
                        .withBundle(bundle)
                        .withString("type", payType)
                        .withString("lottery_key", lotteryKey)
                        .withString("issue", issue)
                        .withString("category_id", categoryId)
                        .withString("user_id", userId)
        );
    }

    @Override
    public boolean onError(int requestCode, Object callbackForUserData, Object extraData) {
        // Hides the indicator shown by loadPredictions, then leaves the error handling to
        // FragmentBase.
        hideLoading2();
        return super.onError(requestCode, callbackForUserData, extraData);
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object callbackForUserData) {
        hideLoading2();
        // The data is cast to JSONObject, so a request-0 response must arrive as a JSONObject.
        CurrentForecastBean prediction = CurrentForecastBean.parse((JSONObject) data);
        // Replaces the contents of the existing list, which the adapter shares.
        predictions.clear();
        predictions.addAll(prediction.curPredicts);
        winningNumbers = prediction.kjData;
        // The adapter's copy of the drawn numbers is refreshed before the rebind, so the rows can
        // compare against the new draw.
        adapter.setWinningNumbers(winningNumbers);
        // The rows were replaced in place, so the list must rebind them.
        adapter.notifyDataSetChanged();
        // Binding needs at least one row. With an empty response the header keeps whatever the
        // previous load showed.
        if (predictions != null && predictions.size() > 0) {
            // The last row is taken as the latest prediction, so the order of curPredicts in the
            // response decides which issue the header shows.
            latestPrediction = predictions.get(predictions.size() - 1);
            bindPrediction(latestPrediction, prediction);
        }
    }

    /**
     * Splits the numbers into one column per ball and colors a trailing run of balls blue
     * according to the lottery. shuangseqiu and qilecai make the last ball blue, daletou makes the
     * last two blue, and any other key makes every ball red. For example, daletou with 7 numbers
     * gives start 5, so balls 0–4 are red and 5–6 are blue. numbers and lotteryKey must both be
     * non-null.
     */
    private void showNumbers(NumsView numsView, String numbers) {
        numsView.spacing = CommonUtil.dip2px(getContext(), 4.0F);
        String[] ballNumbers = numbers.split(",");
        numsView.columns = ballNumbers.length;
        int ballNumSize = ballNumbers.length;
        int start;
        boolean hasBlue;
        if (lotteryKey.equals("shuangseqiu") || lotteryKey.equals("qilecai")) {
            hasBlue = true;
            start = ballNumSize - 1;
        } else {
            hasBlue = false;
            start = 0;
        }
        // Checked after the first branch, so for daletou it replaces the else branch's values.
        if (lotteryKey.equals("daletou")) {
            hasBlue = true;
            start = ballNumSize - 2;
        }
        if (hasBlue) {
            for (int i = 0; i < start; i++) {
                NumberView ballView = createRedNumber(ballNumbers[i], true);
                numsView.addNumbers(new NumberView[]{ballView});
            }
            for (int i = start; i < ballNumSize; i++) {
                NumberView ballView = createBlueNumber(ballNumbers[i], true);
                numsView.addNumbers(new NumberView[]{ballView});
            }
        } else {
            for (int i = start; i < ballNumSize; i++) {
                NumberView ballView = createRedNumber(ballNumbers[i], true);
                numsView.addNumbers(new NumberView[]{ballView});
            }
        }
        // The balls are for display only and do not react to taps.
        numsView.setAllNumbersClickable(false);
    }

    /**
     * Builds a selected ball sized from ballTextSize, with fixed background, text and ring colors
     * and the ring shown; createBlueNumber does the same with the blue palette.
     */
    private NumberView createRedNumber(String text, boolean isSelected) {
        NumberView ballView = NumberView.createRed(getContext(), text, isSelected);
        ballView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ballTextSize);
        ballView.textSizeScale = 0.84f;
        ballView.normalBgColor = Color.parseColor("#fae9ec");
        ballView.unselectedTextColor = Color.parseColor("#d81e36");
        ballView.ringColor = Color.parseColor("#fccdd0");
        ballView.showRing = true;
        return ballView;
    }

    private NumberView createBlueNumber(String text, boolean isSelected) {
        NumberView ballView = NumberView.createBlue(getContext(), text, isSelected);
        ballView.setTextSize(TypedValue.COMPLEX_UNIT_PX, ballTextSize);
        ballView.textSizeScale = 0.84f;
        ballView.normalBgColor = Color.parseColor("#e7f3fa");
        ballView.unselectedTextColor = Color.parseColor("#1e7fd9");
        ballView.ringColor = Color.parseColor("#abcce8");
        ballView.showRing = true;
        return ballView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing ends the bus listener, so a type-2 event can no longer reload the list after
        // the fragment is destroyed.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
    }
}
