package com.pelmebex.core.datahandler;

import com.pelmebex.common.lotteryopen.lotteryconfig.LotteryConfig;
import com.pelmebex.push.PushCenter;
import com.pelmebex.core.domain.User;
import com.pelmebex.push.PushManager;

import java.util.HashMap;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Request facade of the push, ad and prediction screens; each call goes out through the
 * matching ApiRequester endpoint.
 */
public class DataHandler {
    private static final DataHandler instance = new DataHandler();

    private DataHandler() {
    }

    public static DataHandler getInstance() {
        return instance;
    }

    public static DataHandler get() {
        return instance;
    }

    // 进入支付页前记录的来源页、方案(或入口)和用户
    public String payFirstPage;
    public String payFrom;
    public String payUserId;

    public void setPayInfo(String firstPage, String from, String userId) {
        payFirstPage = firstPage;
        payFrom = from;
        payUserId = userId;
    }

    public void logPayEntry(String firstPage, String from, String userId) {
        setPayInfo(firstPage, from, userId);
    }

    /**
     * 广告配置，test 为测试接口
     */
    public void request(int requestCode, ResponseListener l, boolean test, long lastTime) {
        ApiRequester.getInstance().loadAdConfig(requestCode, l, test, lastTime);
    }

    /**
     * 彩币支付方案
     */
    public void request(int requestCode, ResponseListener l, HashMap<String, String> params) {
        ApiRequester.getInstance().payRankWithCaibi(requestCode, l, params);
    }

    /**
     * 订单状态
     */
    public void query(int requestCode, String orderId, ResponseListener l) {
        ApiRequester.getInstance().loadTradeStatus(requestCode, orderId, l);
    }

    /**
     * 带登录签名的页面地址
     */
    public String getConfigUrl(String action) {
        return ApiRequester.getInstance().getMasterLoginUrl(action);
    }

    /**
     * 上报推送 client id
     */
    public void reportPushClientId(int requestCode, String clientId, String platform, String version,
                                   PushManager.PushType pushType, String userId, String appFlag,
                                   String deviceId, ResponseListener l) {
        PushCenter.PushChannel channel = pushType == PushManager.PushType.MI
                ? PushCenter.PushChannel.MI : PushCenter.PushChannel.GETUI;
        ApiRequester.getInstance().reportPushOnline(requestCode, clientId, platform, appFlag, channel,
                userId, version, deviceId, l);
    }

    /**
     * 按期号查开奖，issues 为逗号分隔的期号
     */
    public void queryLotteryByIssue(int requestCode, ResponseListener l, LotteryConfig config, String issues) {
        ApiRequester.getInstance().loadLotteryNumBatch(requestCode, l, config, issues);
    }

    /**
     * 收藏(1001)或取消收藏(1002)专家
     */
    public void submitAction(int requestCode, ResponseListener l, String masterId, String lotteryKey) {
        ApiRequester.getInstance().setMasterFavorite(requestCode, l, masterId, lotteryKey);
    }

    public void record(int requestCode, ResponseListener l, String masterId, String lotteryKey) {
        submitAction(requestCode, l, masterId, lotteryKey);
    }

    public void search(int requestCode, String keyword, int page, ResponseListener l) {
        ApiRequester.getInstance().searchMasters(requestCode, keyword, page, l);
    }

    public void requestHotUsers(int requestCode, ResponseListener l) {
        ApiRequester.getInstance().loadHotMasters(requestCode, l);
    }

    public void follow(int requestCode, ResponseListener l, String userId, boolean follow) {
        ApiRequester.getInstance().setFollowUser(requestCode, l, userId, follow);
    }

    public void getCurrentForecast(int requestCode, ResponseListener l, String masterId, String lotteryKey, String issue) {
        ApiRequester.getInstance().loadCurrentPredict(requestCode, l, masterId, lotteryKey, issue, null);
    }

    /**
     * 已购方案，cursor 为 0 取第一页
     */
    public void requestData(int requestCode, int cursor, ResponseListener l) {
        ApiRequester.getInstance().loadMyPurchase(requestCode, cursor, l);
    }

    /**
     * 收藏的专家
     */
    public void requestCollectionList(int requestCode, int offset, String lotteryKey, String userId, ResponseListener l) {
        ApiRequester.getInstance().loadMyFavMasters(requestCode, offset, lotteryKey, l);
    }

    /**
     * 专家榜前几名
     */
    public void requestTopExperts(int requestCode, String lotteryKey, ResponseListener l) {
        ApiRequester.getInstance().loadRankByType(requestCode, l, lotteryKey, 0);
    }

    /**
     * 推荐专家的方案
     */
    public void requestRecommendPredictions(int requestCode, String lotteryKey, int count, int page, ResponseListener l) {
        ApiRequester.getInstance().loadRecommendMasters(requestCode, l, lotteryKey, page, count);
    }

    /**
     * 最新发布的方案，page 为上一页最后一条的 id
     */
    public void requestLatestPredictions(int requestCode, String lotteryKey, int count, int page, ResponseListener l) {
        ApiRequester.getInstance().loadLastPredicts(requestCode, l, lotteryKey, "", page, count);
    }

    /**
     * 不中退款的方案
     */
    public void requestRefundPredictions(int requestCode, String lotteryKey, ResponseListener l) {
        get(requestCode, "/v7/rank/refundpredict", l, "lottery_key", lotteryKey);
    }

    /**
     * 收藏专家的方案
     */
    public void requestFavoritePredictions(int requestCode, String lotteryKey, int count, int page, ResponseListener l) {
        ApiRequester.getInstance().loadMyFavMasters(requestCode, page, lotteryKey, l);
    }

    /**
     * 专家列表的分类标签
     */
    public void requestExpertTabs(int requestCode, ResponseListener l, String lotteryKey, String issue) {
        get(requestCode, "/v7/rank/experttabs", l, "lottery_key", lotteryKey, "issue", issue);
    }

    /**
     * 用户收藏的专家及其彩种
     */
    public void requestFansList(int requestCode, String userId, int count, int page, ResponseListener l) {
        get(requestCode, "/v7/rank/fanslist", l, "user_id", userId, "count", String.valueOf(count), "page", String.valueOf(page));
    }

    /**
     * 周月榜的方案和各榜前几名
     */
    public void requestPredictionNotice(int requestCode, ResponseListener l, String lotteryKey) {
        ApiRequester.getInstance().loadPeriodRankIndex(requestCode, l, lotteryKey);
    }

    /**
     * 专家的最新动态
     */
    public void requestRealtimeInfo(int requestCode, ResponseListener l, String lotteryKey) {
        get(requestCode, "/v7/rank/realtimeinfo", l, "lottery_key", lotteryKey);
    }

    /**
     * 用户主页的获赞数和粉丝数；发出整段应答的文本
     */
    public Observable<String> fetchProfile(String userId) {
        return text("/v7/user/profile", "user_id", userId);
    }

    /**
     * 专家的最新动态（跑马灯）；发出整段应答的文本
     */
    public Observable<String> getRealtimeInfo(String lotteryKey) {
        return text("/v7/rank/realtimeinfo", "lottery_key", lotteryKey);
    }

    private static Observable<String> text(final String path, final String... keyValues) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) {
                RequestSpec spec = spec(0, path, new ResponseListener() {
                    @Override
                    public void onSuccess(int requestCode, Object result, Object bypass) {
                        emitter.onNext(String.valueOf(result));
                        emitter.onComplete();
                    }

                    @Override
                    public boolean onError(int requestCode, Object result, Object bypass) {
                        emitter.onError(result instanceof Throwable ? (Throwable) result : new Exception(String.valueOf(result)));
                        return true;
                    }
                }, keyValues);
                spec.resultType = 1;
                ApiRequester.getInstance().dispatch(spec);
            }
        });
    }

    private static RequestSpec spec(int requestCode, String path, ResponseListener l, String... keyValues) {
        HashMap<String, String> params = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                params.put(keyValues[i], keyValues[i + 1]);
            }
        }
        RequestSpec spec = new RequestSpec();
        spec.requestCode = requestCode;
        spec.url = UrlBuilder.getInstance().buildSecureUrl(path);
        spec.parameter = params;
        spec.user = User.getCurrent();
        spec.responseListener = l;
        return spec;
    }

    private static void get(int requestCode, String path, ResponseListener l, String... keyValues) {
        ApiRequester.getInstance().dispatch(spec(requestCode, path, l, keyValues));
    }
}
