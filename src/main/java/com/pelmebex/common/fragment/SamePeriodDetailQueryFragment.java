/*
 * Shows past draws that share an issue number for one lottery, chosen by the "lottery_key"
 * argument. onCreateView binds the views. onLoadStart then reads that lottery's config and latest
 * result from LotteryConfigLoader's static maps and requests same-issue results for the latest
 * issue. The submit button sends a new request for whatever issue the user typed, and both kinds
 * of request report back to this fragment with request code 0. Each successful response builds a
 * new ResultAdapter over the returned draws, which picks one of two row layouts per draw depending
 * on whether it carries extra numbers.
 */
package com.pelmebex.common.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.lotteryopen.LotteryResultPage;
import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.lotteryopen.lotteryresult.RedOnlyLotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.LotteryResultView2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 同期详细查询
 */
public class SamePeriodDetailQueryFragment extends FragmentBase implements View.OnClickListener, ResponseListener {
    private View rootView;
    private String lotteryKey;
    /**
     * Latest draw for this lottery; its issue seeds the first query and the example in the input
     * hint.
     */
    private LotteryResult lotteryResult;
    private LotteryConfig lotteryConfig;
    /**
     * Holder whose results list is overwritten by each successful response.
     */
    private LotteryResultPage resultData = new LotteryResultPage();
    private TextView submitQueryButton;
    private EditText issueEditText;
    private ResultAdapter adapter;
    private ListView resultList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.fragment_same_period_query_detail, container, false);
        initViews(rootView);
        // Runs after initViews because it needs lotteryKey plus the bound button and input field.
        onLoadStart();
        return rootView;
    }

    @Override
    public String getPageName() {
        return "number_query_same_issue";
    }

    private void initViews(View rootView) {
        Bundle arguments = getArguments();
        // getArguments() must be non-null and hold a "lottery_key" entry; every later lookup keys
        // on this value.
        lotteryKey = arguments.getString("lottery_key");

        String title = TrendUtil.getDisplayName(lotteryKey) + "同期查询";
        setupTitle(rootView, title);

        issueEditText = (EditText) rootView.findViewById(IdRes.fragment_same_period_issue_et);
        submitQueryButton = (TextView) rootView.findViewById(IdRes.fragment_same_period_submit_query_btn);
        resultList= (ListView) rootView.findViewById(IdRes.fragment_same_period_query_list);

    }

    private void onLoadStart() {
        // The button is wired and the first request sent only when the loader's maps are populated
        // and contain this key; otherwise the list stays empty and submit does nothing.
        if (LotteryConfigLoader.lotteryConfigs != null && LotteryConfigLoader.lotteryItems != null &&
                LotteryConfigLoader.lotteryItems.get(lotteryKey) != null) {
            submitQueryButton.setOnClickListener(this);

            lotteryConfig = LotteryConfigLoader.lotteryConfigs.get(lotteryKey);
            lotteryResult = LotteryConfigLoader.lotteryItems.get(lotteryKey).latestResult;

            // The first query uses the latest issue itself, so the list opens with draws of that
            // same issue number.
            requestQuery(0, this, lotteryConfig, lotteryResult.issue);

            issueEditText.setHint("请输入您要查询的期号，如" + padIssueNumber(lotteryResult.issue) + "。");
        }
    }

    /**
     * Left-pads an issue string to three characters for the hint: "7" becomes "007" and "42"
     * becomes "042", while strings of length 0 or of three or more characters come back unchanged.
     */
    private String padIssueNumber(String issueDateshort) {
        if (issueDateshort.length() == 2) {
            issueDateshort = "0" + issueDateshort;
        } else if (issueDateshort.length() == 1){
            issueDateshort = "00" + issueDateshort;
        }
        return issueDateshort;
    }

    private void requestQuery(int requestCode, ResponseListener listener, LotteryConfig lotteryConfig, String issue) {
        // The indicator shown here is hidden again in onSuccess or onError.
        showLoading();
        ApiRequester.getInstance().loadSameIssueResults(requestCode, listener, lotteryConfig, issue);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.fragment_same_period_submit_query_btn) {
            // Only an empty field is rejected; any non-empty text is sent unchanged as the issue.
            if (TextUtils.isEmpty(issueEditText.getText().toString())) {
                AppUtil.showToast("请输入正确的期号", getActivity());
            } else {
                // Hides the soft keyboard before querying, using the window token of the view that
                // currently has focus.
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

                requestQuery(0, this, lotteryConfig, issueEditText.getText().toString());
            }
        }
    }

    @Override
    public void onSuccess(int requestCode, Object result, Object extraData) {
        hideLoading2();
        // The response object is cast to ArrayList<LotteryResult>, and a new adapter is built on
        // every success, so the list shows only the latest response.
        resultData.results = (ArrayList<LotteryResult>) result;
        adapter = new ResultAdapter(resultData.results, getActivity());
        resultList.setAdapter(adapter);
    }

    @Override
    public boolean onError(int requestCode, Object errorMessage, Object extraData) {
        // The loading indicator is hidden here, as in onSuccess.
        hideLoading2();
        AppUtil.showToast("未成功获取数据, 请稍后重试", getContext());
        return true;
    }

    /**
     * Adapter over one response's draws; rows whose draw has a non-empty extra get a separate
     * layout with a second row of numbers.
     */
    class ResultAdapter extends BaseAdapter {

        LotteryResultPage resultPage = new LotteryResultPage();
        LayoutInflater inflater;

        public ResultAdapter(ArrayList<LotteryResult> lotteryResults, Context context) {
            resultPage.results = lotteryResults;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return resultPage.results.size();
        }

        public Object getItem(int position) {
            return resultPage.results.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Type 2 rows inflate list_week_lottery_f3d_result and all others
         * list_week_lottery_item_result; ListView only hands back a recycled view of the same
         * type, so each branch finds its own ids.
         */
        public View getView(int position, View view, ViewGroup viewGroup) {
            if (getItemViewType(position) == 2) {
                if (view == null) {
                    view = inflater.inflate(LayoutRes.list_week_lottery_f3d_result, viewGroup, false);
                }
                LotteryResult result = (LotteryResult) getItem(position);
                ((TextView) view.findViewById(IdRes.issue)).setText(result.issue + "期");
                ((TextView) view.findViewById(IdRes.time)).setText(result.drawTime + "开奖");
                ((TextView) view.findViewById(IdRes.week)).setText(DateUtil.getWeekdayName(result.timeMillis));

                ((LotteryResultView2) view.findViewById(IdRes.lottery_view)).setLotteryResult(result);
                if (!TextUtils.isEmpty(result.extra)) {
                    AppUtil.setVisibilityAll(View.VISIBLE, view.findViewById(IdRes.shiji_container));
                    RedOnlyLotteryResult redResult = new RedOnlyLotteryResult();
                    // extra is a comma-separated list, so "1,2,3" becomes three numbers shown in
                    // extra_lottery_view.
                    redResult.numbers = result.extra.split(",");
                    ((LotteryResultView2) view.findViewById(IdRes.extra_lottery_view)).setLotteryResult(redResult);
                } else {
                    AppUtil.setVisibilityAll(View.GONE, view.findViewById(IdRes.shiji_container));
                }

            } else {
                if (view == null) {
                    view = inflater.inflate(LayoutRes.list_week_lottery_item_result, viewGroup, false);
                }
                LotteryResult result = (LotteryResult) getItem(position);
                ((TextView) view.findViewById(IdRes.issue)).setText(result.issue + "期");
                ((TextView) view.findViewById(IdRes.time)).setText(result.drawTime + "开奖");

                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new Date(result.timeMillis));

                ((TextView) view.findViewById(IdRes.week)).setText(DateUtil.getWeekdayName(result.timeMillis));
                ((LotteryResultView2) view.findViewById(IdRes.lottery_result)).setLotteryResult(result);

            }
            return view;
        }


        /**
         * Three types are declared so that the value 2 from getItemViewType is a valid type index;
         * only 0 and 2 are ever produced.
         */
        public int getViewTypeCount() {
            return 3;
        }

        /**
         * A draw with a non-empty extra gets type 2; every other draw falls back to BaseAdapter's
         * type 0.
         */
        public int getItemViewType(int position) {
            if (getItem(position) instanceof LotteryResult) {
                if (!TextUtils.isEmpty(((LotteryResult) getItem(position)).extra))
                    return 2;
            }

            return super.getItemViewType(position);
        }
    }

}
