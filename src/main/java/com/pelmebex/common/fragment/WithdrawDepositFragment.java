/*
 * Shows the user's commission summary above two tabs of WithDrawChildFragment lists, and routes
 * the withdraw flows. onCreateView builds the views and requests the summary with code 1001;
 * onSuccess parses it into commissionSummary and writes it into four TextViews. A tap on opt_btn
 * checks that summary locally, then sends checkCashoutAccount with code 1002, and
 * handleStateResult opens the information or detail screen. A tap on introduction sends
 * loadCashoutAccount with code 1003, and handleCheckResult picks the next screen. onResume watches
 * the withdrawflag cache entry, which WithdrawDetailFragment sets after a submitted withdrawal,
 * then reloads the summary and switches to the second tab.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelmebex.common.fragment.more.WithDrawChildFragment;
import com.pelmebex.common.model.CommissionInfo;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.AppResources.LayoutRes;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.view.webview.WebviewFragment;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class WithdrawDepositFragment extends FragmentBase implements View.OnClickListener, ResponseListener {
    private TextView myCommissionView;
    private TextView availableCashView;
    private TextView cashInProgressView;
    private TextView cumulativeCashView;
    private ViewPager viewPager;
    /**
     * Keeps the two child fragments in tab order; onResume reaches the second one through this
     * adapter.
     */
    private ChildFragmentAdapter pagerAdapter;

    /**
     * Null until the 1001 reply arrives. applyWithdraw does nothing while it is null, and
     * openWithdrawDetail reads availableCash from it.
     */
    private CommissionInfo commissionSummary;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(LayoutRes.withdrawdepost_layout, container, false);
        setupTitle(root, "我的佣金");
        initViews(root);
        // The summary is requested each time the view is created, so a recreated view always
        // reloads it.
        onLoadStart();
        return root;
    }

    private void initViews(View root) {
        myCommissionView = (TextView) root.findViewById(IdRes.my_commission);
        availableCashView = (TextView) root.findViewById(IdRes.available_cash);
        cashInProgressView = (TextView) root.findViewById(IdRes.cash_ing);
        cumulativeCashView = (TextView)root.findViewById(IdRes.cumulative_cash);

        // Must run before the first layout, because the listener it adds fires after the first
        // measure pass.
        setupBalanceMargin(root);

        viewPager = (ViewPager) root.findViewById(IdRes.viewpager);
        // With only two pages, a limit of 2 keeps both child fragments alive while the user
        // switches tabs.
        viewPager.setOffscreenPageLimit(2);
        setupViewPager(viewPager);

        TabLayout tabLayout = (TabLayout) root.findViewById(IdRes.tabs);
        // Tab titles come from ChildFragmentAdapter.getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        bindClickListeners(root);
    }

    private void setupBalanceMargin(final View root) {
        final TextView tvAvail = (TextView)root.findViewById(IdRes.tv_avail);
        final LinearLayout headGroup = (LinearLayout)root.findViewById(IdRes.head_group);
        final LinearLayout detailLayout = (LinearLayout) root.findViewById(IdRes.can_withdraw_detail);
        tvAvail.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the margin is computed only
                // once, from the first measured widths.
                tvAvail.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // Centres tv_avail within can_withdraw_detail. For example, a 300 px detail layout
                // and a 120 px text give head_group a 90 px left margin.
                int margin = (detailLayout.getWidth() - tvAvail.getWidth()) / 2;

                // head_group must sit in a RelativeLayout; otherwise this cast throws
                // ClassCastException.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headGroup.getLayoutParams();
                params.leftMargin = margin;
                headGroup.setLayoutParams(params);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resetting the flag before the refresh makes the refresh run once per withdrawal.
        boolean isWithdrawSuccess = CacheUtil.getBoolean2(getActivity(), "withdrawflag");
        if (isWithdrawSuccess) {
            CacheUtil.putBoolean(getActivity(), "withdrawflag", false);
            onLoadStart();
            if (viewPager != null) {
                // Jumps without animation to the second tab, the code 102 list, and refreshes that
                // child.
                viewPager.setCurrentItem(1, false);
                WithDrawChildFragment fragment = pagerAdapter.getFragments().get(1);
                if (fragment != null) {
                    fragment.refresh();
                }
            }
        }
    }

    private void onLoadStart() {
        showLoading();
        // Uses request code 1001; onSuccess handles the reply.
        ApiRequester.getInstance().loadCashoutRmb(1001, this);
    }

    private void setupViewPager(ViewPager viewPager) {
        pagerAdapter = new ChildFragmentAdapter(getChildFragmentManager());
        // Each child gets its code, 101 or 102. Position 0 is the first list and position 1 the
        // second, and onResume relies on that order.
        pagerAdapter.addFragment(WithDrawChildFragment.newInstance(101), "收入明细");
        pagerAdapter.addFragment(WithDrawChildFragment.newInstance(102), "提现明细");
        viewPager.setAdapter(pagerAdapter);
    }

    private void bindClickListeners(View root) {
        AppUtil.setClickListenerForIds(root, this, new int[]{
                IdRes.introduction,
                IdRes.opt_btn,
                IdRes.desc_withdraw_detail,
                IdRes.back_btn});
    }

    @Override
    public String getPageName() {
        return "money";
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if(id == IdRes.introduction) {
            // This tap fetches the account status with code 1003 instead of opening a page;
            // handleCheckResult decides where to go.
            ApiRequester.getInstance().loadCashoutAccount(1003, this);
        } else if(id == IdRes.opt_btn) {
            applyWithdraw();
        } else if (id == IdRes.desc_withdraw_detail) {
            openWithdrawDescription();
        } else if (id == IdRes.back_btn) {
            getActivity().finish();
        }
    }

    private void applyWithdraw() {
        if(commissionSummary == null) {
            return;
        }

        try {
            String cashIngStr = commissionSummary.cashIng;
            // Any non-empty, non-zero cashIng blocks a new withdrawal. For example, "0.00" parses
            // to 0 and passes, while "5" is rejected.
            if(!TextUtils.isEmpty(cashIngStr) && Double.parseDouble(cashIngStr) != 0) {
                showToast("你还有正在提现未审核通过，通过后可再次发起提现");
                return;
            } else {
                // Reached only when cashIng is empty or zero. For example, an availableCash of
                // "9.99" is rejected and "10" passes.
                if (Float.parseFloat(commissionSummary.availableCash) < 10) {
                    showToast("可提现金额低于10元不可提现");
                    return;
                }
            }
        } catch (Exception ex) {
            // A null or non-numeric value ends the method with no message and no request.
            return;
        }

        showLoading();
        // Uses code 1002; handleStateResult handles the reply.
        ApiRequester.getInstance().checkCashoutAccount(1002, this);
    }

    private void openWithdrawDescription() {
        FragmentSpec spec = new FragmentSpec(WebviewFragment.class.getName())
                .withString("url", UrlBuilder.getInstance().buildSecureUrl(new String[]{"/v7/cashout/description"}))
                .withBoolean("ksenfp_c0032_", false)
                .setTitle("佣金说明")
                .setShowTitleBar(false);
        TabHostActivity.startWithFragmentSpec(getActivity(), spec);
    }

    @Override
    public void onSuccess(int requestCode, Object data, Object extra) {
        hideLoading2();

       // These request codes match onLoadStart (1001), applyWithdraw (1002) and the introduction
       // tap (1003).
       if(requestCode == 1001) {
           commissionSummary = new CommissionInfo();
           commissionSummary.parse((JSONObject) data);
           updateSummaryViews();
        } else if(requestCode == 1002) {
            handleStateResult((JSONObject) data);
        } else if(requestCode == 1003) {
           handleCheckResult((JSONObject)data);
       }
    }

    private void handleCheckResult(JSONObject data) {
        // A missing is_passed reads as -1 and shows a data error. Values other than -1, 0 and 1 do
        // nothing.
        int isPassed = data.optInt("is_passed", -1);

        if(isPassed == -1){
            Toast.makeText(getActivity(), "data error", Toast.LENGTH_SHORT).show();
        }
        else if(isPassed == 1) {
            JSONObject obj = data.optJSONObject("account_name");
            if(obj==null){
                Toast.makeText(getActivity(), "data error", Toast.LENGTH_SHORT).show();
            }
            else{
                // state sits inside the account_name object, and -101 marks it as absent.
                int state = obj.optInt("state", -101);
                if(state == -101){
                    Toast.makeText(getActivity(), "data error", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Any other state value, negatives included, goes to
                    // WithDrawAlipayAccountFragment as the int argument state.
                    FragmentSpec spec = new FragmentSpec(WithDrawAlipayAccountFragment.class)
                            .withInt("state", state);
                    TabHostActivity.startWithFragmentSpec(getActivity(), spec);
                }
            }
        }else if(isPassed == 0){
            openWithdrawInfo(data);
        }
    }

    private void handleStateResult(JSONObject result) {
        if(result != null){
            // A missing state reads as 0, which opens the information screen. States not listed
            // below do nothing.
            int state = result.optInt("state");
            switch (state){
                case -1:
                case -2:
                    openWithdrawInfo(result);
                    break;
                case 1:
                    openWithdrawInfo(result);
                    break;
                case 0:
                    openWithdrawInfo(result);
                    break;
                case 2:
                    // Only state 2 leads to the amount entry screen; states -2 to 1 open the
                    // information screen.
                    openWithdrawDetail(result);
                    break;
                case -3:
                    // The server's msg is shown when present; the literal is only a fallback.
                    String msg = result.optString("msg","你的账户异常，请联系客服QQ 123456789");
                    showToast(msg);
                    break;
                case -4:
                    msg = result.optString("msg","你还有正在提现未审核通过，通过后可再次发起提现");
                    showToast(msg);
                    break;
            }
        }
    }

    private void openWithdrawInfo(JSONObject result) {
        TabHostActivity.startWithFragmentSpec(getActivity(),
                new FragmentSpec(WithDrawInformationFragment.class)
                        .withString("data", result.optJSONObject("account_state").toString()));
    }

    private void openWithdrawDetail(JSONObject result) {
        String account = result.optString("account");
        String cashOutAccountId = result.optString("cash_out_account_id");
        // An empty account leaves the user on this screen with no message.
        if(!TextUtils.isEmpty(account)) {
            TabHostActivity.startWithFragmentSpec(getActivity(),
                    new FragmentSpec(WithdrawDetailFragment.class)
                            .withString("availablecash",commissionSummary.availableCash)
                            .withString("account", account)
                            .withString("cash_out_account_id",cashOutAccountId));
        }
    }

    @Override
    public boolean handleError(Object errorCode) {
        // Hides the indicator shown by onLoadStart or applyWithdraw before the base class handles
        // the failure.
        hideLoading2();
        return super.handleError(errorCode);
    }

    private void updateSummaryViews() {
        if(commissionSummary != null) {
            myCommissionView.setText(commissionSummary.commission);
            availableCashView.setText(commissionSummary.availableCash);
            cashInProgressView.setText(commissionSummary.cashIng);
            cumulativeCashView.setText(commissionSummary.cumulativeCash);
        }
    }

    private void showToast(String msg) {
        // The message is shown through DialogHelper's error tip dialog, with null as the second
        // argument, not as a Toast.
        DialogHelper.showErrorTipDialog(getActivity(), null, msg);
    }

    /**
     * Keeps fragments and titles in two parallel lists that addFragment keeps index-aligned.
     * getItem returns the stored instances rather than creating new ones.
     */
    class ChildFragmentAdapter extends FragmentPagerAdapter {
        private List<WithDrawChildFragment> fragments = new ArrayList<>();
        private List<String> titles = new ArrayList<>();

        ChildFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Returns the field itself, so callers see the same instances the adapter hands to the
         * pager.
         */
        List<WithDrawChildFragment> getFragments() {
            return fragments;
        }

        void addFragment(WithDrawChildFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }
}
