/*
 * Shows a master's prediction history for one lottery as a list, with an empty-state layout when
 * there are no rows. The master id comes from the "ik_masterid" argument, or from the current
 * user's id when that is empty. Each delivered batch of LabelPair rows is added to items, and the
 * running total decides whether the list or the empty layout shows. Tapping a row opens
 * PredictionDetailFragmentForMaster for that master and lottery.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.domain.LabelPair;
import com.pelmebex.core.domain.User;
import com.pelmebex.rank.predictiondetail.PredictionDetailFragmentForMaster;

import java.util.ArrayList;

public class MasterPredictionHistoryFragment extends FragmentBase implements AdapterView.OnItemClickListener, ResponseListener {
    private ListView listView;
    private RelativeLayout emptyLayout;
    TrendHistoryAdapter adapter = new TrendHistoryAdapter(this);
    private String lotteryKey;
    ArrayList<LabelPair> items;
    private String masterId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(AppResources.LayoutRes.fragment_master_history, container, false);
        // items is reset each time the view is created and afterwards only grows, because
        // onSuccess appends to it.
        items = new ArrayList<LabelPair>();
        Bundle bundle = getArguments();
        lotteryKey = bundle.getString("lotterykey");
        masterId = bundle.getString("ik_masterid");
        // An empty or missing id means the current user's own history is shown.
        if (TextUtils.isEmpty(masterId)) {
            masterId = User.getCurrent().id;
        }
        setupTitle(v, "预测历史");
        listView = (ListView)v.findViewById(AppResources.IdRes.list);
        emptyLayout= (RelativeLayout) v.findViewById(AppResources.IdRes.rl_no_data);
        adapter.setLotteryType(lotteryKey);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public String getPageName() {
        return "prediction_history";
    }
    @Override
    public void onSuccess(int taskCode, Object data, Object token) {
        ArrayList<LabelPair> historyItem = (ArrayList<LabelPair>)data;
        items.addAll(historyItem);
        // Uses the running total, so an empty batch after earlier rows keeps the list shown.
        if (items.size() >0) {
            showContent(true);
        }else {
            showContent(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter items are LabelPair rows.
        LabelPair p = (LabelPair)parent.getAdapter().getItem(position);
        // The row's issue identifies the prediction opened in detail.
        PredictionDetailFragmentForMaster.start(masterId, p.issue, lotteryKey, view.getContext());
    }

    /**
     * Shows exactly one of the list and the empty layout.
     */
    public void showContent(boolean show) {
        if (show) {
            listView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }
}
