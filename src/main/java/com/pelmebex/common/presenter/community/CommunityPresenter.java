/*
 * Backs the community screen: it checks the logged-in user's profile, fetches notice messages and
 * pops up the newest unseen community notice, switches ad state by the configured ad type, and
 * plays, stops or destroys native ads. It also switches tabs in a ViewPager and refreshes the
 * fragments there. The view is set through attachView or bindView and set to null by detachView.
 * handleLiveMessages, dismissIfAwardPending, selectPredictionLottery and the 10005 ad branch all
 * use the view, so they need a bound view. Seen notice ids live in preferences between runs.
 */
package com.pelmebex.common.presenter.community;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.ads.AdManager;
import com.pelmebex.common.callback.base.BaseCallback;
import com.pelmebex.common.fragment.CommunityAttentionFragment;
import com.pelmebex.common.fragment.CommunityRoomFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.util.DialogHelper;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.LotteryTypeRegistry;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.domain.UserProfile;
import com.pelmebex.core.stats.StaticsReportAgent;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.view.CommonPopList;
import com.pelmebex.doubleball.MainActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.view.mvp.community.CommunityView;
import com.qq.e.ads.nativ.NativeMediaADData;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区Presenter类
 */
public class CommunityPresenter implements BaseCallback{
    private CommunityView view;

    @Override
    public void detachView() {
        if (null != view) {
            this.view = null;
        }
    }

    @Override
    public void attachView(Object v) {
        // Any object other than a CommunityView fails this cast.
        CommunityView communityView = (CommunityView) v;
        bindView(communityView);
    }


    public void bindView(CommunityView view) {
        this.view = view;
    }

    /**
     * 检查自己的资料是否完整
     *
     * @return true:资料完整
     */
    public boolean isProfileComplete() {
        // Complete means a logged-in user whose profile has a non-empty phone; with no user, the
        // result is false.
        User user = LoginManager.getInstance().getUser();

        boolean isOK = false;
        if (null != user) {
            UserProfile userProfile = user.getUserProfile();
            isOK = null != userProfile && !TextUtils.isEmpty(userProfile.getPhone());
        }

        return isOK;
    }

    public void loadLiveMessages() {
        // On success, each entry of the "data" array is parsed into a LiveMsg and passed on; if
        // "data" is missing, nothing happens.
        ApiRequester.getInstance().loadTopAndNoticeList(0, new ResponseListener() {
            @Override
            public void onSuccess(int statusCode, Object result, Object extraData) throws JSONException {
                JSONObject jsonResult = (JSONObject) result;
                JSONArray jsonArray = jsonResult.optJSONArray("data");
                ArrayList<Object> list;
                if (null != jsonArray) {
                    list = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws JSONException for a non-object entry, which
                        // onSuccess declares.
                        LiveMsg liveMsg = LiveMsg.fromJson(jsonArray.getJSONObject(i));
                        list.add(liveMsg);
                    }

                    handleLiveMessages(list);
                }
            }

            @Override
            public boolean onError(int statusCode, Object rawResult, Object extraData) {
                return true;
            }
        });
    }

    /**
     * Keeps only type-2 messages. On the first run, tracked by "is_new_user", it only records
     * their ids, so existing notices never pop up on a fresh install. On later runs, it drops
     * messages whose ids are already stored and shows the newest one left. It then stores the ids
     * of all current type-2 messages, which replaces the old list. Example: stored "a,b," and new
     * messages a(t=5), c(t=9), d(t=7) show c and store "a,c,d,".
     */
    private void handleLiveMessages(ArrayList list) {
        try {
            String idsString = "";
            if (PreferenceHelper.getInstance().getBooleanOrDefault("is_new_user", true)) {
                // The flag flips before the ids are gathered, so the next call takes the other
                // branch even if this one throws.
                PreferenceHelper.getInstance().putBoolean("is_new_user", false);
                for (int i = 0; i < list.size(); i++) {
                    Object o = list.get(i);
                    if (null != o && o instanceof LiveMsg) {
                        LiveMsg liveMsg = (LiveMsg) o;
                        if (liveMsg.type == 2) {//只接收社区信息
                            idsString += liveMsg.msgId + ",";
                        }
                    }
                }

                if (!TextUtils.isEmpty(idsString)) {
                    PreferenceHelper.getInstance().putString("notice_msg_ids", idsString);
                }

                return;
            } else {
                String ids = PreferenceHelper.getInstance().getString("notice_msg_ids");
                // String.split drops trailing empty strings, so "a,b," gives just "a" and "b".
                String[] strings = ids.split(",");
                ArrayList<LiveMsg> socialMsgList = new ArrayList<>();
                for (int i = 0; i < list.size(); i++) {
                    Object o = list.get(i);
                    if (null != o && o instanceof LiveMsg) {
                        LiveMsg liveMsg = (LiveMsg) o;
                        if (liveMsg.type == 2) {//只接收社区信息
                            socialMsgList.add(liveMsg);
                            idsString += liveMsg.msgId + ",";
                        }
                    }
                }

                //删除已记录的消息
                for (int i = 0; i < strings.length; i++) {
                    // Walking backwards keeps the indexes valid while removing; every copy of a
                    // matching id is removed.
                    for (int j = socialMsgList.size() - 1; j >= 0; j--) {
                        if (socialMsgList.get(j).msgId.equals(strings[i])) {
                            socialMsgList.remove(j);
                        }
                    }
                }
                // Starting at 0 means messages with publishTime of 0 or less are never shown. With
                // nothing left, no dialog appears. On a tie, the first message in response order
                // wins.
                long newest = 0;
                for (int i = 0; i < socialMsgList.size(); i++) {
                    newest = Math.max(newest, socialMsgList.get(i).publishTime);
                }

                for (int i = 0; i < socialMsgList.size(); i++) {
                    if (socialMsgList.get(i).publishTime == newest && newest != 0) {
                        DialogHelper.showSocialNoticeDialog(view.getActivity(), socialMsgList.get(i).content);
                        break;
                    }
                }
                // If there are no type-2 messages, the stored ids stay as they were.
                if (!TextUtils.isEmpty(idsString)) {
                    PreferenceHelper.getInstance().putString("notice_msg_ids", idsString);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理第一次登录社交平台奖励框提示框
     *
     * @return true:已处理
     */
    public boolean dismissIfAwardPending(CommonPopList mPopupList) {
        // Only when the activity is a MainActivity and CacheUtil.getBoolean2 reports "awardflag"
        // as false does this close the popup, show the award tip and return true.
        boolean isAwardTipDismissed = false;
        if (view.getActivity() instanceof MainActivity && !CacheUtil.getBoolean2(view.getActivity(), "awardflag")) {
            mPopupList.dismiss();
            ((MainActivity) view.getActivity()).showAwardTip();//显示领取奖励
            isAwardTipDismissed = true;
        }

        return isAwardTipDismissed;
    }

    /**
     * 选择预测彩种
     *
     * @param position 选择的彩种index
     */
    public void selectPredictionLottery(int position, Dialog loginDialog, CommonPopList mPopupList) {
        // The event is reported before the page opens.
        StaticsReportAgent.getInstance().report("publish_prediction", "process_graph", "select_lottery");
        Bundle mBundle = new Bundle();
        // position indexes LotteryTypeRegistry's types, and the chosen type's id goes into the
        // bundle.
        mBundle.putString("ik_flag_for_prediction", LotteryTypeRegistry.getInstance().types.get(position).id);
        view.openPredictionPage(mBundle);//选择预测彩种之后就进入发帖界面

        // Both dialogs may be null and close only after the prediction page has been asked to
        // open.
        if (null != loginDialog) {
            loginDialog.dismiss();
        }

        if (null != mPopupList) {
            mPopupList.dismiss();
        }
    }

    /**
     * 请求成功之后刷新列表
     */
    public void refreshFragmentsOnSuccess(ArrayList<Fragment> mList, ViewPager mViewPager) {
        // A one-shot flag, reset before use, so only the first call after a success refreshes.
        // Slots 0 and 1 must hold a CommunityRoomFragment and a CommunityAttentionFragment, or the
        // casts fail.
        if (CacheUtil.getBoolean2(DoubleBallApplication.getInstance().getApplicationContext(), "SUCCESS_FLAG")) {
            CacheUtil.putBoolean(DoubleBallApplication.getInstance().getApplicationContext(), "SUCCESS_FLAG", false);
            if (mViewPager != null && mList != null) {
                ((CommunityRoomFragment) mList.get(0)).selectLatestPage(true);
                ((CommunityAttentionFragment) mList.get(1)).refreshAndScrollToTop(true);
            }
        }
    }

    /**
     * 刷新信息流广告
     */
    public void updateInformationFlowAds() {
        // The loop leaves mAdItem as the last entry, and only that entry's type decides the
        // branch; for example, [type 10000, type 10005] takes 10005. Ad state changes only when
        // isUrlMismatch is true, and an unlisted type does nothing. An empty or missing list
        // disables ads and clears both caches.
        ArrayList<AdItem> mAdList = (ArrayList) AdConfigManager.getInstance().getAdItemMap().get("information_flow");
        if (mAdList != null && mAdList.size() > 0) {
            AdItem mAdItem = null;
            for (int i = 0; i < mAdList.size(); i++) {
                mAdItem = mAdList.get(i);
            }
            if (mAdItem != null && AdConfigManager.getInstance().isUrlMismatch()) {
                switch (mAdItem.type) {
                    case "10000":
                        AdManager.getInstance().clearFeedAds();
                        AdManager.getInstance().clearNativeAds();
                        AdManager.getInstance().setEnabled(false);
                        AdManager.getInstance().setLoading(false);
                        break;
                    case "10001":
                        AdManager.getInstance().requestAdConfig();
                        AdManager.getInstance().clearNativeAds();
                        AdManager.getInstance().setEnabled(true);
                        AdManager.getInstance().setLoading(false);
                        break;
                    case "10004":
                        AdManager.getInstance().setEnabled(false);
                        AdManager.getInstance().setLoading(false);
                        break;
                    case "10005":
                        // Ads refresh only if hasSocialAds is true and the IS_NEED_AD metadata
                        // parses as true; it defaults to "true" when absent. After that, feed ads
                        // are cleared, loading is set and ads are disabled either way.
                        if (AdManager.hasSocialAds(view.getActivity())) {
                            if (Boolean.parseBoolean(AppUtil.getMetaDataString(view.getActivity(), "IS_NEED_AD", "true"))) {
                                AdManager.getInstance().setContext(view.getActivity());
                                AdManager.getInstance().refreshAds();
                            }
                        }
                        AdManager.getInstance().clearFeedAds();
                        AdManager.getInstance().setLoading(true);
                        AdManager.getInstance().setEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        } else {
            AdManager.getInstance().clearFeedAds();
            AdManager.getInstance().clearNativeAds();
            AdManager.getInstance().setEnabled(false);
            AdManager.getInstance().setLoading(false);
        }
    }

    /**
     * 继续播放已经停止播放的广告
     */
    public void resumeAds(AdManager mAdManager) {
        // mAdManager must be non-null here, unlike in destroyAds. Every native ad is cast to
        // NativeMediaADData.
        if (mAdManager.getNativeAds() != null && mAdManager.getNativeAds().size() > 0) {
            for (int i = 0; i < mAdManager.getNativeAds().size(); i++) {
                NativeMediaADData nativeAd = (NativeMediaADData) mAdManager.getNativeAds().get(i);
                nativeAd.resume();
            }
        }
    }

    /**
     * 停止播放正在播放的广告
     */
    public void stopAds(AdManager mAdManager) {
        if (mAdManager.getNativeAds() != null && mAdManager.getNativeAds().size() > 0) {
            for (int i = 0; i < mAdManager.getNativeAds().size(); i++) {
                NativeMediaADData nativeAd = (NativeMediaADData) mAdManager.getNativeAds().get(i);
                nativeAd.stop();
            }
        }
    }

    /**
     * destroy ads
     */
    public void destroyAds(AdManager mAdManager) {
        if (mAdManager != null && mAdManager.getNativeAds() != null && mAdManager.getNativeAds().size() > 0) {
            for (int i = 0; i < mAdManager.getNativeAds().size(); i++) {
                NativeMediaADData nativeAd = (NativeMediaADData) mAdManager.getNativeAds().get(i);
                nativeAd.destroy();
            }
        }
    }

    /**
     * Switches the page, then refreshes the fragment at that position if it is a room or attention
     * fragment. A position past the list only switches the page. list must be non-null when the
     * pager is.
     */
    public void selectTab(int position, ViewPager itemViewPager, ArrayList<Fragment> list) {
        if (null != itemViewPager) {
            itemViewPager.setCurrentItem(position);
            if (position < list.size()) {
                Fragment fragment = list.get(position);
                if (fragment instanceof CommunityRoomFragment) {
                    ((CommunityRoomFragment) fragment).refreshChildren();
                } else if (fragment instanceof CommunityAttentionFragment) {
                    ((CommunityAttentionFragment) fragment).refreshLoginState();
                }
            }
        }
    }

    /**
     * @param position 大于2时不处理
     * @param list     要操作的fragments
     */
    public void selectFirstTab(int position, ArrayList<Fragment> list, ViewPager itemViewPager) {
        // Any position of 2 or less, negatives included, jumps to tab 0 without animation and
        // selects page 0 of the room fragment; list needs at least one entry.
        if (position <= 2 && null != itemViewPager) {
            itemViewPager.setCurrentItem(0, false);
            if (null != list) {
                Fragment fragment = list.get(0);
                if (fragment instanceof CommunityRoomFragment) {
                    ((CommunityRoomFragment) fragment).selectPage(0);
                }
            }
        }
    }

    /**
     * mViewPager must be non-null; a room fragment in the first slot switches to its hot page.
     */
    public void resetToFirstTab(ArrayList<Fragment> fragmentList, ViewPager mViewPager) {
        mViewPager.setCurrentItem(0);
        if (null != fragmentList) {
            Fragment fragment = fragmentList.get(0);
            if (fragment instanceof CommunityRoomFragment) {
                ((CommunityRoomFragment) fragment).selectHotPage();
            }
        }
    }

    /**
     * Refreshes every room and attention fragment in list and skips other types; list must be
     * non-null.
     */
    public void refreshFragments(ArrayList<Fragment> list) {
        for (int i = 0; i < list.size(); i++) {
            Fragment fragment = list.get(i);
            if (fragment instanceof CommunityRoomFragment) {
                ((CommunityRoomFragment) fragment).refreshChildren();
            } else if (fragment instanceof CommunityAttentionFragment) {
                ((CommunityAttentionFragment) fragment).refreshLoginState();
            }
        }
    }
}
