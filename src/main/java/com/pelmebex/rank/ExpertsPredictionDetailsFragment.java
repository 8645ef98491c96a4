/*
 * Builds the expert prediction detail page. A profile header holds a favourite toggle, read and
 * favourite counts, a reason panel and up to four medal tiles, above a two-page pager with
 * CurrentForecastFragment and PreviousForecastFragment that a RadioGroup switches between.
 * onCreateView reads the arguments, creates the child pages, then requests the detail with srcType
 * 1004. onSuccess dispatches on srcType: 1004 binds the profile, while 1001 and 1002 flip the
 * favourite state. Tapping a current prediction or the remind text opens PayFragment under request
 * code 2011, and a successful result hides the pay prompt and refreshes the current page.
 */
package com.pelmebex.rank;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.config.CommonBase;
import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.common.model.CurrentForecastBean;
import com.pelmebex.common.model.Notice;
import com.pelmebex.common.model.UserProfile2;
import com.pelmebex.common.trend.TrendUtil;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.RecentPreviewDbManager;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.listener.EventCallback;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.view.HeadPortraitView;
import com.pelmebex.core.view.webview.NoScrollViewPager;
import com.pelmebex.login.LoginManager;

import mango.common.navigation.TabHostActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 预测详情页
 */
public class ExpertsPredictionDetailsFragment extends FragmentBase implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, ResponseListener{

    private HeadPortraitView headView;
    private TextView collectText;
    private TextView moreText;
    private TextView readNumberText;
    private TextView readCollectText;
    private TextView nameText;
    private TextView reasonText;
    private TextView winNumberText;
    private LinearLayout collectLayout;
    private LinearLayout badgeLayout;
    private RelativeLayout reasonLayout;
    private RadioGroup tabGroup;
    private TextView noWinText;
    private NoScrollViewPager viewPager;
    private ImageView collectIcon;
    private ImageView nameIcon;
    private TextView remindText;
    /**
     * Created in saveRecentPreview and kept in a field so onDestroy can close it.
     */
    private RecentPreviewDbManager recentPreviewDbManager;

    private CurrentForecastFragment currentFragment;//当前预测
    /**
     * Set only when the 1004 detail succeeds. The head view's click listener is attached in
     * bindDetail after this, so onClick can read it.
     */
    private UserProfile2 userProfile;

    /**
     * Chooses which srcType the collect button sends, 1001 when false and 1002 when true. It is
     * updated from the profile and after each toggle succeeds.
     */
    private boolean isCollected=false;
    /**
     * Set by the current page's load callback when payment is required and cleared by a successful
     * pay result. onCheckedChanged uses it to restore the remind text when the current tab is
     * selected again.
     */
    private boolean needPay=false;

    /**
     * These "" defaults are replaced by readArguments before any request is sent.
     */
    private String masterId="";
    private String lotteryKey="";
    private String reason ="";
    private String predictId="";
    /**
     * Receives the issue reported by the current page's load and is sent as "issue" to the pay
     * page.
     */
    private String selectedOrderId ="";
    /**
     * Holds the predictId of the last tapped current prediction. It stays "" until an item is
     * tapped, and the remind text sends it as "category_id".
     */
    private String categoryId ="";
    /**
     * The honor count as text, passed to the "more medals" dialog.
     */
    private String rankText ="";

    private ArrayList<Fragment> pageFragments = new ArrayList<>();//卡片页存放的fragment
    /**
     * Every successful 1004 response appends all of its medals here, and the "more" dialog shows
     * the whole list.
     */
    private List<UserProfile2.Medal> expertPlans = new ArrayList<>(); //勋章有几个

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(AppResources.LayoutRes.fragment_experts_prediction_details, container, false);
        // initViews must run first, because it calls readArguments, which fills masterId and
        // lotteryKey for loadDetail.
        initViews(contentView);
        loadDetail(masterId, lotteryKey);
        return contentView;
    }

    private void initViews(View contentView){
        readArguments();

        // The title and back button are set up only when hosted in TabHostActivity. The subtitle
        // falls back to "双色球" when no lottery key was passed.
        if (getActivity() instanceof TabHostActivity){
            AppUtil.setTextById(contentView, AppResources.IdRes.page_header_title, "预测详情页");
            AppUtil.setTextById(contentView, AppResources.IdRes.page_header_title_dou_sub, !TextUtils.isEmpty(lotteryKey)?TrendUtil.getDisplayName(lotteryKey):"双色球");
            AppUtil.setTextById(contentView, AppResources.IdRes.introduction,"");
            AppUtil.setClickListenerForIds(contentView, this, new int[]{AppResources.IdRes.back_btn});
        }

        tabGroup = (RadioGroup) contentView.findViewById(AppResources.IdRes.rg_prediction_detail);
        viewPager = (NoScrollViewPager) contentView.findViewById(AppResources.IdRes.vp_prediction_detail);
        collectText = (TextView) contentView.findViewById(AppResources.IdRes.tv_prediction_detail_collect);
        moreText = (TextView) contentView.findViewById(AppResources.IdRes.tv_prediction_detail_more);
        remindText = (TextView) contentView.findViewById(AppResources.IdRes.tv_experts_prediction_detail_remind);
        readNumberText = (TextView) contentView.findViewById(AppResources.IdRes.tv_prediction_detail_read_number);
        readCollectText = (TextView) contentView.findViewById(AppResources.IdRes.tv_prediction_detail_read_collect);
        nameText = (TextView) contentView.findViewById(AppResources.IdRes.tv_prediction_detail_name);
        reasonText = (TextView) contentView.findViewById(AppResources.IdRes.tv_prediction_detail_reason);
        noWinText = (TextView) contentView.findViewById(AppResources.IdRes.tv_prediction_detail_no_win);
        winNumberText = (TextView) contentView.findViewById(AppResources.IdRes.tv_experts_prediction_win_number);
        headView = (HeadPortraitView) contentView.findViewById(AppResources.IdRes.hpv_prediction_detail_head);
        reasonLayout = (RelativeLayout) contentView.findViewById(AppResources.IdRes.rl_prediction_detail_reason);
        collectLayout = (LinearLayout) contentView.findViewById(AppResources.IdRes.ll_prediction_detail_collect);
        badgeLayout = (LinearLayout) contentView.findViewById(AppResources.IdRes.ll_prediction_detail_badge);
        collectIcon = (ImageView) contentView.findViewById(AppResources.IdRes.iv_prediction_detail_collect);
        nameIcon = (ImageView) contentView.findViewById(AppResources.IdRes.iv_prediction_detail_name);

        // The guard keeps one pair of child fragments for the life of this fragment, so a
        // recreated view reuses them and currentFragment keeps pointing at the page shown.
        if (pageFragments.isEmpty()) {
            currentFragment = CurrentForecastFragment.newInstance(masterId,lotteryKey,predictId);
            pageFragments.add(currentFragment);
            PreviousForecastFragment previousFragment = PreviousForecastFragment.newInstance(masterId,lotteryKey,predictId);
            pageFragments.add(previousFragment);
        }
    }


    /**
     * Click and tab listeners are attached only here, after the profile has loaded, so taps before
     * that do nothing.
     */
    private void bindDetail(final UserProfile2 userProfile) {
        collectText.setOnClickListener(this);
        moreText.setOnClickListener(this);
        remindText.setOnClickListener(this);
        tabGroup.setOnCheckedChangeListener(this);
        winNumberText.setOnClickListener(this);
        headView.setOnClickListener(this);

        isCollected = userProfile.isFav;
        if (isCollected){
            collectText.setTextColor(Color.rgb(136, 136, 136));
            collectText.setText("已收藏");
            collectLayout.setBackgroundResource(AppResources.DrawableRes.bg_current_forecast_tv_fav_off);
            collectIcon.setVisibility(View.GONE);
        } else {
            collectText.setText("收藏");
        }

        String name = userProfile.user.name;
        int honorCount = userProfile.honorCount;
        // The favourite count is shown as plain digits because onSuccess parses readCollectText
        // back into an int when toggling.
        String read = userProfile.reviewCount +"";
        String favCount = userProfile.favCount+"";
        readNumberText.setText(read);
        readCollectText.setText(favCount);

        if (!TextUtils.isEmpty(name)) {
            nameText.setText(name);
        }
        winNumberText.setText("   (" + honorCount + "个)");


        if (!TextUtils.isEmpty(reason)){
            reasonLayout.setVisibility(View.VISIBLE);
            reasonText.setText(reason);
        }


        // medals must be non-null here; an empty list shows the "no medal" text instead of tiles.
        int objLength = userProfile.medals.size();

        if (objLength <= 0) {
            noWinText.setVisibility(View.VISIBLE);
        } else {
            if (objLength > 4){
                moreText.setVisibility(View.VISIBLE);
            }
            // 最多显示4个勋章
            int mark = objLength > 4 ? 4 : objLength;

            for (int i = 0; i < mark; i++) {
                // Each medal gets its own horizontal row holding a single tile a quarter of the
                // screen wide, so the tiles stack vertically.
                LinearLayout linearLayout = createBadgeRow();
                badgeLayout.addView(linearLayout);
                linearLayout.addView(createItemView(4,userProfile.medals.get(i).icon,userProfile.medals.get(i).honorText,
                        userProfile.medals.get(i).times,userProfile.medals.get(i).issues,userProfile.medals.get(i).count));
            }
        }

        // Both listeners are set before the pager adapter is attached below, so they are in place
        // before the child page binds its adapter and receives its data.
        currentFragment.setItemClickListener(new EventCallback() {
            @Override
            public void onEvent(int resultType, Object... resultData) {
                // The adapter is expected to pass the tapped PredictInfo as the first event
                // argument.
                CurrentForecastBean.PredictInfo info = (CurrentForecastBean.PredictInfo) resultData[0];
                // The id is also kept in categoryId so a later tap on the remind text pays for the
                // same prediction.
                categoryId = String.valueOf(info.predictId);
                showPayPage(masterId, lotteryKey, selectedOrderId, String.valueOf(info.predictId));
                CommonBase.logEvent("PREDICTION_ORDER", "click", "支付命令", getActivity());
            }
        });

        currentFragment.setLoadedListener(new CurrentForecastFragment.OnForecastLoadedListener() {
            @Override
            public void onForecastLoaded(int winCount, int loseCount, int drawCount, String issue) {
                // The prompt shows when winCount is neither -1 nor 0, drawCount is 0 and loseCount
                // is 1. Example: (1, 1, 0) shows it, while (0, 1, 0) or (1, 1, 1) does not. These
                // values come from the bean's isPredicted, masterType and isPaid.
                if (!(winCount ==-1||winCount==0)&&drawCount==0&&loseCount==1){
                    remindText.setVisibility(View.VISIBLE);
                    remindText.setText("付费查看全部方案");
                    needPay=true;
                }
                selectedOrderId = issue;
                // The portrait is set only once the current page has loaded, not in bindDetail
                // itself.
                headView.setPortrait(userProfile.user.icon, false);
            }
        });

        // The adapter is attached last, after both listeners on currentFragment have been set.
        viewPager.setAdapter(new PredictionPagerAdapter(getChildFragmentManager()));
    }

    private void saveRecentPreview(UserProfile2 profile) {
        recentPreviewDbManager = new RecentPreviewDbManager(getActivity());
        Notice notice = new Notice();
        if (profile != null && profile.user != null) {
            // A profile without a name is saved under the placeholder "(无名大神)"; a null profile or
            // user saves nothing.
            notice.setName(TextUtils.isEmpty(profile.user.name)? "(无名大神)" : profile.user.name);
            notice.setId(profile.user.id);
            notice.setLotteryKey(lotteryKey);
            // The view time is stored as epoch milliseconds in string form.
            notice.setViewTime(String.valueOf(System.currentTimeMillis()));
            notice.setIcon(profile.user.icon);
            recentPreviewDbManager.addPreview("tb_recentpreview", notice);
        }
    }

    public LinearLayout createBadgeRow() {
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        return linearLayout;
    }

    /**
     * The tile width is the screen width divided by numColums. Example: 1080 px over 4 columns
     * gives 270 px, with 5 px of padding on each side.
     */
    public View createItemView(final int numColums, final String imageUrl, final String title, final String contentText,final List<UserProfile2.Issue> issues,final int type) {

        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width / numColums, LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(lp);
        linearLayout.setPadding(5,5,5,5);
        linearLayout.setGravity(Gravity.CENTER);

        ImageView imageView = (ImageView)LayoutInflater.from(getContext()).inflate(AppResources.LayoutRes.item_live_prediction_img, linearLayout, false);

        // Glide loads the image as a URL or path.
        Glide.with(this).load(imageUrl).into(imageView);
        TextView titleText = new TextView(getContext());
        TextView contentTxt = new TextView(getContext());

        titleText.setText(title);
        titleText.setTextColor(Color.rgb(136, 136, 136));
        // setTextSize takes scaled pixels, so the 14 and 16 follow the user's font scale.
        titleText.setTextSize(14);
        titleText.setGravity(Gravity.CENTER);

        contentTxt.setText(contentText);
        contentTxt.setTextColor(Color.rgb(34, 34, 34));
        contentTxt.setTextSize(16);
        contentTxt.setGravity(Gravity.CENTER);

        linearLayout.addView(imageView);
        linearLayout.addView(titleText);
        linearLayout.addView(contentTxt);

        // Tapping a tile opens the honor dialog with the same image, title, text, issues and count
        // that built it.
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper.showAddHonorDialog(getContext(),imageUrl,title,contentText,issues,type);
            }
        });

        return linearLayout;
    }

    @Override
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {

        // 2011 is the request code showPayPage uses. Only a successful result clears the prompt
        // and reloads the current predictions.
        if (requestCode== 2011 && resultCode == Activity.RESULT_OK){
            remindText.setVisibility(View.GONE);
            needPay=false;
            if (currentFragment!=null){
                currentFragment.refresh();
            }

        }

    }

    /**
     * The keys match those CurrentForecastFragment.newInstance writes, plus "reason". getArguments
     * must be non-null.
     */
    private void readArguments() {
        masterId = getArguments().getString("master_id");
        lotteryKey = getArguments().getString("lottery_key");
        reason = getArguments().getString("reason");
        predictId = getArguments().getString("predict_id");
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // If checkedId matches neither button, the index stays 0 and the pager shows the current
        // page.
        int fragmentIndex = 0;
        RadioButton content = (RadioButton) group.findViewById(AppResources.IdRes.rb_prediction_detail_current);
        RadioButton bottom = (RadioButton) group.findViewById(AppResources.IdRes.rb_prediction_detail_issue);

        if (checkedId == AppResources.IdRes.rb_prediction_detail_current) {
            content.setBackgroundResource(AppResources.DrawableRes.shap_current_forecast_bt_week_solid);
            bottom.setBackgroundResource(AppResources.DrawableRes.shap_current_forecast_bt_month);

            content.setTextColor(Color.rgb(255, 255, 255));
            bottom.setTextColor(Color.rgb(217, 29, 54));
            fragmentIndex = 0;

            // The remind text is restored from needPay whenever the current tab is selected, and
            // is always hidden on the issue tab.
            if (needPay){
                remindText.setVisibility(View.VISIBLE);
            } else {
                remindText.setVisibility(View.GONE);
            }
        } else if (checkedId == AppResources.IdRes.rb_prediction_detail_issue) {
            content.setBackgroundResource(AppResources.DrawableRes.shap_current_forecast_bt_week);
            bottom.setBackgroundResource(AppResources.DrawableRes.shap_current_forecast_bt_month_solid);

            bottom.setTextColor(Color.rgb(255, 255, 255));
            content.setTextColor(Color.rgb(217, 29, 54));
            fragmentIndex = 1;
            if (remindText.getVisibility()==View.VISIBLE){
                remindText.setVisibility(View.GONE);
            }

        }

        if (viewPager != null) {
            viewPager.setCurrentItem(fragmentIndex);
        }
    }

    private void loadDetail(String masterId, String lotteryKey) {
        // When offline only a toast is shown; nothing retries the request later.
        if (AppUtil.isNetworkAvailable(getContext())){
            ApiRequester.getInstance().loadUserPredictDetail(1004,this,masterId, lotteryKey);
        } else {
            AppUtil.showToast(getActivity().getString(AppResources.StringRes.no_network),getContext());
        }
    }

    /**
     * The srcType, 1001 or 1002, routes the response back to the matching branch of onSuccess.
     */
    private void toggleCollect(int srcType,String masterId, String lotteryKey) {
        ApiRequester.getInstance().setMasterFavorite(srcType,this, masterId, lotteryKey);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();

        if (viewId == AppResources.IdRes.tv_prediction_detail_collect){
            // The UI flips only in onSuccess, so a failed request leaves the button in its
            // previous state.
            if (!isCollected){
                toggleCollect(1001, this.masterId, this.lotteryKey);
            } else {
                toggleCollect(1002, this.masterId, this.lotteryKey);
            }
        } else if (viewId == AppResources.IdRes.tv_prediction_detail_more){
            DialogHelper.showHonorMoreDialog(getContext(),expertPlans,rankText);
        } else if (viewId == AppResources.IdRes.tv_experts_prediction_detail_remind){
            // categoryId is still "" if no prediction has been tapped yet, and is sent that way.
            showPayPage(masterId, lotteryKey, selectedOrderId, categoryId);
            CommonBase.logEvent("PREDICTION_ORDER", "click", "支付命令", getActivity());
        } else if (viewId == AppResources.IdRes.tv_experts_prediction_win_number){
            AppUtil.openWebPage(getActivity(), "/html/rank_honor");
        } else if (viewId == AppResources.IdRes.hpv_prediction_detail_head){
            Intent intent = new Intent(getActivity(), SpecialistActivity.class);
            // userProfile is non-null here because this listener is attached only in bindDetail.
            intent.putExtra("config", SpecialistActivity.createConfig(userProfile.user.id+"", userProfile.user.icon, userProfile.user.name, 0));
            LoginManager.getInstance().requireLoginForIntent(getActivity(), intent);
        } else if (viewId == AppResources.IdRes.back_btn){
            getActivity().finish();
        }

    }

    /**
     * Request code 2011 is the one dispatchActivityResult checks, and "business" is fixed to
     * "rank".
     */
    protected void showPayPage(String masterId, String lotteryKey, String issue, String catageoryId) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("master_id", masterId);
        hashMap.put("lottery_key", lotteryKey);
        hashMap.put("issue", issue);
        hashMap.put("category_id", catageoryId);
        hashMap.put("business", "rank");

        Bundle bundle  = new Bundle();
        bundle.putBoolean("price_detail",true);
        bundle.putSerializable("data", hashMap);
        TabHostActivity.startForFragmentResult(getActivity(),2011, PayFragment.class, bundle);
    }

    @Override
    public void onSuccess(int srcType, Object result, Object rawResult) {

        if (srcType == 1001) { //收藏
            collectText.setText("已收藏");
            collectText.setTextColor(Color.rgb(136, 136, 136));
            collectLayout.setBackgroundResource(AppResources.DrawableRes.bg_current_forecast_tv_fav_off);
            collectIcon.setVisibility(View.GONE);
            // The displayed count is parsed and adjusted by one, so "12" becomes "13" here and
            // goes back to "12" on removal. A non-numeric label would make valueOf throw.
            int favCount = Integer.valueOf(readCollectText.getText().toString());
            favCount = favCount + 1;
            readCollectText.setText(favCount+"");
            isCollected = true;
            AppUtil.showToast("已收藏", getContext());
        } else if (srcType == 1002) { //取消收藏
            collectText.setText("收藏");

            collectText.setTextColor(Color.rgb(218, 84, 84));
            collectLayout.setBackgroundResource(AppResources.DrawableRes.bg_current_forecast_tv_fav);
            collectIcon.setVisibility(View.VISIBLE);
            int favCount = Integer.valueOf(readCollectText.getText().toString());
            favCount = favCount - 1;
            readCollectText.setText(favCount+"");
            isCollected = false;
            AppUtil.showToast("取消收藏", getContext());
        } else if (srcType == 1004) {//获取预测详情
            // The parsed profile is saved to recent previews before binding, and its medals are
            // appended to expertPlans for the "more" dialog.
            userProfile = UserProfile2.parse((JSONObject) result);
            saveRecentPreview(userProfile);
            rankText = userProfile.honorCount+"";
            expertPlans.addAll(userProfile.medals);
            bindDetail(userProfile);
        }
    }

    @Override
    public boolean onError(int srcType, Object result, Object rawResult) {
        // Errors are left to FragmentBase's default handling.
        return super.onError(srcType, result, rawResult);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The database manager exists only if a profile was saved, hence the null check.
        if(recentPreviewDbManager != null){
            recentPreviewDbManager.close();
        }
    }

    /**
     * Position 0 is the current page and 1 the previous page, matching the indexes
     * onCheckedChanged selects.
     */
    class PredictionPagerAdapter extends FragmentPagerAdapter {

        public PredictionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragments.get(position);
        }

        @Override
        public int getCount() {
            return pageFragments.size();
        }
    }
}
