package com.pelmebex.rank.predictiondetail;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.rank.PredictionBaseFragment;
import com.pelmebex.rank.PredictionNumsFragment;
import com.pelmebex.rank.dom.CodedEntry;
import com.pelmebex.rank.dom.PredictItem;
import com.pelmebex.rank.dom.PredictionDetail;

import java.util.ArrayList;
import java.util.Map;

import mango.common.navigation.TabHostActivity;

/**
 * Shows one prediction detail. Side clicks reload it for a neighbouring prediction type.
 */
public class PredictionDetailFragmentForMaster extends FragmentBase implements ResponseListener,
        PredictionDetailHeader.OnSideClickListener {
    private PredictionAdapter adapter;
    private ListView listView;
    private PredictionDetailHeader header;
    private PredictionDetail detail;
    private String lotteryKind;
    private String issueId;
    private String predictionType;

    /**
     * Bundle keys shared by start() and onCreateView(). Changing one side only breaks the argument
     * lookup.
     */
    private static final String KEY_LOTTERY_KIND = "fa";
    private static final String KEY_ISSUE = "fc";
    private static final String KEY_PREDICTION_TYPE = "fb";

    public static void start(String lotteryKind, String predictionType, String issueId, Context context) {
        Bundle args = new Bundle();
        args.putString(KEY_LOTTERY_KIND, lotteryKind);
        args.putString(KEY_PREDICTION_TYPE, predictionType);
        args.putString(KEY_ISSUE, issueId);
        TabHostActivity.startWithFragment(context, PredictionDetailFragmentForMaster.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_prediction_detail_for_master, container, false);
        setupTitle(view, "预测详情");

        Bundle args = getArguments();
        predictionType = args.getString(KEY_PREDICTION_TYPE);
        issueId = args.getString(KEY_ISSUE);
        lotteryKind = args.getString(KEY_LOTTERY_KIND);

        listView = (ListView) view.findViewById(AppResources.IdRes.list);
        header = (PredictionDetailHeader) view.findViewById(AppResources.IdRes.prediction_detail_header);
        header.listener = this;

        adapter = new PredictionAdapter();
        listView.setAdapter(adapter);

        // The header is disabled until this request answers.
        requestDetail(lotteryKind, issueId, predictionType);

        return view;
    }

    /**
     * The left button shows rightLabel, so it loads rightLabel. The right button loads leftLabel.
     * It does nothing until a detail has loaded.
     */
    @Override
    public void onSideClick(String tag) {
        if (detail == null) {
            return;
        }
        if ("left".equals(tag)) {
            requestDetail(lotteryKind, issueId, detail.meta.rightLabel);
        } else if ("right".equals(tag)) {
            requestDetail(lotteryKind, issueId, detail.meta.leftLabel);
        }
    }

    /**
     * Request code 1 is the only case that onSuccess handles.
     */
    private void requestDetail(String lotteryKind, String issueId, String predictionType) {
        ApiRequester.getInstance().loadPredictionDetail(1, this, lotteryKind, issueId, predictionType, true);
        header.setEnabled(false);
    }

    @Override
    public void onSuccess(int requestCode, Object content, Object extra) {
        // Re-enabled before the activity check, so the header is never left disabled after a
        // response.
        header.setEnabled(true);

        if (getActivity() == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                detail = (PredictionDetail) content;
                header.bindData(detail, issueId);
                // Paid prediction without a drawn result: open the numbers page instead of listing entries
                if (detail.meta.price > 0 && TextUtils.isEmpty(detail.meta.lotteryResult)) {
                    // Takes the code of the first coded entry for this issueId. It throws if there
                    // is no rank info or the map is empty.
                    String lotteryTopTypeCod = ((CodedEntry) ((Map.Entry) LotteryConfigLoader.rankInfos.get(issueId)
                            .entries.entrySet().iterator().next()).getValue()).code;
                    PredictionBaseFragment.launch(PredictionNumsFragment.class, getActivity(),
                            issueId, detail.meta.issue, this.lotteryKind,
                            detail.meta.price > 0, detail.meta.isFree, "", "多"
                            , "", lotteryTopTypeCod, "");
                    // Clears the list so entries from a previous load are not shown behind the
                    // opened page.
                    adapter.setItems(new ArrayList<PredictItem>(), issueId);
                    break;
                }
                adapter.setItems(((PredictionDetail) content).entries, issueId);
                break;
        }
    }

    @Override
    public boolean onError(int requestCode, Object errorInfo, Object extra) {
        header.setEnabled(true);
        // Returning true reports the error as handled here.
        return true;
    }
}
