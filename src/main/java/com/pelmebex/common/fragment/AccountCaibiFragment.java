/*
 * Shows the user's coin balance, passed in by the caller, above a paged list of coin transactions.
 * HistoryAdapter asks LoginManager for history of type "caibi" one page at a time and appends each
 * page as it arrives, stopping once an empty page comes back. The empty-state text replaces the
 * list whenever the adapter holds no rows. Taps open an explanation web page or the recharge
 * screen, and opening this screen sends a statistics report.
 */
package com.pelmebex.common.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.model.AccountHistoryModel;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginManager;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

public class AccountCaibiFragment extends FragmentBase implements View.OnClickListener {

    private ListView            listView;
    private View                emptyView;

    private HistoryAdapter      adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutRes.fragment_account_caibi, container, false);
        setupTitle(rootView, "我的旺彩币");
        StaticsReportAgent.getInstance().report("coin_recharge", "process_graph", "coin_main_page");
        
        AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.introduction));
        AppUtil.setClickListenerForIds(rootView, this, IdRes.introduction);
        AppUtil.setClickListenerForIds(rootView, this, IdRes.opt_btn);

        // getArguments must be non-null; a missing caibi_amount keeps the layout's default text.
        String amount = getArguments().getString("caibi_amount");
        if (amount != null) {
            TextView tv = (TextView) rootView.findViewById(IdRes.opt_text);
            tv.setText(amount);
        }

        listView = (ListView) rootView.findViewById(IdRes.list);
        emptyView = rootView.findViewById(IdRes.list_empty_des);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        // Requests page 1 right away; pageIndex moves on only after a non-empty page arrives.
        adapter.loadData();

        return rootView;
    }

    @Override
    public String getPageName() {
        return "coins";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.introduction) {
            // Opens a WebviewFragment with the explanation URL and title, without a transition
            // animation.
            FragmentSpec spec = new FragmentSpec(WebviewFragment.class.getName()).putString("url", "http://blog.example/?p=1516")
                    .putBoolean("ksenfp_c0032_", false).setTitle("旺彩币说明").setAnimated(false);
            TabHostActivity.startWithFragmentSpec(getActivity(), spec);
        } else if (id == IdRes.opt_btn) {
            TabHostActivity.startWithFragment(getContext(), CoinRecharge2Fragment.class, null);
        }
    }

    /**
     * Adapter and response listener in one: it requests pages, receives them and builds rows from
     * AccountHistoryModel items.
     */
    class HistoryAdapter extends LoadMoreAdapter implements ResponseListener {

        /**
         * Next page to request, starting at 1. It grows only when a non-empty page arrives, so an
         * empty reply or an error leaves it unchanged.
         */
        private int pageIndex = 1;

        @Override
        public void loadData() {
            LoginManager.getInstance().getAccountHistory(0, this, "caibi", pageIndex);
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(LayoutRes.account_history_item, parent, false);
                holder = new ViewHolder();
                holder.contentView = (TextView) convertView.findViewById(IdRes.content);
                holder.timeView = (TextView) convertView.findViewById(IdRes.time);
                holder.amountView = (TextView) convertView.findViewById(IdRes.amount);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            AccountHistoryModel model = (AccountHistoryModel) getItem(position);
            holder.contentView.setText(model.getTradeName() + ":" + model.getTradeNo());
            // createTime is in seconds; multiplying by 1000L gives milliseconds in long arithmetic
            // before formatting.
            holder.timeView.setText(DateUtil.formatMinute(model.getCreateTime() * 1000L));
            holder.amountView.setText(String.valueOf(model.getBalance() - model.getAmount()));
            // The shown change is balance minus amount, truncated to int. Balance 120 and amount
            // 100 show "+20" in red, balance 80 and amount 100 show "-20" in green, and zero shows
            // "0" in green.
            int result = (int) (model.getBalance() - model.getAmount());
            if (result > 0) {
            	holder.amountView.setTextColor(Color.parseColor("#D9223B"));
            } else {
            	holder.amountView.setTextColor(Color.parseColor("#52bd91"));
            }
            holder.amountView.setText(result > 0 ? "+" + result : "" + result);

            return convertView;
        }

        @Override
        public void onSuccess(int type, Object object, Object userObject) {
            ArrayList<? extends Object> items =  (ArrayList<? extends Object>) object;
            // A null or empty page ends paging through setHasMore(false); a non-empty one moves
            // pageIndex to the next page before the rows are appended.
            if (items == null || items.size() == 0) {
                setHasMore(false);
            } else {
                pageIndex++;
            }
            appendData((ArrayList<? extends Object>) object);
            refreshEmptyState();
        }

        private void refreshEmptyState() {

            if (listView == null || emptyView == null) {
                return;
            }

            // Visibility follows the adapter's row count after appending, so the empty text shows
            // only while no rows have loaded.
            emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            ((TextView) emptyView).setText("暂无旺彩币明细");
            listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onError(int status, Object object, Object userObject) {
            // History errors go to the fragment's own onError handling.
            return AccountCaibiFragment.this.onError(status, object, userObject);
        }

        class ViewHolder {
            TextView contentView;
            TextView timeView;
            TextView amountView;
        }
    }
}
