/*
 * Shows the user's prediction hub: rows that open collections, packages, recent browsing and
 * purchase history, plus a coin balance and package status loaded from the server. onCreateView
 * inflates the layout and wires the clicks. Each onResume rereads the local browsing count from
 * RecentPreviewDbManager and requests rank info from ApiRequester, with this fragment as the
 * ResponseListener. onSuccess or onError then hides the loading indicator that onLoadStart showed,
 * and onSuccess fills in the coin and package texts.
 */
package com.pelmebex.common.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelmebex.common.model.Progress;
import com.pelmebex.core.AppResources;
import com.pelmebex.core.base.EventLogger;
import com.pelmebex.core.base.FragmentBase;
import com.pelmebex.core.database.RecentPreviewDbManager;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.DataParser;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.DateUtil;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.login.LoginManager;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;

public class MyPredictionFragment extends FragmentBase implements View.OnClickListener, ResponseListener {
    private RelativeLayout myCollectionLayout;//我的收藏
    private RelativeLayout packagesLayout;//预测包
    private RelativeLayout recentPreviewLayout;//最近浏览
    private RelativeLayout payHistoryLayout;//购买记录
    private TextView coinsText;//我的旺彩币
    private TextView myCollectionCountText;//我的收藏数量
    private TextView recentPreviewCountText;//最近浏览数量
    private TextView toRechargeText;//去充值
    private TextView packagesText;//预测包
    private ImageView precisionPackageImage;//精准预测包
    /**
     * Created in onLoadStart on each resume and closed in onDestroy if one was created.
     */
    private RecentPreviewDbManager recentPreviewDb;//浏览历史数据库

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.fragment_myprediction, container, false);
        initViews(view);
        return view;
    }

    /**
     * Runs on every resume, so the counts refresh each time the screen comes back to the front.
     * The count is the size of the full preview list, and zero shows a placeholder text instead of
     * "0". The loading indicator shown here is hidden by onSuccess or onError, whichever the
     * request ends in.
     */
    private void onLoadStart() {
        recentPreviewDb = new RecentPreviewDbManager(getActivity());
        int recentPreviewCount = recentPreviewDb.getAllPreviews().size();

        if(recentPreviewCount >0) {
            recentPreviewCountText.setText(String.valueOf(recentPreviewCount));
        } else {
            recentPreviewCountText.setText("暂无浏览");
        }
        showLoading();
        ApiRequester.getInstance().loadMyRankInfo(1, this);
    }

    private void initViews(View view) {
        // setupTitle casts the host activity to TabHostActivity, so any other host throws
        // ClassCastException. It also reads the user's name from LoginManager, so getUser() must
        // return a user here.
        setupTitle();
        myCollectionLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_myprediction_mycollection);
        packagesLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_myprediction_packages);
        recentPreviewLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_myprediction_recentpreview);
        payHistoryLayout = (RelativeLayout) view.findViewById(AppResources.IdRes.rl_myprediction_payhistory);
        coinsText = (TextView) view.findViewById(AppResources.IdRes.tv_myprediction_coins);
        myCollectionCountText = (TextView) view.findViewById(AppResources.IdRes.tv_myprediction_mycollection);
        recentPreviewCountText = (TextView) view.findViewById(AppResources.IdRes.tv_myprediction_recent_preview);
        packagesText = (TextView) view.findViewById(AppResources.IdRes.tv_myprediction_packages);
        toRechargeText = (TextView) view.findViewById(AppResources.IdRes.tv_myprediction_to_recharge);
        precisionPackageImage = (ImageView) view.findViewById(AppResources.IdRes.iv_myprediction_precitionpackage);

        myCollectionLayout.setOnClickListener(this);
        packagesLayout.setOnClickListener(this);
        recentPreviewLayout.setOnClickListener(this);
        payHistoryLayout.setOnClickListener(this);
        toRechargeText.setOnClickListener(this);
        precisionPackageImage.setOnClickListener(this);
    }

    private void setupTitle() {
        ((TabHostActivity) getActivity()).setTitleVisible();
        ((TabHostActivity) getActivity()).setTitleText(LoginManager.getInstance().getUser().name);
    }

    @Override
    public void onClick(View v) {
        // Recharge and the recent-browsing row open directly. Collection and purchase history go
        // through requireLogin with a FragmentSpec for the target. The package image and the
        // package row log the same event and share openPackagePage.
        if (v.getId() == AppResources.IdRes.tv_myprediction_to_recharge) {//去充值
            TabHostActivity.startWithFragment(getActivity(), CoinRecharge2Fragment.class, null);
        }  else if(v.getId() == AppResources.IdRes.iv_myprediction_precitionpackage){//精准预测包
            EventLogger.logEvent("BAOYUEGUANGGAO", getActivity());
            openPackagePage();
        } else if(v.getId() == AppResources.IdRes.rl_myprediction_packages){//预测包
            EventLogger.logEvent("BAOYUEGUANGGAO", getActivity());
            openPackagePage();
        } else if(v.getId() == AppResources.IdRes.rl_myprediction_payhistory){//购买记录
            EventLogger.logEvent("WODE_GOUMAIJILU", getActivity());
            LoginManager.getInstance().requireLogin(v.getContext(), new FragmentSpec(BuyRecordsFragment.class, null));
        } else if(v.getId() == AppResources.IdRes.rl_myprediction_mycollection){//我的收藏
            EventLogger.logEvent("WODE_SHOUCANG", getActivity());
            LoginManager.getInstance().requireLogin(v.getContext(), new FragmentSpec(MyCollectionFragment.class, null));
        } else if(v.getId() == AppResources.IdRes.rl_myprediction_recentpreview){//最近浏览
            EventLogger.logEvent("ZUIXINLIULAN", getActivity());
            TabHostActivity.startWithFragment(getActivity(), RecentPreViewFragment.class, null);
        }
    }

    /**
     * 打开预测包页面
     */
    private void openPackagePage() {
        LoginManager.getInstance().getUser();
        // A logged-in user gets the package web page with the session id as the sid query
        // parameter; for example, sessionId "abc" gives "html/mytaocan?sid=abc". Anyone else goes
        // to LoginActivity with a null spec.
        if(User.isLoggedIn()) {
            String url = "html/mytaocan?sid="+LoginManager.getInstance().getUser().sessionId;
            AppUtil.openWebPage(getActivity(), url);
        }else{
            LoginActivity.startWithFragmentSpec(this.getActivity(),null);
        }
    }

    @Override
    public boolean onError(int requestId, Object error, Object response) {
        // Hides the indicator before delegating, so a failed request does not leave it showing.
        // The base class result is returned unchanged.
        hideLoading2();
        return super.onError(requestId, error, response);
    }

    @Override
    public void onSuccess(int requestId, Object responseJson, Object moreInfo) {
        hideLoading2();
        // The response is cast to JSONObject and parsed into a Progress, and getCurrent supplies
        // the coin count.
        Progress taocanInfo = DataParser.parseTaocanInfo((JSONObject)responseJson);
        coinsText.setText("我的旺彩币 " + taocanInfo.getCurrent());

        // On step 1 the note is parsed as a long and passed to DateUtil.formatElapsed to show the
        // time remaining. A non-numeric note makes Long.parseLong throw NumberFormatException. Any
        // other step shows the noopen string.
        if(taocanInfo.getDetail().getStep() == 1) {//已开通
            packagesText.setText(taocanInfo.getDetail().getTitle() + " 剩余" +
                    DateUtil.formatElapsed(Long.parseLong(taocanInfo.getDetail().getNote())));
        } else {//未开通
            packagesText.setText(AppResources.StringRes.noopen);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        onLoadStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when onLoadStart never ran, for example when the fragment is destroyed before its
        // first resume.
        if(recentPreviewDb != null) {
            recentPreviewDb.close();
        }
    }
}
