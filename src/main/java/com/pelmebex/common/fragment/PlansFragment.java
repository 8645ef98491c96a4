/*
 * Lists bundle plans ("套餐") fetched as task 0 every time the fragment resumes. onSuccess rebuilds
 * the list with one item_plan row per LotteryInfo, and each optional detail line is shown only
 * when its value is set. A plan counts as ordered when it has a start time, remaining uses,
 * remaining issues or master names. Ordered rows show an "ordered" marker; the others show an
 * order button that opens PayFragment with the plan's product id. Any failure while parsing or
 * building rows shows an error dialog, and dismissing it leaves the page. The introduction button
 * opens an explanatory web page.
 */
package com.pelmebex.common.fragment;

import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.lottery.LotteryInfo;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.core.view.CommonDialog;
import com.pelmebex.core.view.webview.WebviewFragmentWithRefreshOnResume;

import java.util.ArrayList;
import java.util.HashMap;

import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class PlansFragment extends FragmentBase implements View.OnClickListener, ResponseListener {

    private LinearLayout planListLayout;
    private TextView emptyHint;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int layout = AppResources.LayoutRes.fragment_plans;
        View rootView = inflater.inflate(layout, container, false);

        setupTitle(rootView, "我的套餐");

        planListLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.plans_layout);
        emptyHint = (TextView) rootView.findViewById(AppResources.IdRes.des_noplan);
        AppUtil.setClickListenerForIds(rootView, this, new int[]{AppResources.IdRes.introduction});
        CommonBase.recordPage("PAGE_PLANS", getActivity());
        return rootView;
    }

    @Override
    public String getPageName() {
        return "privilege_plan";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again whenever the page returns to the foreground, for example after
        // the pay page closes, so ordered status is reloaded.
        loadPlans(true);
    }

    /**
     * The only caller passes true, so every load shows the loading UI.
     */
    private void loadPlans(boolean enableLoadingUI) {
        if (enableLoadingUI) {
            showLoading();
        }
        // Task id 0 matches the single case handled in onSuccess.
        ApiRequester.getInstance().loadTaocanProducts(0, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == AppResources.IdRes.introduction) {
            TabHostActivity.startWithFragmentSpec(getContext(), WebviewFragmentWithRefreshOnResume.buildRefreshSpec("http://blog.app.example/?p=1259", "套餐说明", true, true, true, false));
        }
    }

    /**
     * Shows the load-failure dialog and leaves the page once it is dismissed.
     */
    private void showLoadError() {
        // The back press runs on any dismissal of this dialog, so the page closes once the error
        // is acknowledged.
        CommonDialog.showDialog(getActivity(), "出错了", "未成功获取数据, 请稍后重试", "确定", true).setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onSuccess(int taskId, Object data, Object data2) {
        // The loading UI is cleared before the switch, so it goes away for any task id, including
        // ones the switch ignores.
        hideLoading2();
        switch (taskId) {
            case 0:
                try {
                    // The reply must be a JSONObject holding a "data" array. Anything else throws
                    // and is caught below, which shows the error dialog. The plans field is
                    // replaced on each success.
                    plans = LotteryInfo.fromJsonArray(((JSONObject) data).getJSONArray("data"));
                    // The "no plan" hint appears only when the list is empty.
                    AppUtil.setVisibilityOf(emptyHint, plans.size() > 0 ? View.GONE : View.VISIBLE);
                    LayoutInflater inflater = LayoutInflater.from(getActivity());
                    // Every resume reloads the list, so old rows are removed first to avoid
                    // appending duplicates.
                    planListLayout.removeAllViews();
                    for (int i = 0; i < plans.size(); i++) {
                        final LotteryInfo plan = plans.get(i);
                        // Rows are inflated without a parent; they get their layout params when
                        // added to planListLayout.
                        RelativeLayout row = (RelativeLayout) inflater.inflate(AppResources.LayoutRes.item_plan, null);
                        // The icon is loaded only when a URL is present; otherwise the layout's
                        // default image stays.
                        if (!TextUtils.isEmpty(plan.iconUrl)) {
                            NetworkImageView icon = (NetworkImageView) row.findViewById(AppResources.IdRes.icon);
                            icon.setImageUrl(plan.iconUrl, com.pelmebex.core.util.RequestManager.getInstance().getImageLoader());
                        }
                        AppUtil.setChildVisibility(row, AppResources.IdRes.name, View.VISIBLE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.name), plan.name);
                        // The lottery line is hidden when lotteryKey is empty. Its text is still
                        // built from the display name plus a "套餐" suffix.
                        AppUtil.setChildVisibility(row, AppResources.IdRes.lottery, TextUtils.isEmpty(plan.lotteryKey) ? View.GONE : View.VISIBLE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.lottery), TrendUtil.getDisplayName(plan.lotteryKey) + "套餐");
                        // The original price is shown and drawn struck through, next to the
                        // current sale price.
                        AppUtil.setChildVisibility(row, AppResources.IdRes.price_origin, View.VISIBLE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.price_origin), "原价：" + plan.price + "元");
                        final String sale = "现价：" + plan.sale + "元";
                        ((TextView) row.findViewById(AppResources.IdRes.price)).setText(sale);
                        ((TextView) row.findViewById(AppResources.IdRes.price_origin)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                        AppUtil.setChildVisibility(row, AppResources.IdRes.price, View.VISIBLE);
                        // Each count or time line follows the same pattern: visible only when its
                        // value is greater than 0. Its text is set either way, so hidden lines
                        // still carry text.
                        AppUtil.setChildVisibility(row, AppResources.IdRes.days, plan.days > 0 ? View.VISIBLE : View.GONE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.days), "订购天数：" + plan.days + "天");
                        AppUtil.setChildVisibility(row, AppResources.IdRes.days_start, plan.startTime > 0 ? View.VISIBLE : View.GONE);
                        // startTime and endTime are in seconds. They are multiplied by 1000 for
                        // DateUtil and for comparison with System.currentTimeMillis.
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.days_start), "开始时间：" + DateUtil.formatFull(plan.startTime * 1000));
                        AppUtil.setChildVisibility(row, AppResources.IdRes.days_end, plan.endTime > 0 ? View.VISIBLE : View.GONE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.days_end), "结束时间：" + DateUtil.formatFull(plan.endTime * 1000));
                        long now = System.currentTimeMillis();
                        // Remaining time appears only when now lies strictly between start and
                        // end. For example, with start 1000 s, end 4600 s and now 2000000 ms, the
                        // duration passed on is 4600000 - 2000000 = 2600000 ms.
                        if (now > plan.startTime * 1000 && now < plan.endTime * 1000) {
                            AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.days_left), "剩余时间：" + DateUtil.formatDuration(plan.endTime * 1000 - now));
                            AppUtil.setChildVisibility(row, AppResources.IdRes.days_left, plan.endTime - plan.startTime > 0 ? View.VISIBLE : View.GONE);
                        } else {
                            AppUtil.setChildVisibility(row, AppResources.IdRes.days_left, View.GONE);
                        }
                        AppUtil.setChildVisibility(row, AppResources.IdRes.times, plan.times > 0 ? View.VISIBLE : View.GONE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.times), "订购次数：" + plan.times + "次");
                        AppUtil.setChildVisibility(row, AppResources.IdRes.times_left, plan.timesLeft > 0 ? View.VISIBLE : View.GONE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.times_left), "剩余次数：" + plan.timesLeft + "次");
                        AppUtil.setChildVisibility(row, AppResources.IdRes.issues, plan.issue > 0 ? View.VISIBLE : View.GONE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.issues), "订购期数：" + plan.issue + "期");
                        AppUtil.setChildVisibility(row, AppResources.IdRes.issues_left, plan.issueLeft > 0 ? View.VISIBLE : View.GONE);
                        AppUtil.setTextIfNotEmpty(row.findViewById(AppResources.IdRes.issues_left), "剩余期数：" + plan.issueLeft + "期");
                        // Any active usage indicator marks the plan as ordered. Otherwise the
                        // enabled value parsed from the JSON stands, because this loop never sets
                        // it to false.
                        if (plan.startTime > 0 || plan.timesLeft > 0 || plan.issueLeft > 0 || !TextUtils.isEmpty(plan.masterNames)) {
                            plan.enabled = true;
                        }
                        // The marker and the order button are mutually exclusive for each row.
                        AppUtil.setChildVisibility(row, AppResources.IdRes.ordered, plan.enabled ? View.VISIBLE : View.GONE);
                        AppUtil.setChildVisibility(row, AppResources.IdRes.btn_order, plan.enabled ? View.GONE : View.VISIBLE);
                        // Only btn_order gets this listener. Each row's listener captures its own
                        // final plan, so clicks open payment for that row's product.
                        AppUtil.setClickListenerForIds(row, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The description string shows the sale price and plan name, for
                                // example "花费9元订购" followed by the name when sale is 9.
                                openPayPage("taocan", "购买优惠套餐", "花费" + plan.sale + "元订购" + plan.name, plan.id);
                            }
                        }, new int[]{AppResources.IdRes.btn_order});

                        planListLayout.addView(row);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showLoadError();
                }
                break;
        }
    }

    /**
     * Holds the plans from the latest successful load; it is replaced on each success and starts
     * empty.
     */
    ArrayList<LotteryInfo> plans = new ArrayList<LotteryInfo>();

    /**
     * Puts the product id and business type into a HashMap passed to PayFragment as the
     * serializable "data" extra. The title, description and "hidetaocan" flag go into the bundle
     * directly.
     */
    private void openPayPage(String business, String title, String spec, int id) {
        HashMap<String, String> value = new HashMap<String, String>();
        value.put("product_id", Integer.toString(id));

        Bundle bundle = new Bundle();
        value.put("business", business);
        bundle.putString("title", title);
        bundle.putString("des", spec);
        bundle.putBoolean("hidetaocan", true);
        bundle.putSerializable("data", value);
        TabHostActivity.startWithFragment(getActivity(), PayFragment.class, bundle);
    }
}
