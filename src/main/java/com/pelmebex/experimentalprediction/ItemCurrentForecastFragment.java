/*
 * Shows one expert's prediction for the current issue: a header with the issue, recent hit record,
 * rank and streak, plus one gated area that either renders the predicted numbers or shows a prompt
 * (log in, not yet issued, share, pay, or open the numbers). Values packed by newInstance are read
 * into fields in onCreateView, and applyExtra copies price and issue from extra before calling
 * bindPredict, which does all of the rendering. bindPredict runs again on an RxBus event of type 2
 * and when update() swaps in new data. The "pay_success" receiver and the bus subscription are
 * created in onCreateView and released in onDestroyView, so those two methods must stay paired.
 */
package com.pelmebex.experimentalprediction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.common.model.ModelItem;
import com.pelmebex.common.util.StringUtils;
import com.pelmebex.core.AppResources.ColorResource;
import com.pelmebex.core.AppResources.IdResource;
import com.pelmebex.core.AppResources.LayoutResource;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.domain.User;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MasterDetail;
import com.pelmebex.login.LoginActivity;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.ActivityRouter;
import mango.common.navigation.FragmentSpec;

public class ItemCurrentForecastFragment extends Fragment {
    private String lotteryKey;
    private String masterId;
    private String predictId;
    private String predictName;
    private String firstPage;
    private Master.Predict predict;
    private MasterDetail.Extra extra;
    /**
     * Read by bindPredict only after the login and isPredicted checks: -1 leaves the number area
     * hidden, 0 takes the free-expert path, and any other value takes the price path.
     */
    private int masterType;
    /**
     * Copied from extra.price. Zero shows the pay prompt and any other value shows the "click to
     * view numbers" prompt.
     */
    private int price;

    private List<ModelItem> items = new ArrayList<>();
    private List<ModelItem> historyItems = new ArrayList<>();
    private List<ModelItem> otherItems = new ArrayList<>();
    protected boolean viewReady = false;
    protected boolean isActive = false;
    private Disposable subscription;

    private View contentView;

    private TextView tvIssue;
    private TextView tvRecentIssue;
    private TextView tvIssueContent;
    private TextView tvRank;
    private TextView tvWin;
    private TextView tvBallNumber;
    private PredictionNums predictNums;

    private int pendingCount = 0;
    private PaySuccessReceiver payReceiver;
    /**
     * -1 leaves the number area hidden, 0 shows the grey "未发号" label, and any other value goes on
     * to the masterType check.
     */
    private int isPredicted;

    private int mode = 0;

    /**
     * Copied from extra.issue. It is used in the header text, in the UnlockStore lookup and in the
     * pay request.
     */
    private String issueNumber = "";

    private String defaultIssueCount = "1";

    /**
     * Packs every value into the arguments Bundle so that it survives re-creation of the fragment.
     * The keys must match those read in readArguments, and predict and extra travel as
     * Parcelables.
     */
    public static ItemCurrentForecastFragment newInstance(String masterId, String lotteryKey, String predictId, String predictName, String prevPredictId, String firstPage,
                                                          String page, Master.Predict predict, MasterDetail.Extra extra, int masterType, int isPredicted) {
        ItemCurrentForecastFragment fragment = new ItemCurrentForecastFragment();
        Bundle bundle = new Bundle();
        bundle.putString("master_id", masterId);
        bundle.putString("lottery_key", lotteryKey);
        bundle.putString("predict_id", predictId);
        bundle.putString("predict_name", predictName);
        bundle.putString("pirst_pre_id", prevPredictId);
        bundle.putString("first_page", firstPage);
        bundle.putString("page", page);
        bundle.putInt("master_type", masterType);
        bundle.putParcelable("predict", predict);
        bundle.putParcelable("extra", extra);
        bundle.putInt("is_predicted", isPredicted);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(LayoutResource.fragment_current_forecast_dl, viewGroup, false);
        payReceiver = new PaySuccessReceiver();
        // Registered on each view creation and unregistered in onDestroyView; a second
        // registration without that unregister would leave the first receiver attached.
        getContext().registerReceiver(payReceiver, new IntentFilter("pay_success"));
        readArguments();
        initViews(view);
        viewReady = true;
        // applyExtra only checks extra and bindPredict only checks predict, so both are required
        // here before anything is bound.
        if (predict != null && extra != null) {
            applyExtra();
        }
        // Re-bind whenever an event of type 2 is posted on the bus
        subscription = RxBus.getInstance().toObservable(BusEvent.class).filter(new Predicate<BusEvent>() {
            @Override
            public boolean test(BusEvent event) {
                return event.type == 2;
            }
        }).subscribe(new Consumer<BusEvent>() {
            @Override
            public void accept(BusEvent event) {
                // The event's payload is ignored; the fields that are already stored are bound
                // again.
                applyExtra();
            }
        }, new Consumer<Throwable>() {
            // Supplying an error consumer keeps a stream error from reaching RxJava's global error
            // handler, which crashes the app by default.
            @Override
            public void accept(Throwable throwable) {
                // errors are ignored
            }
        });
        return view;
    }

    private void readArguments() {
        lotteryKey = getArguments().getString("lottery_key");
        masterId = getArguments().getString("master_id");
        predictId = getArguments().getString("predict_id");
        // Null becomes "" because openPayPage calls firstPage.equals, which would throw on null.
        firstPage = getArguments().getString("first_page") == null ? "" : getArguments().getString("first_page");
        predict = getArguments().getParcelable("predict");
        extra = getArguments().getParcelable("extra");
        masterType = getArguments().getInt("master_type", 0);
        isPredicted = getArguments().getInt("is_predicted", 0);
        // Normalised to "" before it is passed to PreviousPredictActivity.
        predictName = getArguments().getString("predict_name") == null ?
                "" : getArguments().getString("predict_name");
    }

    private void initViews(View view) {
        contentView = view.findViewById(IdResource.content_current_forecast);
        tvIssue = (TextView) contentView.findViewById(IdResource.tv_issue);
        tvRecentIssue = (TextView) contentView.findViewById(IdResource.tv_item_current_forecast_issue);
        tvIssueContent = (TextView) contentView.findViewById(IdResource.tv_item_current_forecast_issue_content);
        tvRank = (TextView) contentView.findViewById(IdResource.tv_item_current_forecast_rank);
        tvWin = (TextView) contentView.findViewById(IdResource.tv_item_current_forecast_win);
        tvBallNumber = (TextView) contentView.findViewById(IdResource.tv_item_current_forecast_ball_number);
        predictNums = (PredictionNums)contentView.findViewById(IdResource.predict_nums_container);
        ((TextView)contentView.findViewById(IdResource.tv_previous)).setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        contentView.findViewById(IdResource.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing while extra is null. A logged-out user (loginStatus 0) is
                // sent to login, and anyone else opens the past-predictions screen and the tap is
                // logged.
                if(extra != null){
                    if(extra.loginStatus == 0){
                        LoginActivity.startWithFragmentSpec(getActivity(), null);
                    }else{
                        EventTracker.track("点击查看往期预测号码");
                        Intent intent = PreviousPredictActivity.createIntent(getActivity(), masterId, lotteryKey, predictId, predictName);
                        getActivity().startActivity(intent);
                        EventLogger.onEvent("YUCE_USER_DETAILS", getActivity(), new String[]{"type", "往期预测查看"});
                    }
                }

            }
        });
    }

    /**
     * bindPredict reads the price and issueNumber fields rather than extra, so they must be copied
     * first.
     */
    private void applyExtra() {
        if (extra != null) {
            price = extra.price;
            issueNumber = extra.issue;
            bindPredict(predict);
        }
    }

    /**
     * The header is filled whenever predict is non-null. The number area is then chosen in a fixed
     * order: logged out, isPredicted, masterType, then price. Each branch returns early. Example:
     * loginStatus 1, isPredicted 1, masterType 2 and price 0 fall through every check and show the
     * pay prompt.
     */
    void bindPredict(Master.Predict predict) {
        if (predict != null) {
            tvIssue.setText(StringUtils.concat(issueNumber, "期"));
            tvRecentIssue.setText(StringUtils.concat("最近", predict.recentCount, "期"));
            tvIssueContent.setText(StringUtils.concat("中", predict.hitCount, "期"));
            tvRank.setText(predict.rank);
            tvWin.setText(StringUtils.concat("连中", String.valueOf(predict.streakCount), "期"));
            // extra is dereferenced without a null check; applyExtra only calls this method when
            // extra is non-null.
            if(extra.loginStatus == 0){
                tvBallNumber.setVisibility(View.VISIBLE);
                tvBallNumber.setText("登录后查看预测号码");
                tvBallNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(getActivity() != null){
                            LoginActivity.startWithFragmentSpec(getActivity(), null);
                        }
                    }
                });
                return;
            }
            // Hidden first, so any branch below that does not explicitly show the label leaves it
            // hidden.
            tvBallNumber.setVisibility(View.GONE);
            if (isPredicted == -1) {
                return;
            } else if (isPredicted == 0) {
                tvBallNumber.setVisibility(View.VISIBLE);
                tvBallNumber.setBackgroundResource(ColorResource.gray8);
                tvBallNumber.setTextColor(getResources().getColor(ColorResource.color_888888));
                tvBallNumber.setText("未发号");
                return;
            } else if (masterType == -1) {
                return;
            } else if (masterType == 0) {
                // A free expert's numbers appear when extra.freeVisible is 1 or when UnlockStore
                // reports this lottery, issue and master as unlocked.
                if((extra != null && extra.freeVisible == 1) || UnlockStore.getInstance().isUnlocked(lotteryKey, issueNumber, masterId)){
                    tvBallNumber.setVisibility(View.GONE);
                    predictNums.setVisibility(View.VISIBLE);
                    // displayMode 1 renders grouped numbers, with splitting enabled when splitMode
                    // is 1. Any other mode renders the flat number list. A null drawNumbers is
                    // passed as "".
                    if(predict.displayMode == 1){
                        predictNums.setPredictData(getActivity(),predict.numberGroups,predict.drawNumbers==null?"":predict.drawNumbers, true, predict.splitMode==1);
                    }else{
                        predictNums.renderNumbers(getActivity(),predict.numbers,  "", "", predict.drawNumbers==null?"":predict.drawNumbers, true, true);
                    }
                }else if(extra != null && !TextUtils.isEmpty(extra.shareTitle) && !TextUtils.isEmpty(extra.shareContent) && !TextUtils.isEmpty(extra.shareUrl) && !TextUtils.isEmpty(extra.shareImage)){
                    // Reached only when all four share fields are non-empty; otherwise the else
                    // branch hides the label.
                    tvBallNumber.setVisibility(View.VISIBLE);
                    tvBallNumber.setText("分享后可查看所有免费专家");
                    tvBallNumber.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareHelper.share(getActivity(), extra.shareTitle, extra.shareContent, extra.shareUrl, extra.shareImage, "我在免费查看专家预测，我们一起预测本期号码吧");
                            EventLogger.onEvent("SHARE_QIXINGCAI", getActivity(), new String[]{"type", "免费预测的分享"});
                            EventLogger.onEvent("YUCE_USER_DETAILS", getActivity(), new String[]{"type", "分享后可查看"});
                        }
                    });
                }else{
                    tvBallNumber.setVisibility(View.GONE);
                }
                return;
            }
            if (price == 0) {
                tvBallNumber.setVisibility(View.VISIBLE);
                // The label uses payHintText, but only when payHint is non-empty; otherwise it
                // uses the default pay text.
                boolean hasShowText = !TextUtils.isEmpty(extra.payHint);
                tvBallNumber.setText(hasShowText ? extra.payHintText : "立即付费查看");
                tvBallNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EventTracker.track("点击需付费查看");
                        // predict.categoryId is passed both as the category and as the preId
                        // stored by openPayPage.
                        openPayPage(masterId, lotteryKey, issueNumber, ItemCurrentForecastFragment.this.predict.categoryId,
                                ItemCurrentForecastFragment.this.predict.categoryId, User.getCurrent().id, firstPage);
                        EventLogger.onEvent("YUCE_USER_DETAILS", getActivity(), new String[]{"type", "立即付费查看"});
                    }
                });
            } else {
                tvBallNumber.setVisibility(View.VISIBLE);
                tvBallNumber.setText("点击查看号码");
                tvBallNumber.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShareHelper.openPredictNumbers(getActivity(), lotteryKey, masterId, issueNumber);
                    }
                });
            }
        }
    }

    /**
     * Stores firstPage, preId and userId in DataHandler, builds the request map with business
     * "rank", and starts PayFragment for a result under request code 2011.
     */
    protected void openPayPage(String masterId, String lotteryKey, String issue, String categoryId, String preId, String userId, String firstPage) {
        DataHandler.getInstance().setPayInfo(firstPage, preId, userId);

        HashMap<String, String> data = new HashMap<>();
        data.put("master_id", masterId);
        data.put("lottery_key", lotteryKey);
        data.put("issue", issue);
        data.put("category_id", categoryId);
        data.put("first_page", firstPage);
        data.put("business", "rank");
        Bundle args = new Bundle();
        args.putBoolean("price_detail", true);
        args.putSerializable("data", data);
        // The type is "不中退款" only when firstPage equals that exact label; any other value,
        // including "", gives "预测".
        String type = firstPage.equals("不中退款") ? "不中退款" : "预测";
        ActivityRouter.startForResult(getActivity(), 2011, new FragmentSpec(PayFragment.class).withArguments(args).withString("type", type).
                withString("lottery_key", lotteryKey).withString("issue", issue).withString("category_id", categoryId).withString("user_id", userId));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (subscription != null) {
            subscription.dispose();
        }
        isActive = false;
        viewReady = false;
        // Pairs with the registration in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getContext().unregisterReceiver(payReceiver);
    }

    /**
     * extra must be non-null because extra.price is read before the fields are replaced. The view
     * must still exist, because applyExtra writes to the TextViews.
     */
    public void update(Master.Predict predict, MasterDetail.Extra extra, int masterType, int isPredicted) {
        this.masterType = masterType;
        this.isPredicted = isPredicted;
        price = extra.price;
        issueNumber = extra.issue;
        this.predict = predict;
        this.extra = extra;
        applyExtra();
    }

    private class PaySuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // INVISIBLE hides the prompt but keeps its space in the layout. Nothing is bound again
            // here.
            tvBallNumber.setVisibility(View.INVISIBLE);
        }
    }
}
