package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.AccountTest.find;
import static com.pelmebex.doubleball.AccountTest.next;
import static com.pelmebex.doubleball.AccountTest.open;
import static com.pelmebex.doubleball.AccountTest.texts;
import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.backend.RankRoutes;
import com.pelmebex.common.fragment.MasterSubmit3DFragment;
import com.pelmebex.common.fragment.MasterSubmitDaletouFragment;
import com.pelmebex.common.fragment.MasterSubmitQLCFragment;
import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.common.util.WebViewBridge;
import com.pelmebex.common.widget.xrecyclerview.XRecyclerView;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.view.NumsView;
import com.pelmebex.rank.TopRankFragment;

import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // tall enough that the lists lay out all their rows
public class RankTest {

    @Before
    public void loggedOut() {
        User.clearSession(RuntimeEnvironment.getApplication());
    }

    /** Tab 预测 of the main screen, once its grid shows the given category. */
    static Activity tabRank(String category) {
        MainActivity main = open(MainActivity.class, new Intent().putExtra("tab_name_to_select", "rank"));
        awaitText(main, category);
        return main;
    }

    static void awaitText(Activity a, String text) {
        awaitText(a.getWindow().getDecorView(), text);
    }

    static void awaitText(View v, String text) {
        try {
            await(() -> texts(v).contains(text));
        } catch (AssertionError timedOut) {
            throw new AssertionError(text + " not in " + texts(v) + " after " + backend.calls);
        }
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks. */
    static void click(Activity a, String text) {
        click(a.getWindow().getDecorView(), text);
    }

    static void click(View root, String text) {
        View v = find(root, text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
    }

    static TabHostActivity openNext(Activity a) {
        return open(TabHostActivity.class, await(() -> next(a)));
    }

    static String fragmentOf(Intent i) {
        return i.<HostActivitySpec>getParcelableExtra("khaf13x").fragmentSpecs.get(0).className;
    }

    @Test
    public void rankingOfACategoryOrdersTheExpertsByTheirHits() {
        Activity main = tabRank("红球25码");
        click(main, "红球25码");
        TabHostActivity list = openNext(main);
        awaitText(list, "近1期中0期");
        String shown = texts(list.getWindow().getDecorView());
        assertTrue(shown, shown.contains("双色球 - 红球25码 - 大师预测排行榜"));
        // free experts: 红蓝老张 hit both his drawn 25-number picks, 彩海拾贝 missed his one
        assertTrue(shown, shown.indexOf("红蓝老张|") < shown.indexOf("彩海拾贝|"));
        assertTrue(shown, shown.contains("近2期中2期"));
    }

    @Test
    public void offlineTheRankingLeavesNoLoadingDialogUp() {
        Activity main = tabRank("红球25码");
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(main, "红球25码");
        openNext(main);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** An expert's prediction from the ranking of his category. */
    static TabHostActivity prediction(String category, String expert) {
        Activity main = tabRank(category);
        click(main, category);
        TabHostActivity list = openNext(main);
        awaitText(list, expert);
        click(list, expert);
        return openNext(list);
    }

    @Test
    public void anExpertsPredictionShowsHisRecordAndNumbersAndIsFavourited() {
        AccountTest.logIn("13800000001", "abc123");
        TabHostActivity detail = prediction("红球25码", "红蓝老张");
        awaitText(detail, "第2026140期|中6|03|08|14|19|27|31|09|");

        detail.findViewById(IdRes.favs).performClick();
        await(() -> "专家收藏成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(RankRoutes.favourites.get("1001").contains("1001"));

        detail.findViewById(IdRes.view_nums_btn).performClick();
        TabHostActivity nums = openNext(detail);
        awaitText(nums, "04  12  29");
        assertTrue(texts(nums.getWindow().getDecorView()).contains("红球杀三"));

        nums.findViewById(IdRes.opt_btn).performClick(); // 查看总战绩: his record of the category group
        TabHostActivity record = openNext(nums);
        awaitText(record, "开奖期号|红球25码|红球20码|红球12码||2026140期|中|-|-||2026139期|中|");
    }

    @Test
    public void aPaidPredictionOpensThePayScreenAndShowsTheNumbersOncePaidWithCoins() {
        AccountTest.logIn("13800000001", "abc123");
        int coins = com.pelmebex.backend.UserRoutes.users.get("13800000001").optInt("coins");
        TabHostActivity detail = prediction("蓝球定三", "三D小王");
        awaitText(detail, "第2026140期");
        detail.findViewById(IdRes.view_nums_btn).performClick();
        Intent order = await(() -> next(detail));
        assertEquals(PayFragment.class.getName(), fragmentOf(order));
        TabHostActivity pay = open(TabHostActivity.class, order);
        AccountPayTest.payWith(pay, "caibi");
        AccountTest.click(ShadowDialog.getLatestDialog(), "确定");
        await(pay::isFinishing);
        assertEquals(coins - 8, com.pelmebex.backend.UserRoutes.users.get("13800000001").optInt("coins")); // his price in 双色球
        AccountTest.returnResult(detail, pay);
        awaitText(openNext(detail), "02  07  13");
    }

    /** An entry of the "more" menu of tab 预测. */
    static TabHostActivity fromMoreMenu(int item) {
        Activity main = tabRank("红球25码");
        main.findViewById(IdRes.fragment_layout_2).findViewById(IdRes.more).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        return openNext(main);
    }

    static Intent profileFromFavourites(String expert) {
        TabHostActivity favourites = fromMoreMenu(IdRes.goto_myfavorite);
        awaitText(favourites, expert);
        click(favourites, expert);
        Intent profile = await(() -> next(favourites));
        assertEquals(SpecialistActivity.class.getName(), profile.getComponent().getClassName());
        return profile;
    }

    @Test
    public void searchShowsHotExpertsFindsOneAndKeepsTheKeyword() {
        AccountTest.logIn("13800000001", "abc123");
        TabHostActivity search = fromMoreMenu(IdRes.goto_search);
        awaitText(search, "彩海拾贝");
        ((EditText) search.findViewById(IdRes.content_input)).setText("三D");
        search.findViewById(IdRes.search).performClick();
        View results = search.findViewById(IdRes.search_results_list);
        awaitText(results, "三D小王");
        click(results, "三D小王");
        assertEquals("1003", await(() -> next(search)).getBundleExtra("config").getString(SpecialistActivity.IK_USERID));

        awaitText(fromMoreMenu(IdRes.goto_search), "三D|");
    }

    @Test
    public void favouriteExpertsListOpensTheirProfiles() {
        AccountTest.logIn("13800000001", "abc123");
        Intent profile = profileFromFavourites("三D小王");
        assertEquals("1003", profile.getBundleExtra("config").getString(SpecialistActivity.IK_USERID));
    }

    @Test
    public void aProfileShowsRecordAndPostsAndFollowThenUnfollow() {
        AccountTest.logIn("13800000001", "abc123");
        Activity profile = open(SpecialistActivity.class, profileFromFavourites("三D小王"));
        awaitText(profile, "只看蓝球");
        awaitText(profile, "蓝球定三  2中2");
        awaitText(profile, "福彩3D今晚胆码3，和值12附近");
        TextView fans = profile.findViewById(IdRes.tv_fans_count);
        assertEquals("0", fans.getText().toString());

        profile.findViewById(IdRes.page_header_praise).performClick();
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", fans.getText().toString());
        assertTrue(backend.calls.contains("GET api/v6/user/follow"));
        profile.findViewById(IdRes.page_header_praise).performClick();
        await(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", fans.getText().toString());
        assertTrue(backend.calls.contains("GET api/v6/user/unfollow"));
    }

    @Test
    public void anExpertsRewardsScrolledToTheEndShowEachRewardOnce() {
        AccountTest.logIn("13800000003", "keep333");
        TabHostActivity search = fromMoreMenu(IdRes.goto_search);
        ((EditText) search.findViewById(IdRes.content_input)).setText("红蓝");
        search.findViewById(IdRes.search).performClick();
        View results = search.findViewById(IdRes.search_results_list);
        awaitText(results, "红蓝老张");
        click(results, "红蓝老张");
        Activity profile = open(SpecialistActivity.class, await(() -> next(search)));
        ((TabLayout) profile.findViewById(IdRes.tabs)).getTabAt(2).select(); // 打赏
        String reward = "跟着红蓝老张中了五等奖";
        awaitText(profile, reward);
        View list = find(profile.getWindow().getDecorView(), reward);
        while (!(list instanceof XRecyclerView)) list = (View) list.getParent();
        XRecyclerView rewards = (XRecyclerView) list;
        rewards.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE); // as a scroll that stops at the list's end
        // the page after his only reward is empty, and the list says there is no more
        await(() -> texts(rewards).contains("没有更多了") || shown(rewards, reward) > 1);
        assertEquals(texts(rewards), 1, shown(rewards, reward));
    }

    /** How many of the view's texts are the given one. */
    static int shown(View v, String text) {
        return texts(v).split(Pattern.quote(text + "|"), -1).length - 1;
    }

    /** The master-home web page from the "more" menu of tab 预测 (its WebView and its HTML). */
    static Object[] masterHome() throws Exception {
        TabHostActivity home = fromMoreMenu(IdRes.goto_predict);
        WebView web = PushTest.find(home.getWindow().getDecorView(), WebView.class);
        String url = await(() -> shadowOf(web).getLastLoadedUrl());
        return new Object[]{home, web, new String(new URL(url).openStream().readAllBytes(), StandardCharsets.UTF_8)};
    }

    /** Runs the page's link for the action as the page's script does, through the app's JS bridge. */
    static Intent follow(Object[] home, String action) throws Exception {
        Matcher link = Pattern.compile("WangcaiJsBridgeV1.invoke\\('([^']+)','(" + action + ")'\\)").matcher((String) home[2]);
        assertTrue(action, link.find());
        ((WebViewBridge) shadowOf((WebView) home[1]).getJavascriptInterface("WangcaiJsBridgeV1")).invoke(link.group(1), link.group(2));
        return await(() -> next((Activity) home[0]));
    }

    static void pick(NumsView balls, int from, int to) {
        for (int i = from; i < to; i++) balls.getNumber(i).performClick();
    }

    @Test
    public void aMasterPublishesHisForecastFromTheMasterHomePageAndSharesIt() throws Exception {
        AccountTest.logIn("13800000001", "abc123");
        Object[] home = masterHome();
        assertTrue((String) home[2], ((String) home[2]).contains("双色球 已发布1期"));
        assertEquals(MasterSubmitDaletouFragment.class.getName(), fragmentOf(follow(home, "master-submit-predictiondaletou")));
        assertEquals(MasterSubmit3DFragment.class.getName(), fragmentOf(follow(home, "master-submit-predictionfucai3d")));
        assertEquals(MasterSubmit3DFragment.class.getName(), fragmentOf(follow(home, "master-submit-predictionpailie3")));
        assertEquals(MasterSubmitQLCFragment.class.getName(), fragmentOf(follow(home, "master-submit-predictionqilecai")));

        TabHostActivity submit = open(TabHostActivity.class, follow(home, "master-submit-predictionshuangseqiu"));
        NumsView reds = submit.findViewById(IdRes.selection_reds_view), blues = submit.findViewById(IdRes.selection_blues_view);
        int[][] steps = {{0, 25}, {25, 31}, {0, 5}, {5, 10}};
        for (int step = 0; step < 4; step++) {
            pick(step < 2 ? reds : blues, steps[step][0], steps[step][1]);
            submit.findViewById(IdRes.save_btn).performClick();
        }
        awaitText(submit, "红球独胆|1|红球双胆|1 2|"); // the confirmation: each category from the ranked picks
        submit.findViewById(IdRes.checkbox_share_txt).performClick();
        submit.findViewById(IdRes.set_btn).performClick();
        await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        awaitText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "分享到QQ空间等社交网络，大幅提高你的销量以及知名度。");
        assertTrue(((String) masterHome()[2]).contains("双色球 已发布2期"));
    }

    @Test
    public void aMastersPublishedForecastsFromTheMasterHomePage() throws Exception {
        AccountTest.logIn("13800000001", "abc123");
        TabHostActivity history = open(TabHostActivity.class, follow(masterHome(), "master-prediction-historyshuangseqiu"));
        awaitText(history, "双色球第2026141期预测");
        ListView list = history.findViewById(IdRes.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TabHostActivity detail = openNext(history);
        awaitText(detail, "2026141 期");
        awaitText(detail, "红球25码");
        assertTrue(backend.calls.contains("GET api/v3/rank/predictiondetail"));
    }

    @Test
    public void topListsOrderMastersBySalesAndBuyersByPurchasesAndOpenAnExpert() {
        AccountTest.logIn("13800000001", "abc123");
        Activity main = tabRank("红球25码");
        TopRankFragment.launch(main, 0); // the screen's own entry: nothing in the program routes to it
        TabHostActivity top = openNext(main);
        ViewGroup pages = top.findViewById(IdRes.pager);
        awaitText(pages.getChildAt(0), "红蓝老张");
        String sales = texts(pages.getChildAt(0));
        assertTrue(sales, sales.indexOf("三D小王") < sales.indexOf("红蓝老张")); // his predictions sold three times
        awaitText(pages.getChildAt(1), "彩海拾贝");

        click(pages.getChildAt(0), "三D小王");
        TabHostActivity expert = openNext(top);
        awaitText(expert, "只看蓝球");
        TextView ups = expert.findViewById(IdRes.good);
        assertEquals("5", ups.getText().toString());
        ups.performClick();
        await(() -> "6".contentEquals(ups.getText()));
    }
}
