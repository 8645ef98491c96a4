package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmebex.backend.ExpertRoutes;
import com.pelmebex.backend.UserRoutes;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.experimentalprediction.UnlockStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The prediction module's push links (switch on) and the v7 screens they reach. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2000dp")
public class ExpertPredictionTest {

    @Before
    public void switchOnAndLogIn() {
        PreferenceHelper.getInstance().putBoolean(SysInfo.predictionSwitchKey, true);
        AccountTest.logIn("13800000001", "abc123");
        ExpertRoutes.favourites.clear();
    }

    /** A function push carrying the link; its notification's tap fires the link, MainActivity routes it: the screen it opens. */
    static Activity open(String path) {
        try {
            com.igexin.sdk.PushManager.deliverTestMessage(new org.json.JSONObject().put("v", 1).put("type", 4).put("id", 801).put("mkey", "k" + System.nanoTime())
                    .put("title", path).put("content", path).put("url", "pelmebex://com.pelmebex.doubleball/" + path).toString().getBytes());
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        android.app.NotificationManager nm = RuntimeEnvironment.getApplication().getSystemService(android.app.NotificationManager.class);
        android.app.Notification n = await(() -> org.robolectric.Shadows.shadowOf(nm).getAllNotifications().stream()
                .filter(x -> path.equals(x.extras.getString(android.app.Notification.EXTRA_TITLE))).findFirst().orElse(null));
        return next(PushTest.tapped(n.contentIntent));
    }

    /** The activity the given one started, created and shown. */
    @SuppressWarnings("unchecked")
    static Activity next(Activity a) {
        Intent i = AccountTest.next(a);
        try {
            return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(i.getComponent().getClassName()), i).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static List<String> shows(Activity a) {
        return MoreTest.texts(a.getWindow().getDecorView());
    }

    static Activity showing(Activity a, String... texts) {
        try {
            await(() -> shows(a).containsAll(List.of(texts)));
        } catch (AssertionError e) {
            throw new AssertionError(a.getClass().getSimpleName() + " shows " + shows(a), e);
        }
        return a;
    }

    static void click(Activity a, String text) {
        AccountTest.find(a.getWindow().getDecorView(), text).performClick();
    }

    /** The logged-in seed user as the stand-in keeps him. */
    static org.json.JSONObject me() {
        return UserRoutes.users.get("13800000001");
    }

    @Test
    public void predictDetailShowsTheExpertHisHonoursOneTabPerPlanAndFavouritesHim() {
        Activity detail = showing(open("predict_detail?lottery_key=shuangseqiu&master_id=5001"), "红球神算", "周榜冠军", "红球20码", "红球独胆");
        // a free expert whose numbers are free this issue: the plan's numbers show
        assertTrue(shows(detail).containsAll(List.of("2026141期", "最近2期", "中2期", "连中2期", "01", "33")));
        // the plan's past predictions against the draws
        detail.findViewById(IdRes.previous).performClick();
        showing(next(detail), "2026140期", "2026139期");
        click(detail, "收藏");
        showing(detail, "已收藏");
        assertTrue(ExpertRoutes.favourites.get(User.getCurrent().id).contains("5001"));
        // the favourite shows on the collection page the "collection" link opens
        showing(open("collection"), "红球神算");
    }

    @Test
    public void pastForecastsShowTheWeekAndMonthRanksTheExpertHeldAtTheirDraws() throws Exception {
        // the next draw: among the 红球20码 experts only 蓝球王 covers its reds (红球神算 has no 10), and its week holds no other draw
        org.json.JSONObject draws = StandInApplication.backend.seed.getJSONObject("draws");
        org.json.JSONArray seeded = draws.getJSONArray("shuangseqiu"), drawn = new org.json.JSONArray()
                .put(new org.json.JSONObject().put("issue", "2026141").put("date", "2026-12-17").put("result", "08,10,16,21,25,30,05"));
        for (int i = 0; i < seeded.length(); i++) drawn.put(seeded.get(i));
        draws.put("shuangseqiu", drawn);
        try {
            Activity detail = showing(open("predict_detail?lottery_key=shuangseqiu&master_id=5001"), "红球神算");
            detail.findViewById(IdRes.previous).performClick();
            // every plan's tab loads; 2026139 is on the 红球20码 tab alone
            String shown = AccountTest.texts(showing(next(detail), "2026141期", "2026139期").getWindow().getDecorView());
            // 2026141: second of the week (蓝球王 hit it), first of the month (his hits of 2026139 and 2026140)
            assertTrue(shown, shown.contains("月榜 第1|周榜 第2|2026141期|"));
            assertTrue(shown, shown.contains("月榜 第1|周榜 第1|2026140期|"));
        } finally {
            draws.put("shuangseqiu", seeded);
        }
    }

    @Test
    public void myProfileLinkShowsTheCountsAndTheFavouriteExperts() {
        Activity detail = showing(open("predict_detail?lottery_key=shuangseqiu&master_id=5001"), "红球神算");
        click(detail, "收藏");
        showing(detail, "已收藏");
        Activity profile = open("my_profile?id=" + User.getCurrent().id + "&tab=0");
        await(() -> "1".contentEquals(((android.widget.TextView) profile.findViewById(IdRes.tv_praise_count)).getText()));
        // the list's first load fails: the error page; its retry loads the list, which replaces it
        StandInApplication.backend.forcedStatus.put("api/v7/rank/fanslist", 500);
        try {
            profile.findViewById(IdRes.ll_fans).performClick();
            Activity fans = showing(next(profile), "加载失败", "重新加载");
            StandInApplication.backend.forcedStatus.remove("api/v7/rank/fanslist");
            click(fans, "重新加载");
            showing(fans, "红球神算");
            assertFalse(shows(fans).contains("重新加载"));
        } finally {
            StandInApplication.backend.forcedStatus.remove("api/v7/rank/fanslist");
        }
    }

    @Test
    public void theUnlockGateShowsNumbersWhenFreeUnlockedOrPaidWithCoins() throws Exception {
        // free but not open this issue: locked, share to see; unlocked on this device: the numbers
        Activity locked = showing(open("predict_detail?lottery_key=shuangseqiu&master_id=5003"), "稳胆老李", "分享后可查看所有免费专家");
        assertFalse(shows(locked).contains("08"));
        // sharing to QQ: the stand-in reports QQ not installed, and the numbers stay locked
        click(locked, "分享后可查看所有免费专家");
        ShadowDialog.getLatestDialog().findViewById(IdRes.share_qq).performClick();
        assertEquals("无法打开QQ,请先安装QQ.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertFalse(AccountTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("出错了"));
        UnlockStore.getInstance().unlock("shuangseqiu", "2026141", "5003");
        showing(open("predict_detail?lottery_key=shuangseqiu&master_id=5003"), "08");
        // a paid expert: pay to see, here with coins (his price, 30 of the user's 50)
        AccountTest.logIn("13800000003", "keep333");
        Activity paid = showing(open("predict_detail?lottery_key=shuangseqiu&master_id=5002"), "蓝球王", "立即付费查看");
        click(paid, "立即付费查看");
        Activity pay = next(paid);
        AccountPayTest.payWith(pay, "caibi");
        AccountTest.click(ShadowDialog.getLatestDialog(), "确定");
        await(pay::isFinishing);
        assertEquals(20, UserRoutes.users.get("13800000003").optInt("coins"));
        AccountTest.returnResult(paid, pay);
        showing(paid, "点击查看号码");
        assertFalse(shows(paid).contains("立即付费查看"));
        click(paid, "点击查看号码");
        showing(next(paid), "蓝球定三", "04  09  14");
        // the purchase is in the records the "indent" link opens
        showing(open("indent"), "蓝球王");
    }

    @Test
    public void rankingLinksListTheExpertsByHitsAndOpenTheirDetail() {
        Activity ranking = showing(open("ranking_list?lottery_key=shuangseqiu&predict_id=1&sub_title=红球20码"), "当前排行", "红球神算");
        List<String> shown = shows(ranking);
        assertTrue(shown.indexOf("红球神算") < shown.indexOf("蓝球王"));
        View row = (View) AccountTest.find(ranking.getWindow().getDecorView(), "红球神算").getParent();
        row.findViewById(IdRes.group).performClick();
        showing(next(ranking), "红球神算", "红球20码");
        // the current streaks, the boards of every plan with their leaders
        showing(open("predict_successive?lottery_key=shuangseqiu&predict_id=2&sub_title=红球独胆"), "当前最大连中", "稳胆老李");
        showing(open("ranking_list?lottery_key=shuangseqiu"), "红球20码", "红球独胆", "蓝球3码", "蓝球王");
        // the week/month boards, and the refund-if-miss experts who published this issue
        showing(open("weekly_or_monthly?lottery_key=shuangseqiu"), "周月榜", "蓝球3码", "蓝球王");
        showing(open("weekly_or_monthly?lottery_key=shuangseqiu&predict_id=1&sub_title=红球20码"), "周榜", "月榜", "红球神算");
        Activity refund = showing(open("refund?lottery_key=shuangseqiu"), "蓝球王");
        assertFalse(shows(refund).contains("红球神算"));
    }

    @Test
    public void aPkGameIsJoinedWithCoinsAndShowsAmongTheFinishedOnes() throws Exception {
        Activity list = showing(open("pk?lottery_key=shuangseqiu"), "双色球第2026141期");
        click(list, "PK蓝球王的蓝球3码\n蓝球不在04、09、14中即PK成功");
        Activity game = showing(next(list), "蓝球王", "蓝球出04、09、14之外");
        ((android.widget.AdapterView<?>) game.findViewById(IdRes.prediction_grid)).performItemClick(null, 0, 0);
        ((android.widget.EditText) game.findViewById(IdRes.et_predict)).setText("2");
        game.findViewById(IdRes.submit).performClick();
        Activity pay = showing(next(game), "蓝球出04、09、14之外", "20", "120个");
        pay.findViewById(IdRes.pay).performClick();
        AccountTest.click(ShadowDialog.getLatestDialog(), "确定");
        await(pay::isFinishing);
        assertEquals(100, me().optInt("coins"));
        AccountTest.returnResult(game, pay);
        showing(next(game), "蓝球王", "等待开奖", "20旺彩币");
        Activity finished = showing(open("pk_detail?lottery_key=shuangseqiu"), "2026141期 蓝球出04、09、14之外\n等待开奖");
        click(finished, "2026141期 蓝球出04、09、14之外\n等待开奖");
        showing(next(finished), "蓝球王", "等待开奖");
    }

    @Test
    public void aPkPayIsRefusedWhenTheCoinsAreShort() {
        int coins = me().optInt("coins");
        // 20 units of 10 coins against the plan 1 of game 301
        Intent order = com.pelmebex.experimentalprediction.screen.PayGameActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), "1", "20", "301");
        Activity pay = showing(Robolectric.buildActivity(com.pelmebex.experimentalprediction.screen.PayGameActivity.class, order).setup().get(), "200", coins + "个");
        pay.findViewById(IdRes.pay).performClick();
        assertTrue(AccountTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("您的旺彩币不足"));
        AccountTest.click(ShadowDialog.getLatestDialog(), "取消");
        assertEquals(coins, me().optInt("coins"));
        assertTrue(ExpertRoutes.orders.values().stream().noneMatch(o -> o.optInt("price") == 200 && o.optBoolean("paid")));
    }

    @Test
    public void theFilterCountsHowManyOfThePickedExpertsPredictEachBall() {
        Activity filter = Robolectric.buildActivity(com.pelmebex.experimentalprediction.screen.FilterPredictionActivity.class,
                com.pelmebex.experimentalprediction.screen.FilterPredictionActivity.Launcher.createIntent(RuntimeEnvironment.getApplication(), "shuangseqiu")).setup().get();
        showing(filter, "红球20码", "全部专家", "前10名");
        filter.findViewById(IdRes.submit).performClick();
        // plan 红球20码, all experts, the top 10: two of the three published this issue, both with 01
        showing(next(filter), "红球20码-全部专家-前10名", "1人未发号", "01    2人", "09    1人", "10    1人");
    }

    @Test
    public void theRankGridLeadsToAnExpertsForecastsOfThisAndPastIssues() {
        Activity grid = showing(open("ranking_list?lottery_key=shuangseqiu"), "红球20码", "红球神算");
        ((View) AccountTest.find(grid.getWindow().getDecorView(), "红球20码").getParent()).findViewById(IdRes.pre_rankgrid_group).performClick();
        Activity ranks = showing(next(grid), "红球神算");
        ((View) AccountTest.find(ranks.getWindow().getDecorView(), "红球神算").getParent()).findViewById(IdRes.group).performClick();
        // this issue's plans with their records, and the past issues' numbers beside the draws
        showing(next(ranks), "红球神算", "双色球2026141期", "最近1期", "中0期", "连中 2期", "2026140期", "2026139期");
    }

    @Test
    public void recommendedExpertsAreThoseWhoPublishedWithTheirRecord() {
        Activity list = showing(Robolectric.buildActivity(com.pelmebex.experimentalprediction.screen.RecommendMasterListActivity.class,
                com.pelmebex.experimentalprediction.screen.RecommendMasterListActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), "shuangseqiu")).setup().get(),
                "红球神算\n近3期中2期", "蓝球王\n近2期中2期", "稳胆老李\n近3期中2期");
        click(list, "蓝球王\n近2期中2期");
        showing(next(list), "蓝球王", "蓝球3码");
    }

    @Test
    public void theHitStatisticsCountThePlansThatHitEachIssue() {
        Activity hits = showing(Robolectric.buildActivity(com.pelmebex.experimentalprediction.screen.PredictionHitListActivity.class,
                com.pelmebex.experimentalprediction.screen.PredictionHitListActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), "shuangseqiu")).setup().get(),
                "第2026140期\n红球20码 1\n红球独胆 1\n蓝球3码 1");
        click(hits, "第2026140期\n红球20码 1\n红球独胆 1\n蓝球3码 1");
        showing(next(hits), "红球神算\n01,03,05,08,09,11,12,14,15,17,19,20,22,24,26,27,29,31,32,33");
    }
}
