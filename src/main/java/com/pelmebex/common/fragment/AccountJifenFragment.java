/*
 * Shows the user's points balance above a paged list of points transactions, with links to an
 * explanation page, an earn-points screen and a points mall. HistoryAdapter asks LoginManager for
 * pages of type "jifen" and appends each non-empty one. The fragment itself listens for two
 * requests told apart by type: 0 is the mall login, whose URL opens CreditActivity, and 1 is the
 * account refresh made on each resume. creditOpening keeps the mall button from sending a second
 * login request while one is pending.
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
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.webview.WebviewFragment;
import com.pelmebex.login.LoginManager;
import com.pelmebex.scoremall.CreditActivity;

import java.util.ArrayList;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class AccountJifenFragment extends FragmentBase implements View.OnClickListener, ResponseListener {

    private ListView        listView;
    private View            emptyView;

    private HistoryAdapter  adapter;

    /**
     * Balance text handed on to EarnJifenFragment; it starts from the jifen_amount argument and is
     * replaced by each account refresh.
     */
    private String          jifenAmount;
    private boolean         attended;
    private TextView        jifenView;
    /**
     * True from the moment the mall login request is sent until its URL is handled or any error
     * reaches onError.
     */
    private boolean         creditOpening;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(LayoutRes.fragment_account_jifen, container, false);

        setupTitle(rootView, "我的积分");
        
        AppUtil.setVisibilityAll(View.VISIBLE, rootView.findViewById(IdRes.introduction));
        AppUtil.setClickListenerForIds(rootView, this, IdRes.introduction);
        AppUtil.setClickListenerForIds(rootView, this, IdRes.earn_jifen);
        AppUtil.setClickListenerForIds(rootView, this, IdRes.tv_scoremall);

        jifenView = (TextView) rootView.findViewById(IdRes.opt_text);
        // getArguments must be non-null; a null jifen_amount leaves the layout's default balance
        // text.
        jifenAmount = getArguments().getString("jifen_amount");
        attended = getArguments().getBoolean("attend", false);
        if (jifenAmount != null) {
            TextView tv = (TextView) rootView.findViewById(IdRes.opt_text);
            tv.setText(jifenAmount);
        }

        listView = (ListView) rootView.findViewById(IdRes.list);
        emptyView = rootView.findViewById(IdRes.list_empty_des);
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);
        adapter.loadData();

        return rootView;
    }

    @Override
    public String getPageName() {
        return "jifen";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.introduction) {
            FragmentSpec spec = new FragmentSpec(WebviewFragment.class.getName()).putString("url", "http://blog.example/?p=1514")
                    .putBoolean("ksenfp_c0032_", false).setTitle("积分说明").setAnimated(false);
            TabHostActivity.startWithFragmentSpec(getActivity(), spec);
        } else if (id == IdRes.earn_jifen) {
            // Passes the latest known balance, so a value refreshed in onResume reaches the earn
            // screen.
            TabHostActivity.startWithFragmentSpec(getContext(), new FragmentSpec(EarnJifenFragment.class).putString("jifen_amount", jifenAmount)
                    .putBoolean("attend", attended));
        } else if(id == IdRes.tv_scoremall){
        	// creditOpening blocks repeat login requests until a URL arrives; an error response
        	// clears it, so the mall can be opened again.
        	if(creditOpening){
        		return;
        	}
    		// Type 0 routes the reply to the openCreditPage branch of onSuccess.
    		ApiRequester.getInstance().loadThirdPartLogin(0, this,"");
    		creditOpening = true;
        }
    }

	@Override
	public void onSuccess(int type, Object object, Object userObject) {
		// Type 0 here cannot clash with the history requests, which also use type 0 but report to
		// HistoryAdapter instead.
		switch(type){
		case 0:
			// optString defaults to an empty string, so a reply without data still opens
			// CreditActivity, with an empty url.
			openCreditPage(((JSONObject)object).optString("data",""));
			break;
		case 1:
			// The balance falls back to "0" when the data object has no jifen value; the text view
			// and jifenAmount are updated together.
			String jifen = ((JSONObject)object).optJSONObject("data").optString("jifen", "0");
			jifenView.setText(jifen);
			jifenAmount = jifen;
			break;
		}
	}
	
	@Override
	public boolean onError(int status, Object object, Object userObject) {
		// Errors from the history adapter also land here, since it forwards to this method, so
		// they too clear creditOpening.
		creditOpening = false;
		return super.onError(status, object, userObject);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// onResume also runs after the first onCreateView, so the balance is fetched on first show
		// and again on each return, such as from the mall. Offline or logged-out users keep the
		// current text.
		if(AppUtil.isNetworkAvailable(getActivity())&&User.isLoggedIn()){
			LoginManager.getInstance().getAccount(1, this);
		}
	}
	
	private void openCreditPage(String url){
		Intent intent = new Intent();
		intent.setClass(getActivity(), CreditActivity.class);
		intent.putExtra("navColor", "#d91d36");
		intent.putExtra("titleColor", "#ffffff");
		intent.putExtra("url", url);
		startActivity(intent);
		// Cleared only after startActivity, so the mall button works again once the page has been
		// launched.
		creditOpening = false;
	}

    class HistoryAdapter extends LoadMoreAdapter implements ResponseListener {

        private int pageIndex = 1;

        @Override
        public void loadData() {
            // Same paging as the coin screen, with the history type "jifen".
            LoginManager.getInstance().getAccountHistory(0, this, "jifen", pageIndex);
        }

        @Override
        public View getContentView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.account_history_item, parent, false);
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
            holder.timeView.setText(DateUtil.formatMinute(model.getCreateTime() * 1000L));
            // The shown change is balance minus amount, truncated to int. Positive values get a
            // "+" and red, while zero and negatives are green; for example, balance 50 and amount
            // 30 show "+20".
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
            // A null or empty page stops further loading; otherwise pageIndex advances before the
            // rows are appended and the empty state is refreshed.
            ArrayList<? extends Object> items = (ArrayList<? extends Object>) object;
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

            emptyView.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
            ((TextView) emptyView).setText("暂无积分明细");
            listView.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        }

        @Override
        public boolean onError(int status, Object object, Object userObject) {
            // Forwarded to the fragment's onError, which also clears creditOpening.
            return AccountJifenFragment.this.onError(status, object, userObject);
        }

        class ViewHolder {
            TextView contentView;
            TextView timeView;
            TextView amountView;
        }
    }
}
