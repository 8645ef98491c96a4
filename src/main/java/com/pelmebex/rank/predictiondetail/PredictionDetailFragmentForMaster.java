/*
 * Screen for one master's prediction on a lottery issue. start packs the master id, issue and
 * lottery key into arguments, and onCreateView reads them back. onCreateView then wires the header
 * and the list adapter and asks ApiRequester for the detail with request code 1. Each reply
 * re-enables the header. It then either lists the predicted entries or, for a paid prediction
 * without a drawn result, opens the numbers page and empties the list.
 */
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
 * Shows one prediction detail. Side clicks reload it for a neighbouring issue.
 */
public class PredictionDetailFragmentForMaster extends FragmentBase implements ResponseListener,
        PredictionDetailHeader.OnSideClickListener {
    private PredictionAdapter adapter;
    private ListView listView;
    private PredictionDetailHeader header;
    /**
     * Null until the first successful reply; onSideClick checks it to ignore clicks that come
     * before then.
     */
    private PredictionDetail detail;
    private String masterId;
    private String lotteryKey;
    private String issue;

    /**
     * These argument keys are shared by start and onCreateView; changing one side alone makes the
     * fragment read null.
     */
    private static final String KEY_MASTER_ID = "fa";
    private static final String KEY_LOTTERY_KEY = "fc";
    private static final String KEY_ISSUE = "fb";

    public static void start(String masterId, String issue, String lotteryKey, Context context) {
        Bundle args = new Bundle();
        args.putString(KEY_MASTER_ID, masterId);
        args.putString(KEY_ISSUE, issue);
        args.putString(KEY_LOTTERY_KEY, lotteryKey);
        TabHostActivity.startWithFragment(context, PredictionDetailFragmentForMaster.class, args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_prediction_detail_for_master, container, false);
        setupTitle(view, "预测详情");

        Bundle args = getArguments();
        issue = args.getString(KEY_ISSUE);
        lotteryKey = args.getString(KEY_LOTTERY_KEY);
        masterId = args.getString(KEY_MASTER_ID);

        listView = (ListView) view.findViewById(AppResources.IdRes.list);
        header = (PredictionDetailHeader) view.findViewById(AppResources.IdRes.prediction_detail_header);
        // header is assigned before requestDetail below, which disables it; a request fired
        // earlier would hit a null header.
        header.listener = this;

        adapter = new PredictionAdapter();
        listView.setAdapter(adapter);

        // The adapter is already attached, so the reply can fill it directly.
        requestDetail(masterId, lotteryKey, issue);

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
            requestDetail(masterId, lotteryKey, detail.meta.rightLabel);
        } else if ("right".equals(tag)) {
            requestDetail(masterId, lotteryKey, detail.meta.leftLabel);
        }
    }

    private void requestDetail(String masterId, String lotteryKey, String issue) {
        // Request code 1 is the value that onSuccess switches on.
        ApiRequester.getInstance().loadPredictionDetail(1, this, masterId, lotteryKey, issue, true);
        // The side buttons stay off until onSuccess or onError turns them back on, so side clicks
        // cannot start a second load in the meantime.
        header.setEnabled(false);
    }

    @Override
    public void onSuccess(int requestCode, Object content, Object extra) {
        // Re-enabled before the activity check, so the header is not left disabled when the
        // fragment has detached.
        header.setEnabled(true);

        // A reply that arrives after the fragment has left its activity is dropped without
        // binding.
        if (getActivity() == null) {
            return;
        }

        switch (requestCode) {
            case 1:
                detail = (PredictionDetail) content;
                // The header is bound in both branches, so the issue labels and result show even
                // when the numbers page opens.
                header.bindData(detail, lotteryKey);
                // Paid prediction without a drawn result: open the numbers page instead of listing entries
                if (detail.meta.price > 0 && TextUtils.isEmpty(detail.meta.lotteryResult)) {
                    // Takes the code of the first coded entry for this lottery. It throws if there
                    // is no rank info or the map is empty.
                    String lotteryTopTypeCod = ((CodedEntry) ((Map.Entry) LotteryConfigLoader.rankInfos.get(lotteryKey)
                            .entries.entrySet().iterator().next()).getValue()).code;
                    PredictionBaseFragment.launch(PredictionNumsFragment.class, getActivity(),
                            lotteryKey, detail.meta.issue, this.masterId,
                            detail.meta.price > 0, detail.meta.isFree, "", "多"
                            , "", lotteryTopTypeCod, "");
                    // The list is emptied so entries from an earlier issue do not stay on screen.
                    adapter.setItems(new ArrayList<PredictItem>(), lotteryKey);
                    break;
                }
                // Reached when the price is 0 or less, or a result is present. For example, price
                // 5 with a drawn result still lists its entries here.
                adapter.setItems(((PredictionDetail) content).entries, lotteryKey);
                break;
        }
    }

    @Override
    public boolean onError(int requestCode, Object errorInfo, Object extra) {
        header.setEnabled(true);
        return true;
    }
}
