/*
 * Shows one master's prediction record for a lottery. It has a category segment bar, a table of
 * hits and misses over recent issues, and a button that leads either to the predicted numbers or
 * to payment. Requests go through ApiRequester with this fragment as listener and come back to
 * onSuccess by type code. Code 1 is one issue's detail, shown in a dialog. Code 2 is recent
 * results, drawn as the table. Code 3 is rank settings, which choose between the numbers page and
 * the pay page. onSegmentSelected stores selectedIssues before request 2, and renderScoreTable
 * reads it to label and wire the columns. pdfId, muiId, issue and the user fields come from
 * PredictionBaseFragment.
 */
package com.pelmebex.rank;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.SegmentLayout;
import com.pelmebex.rank.dom.NamedItem;
import com.pelmebex.rank.dom.NumberGroup;
import com.pelmebex.rank.dom.PredictItem;
import com.pelmebex.rank.dom.PredictionDetail;
import com.pelmebex.rank.dom.RankSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mango.common.navigation.TabHostActivity;

public class PredictionHistoryFragment extends PredictionBaseFragment
implements SegmentLayout.SegmentSelectionListener {

    private SegmentLayout segmentLayout;
    private LinearLayout allLayout;
    private LinearLayout latestLayout;
    /**
     * Comma-separated entry keys for the chosen category, built by RankRepository.joinEntries.
     * Table column j (from 1) uses element j−1. While it is empty, no table is drawn.
     */
    private volatile String selectedIssues = "";
    /**
     * Rewritten for every data cell in renderScoreTable, so afterwards it holds the key of the
     * last cell drawn.
     */
    private volatile String currentIssue = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The view returned by the base call is not used; this layout is inflated and kept in
        // rootView instead.
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(AppResources.LayoutRes.fragment_prediction_history, container, false);
        rootView = view;
        String dispName = TrendUtil.getDisplayName(pdfId);
        setupTitle(view, dispName + " - 大师预测总战绩");
        TextView setBtn = (TextView) view.findViewById(AppResources.IdRes.set_btn);
        setBtn.setBackgroundResource(AppResources.DrawableRes.btn_title_bg);
        setBtn.setText(" 关注 ");
        setBtn.setOnClickListener(this);
        // The follow button gets a style, text and listener but stays invisible.
        setBtn.setVisibility(View.INVISIBLE);
        bindAuthorHeader();
        statusText = (TextView) view.findViewById(AppResources.IdRes.opt_btn);
        statusText.setOnClickListener(this);
        allLayout = (LinearLayout) view.findViewById(AppResources.IdRes.categrory_score_all_layout);
        latestLayout = (LinearLayout) view.findViewById(AppResources.IdRes.categrory_score_latest_layout);
        segmentLayout = (SegmentLayout) view.findViewById(AppResources.IdRes.category_type_layout);
        segmentLayout.setSegmentSelectionListener(this);
        setupCategories();


        showLoading();
        CommonBase.trackPage("PREDICTION_HISTORY", getActivity());

        return rootView;
    }

    private void setupCategories() {
        List<NamedItem> cats = RankRepository.getSortedCategories(pdfId);
        for (NamedItem item : cats) {
            segmentLayout.addItem(getActivity(), item.name);
        }
        // Preselects the segment at the index of usiId within the sorted category list.
        segmentLayout.setSelectSome(RankRepository.indexOfCategory(pdfId, usiId));
    }

    private void renderScoreTable(ArrayList<NumberGroup> groups) {
        // Old rows are cleared only when new data is valid, so empty groups or an empty
        // selectedIssues leave the previous table in place.
        if (groups != null && groups.size() > 0 && !TextUtils.isEmpty(selectedIssues)) {
            // 更新最近十期必中率
            latestLayout.removeAllViews();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // i = −1 draws the header row, and each later i draws groups[i]. Each row has n = size
            // of groups[0].numbers + 1 cells, with column 0 as the label. For example, 3 groups of
            // 10 results give 4 rows of 11 cells. Every group is assumed to have as many entries
            // as groups[0].
            for (int i = -1; i < groups.size(); ++i) {
                LinearLayout row = (LinearLayout) inflater.inflate(AppResources.LayoutRes.predication_category_row, latestLayout, false);
                NumberGroup group = null;
                if (i > -1) {
                    group = groups.get(i);
                } else {
                    group = new NumberGroup();
                    // The header row never reads group.numbers, so an empty list is enough here.
                    group.numbers = new ArrayList(groups.get(0).numbers.size()); // just empty numbers for following
                }
                int n = groups.get(0).numbers.size() + 1;
                for (int j = 0; j < n; ++j) {
                    LinearLayout cell = (LinearLayout) inflater.inflate(AppResources.LayoutRes.cell_item, row, false);
                    TextView text = (TextView) cell.findViewById(AppResources.IdRes.content);
                    // Only the header row and the first column get the grey background; data cells
                    // keep the layout's own.
                    if (j > 0 && i > -1) {
                    } else {
                        cell.setBackgroundColor(Color.parseColor("#f7f7f7"));
                    }
                    if (i > -1) {
                        if (j > 0) {
                            final String name = group.name;
                            // Each entry is a pair: [0] equal to "1" marks a hit (red, bold, right
                            // flag), and anything else a miss. [1] is the text shown in either
                            // case.
                            if (group.numbers.get(j - 1)[0].equals("1")) {
                                text.setTextColor(Color.parseColor("#ee3301"));
                                text.getPaint().setFakeBoldText(true);
                                text.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableRes.flag_right, 0, 0, 0);
                            } else {
                                text.setTextColor(Color.parseColor("#f38135"));
                                text.setCompoundDrawablesWithIntrinsicBounds(AppResources.DrawableRes.flag_wrong, 0, 0, 0);
                            }
                            text.setText(group.numbers.get(j - 1)[1]);
                            currentIssue = selectedIssues.split(",")[j - 1];
                            // Copied into a final local so that each cell's click requests its own
                            // column key rather than whatever currentIssue holds later.
                            final String selected = currentIssue;
                            text.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestPredictionDetail(name, selected);
                                }
                            });
                        } else {
                            text.setText(group.name + "期");
                        }
                    } else {
                        if (j > 0) {
                            // The header cell shows the entry name for that column's key, found
                            // through RankRepository.findEntry.
                            text.setText(RankRepository.findEntry(pdfId, selectedIssues.split(",")[j - 1]).name);
                        } else {
                            text.setText("开奖期号");
                        }
                    }
                    row.addView(cell);
                }
                latestLayout.addView(row);
            }
        }
    }

    private void requestPredictionDetail(String issueName, String key) {
        // Type code 1 sends the reply to the dialog branch of onSuccess.
        ApiRequester.getInstance().loadPredictionData(1, this, pdfId, muiId, issueName, key);
        showLoading();
    }

    /**
     * Builds HTML with the draw result, the hit numbers and the predicted numbers, separated by
     * empty paragraphs. Empty hit or prediction fields become "(未命中)" or "(无)".
     */
    private String buildResultText(PredictItem outs) {
        StringBuilder sb = new StringBuilder();
        String pre = TextUtils.isEmpty(outs.predictNums) ? "(无)" : outs.predictNums;
        String pres[] = pre.split(",");
        String hit = TextUtils.isEmpty(outs.hitNums) ? "(未命中)" : outs.hitNums;
        String hits[] = hit.split(",");
        String result = LotteryResult.toHtml(LotteryResult.buildResult(pdfId, outs.issue, outs.openNums), false);
        sb.append("开奖:").append(result).append("<p></p>").append("命中: " + hit).append("<p></p>").append("预测: " + pre);
        return sb.toString();
    }

    @Override
    public void dispatchActivityResult(int index, int button, Intent data) {
        // −1 is the value of Activity.RESULT_OK, returned by the pay page from openPayPage. On
        // success, the numbers page opens with the same arguments as the showTips path of case 3.
        if (button == -1) {
            // 支付
            PredictionBaseFragment.launch(PredictionNumsFragment.class, getActivity(),
                    pdfId, issue, muiId, userFree, userReady, userName, userViews + "", userIconUrl, usiId, "");
        }
    }

    @Override
    public void onSuccess(int type, Object data, Object tag) {
        super.onSuccess(type, data, tag);
        switch (type) {
            case 1: {
                // 查看结果
                hideLoading2();
                // Any failure while casting or building the dialog is printed and dropped; loading
                // has already been hidden.
                try {
                    PredictItem outs = (PredictItem) data;
                    String s = buildResultText(outs);
                    String title = RankRepository.findEntry(pdfId, outs.category.code).name + " - 第" + outs.issue + "期";
                    String txt = s;
                    CommonDialog d = CommonDialog.showDialog(getActivity(), title, txt, "确定", true);
                    d.setContentHtml(txt, 0);
                    d.hideButtons();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;
            case 2: {
                // Keeps the detail for the base class, draws the table using selectedIssues, then
                // binds the issue header.
                detail = (PredictionDetail) data;
                renderScoreTable(detail.groups);
                bindIssue();
                hideLoading2();
            }
            break;
            case 3: {
                hideLoading2();
                RankSettings rs = (RankSettings) data;
                // With showTips set, the numbers page opens directly; otherwise the pay page is
                // opened and the order event is tracked.
                if (rs.showTips) {
                    PredictionBaseFragment.launch(PredictionNumsFragment.class, getActivity(),
                            pdfId, issue, muiId, userFree, userReady, userName, userViews + "", userIconUrl, usiId, "");
                } else {
                    openPayPage("rank", "查看预测号码", "查看【" + userName + "】 第" + issue + " 期全部11个类别的预测号码。");
                    CommonBase.trackEvent("PREDICTION_ORDER", "click", "支付命令", getActivity());
                }
            }
            break;
        }
    }

    /**
     * The category, issue, master and lottery ids go in a serializable map under "data", with
     * title and description as strings. Request code 0 brings the result back through
     * dispatchActivityResult.
     */
    protected void openPayPage(String bs, String title, String desc) {
        HashMap<String, String> data = new HashMap();
        data.put("master_id", muiId);
        data.put("lottery_key", pdfId);
        data.put("issue", issue);
        data.put("category_id", usiId);
        data.put("business", "rank");

        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("des", desc);
        args.putSerializable("data", data);
        TabHostActivity.startForFragmentResult(getActivity(), 0, PayFragment.class, args);
    }

    @Override
    public boolean handleError(Object data) {
        return super.handleError(data);
    }

    @Override
    public void onClick(View v) {
        int vid = v.getId();
        if (vid == AppResources.IdRes.opt_btn) {
            // userReady false means the master has uploaded no numbers for this issue, so only a
            // toast is shown and no request is made.
            if (!userReady) {
                AppUtil.showToast("未上传本期预测号码", getActivity());
            } else {
                checkPurchase();
            }
        }
    }

    void checkPurchase() {
        showLoading();
        // When no rank info is cached for this lottery, loadConfig is called; the request below
        // then reads rankInfos.get(pdfId).entries directly.
        if (LotteryConfigLoader.rankInfos.get(pdfId) == null) {
            LotteryConfigLoader.loadConfig(getActivity());
        }
        ApiRequester.getInstance().loadIssuePredictions(3, this,
                LotteryConfigLoader.rankInfos.get(pdfId).entries, pdfId, muiId, issue);
    }

    @Override
    public void onSegmentSelected(int position) {
        showLoading();
        // The keys are stored before the request so that renderScoreTable can label and wire the
        // columns when the type 2 reply arrives. The request asks for the last 10 results.
        selectedIssues = RankRepository.joinEntries(pdfId, position);
        ApiRequester.getInstance().loadRecentResults(2, this, pdfId, muiId, 10, selectedIssues);
    }
}
