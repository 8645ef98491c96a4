/*
 * Shows the user's commission balance and a paged list of commission history. onCreateView takes
 * the balance from the "rmb_amount" argument and enables the withdraw button only when that text
 * is not "0". When no balance was passed, it calls dispatchActivityResult with request code 0 so
 * the balance is fetched from the account API. That method also handles request code 0 when the
 * withdraw screen, started with that code, returns. The inner HistoryAdapter requests history one
 * page at a time, appends each page and switches between the list and an empty-state view.
 */
package com.pelmebex.common.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.model.AccountHistoryModel;
import com.pelmebex.core.R;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;

import java.text.DecimalFormat;
import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class AccountRmbFragment extends FragmentBase implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_account_rmb,
                parent, false);

        // setupTitle comes from FragmentBase and fills the title area of the inflated layout.
        setupTitle(contentView, "我的佣金");

        // 点击跳转界面
        AppUtil.setVisibilityAll(View.VISIBLE, contentView.findViewById(R.id.introduction));
        // The introduction view is made visible before it is wired to onClick.
        AppUtil.setClickListenerForIds(contentView, this, R.id.introduction);

        AppUtil.setClickListenerForIds(contentView, this, R.id.opt_btn);

        // 获取佣金额度
        String content = getArguments().getString("rmb_amount");
        TextView view = (TextView) contentView.findViewById(R.id.opt_text);
        // content is null when the argument is absent; TextView shows null as empty text until the
        // fetch below fills it.
        view.setText(content);

        TextView optTextButton = (TextView) contentView.findViewById(R.id.opt_btn);
        // 佣金不为0时才可提现
        if (content != null && !"0".equals(content)) {
            // The button is only ever enabled here, never disabled; a null or "0" balance leaves
            // it as the layout defines it.
            optTextButton.setEnabled(true);
        }

        // These fields must be set before loadData runs, because refreshEmptyState does nothing
        // while any of them is null.
        listView = (ListView) contentView.findViewById(R.id.list);
        emptyView = contentView.findViewById(R.id.list_empty_des);
        consultButton = contentView.findViewById(R.id.fayuce);
        consultButton.setOnClickListener(this);

        // 未传入佣金额度时重新获取
        if (content == null) {
            // With no network, nothing is fetched and the balance text stays empty.
            dispatchActivityResult(0, 0, null);
        }

        historyAdapter = new HistoryAdapter();
        listView.setAdapter(historyAdapter);
        // Page 1 is requested at once, and the rows arrive later in HistoryAdapter.onSuccess.
        historyAdapter.loadData();

        return contentView;
    }

    @Override
    public String getPageName() {
        return "money";
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.introduction) {
            // 点击佣金明细跳转的内容说明
            FragmentSpec spec = new FragmentSpec(WebviewFragment.class.getName())
                    .putString("url", "http://blog.example/?p=1532")
                    .putBoolean("ksenfp_c0032_", false)
                    .setTitle("佣金说明").setAnimated(false);
            TabHostActivity.startWithFragmentSpec(getActivity(), spec);
        } else if (v.getId() == R.id.opt_btn) {
            // 点击提现的界面跳转 判断是否登录
            if (User.getCurrent() == null) {
                // When no user is signed in, login opens with a null spec and the withdraw screen
                // is not opened.
                LoginActivity.startWithFragmentSpec(getContext(), (FragmentSpec) null);
            } else {
                // Request code 0 makes dispatchActivityResult fetch the balance again when this
                // screen returns.
                TabHostActivity.startForFragmentResult(getActivity(), 0, WithdrawCashFragment.class, null);
            }

        } else if (v.getId() == R.id.fayuce) {
            // 点击发预测获取自己的佣金跳转
            FragmentSpec fragmentSpec = WebviewFragmentWithRefreshOnResume.buildRefreshSpec(
                    ApiRequester.getInstance().getMasterLoginUrl("master_home_page_v1"), "加载中...", true, true, true, false)
                    .putBoolean("ksenfp_c0032_", true)
                    .putBoolean("KUWTAST_c0032_", true)
                    .setAnimated(false);

            // The web page spec is handed to LoginManager.requireLogin, and this fragment does not
            // start it itself.
            LoginManager.getInstance().requireLogin(getContext(), fragmentSpec);
        }
    }

    /**
     * These fields are set in onCreateView and read by HistoryAdapter, which reaches them as an
     * inner class.
     */
    private ListView listView;
    private View emptyView;
    private View consultButton;
    private HistoryAdapter historyAdapter;

    /**
     * 联网时重新获取佣金额度
     */
    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, and with no network the call is skipped with no retry.
        if (requestCode == 0 && AppUtil.isNetworkAvailable(getActivity())) {
            LoginManager.getInstance().getAccount(1002, new ResponseListener() {

                @Override
                public void onSuccess(int requestCode, Object responseData,
                                      Object transferData) {
                    // An "rmb" key missing from "data" yields "0", which disables the button
                    // below.
                    String content = ((JSONObject) responseData)
                            .optJSONObject("data").optString("rmb", "0");

                    // A "0" or missing balance disables the withdraw button, and a detached
                    // fragment has no view to update.
                    if (getView() == null) {
                        return;
                    }

                    // The views are looked up again from getView() because onCreateView keeps no
                    // reference to them.
                    TextView view = (TextView) getView().findViewById(R.id.opt_text);
                    view.setText(content);

                    TextView optTextButton = (TextView) getView().findViewById(R.id.opt_btn);
                    // Unlike onCreateView, this path also disables the button when the fetched
                    // balance is "0".
                    optTextButton.setEnabled(content != null && !"0".equals(content));

                }

                @Override
                public boolean onError(int requestCode, Object error,
                                       Object transferData) {
                    // A failed fetch leaves the shown balance and button state unchanged.
                    return true;
                }

            });
        }
    }

    /**
     * Holds the next page number itself and acts as the listener for its own history requests.
     */
    class HistoryAdapter extends LoadMoreAdapter implements ResponseListener {

        /**
         * Next page to request; it starts at 1 and moves on only after a non-empty page arrives.
         */
        private int _page = 1;

        /**
         * 获取数据的方法
         */
        @Override
        public void loadData() {
            // Passes this adapter as the listener, so results go to onSuccess or onError below.
            LoginManager.getInstance().getAccountHistory(0, this, "rmb", _page);
        }

        /**
         * 构造列表项视图
         */
        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {
            HistoryItemHolder itemHolder = null;
            // A new row inflates the layout once and keeps its three TextViews in a holder tag; a
            // recycled row reuses that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.account_history_item,
                        parent, false);
                itemHolder = new HistoryItemHolder();

                itemHolder.contentView = (TextView) convertView.findViewById(R.id.content);
                itemHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                itemHolder.amountView = (TextView) convertView.findViewById(R.id.amount);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (HistoryItemHolder) convertView.getTag();
            }

            AccountHistoryModel item = (AccountHistoryModel) getItem(position);

            itemHolder.contentView.setText(item.getTradeName() + ":" + item.getTradeNo());
            // getCreateTime() is in seconds; it is scaled to milliseconds for formatting.
            itemHolder.timeView.setText(DateUtil.formatMinute(item.getCreateTime() * 1000L));

            // Positive means the entry added commission (shown red with a leading "+"); zero or
            // negative is shown green with no sign added. For example balance 12.5 and amount 2.5
            // give 10.0 and text "+10.0".
            double amount = item.getBalance() - item.getAmount();
            // One decimal place with the formatter's default half-even rounding; for example 3.25
            // formats as "3.2", and -2 formats as "-2.0", so negative amounts keep their minus
            // sign.
            DecimalFormat df = new DecimalFormat("0.0");
            String amountString = df.format(amount);
            if (amount > 0) {
                itemHolder.amountView.setTextColor(Color.parseColor("#D9223B"));
            } else {
                itemHolder.amountView.setTextColor(Color.parseColor("#52bd91"));
            }
            itemHolder.amountView.setText(amount > 0 ? "+" + amountString : "" + amountString);

            return convertView;
        }

        @Override
        public void onSuccess(int requestCode, Object responseData, Object transferData) {
            // The response is cast to a list of AccountHistoryModel without a check.
            ArrayList<AccountHistoryModel> histories = (ArrayList<AccountHistoryModel>) responseData;
            if (histories == null || histories.size() == 0) {
                // An empty or null page ends paging, and _page is not advanced.
                setHasMore(false);
            } else {
                _page++;
            }

            appendData(histories);
            // Runs after every page so that the empty-state view matches the adapter count.
            refreshEmptyState();
        }

        private void refreshEmptyState() {
            // Skipped until onCreateView has assigned all three views.
            if (listView != null && emptyView != null && consultButton != null) {
                emptyView.setVisibility(historyAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                consultButton.setVisibility(historyAdapter.getCount() > 0 ? View.GONE : View.VISIBLE);
                ((TextView) emptyView).setText("暂无佣金明细\n想0投入赚提成吗?");
                listView.setVisibility(historyAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public boolean onError(int requestCode, Object error, Object transferData) {
            // Errors are passed to the enclosing fragment's onError.
            return AccountRmbFragment.this.onError(requestCode, error, transferData);
        }

        class HistoryItemHolder {
            TextView contentView;
            TextView timeView;
            TextView amountView;
        }
    }
}
