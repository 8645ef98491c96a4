/*
 * Shows one issue's predicted numbers in a list. onCreateView builds the title bar and status
 * button, then calls loadPredictions with request id 3. The result comes back through onSuccess,
 * where case 3 hides the loading view and fills the adapter. The issue, pdfId, muiId and user
 * fields are inherited and read by both loadPredictions and onClick. PredictionHistoryFragment is
 * opened from the status button.
 */
package com.pelmebex.rank;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.config.CommonBase;
import com.pelmebex.core.R;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.rank.dom.RankSettings;

public class PredictionNumsFragment extends PredictionBaseFragment {
    private ListView listView = null;
    private PredictionAdapter adapter = null;
    private RankSettings numsEntry = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_prediction_nums, container, false);
        rootView = view;

        setupTitle(view, "预测号码");

        TextView share = (TextView) view.findViewById(R.id.set_btn);
        share.setBackgroundResource(R.drawable.btn_title_bg);
        share.setText("分享");
        share.setOnClickListener(this);
        // The share button gets a click listener but stays hidden, and onClick reacts only to
        // opt_btn.
        share.setVisibility(View.INVISIBLE);

        // Without the loaded rank config, the host activity is closed and no view is returned,
        // because loadPredictions reads rankInfos.
        if (LotteryConfigLoader.rankInfos == null) {
            getActivity().finish();
            return null;
        }

        statusText = (TextView)view.findViewById(R.id.opt_btn);
        statusText.setText("查看总战绩");
        statusText.setOnClickListener(this);

        AppUtil.setTextIfNotEmpty(view.findViewById(R.id.categrory_title), issue + " 期预测号码");
        ListView listView = (ListView) view.findViewById(R.id.list);
        adapter = new PredictionAdapter();
        listView.setAdapter(adapter);

        // Request id 3 must match the case in onSuccess. A delay of 0 still posts the work to the
        // handler rather than running it inline.
        loadPredictions(3, 0);
        CommonBase.logEvent("PREDICTION_NUMS", getActivity());

        return rootView;
    }

    /**
     * The Handler is bound to the calling thread's looper, the main thread when called from
     * onCreateView. showLoading here is paired with hideLoading2 in onSuccess.
     */
    protected void loadPredictions(final int reqId, int delayed) {
        showLoading();
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // If no entry exists for pdfId, the config is loaded again before its entries list
                // is passed to the request.
                if (LotteryConfigLoader.rankInfos.get(pdfId) == null)
                    LotteryConfigLoader.loadConfig(getActivity());
                ApiRequester.getInstance().loadIssuePredictions(reqId, PredictionNumsFragment.this, LotteryConfigLoader.rankInfos.get(pdfId).entries, pdfId, muiId, issue);
            }
        }, delayed);
    }

    @Override
    public void onSuccess(int index, Object object, Object userData){
        super.onSuccess(index, object, userData);

        switch (index) {
            case 3:
                hideLoading2();
                numsEntry = (RankSettings) object;

                // When showTips is false the adapter is left unchanged, which is empty right after
                // onCreateView.
                if (numsEntry.showTips) {
                    adapter.setItems(numsEntry.items);
                }
                break;
        }
    }

    @Override
    public boolean handleError(Object userData) {
        return super.handleError(userData);
    }

    @Override
    public void onClick(View v) {
        // userViews is passed as a string, and the final argument is an empty string.
        if (v.getId() == R.id.opt_btn) {
            PredictionBaseFragment.launch(PredictionHistoryFragment.class, getActivity(),
                    pdfId, issue, muiId, userFree, userReady, userName, "" + userViews, userIconUrl, usiId, "");
        }
    }
}
