/*
 * Shows one expert's prediction detail for the lottery key passed in the launch intent. It fetches
 * a MasterDetail off the main thread, fills the header, counts, collect state and up to four honor
 * badges, records the visit in the recent-preview table, and builds one pager tab per prediction.
 * Tabs and their fragments are built only once; later reloads, started by a "login_success" RxBus
 * string or by a RESULT_OK for request 2011, set needsRefresh so showDetail pushes new data into
 * the existing fragments. The fragments array is filled by ForecastPagerAdapter and read by
 * showDetail, so setupTabs must have run before any refresh.
 */
package com.pelmebex.experimentalprediction;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.model.RecentPreview;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.core.R;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.core.database.RecentPreviewDbManager;
import com.pelmebex.core.datahandler.DataCallback;
import com.pelmebex.core.datahandler.DataHandler;
import com.pelmebex.core.util.CommonUtil;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.LoadingDialog;
import com.pelmebex.doubleball.RxBus;
import com.pelmebex.experimentalprediction.module.Master;
import com.pelmebex.experimentalprediction.module.MasterDetail;
import com.pelmebex.experimentalprediction.net.ApiClient;
import com.pelmebex.experimentalprediction.view.IconFlexLayout;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;
import com.tencent.tauth.Tencent;

import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * Serves as the click listener for the back button, collect text, more text, win-number text and
 * avatar, and onClick tells them apart by view id.
 */
public class MasterdetailActivity extends ActivityBase implements View.OnClickListener {

    private final int requestCode = 1005;
    /**
     * One fragment per prediction tab, indexed like master.predicts; stays null until setupTabs
     * creates the adapter.
     */
    private Fragment[] fragments;
    /**
     * Mirrors the server's collected flag, set from extra.collected when logged in and flipped
     * only after a collect or uncollect request succeeds.
     */
    private boolean collected = false;
    private String masterId = "";
    private TextView hitCountText;
    private IconFlexLayout iconLayout;
    private String lotteryKey = "";
    private String predictId = "";
    private String pages;
    private String firstPage;
    private String reason = "";
    private RelativeLayout reasonLayout;
    private TextView noWinText;
    private Disposable subscription;
    /**
     * Only ever holds the empty string and is sent as-is with each fetchDetail request.
     */
    private String extraKey = "";
    private HeadPortraitView headView;
    private TextView nameText;
    private TextView reasonText;
    private LoadingDialog loadingDialog;
    private TextView collectText;
    private MasterDetail masterDetail;
    private TextView moreText;
    private LinearLayout collectLayout;
    private LinearLayout badgeLayout;
    private ImageView collectIcon;
    private TextView readNumberText;
    private TextView readCollectText;
    private ImageView nameIcon;
    private ViewPager viewPager;
    /**
     * Honor count as text, passed on to the honor list page.
     */
    private String badgeCount = "";
    private TabLayout tabLayout;
    /**
     * Updated by the page-change listener to the selected tab index.
     */
    private int currentPage;
    private TextView winNumberText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_experts_prediction_details_dl);
        // Touching outside does not close the dialog; showDetail or the error path of loadDetail
        // closes it.
        loadingDialog = LoadingDialog.createWithMessage(this, "");
        loadingDialog.setCanceledOnTouchOutside(false);
        Intent intent = getIntent();
        // Any of these extras may be absent and leave its field null; the isEmpty checks used on
        // lotteryKey and reason accept null.
        firstPage = intent.getStringExtra("first_page");
        pages = intent.getStringExtra("pages");
        masterId = intent.getStringExtra("master_id");
        lotteryKey = intent.getStringExtra("lottery_key");
        reason = intent.getStringExtra("reason");
        predictId = intent.getStringExtra("predict_id");
        CommonUtil.setText(this, R.id.page_header_title, "预测详情页");
        CommonUtil.setText(this, R.id.page_header_title_dou_sub, !TextUtils.isEmpty(lotteryKey) ? TrendUtil.getDisplayName(lotteryKey) : "双色球");
        CommonUtil.setText(this, R.id.introduction, "");
        findViewById(R.id.back_btn).setOnClickListener(this);
        tabLayout = findViewById(R.id.tl_previous_forecast_head);
        viewPager = (ViewPager) findViewById(R.id.vp_previous_forecast);
        // setupTabs later changes this to the number of tabs minus one.
        viewPager.setOffscreenPageLimit(5);
        collectText = findViewById(R.id.tv_prediction_detail_collect);
        moreText = findViewById(R.id.tv_prediction_detail_more);
        readNumberText = findViewById(R.id.tv_prediction_detail_read_number);
        readCollectText = findViewById(R.id.tv_prediction_detail_read_collect);
        nameText = findViewById(R.id.tv_prediction_detail_name);
        reasonText = findViewById(R.id.tv_prediction_detail_reason);
        noWinText = findViewById(R.id.tv_prediction_detail_no_win);
        winNumberText = findViewById(R.id.tv_experts_prediction_win_number);
        headView = findViewById(R.id.hpv_prediction_detail_head);
        reasonLayout = findViewById(R.id.rl_prediction_detail_reason);
        collectLayout = findViewById(R.id.ll_prediction_detail_collect);
        badgeLayout = findViewById(R.id.ll_prediction_detail_badge);
        collectIcon = findViewById(R.id.iv_prediction_detail_collect);
        nameIcon = findViewById(R.id.iv_prediction_detail_name);
        hitCountText = (TextView) findViewById(R.id.hit_count);
        iconLayout = (IconFlexLayout) findViewById(R.id.icflex);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {
                currentPage=i;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        loadDetail();
        // Only the exact string "login_success" passes. needsRefresh is set first so the reload
        // updates the existing fragments, since setupTabs ignores every call after its first
        // successful one.
        subscription = RxBus.getInstance().toObservable(String.class).filter(new Predicate<String>() {
            @Override
            public boolean test(String s) {
                return s.equals("login_success");
            }
        }).subscribe(new Consumer<String>() {
            @Override
            public void accept(String s) {
                needsRefresh = true;
                loadDetail();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * Counts onStop calls since the last onResume, which resets it to zero.
     */
    private int stopCount = 0;
    private boolean shareReturned = false;

    @Override
    protected void onStop() {
        super.onStop();
        stopCount++;
        // Only the second stop since the last resume marks the share as returned here; after a
        // single stop, onResume catches a pending share through stopCount > 0.
        if (stopCount == 2 && ShareManager.pending) {
            ShareManager.pending = false;
            shareReturned = true;
        }
    }

    /**
     * A share still pending after the page was stopped has come back from the share app, so it is
     * reported here. The counter and the pending flag are then reset, so a pending flag never
     * carries over to a later, unrelated stop.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ShareManager.pending && stopCount > 0) {
            shareReturned = true;
        }
        stopCount = 0;
        ShareManager.pending = false;
        // The flag is cleared before reporting, so one returned share gives a single toast,
        // ShareEvent and tracking call.
        if (shareReturned) {
            shareReturned = false;
            ShareResult.getInstance().clear();
            Toast.makeText(DoubleBallApplication.getInstance(), "分享成功", Toast.LENGTH_SHORT).show();
            RxBus.getInstance().post(new ShareEvent(2));
            EventTracker.track("分享", "分享方式", ShareManager.platform, "分享结果", "成功");
        }
    }

    /**
     * Shows the dialog and, only when lotteryKey is non-empty, fetches on the io scheduler and
     * handles the result on the main thread. The success path calls showDetail first because
     * setupTabs reads this.masterDetail, which showDetail assigns only when master and extra are
     * both present.
     */
    private void loadDetail() {
        loadingDialog.show();
        if (!TextUtils.isEmpty(lotteryKey)) {
            ApiClient.ClientHolder.getInstance().fetchDetail(lotteryKey, pages, extraKey, masterId)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<MasterDetail>() {
                        @Override
                        public void accept(MasterDetail masterDetail) {
                            // The callback parameter shadows the masterDetail field, so the field
                            // is reached through MasterdetailActivity.this below.
                            Log.e("TAGM", String.valueOf(masterDetail.extra != null ? masterDetail.extra.iconUrls : null));
                            showDetail(masterDetail);
                            // Reads the field, not the parameter: if showDetail returned early,
                            // the field still holds the previous detail or null and no tabs are
                            // built from the new response.
                            if (MasterdetailActivity.this.masterDetail != null && MasterdetailActivity.this.masterDetail.master!=null) {

                                setupTabs(MasterdetailActivity.this.masterDetail.master.predicts);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            Log.e("TAGM", "error:" + throwable.toString());
                            throwable.printStackTrace();
                            // On failure the dialog is closed and the page keeps whatever it
                            // showed before.
                            loadingDialog.dismiss();
                            Toast.makeText(MasterdetailActivity.this, "加载失败", Toast.LENGTH_SHORT).show();
                        }
                    });

        }
    }

    public void showDetail(MasterDetail detail) {
        loadingDialog.dismiss();
        RecentPreviewDbManager recentPreviewDbManager = new RecentPreviewDbManager(DoubleBallApplication.getInstance());
        RecentPreview recentPreview = new RecentPreview();
        // The dialog is dismissed before this check, so a detail without master or extra closes it
        // but leaves every view and the masterDetail field unchanged.
        if (detail.master == null || detail.extra == null) {
            return;
        }

        if (detail.extra.iconUrls != null && detail.extra.iconUrls.size() > 0) {
            iconLayout.setUrls(detail.extra.iconUrls);
        }
        Master master = detail.master;
        hitCountText.setText("累计查看 （" + master.viewCount + "）");
        String expertName = TextUtils.isEmpty(master.name) ? "(无名大神)" : master.name;
        recentPreview.setName(expertName);
        // master.id must be a decimal integer string, otherwise Integer.parseInt throws
        // NumberFormatException.
        recentPreview.setId(Integer.parseInt(master.id));
        recentPreview.setLotteryKey(lotteryKey);
        // The view time is stored as the text of epoch milliseconds, e.g. 1700000000000 becomes
        // "1700000000000".
        recentPreview.setViewTime(System.currentTimeMillis() + "");
        recentPreview.setIcon(master.avatar);
        recentPreview.setPredictId(predictId);
        recentPreviewDbManager.addPreview("tb_recentpreview", recentPreview);

        badgeCount = master.honors.size() + "";

        // Listeners are attached only once data has arrived, so taps before the first successful
        // load do nothing.
        collectText.setOnClickListener(this);
        moreText.setOnClickListener(this);
        winNumberText.setOnClickListener(this);
        headView.setOnClickListener(this);


        // With loginStatus 0 the text is reset but collected keeps its earlier value; the collect
        // click checks loginStatus first and opens login instead.
        if ((detail.extra.loginStatus == 0)) {
            collectText.setText("收藏");
        } else {
            collected = detail.extra.collected == 1;
            if (collected) {
                collectText.setTextColor(Color.rgb(136, 136, 136));
                collectText.setText("已收藏");
                collectLayout.setBackgroundResource(R.drawable.bg_current_forecast_tv_fav_off);
                collectIcon.setVisibility(View.GONE);
            } else {
                collectText.setText("收藏");
            }
        }

        headView.load(master.avatar, false);
        // The name icon is shown only when paid is 1.
        nameIcon.setVisibility(master.paid == 1 ? View.VISIBLE : View.GONE);

        String name = master.name;
        int honorCount = master.honors.size();
        readNumberText.setText(master.viewCount);
        readCollectText.setText(master.collectCount);
        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
        winNumberText.setText("   (" + honorCount + "个)");
        // The reason comes from the launch intent, not the response; the layout stays as set in
        // XML when it is empty.
        if (!TextUtils.isEmpty(reason)) {
            reasonLayout.setVisibility(View.VISIBLE);
            reasonText.setText(reason);
        }

        // No honors shows the no-win text; otherwise earlier badges are cleared first, so a reload
        // does not duplicate them.
        if (master.honors.size() <= 0) {
            noWinText.setVisibility(View.VISIBLE);
        } else {
            badgeLayout.removeAllViews();
            int size = master.honors.size();
            // At most four honors are shown, each in its own row, e.g. 6 honors show the first 4
            // and reveal the more text, while 3 honors show 3 and leave the more text's visibility
            // unchanged.
            if (size > 4) {
                moreText.setVisibility(View.VISIBLE);
            }
            int times = 4;
            if (size <= 4) {
                times = size;
            }
            for (int i = 0; i < times; i++) {
                LinearLayout linearLayout = createBadgeRow();
                badgeLayout.addView(linearLayout);
                final Master.Honor honor = master.honors.get(i);
                // Honor.count must parse as an int; the column argument 4 makes each badge a
                // quarter of the screen wide.
                final View view = createBadgeView(4, honor.url, honor.awardingUnits, honor.honor, honor.descriptions, Integer.parseInt(honor.count));
                linearLayout.addView(view);
            }
        }

        EventTracker.track("进入预测详情页", "详情页属性", TrendUtil.getDisplayName(lotteryKey) + predictId, "专家名称", name, "专家荣誉勋章总数", master.honors.size() + "", "专家是否收费", detail.master.paid == 0 ? "否" : "是", "device_id", SysInfo.signatureSha1);

        this.masterDetail = detail;
        badgeCount = master.honors.size() + "";

        // On a refresh the fragments built by the first load are updated in place with the
        // prediction at the same index. This needs fragments to be non-null and predicts to have
        // at least fragments.length entries.
        if (needsRefresh) {
            needsRefresh = false;
            for (int i = 0; i < fragments.length; i++) {
                ((ItemCurrentForecastFragment) fragments[i]).update(detail.master.predicts.get(i), detail.extra, detail.master.paid, detail.master.price);
            }
        }

    }

    private boolean needsRefresh = false;

    private String userId = "";
    private boolean tabsPending = true;

    /**
     * Runs its body only once: tabsPending is cleared on the first non-empty list, and a null or
     * empty list leaves it pending for a later call.
     */
    public void setupTabs(List<Master.Predict>predicts) {

        if (predicts != null && predicts.size() > 0&&tabsPending) {
            tabsPending = false;
            String[] titles = new String[predicts.size()];
            String lotteryKeys[] = new String[predicts.size()];
            for (int i = 0; i < predicts.size(); i++) {
                Master.Predict predict = predicts.get(i);
                titles[i] = predict.title;
                lotteryKeys[i]=predict.lotteryKey+"";
            }
            // More than four tabs scroll and are centered, e.g. 5 predictions scroll while 4 share
            // the width equally.
            if (titles.length > 4) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            // The constructor fills the activity's fragments array from this.masterDetail, so that
            // field must already be assigned.
            ForecastPagerAdapter adapter = new ForecastPagerAdapter(getSupportFragmentManager(), titles, lotteryKeys);
            // Keeps every other page alive, e.g. 3 tabs give a limit of 2, so all fragments are
            // retained for in-place refresh.
            if (titles.length >= 1)
                viewPager.setOffscreenPageLimit(titles.length - 1);

            viewPager.setAdapter(adapter);
            tabLayout.setupWithViewPager(viewPager);

        }
    }

    /**
     * Each row created here holds a single badge view in showDetail.
     */
    public LinearLayout createBadgeRow() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * Builds a vertical badge of image, awarding unit and honor name, sized to one column of the
     * screen width.
     */
    public View createBadgeView(final int column, final String url, final String awardingUnits, final String hornor, final List<Master.Honor.Description> hornorDes, final int count) {
        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);
        // For example, a 1080 px wide screen with column 4 gives each badge 270 px.
        int w = getResources().getDisplayMetrics().widthPixels / column;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(lp);
        // The padding is in raw pixels, not dp.
        container.setPadding(5, 5, 5, 5);
        container.setGravity(Gravity.CENTER);
        // Inflated with attachToRoot false and added explicitly below, so the layout's own
        // parameters are kept.
        ImageView badge = (ImageView) LayoutInflater.from(this).inflate(R.layout.item_live_prediction_img, container, false);
        Glide.with(this).load(url).into(badge);
        TextView tv = new TextView(this);
        TextView strTv = new TextView(this);
        tv.setText(awardingUnits);
        tv.setTextColor(this.getResources().getColor(R.color.color_444444));
        tv.setTextSize(11);
        tv.setGravity(Gravity.CENTER);

        strTv.setText(hornor);
        strTv.setTextColor(this.getResources().getColor(R.color.color_222222));
        strTv.setTextSize(13);
        strTv.setGravity(Gravity.CENTER);

        container.addView(badge);
        container.addView(tv);
        container.addView(strTv);
        // The click opens the honor detail with the values captured when the badge was built.
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HonorPages.openHonorDetail(MasterdetailActivity.this, url, awardingUnits, hornor, hornorDes, count);
                EventTracker.track("点击查看荣誉勋章", "查看荣誉名称", awardingUnits);
            }
        });
        return container;
    }

    @Override
    public void onClick(View v) {
        // The comments after each id test label the button's role in the project's own language.
        int id = v.getId();
        if (id == R.id.tv_prediction_detail_collect) {//收藏
            EventLogger.onEventWithValues("YUCE_USER_DETAILS", MasterdetailActivity.this, new String[]{"type", "收藏"});
            // A loaded detail with loginStatus 0 opens login instead of sending any request.
            if (masterDetail != null && masterDetail.extra != null && masterDetail.extra.loginStatus == 0) {
                LoginActivity.startWithFragmentSpec(this, null);
            } else {
                if (!collected) {
                    // Collect and uncollect are sent as actions 1001 and 1002 with masterId and
                    // lotteryKey; which one goes out depends on collected.
                    DataHandler.getInstance().submitAction(1001, new DataCallback() {
                        @Override
                        public void onSuccess(int action, Object result, Object extra) {
                            collectText.setText("已收藏");
                            collectText.setTextColor(Color.rgb(136, 136, 136));
                            collectLayout.setBackgroundResource(R.drawable.bg_current_forecast_tv_fav_off);
                            collectIcon.setVisibility(View.GONE);
                            // Adjusts the shown collect count locally by parsing the current text,
                            // e.g. "12" becomes "13"; this needs readCollectText to hold a plain
                            // integer.
                            readCollectText.setText((Integer.valueOf(readCollectText.getText().toString()) + 1) + "");
                            collected = true;
                            EventTracker.track("收藏专家");
                            CommonUtil.showToast("已收藏", MasterdetailActivity.this);
                        }

                        @Override
                        public boolean onError(int action, Object result, Object extra) {
                            Toast.makeText(MasterdetailActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }, masterId, lotteryKey);
                } else {
                    DataHandler.getInstance().submitAction(1002, new DataCallback() {
                        @Override
                        public void onSuccess(int action, Object result, Object extra) {
                            collectText.setText("收藏");
                            collectText.setTextColor(Color.rgb(218, 84, 84));
                            collectLayout.setBackgroundResource(R.drawable.bg_current_forecast_tv_fav);
                            collectIcon.setVisibility(View.VISIBLE);
                            // Same local adjustment in the other direction, e.g. "13" becomes
                            // "12", again requiring an integer text.
                            readCollectText.setText((Integer.valueOf(readCollectText.getText().toString()) - 1) + "");
                            collected = false;
                            CommonUtil.showToast("取消收藏", MasterdetailActivity.this);
                        }

                        @Override
                        public boolean onError(int action, Object result, Object extra) {
                            Toast.makeText(MasterdetailActivity.this, "取消收藏失败", Toast.LENGTH_SHORT).show();
                            return false;
                        }
                    }, masterId, lotteryKey);
                }

            }
        } else if (id == R.id.tv_prediction_detail_more) {//查看更多荣誉
            if (masterDetail != null && masterDetail.master != null) {
                // Opens the full honor list with the count stored by showDetail.
                HonorPages.openHonorList(this, masterDetail.master.honors, badgeCount);
            }
        } else if (id == R.id.tv_experts_prediction_win_number) {//荣誉规则
            CommonUtil.openUrl(this, "/html/rank_honor");
        } else if (id == R.id.hpv_prediction_detail_head) {
            if (masterDetail != null && masterDetail.master != null) {
                // Carries the master's id, avatar and name to SpecialistActivity in a bundle under
                // "config", with openType 0.
                final String userId = masterDetail.master.id + "";
                final String avatar = masterDetail.master.avatar;
                String masterName = masterDetail.master.name;
                int openType = 0;
                Intent intent = new Intent(MasterdetailActivity.this, SpecialistActivity.class);
                Bundle arguments = SpecialistActivity.buildArguments(userId, avatar, masterName, openType);
                intent.putExtra("config", arguments);
                LoginManager.getInstance().requireLoginForIntent(MasterdetailActivity.this, intent);
                EventLogger.onEventWithValues("YUCE_USER_DETAILS", MasterdetailActivity.this, new String[]{"type", "头像"});
            }
        } else if (id == R.id.back_btn) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Disposing the RxBus subscription stops later "login_success" posts from reloading a
        // destroyed activity.
        if (subscription != null) {
            subscription.dispose();
        }
    }

    /**
     * Builds every fragment up front in its constructor and stores them in the activity's
     * fragments field, so getItem and getCount just index that array.
     */
    class ForecastPagerAdapter extends FragmentPagerAdapter {

        private String[] titles;

        ForecastPagerAdapter(FragmentManager fm, String[] titles, String[] keys) {
            super(fm);
            this.titles = titles;
            fragments = new Fragment[titles.length];
            for (int i = 0; i < titles.length; i++) {
                // If masterDetail is null the slots stay null; setupTabs is only reached after
                // masterDetail and master were checked in loadDetail.
                if (masterDetail != null) {
                    fragments[i] =
                            ItemCurrentForecastFragment.newInstance(
                                    masterId, lotteryKey, keys[i], titles[i],predictId, firstPage, pages, masterDetail.master.predicts.get(i), masterDetail.extra, masterDetail.master.paid, masterDetail.master.price);
                }
            }
        }

        /**
         * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for that
         * position yet.
         */
        @Override
        public Fragment getItem(int position) {
            return fragments[position];
        }

        @Override
        public int getCount() {
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        /**
         * Returning POSITION_NONE makes the pager treat each existing page as removed whenever
         * notifyDataSetChanged is called.
         */
        @Override
        public int getItemPosition(Object object) {

            return POSITION_NONE;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for request codes 10103 and 10104 are forwarded to Tencent.onActivityResultData
        // with the ShareManager listener.
        if (requestCode == 10103
                || requestCode == 10104) {
            Tencent.onActivityResultData(requestCode, resultCode, data, ShareManager
                    .getInstance().getListener());
        }

        // A RESULT_OK for request 2011 broadcasts an intent with action "pay_success" and reloads
        // the detail, updating the existing fragments through needsRefresh.
        if (requestCode == 2011 && resultCode == RESULT_OK) {
            Intent intent = new Intent();
            intent.setAction("pay_success");
            sendBroadcast(intent);
            needsRefresh = true;
            loadDetail();
        }
    }

}
