package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.fragment.LotteryResultDetailFragment;
import com.pelmebex.common.fragment.LotteryResultListByKeyFragment;
import com.pelmebex.common.fragment.QueryFragment;
import com.pelmebex.common.fragment.SpecialLotteryResultDetailFragment;
import com.pelmebex.backend.ResultRoutes;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;
import com.pelmebex.core.util.LotteryConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.TabHostActivity;

@RunWith(RobolectricTestRunner.class)
public class LotteryResultsTest {

    /** The lottery configs the app loads at start (once per expiry period, so maybe in an earlier test). */
    static void configs(String code) {
        if (LotteryConfigLoader.lotteryConfigs.get(code) == null) {
            com.pelmebex.core.datahandler.ApiRequester.getInstance().loadLotteryConfig(0, null, true);
        }
        await(() -> LotteryConfigLoader.lotteryConfigs.get(code));
    }

    /** The intent LotteryHomeFragment.onItemClick starts for a lottery row that is not followed. */
    private static Intent historyIntent(String code, String name) {
        configs(code);
        return TabHostActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentSpec(LotteryResultListByKeyFragment.class)
                        .setTitle(name + "\u5f00\u5956\u5217\u8868")
                        .putString("klk11c", code));
    }

    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static List<String> issues(LoadMoreAdapter a) {
        List<String> out = new ArrayList<>();
        for (Object o : a.getData()) if (o instanceof LotteryResult) out.add(((LotteryResult) o).issue);
        return out;
    }

    @Test
    public void historyPagesThroughEveryDrawToTheEnd() {
        // home tab row 双色球 -> its lottery page -> the latest draw -> the draw history
        Activity page = Robolectric.buildActivity(TabHostActivity.class, lotteryPageIntent("shuangseqiu", "双色球", "2026140")).setup().get();
        View latest = await(() -> page.findViewById(R.id.lottery_result_normal));
        latest.performClick();
        Activity host = Robolectric.buildActivity(TabHostActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ListView list = await(() -> findList(host));
        LoadMoreAdapter adapter = (LoadMoreAdapter) list.getAdapter();
        await(() -> issues(adapter).size() >= 2);
        for (int i = 0; i < 5; i++) {
            adapter.loadMore();
            await(() -> !adapter.hasLoadingFooter());
        }
        assertEquals(List.of("2026140", "2026139", "2026138", "2026137", "2026136"), issues(adapter));
        adapter.loadMore(); // past the oldest page: nothing more is asked for
        assertFalse(adapter.hasLoadingFooter());
        assertTrue(backend.calls.contains("GET api/v6/lotterynums/list/shuangseqiu/0"));
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        assertTrue(texts(list, new ArrayList<>()).toString(), texts(list, new ArrayList<>()).contains("2026140期"));
    }

    @Test
    public void historyComesFromTheFileCacheWhenTheServerFails() {
        // the file cache lives on the SD card: a phone with one mounted
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        ((com.pelmebex.common.DoubleBallApplication) RuntimeEnvironment.getApplication()).initCacheDir();
        Activity first = Robolectric.buildActivity(TabHostActivity.class, historyIntent("fucai3d", "福彩3D")).setup().get();
        await(() -> issues((LoadMoreAdapter) findList(first).getAdapter()).size() >= 2);
        backend.forcedStatus.put("api/v6/lotterynums/list/fucai3d/-1", 500);
        try {
            Activity again = Robolectric.buildActivity(TabHostActivity.class, historyIntent("fucai3d", "福彩3D")).setup().get();
            LoadMoreAdapter adapter = (LoadMoreAdapter) findList(again).getAdapter();
            await(() -> issues(adapter).size() >= 2);
            assertEquals(List.of("2026337", "2026336"), issues(adapter).subList(0, 2));
        } finally {
            backend.forcedStatus.clear();
        }
    }

    /** The lottery's draw history (as its home tab row opens it) -> the draw in this row: its detail screen. */
    private static Activity drawDetail(String code, String name, int row) {
        Activity history = Robolectric.buildActivity(TabHostActivity.class, historyIntent(code, name)).setup().get();
        ListView list = await(() -> findList(history));
        await(() -> issues((LoadMoreAdapter) list.getAdapter()).size() >= 2);
        list.performItemClick(null, row, row);
        return Robolectric.buildActivity(TabHostActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
    }

    @Test
    public void drawDetailShowsPrizeTableAndWhereWonByProvince() {
        Activity detail = drawDetail("shuangseqiu", "双色球", 0);
        View whereWon = detail.findViewById(R.id.win_where_lly);
        await(() -> whereWon.getVisibility() == View.VISIBLE);
        List<String> prizes = await(() -> {
            List<String> t = texts(detail.findViewById(R.id.winner_detail), new ArrayList<>());
            return t.size() >= 6 ? t : null;
        });
        assertEquals(List.of("奖级", "注数", "金额", "一等奖", "7", "6012345"), prizes.subList(0, 6));
        assertTrue(backend.calls.contains("POST api/v7/provinces/lotteryinfo"));

        whereWon.performClick();
        Activity where = Robolectric.buildActivity(TabHostActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        android.support.v4.view.ViewPager pager = where.findViewById(R.id.viewpager);
        assertEquals(6, pager.getAdapter().getCount());
        assertEquals("一等奖", pager.getAdapter().getPageTitle(0).toString());
        com.pelmebex.common.model.WinWhere first = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getArguments().getParcelable("data");
        assertEquals("北京", first.details.get(0).provinceName);
        assertEquals(1, first.details.get(0).winCount);
    }

    @Test
    public void fucai3dDrawShowsWhereWonByProvinceMostDirectWinsFirst() {
        Activity detail = drawDetail("fucai3d", "福彩3D", 0);
        View whereWon = detail.findViewById(R.id.win_where_lly);
        await(() -> whereWon.getVisibility() == View.VISIBLE && texts(detail.findViewById(R.id.winner_detail), new ArrayList<>()).contains("12034"));
        whereWon.performClick();
        Activity where = Robolectric.buildActivity(TabHostActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        View rows = where.findViewById(R.id.win_where_rv);
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        List<String> t = texts(rows, new ArrayList<>());
        assertTrue(t.toString(), t.contains("组6注数") && t.indexOf("山东") >= 0 && t.indexOf("山东") < t.indexOf("北京"));
    }

    @Test
    public void drawWithoutProvinceDataShowsNoWhereWonRow() {
        Activity detail = Robolectric.buildActivity(TabHostActivity.class, TabHostActivity.createIntent(RuntimeEnvironment.getApplication(),
                new FragmentSpec(LotteryResultDetailFragment.class).setTitle("双色球")
                        .putString("klk11c", "shuangseqiu").putString("kli11d", "2026139"))).setup().get();
        await(() -> texts(detail.findViewById(R.id.winner_detail), new ArrayList<>()).contains("7834512"));
        await(() -> backend.calls.contains("POST api/v7/provinces/lotteryinfo"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.GONE, detail.findViewById(R.id.win_where_lly).getVisibility());
    }

    /** Clicks the lottery's row on the home tab of the main screen; the intent its onItemClick starts. */
    static Intent lotteryPageIntent(String code, String name, String issue) {
        configs(code);
        Activity main = homeTab(issue);
        View home = main.findViewById(R.id.fragment_layout_0);
        View row = findText(home, name);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    /** The main screen the launch redirect opens, once its home tab shows a draw of this issue. */
    static Activity homeTab(String issue) {
        Intent redirect = new Intent("com.pelmebex.push.redirect").setPackage("com.pelmebex.doubleball");
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0);
        redirect.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Activity main = Robolectric.buildActivity(MainActivity.class, redirect).setup().get();
        await(() -> texts(main.findViewById(R.id.fragment_layout_0), new ArrayList<>()).contains(issue + "期"));
        return main;
    }

    static View findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = findText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) return t;
        }
        return null;
    }

    private static long at(String time) { // a Beijing time, as the stand-in's draw times are
        return java.time.LocalDateTime.parse(time.replace(' ', 'T')).toInstant(java.time.ZoneOffset.ofHours(8)).toEpochMilli();
    }

    @Test
    public void lotteryPageCountsDownToTheNextDrawAndOpensItsQueryTool() throws Exception {
        try {
            long draw = at("2026-12-13 21:15");
            ResultRoutes.clock = () -> draw - 2 * 3600_000L - 30_000L;
            Activity page = Robolectric.buildActivity(TabHostActivity.class, lotteryPageIntent("shuangseqiu", "双色球", "2026140")).setup().get();
            TextView countdown = page.findViewById(R.id.count_time_down);
            await(() -> countdown.getText().toString().startsWith("2小时"));
            assertEquals("2026141期", ((TextView) page.findViewById(R.id.issue)).getText().toString());
            // the draw's Beijing time: a Sunday
            assertEquals("12月13日开奖 周日", ((TextView) page.findViewById(R.id.open_time)).getText() + " " + ((TextView) page.findViewById(R.id.week)).getText());

            clickTool(page, "号码查询");
            Intent next = shadowOf(page).getNextStartedActivity();
            mango.common.navigation.HostActivitySpec hs = next.getParcelableExtra("khaf13x");
            assertEquals(QueryFragment.class.getName(), hs.fragmentSpecs.get(0).className);
        } finally {
            ResultRoutes.clock = System::currentTimeMillis;
        }
    }

    @Test
    public void numberQueryShowsTheLongestMissOfEachBallOverTheHistory() {
        Activity result = queryTool("最大遗漏");
        ListView reds = await(() -> {
            ListView l = result.findViewById(R.id.listview);
            return l != null && l.getAdapter() != null && l.getAdapter().getCount() == 33 ? l : null;
        });
        java.util.Map<String, Integer> miss = new java.util.HashMap<>();
        for (int i = 0; i < reds.getAdapter().getCount(); i++) {
            com.pelmebex.core.domain.LotteryCountInfo.CountItem item = (com.pelmebex.core.domain.LotteryCountInfo.CountItem) reds.getAdapter().getItem(i);
            miss.put(item.getName(), item.getCount());
        }
        // over the five seeded draws: 03 only in the latest, 12 never, 33 in the 2nd and 5th
        assertEquals(4, (int) miss.get("03"));
        assertEquals(5, (int) miss.get("12"));
        assertEquals(2, (int) miss.get("33"));
    }

    @Test
    public void followedLotteriesKeepTheirOrderAndCanBeRemovedFromTheLotteryPage() {
        for (String[] l : new String[][]{{"shuangseqiu", "双色球"}, {"daletou", "大乐透"}}) {
            Activity history = Robolectric.buildActivity(TabHostActivity.class, historyIntent(l[0], l[1])).setup().get();
            View follow = history.findViewById(R.id.attention);
            follow.performClick();
            assertTrue(follow.isSelected());
        }
        assertEquals(List.of("shuangseqiu", "daletou"), followed());

        Activity page = Robolectric.buildActivity(TabHostActivity.class, lotteryPageIntent("shuangseqiu", "双色球", "2026140")).setup().get();
        View follow = page.findViewById(R.id.attention);
        assertTrue(follow.isSelected());
        follow.performClick();
        assertFalse(follow.isSelected());
        assertEquals(List.of("daletou"), followed());
    }

    @Test
    public void lotteriesFollowedFromTheHomeTabCanBeReorderedAndDeleted() {
        com.pelmebex.core.util.PreferenceHelper.getInstance().putString("_vct_attention", "");
        try {
            configs("shuangseqiu");
            Activity main = homeTab("2026140");
            await(() -> {
                View add = main.findViewById(R.id.fragment_layout_0).findViewById(R.id.add_attention);
                return add != null && add.hasOnClickListeners() ? add : null;
            }).performClick();
            Activity adding = Robolectric.buildActivity(TabHostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView national = await(() -> find(adding.getWindow().getDecorView(), ListView.class));
            for (String name : new String[]{"双色球", "大乐透", "福彩3D"}) {
                for (int i = 0; i < national.getAdapter().getCount(); i++) {
                    View row = national.getAdapter().getView(i, null, national);
                    if (findText(row, name) != null) row.findViewById(R.id.key_operation).performClick();
                }
            }
            assertEquals(List.of("shuangseqiu", "daletou", "fucai3d"), followed());

            adding.findViewById(R.id.extraBtn).performClick();
            Activity custom = Robolectric.buildActivity(TabHostActivity.class, shadowOf(adding).getNextStartedActivity()).setup().get();
            ListView list = await(() -> {
                ListView l = find(custom.getWindow().getDecorView(), com.pelmebex.core.view.dragsortlistview.DragSortListView.class);
                return l.getChildCount() == 3 ? l : null;
            });
            // long-press 福彩3D and drop it on the first row, then swipe 大乐透 (now last) away
            list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(2), 2, 2);
            list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, list.getChildAt(0).getTop() + 5, 0));
            float y = list.getChildAt(2).getTop() + 5;
            list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
            list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10 + list.getWidth() / 2f, y, 0));
            list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10 + list.getWidth() / 2f, y, 0));
            assertEquals(List.of("fucai3d", "shuangseqiu"), followed());
            assertEquals(List.of("福彩3D", "双色球"), List.of(list.getAdapter().getItem(0), list.getAdapter().getItem(1)));
            assertEquals(2, list.getAdapter().getCount());

            // back on the home tab, its 关注 page lists them in the new order
            custom.finish();
            AccountTest.returnResult(adding, custom);
            adding.finish();
            AccountTest.returnResult(main, adding);
            View page = main.findViewById(R.id.fragment_layout_0).findViewById(R.id.add_attention);
            while (!(page.findViewById(R.id.list) instanceof android.support.v7.widget.RecyclerView)) page = (View) page.getParent();
            page = page.findViewById(R.id.list);
            page.measure(0, 0);
            page.layout(0, 0, 480, 2000);
            List<String> shown = texts(page, new ArrayList<>());
            assertTrue(shown.toString(), shown.indexOf("福彩3D") >= 0 && shown.indexOf("福彩3D") < shown.indexOf("双色球"));
        } finally {
            com.pelmebex.core.util.PreferenceHelper.getInstance().putString("_vct_attention", "");
        }
    }

    private static List<String> followed() {
        com.pelmebex.common.lotteryopen.PersistentStringList list = new com.pelmebex.common.lotteryopen.PersistentStringList();
        list.setStorageKey("_vct_attention");
        list.load();
        return list.getItems();
    }

    @Test
    public void openStatusGoesFromCountdownToOpeningToOpened() throws Exception {
        configs("shuangseqiu");
        long draw = at("2026-12-13 21:15");
        List<String> seen = new ArrayList<>();
        com.pelmebex.common.lotteryopen.LotteryOpenStatusManager manager =
                new com.pelmebex.common.lotteryopen.LotteryOpenStatusManager(new SpecialLotteryResultDetailFragment(), "shuangseqiu");
        manager.setListener((status, result, countDown, extras) -> seen.add(status + " " + countDown
                + (result instanceof LotteryResult ? " " + ((LotteryResult) result).issue : "")));
        try {
            ResultRoutes.clock = () -> draw - 90_000L;
            manager.start();
            await(() -> seen.contains("preopen 90"));
            await(() -> seen.contains("time_count_down 89"));
            ResultRoutes.clock = () -> draw + 60_000L;
            manager.start();
            await(() -> seen.contains("opening 0"));
            ResultRoutes.clock = () -> draw + 3600_000L;
            manager.start();
            await(() -> seen.contains("opened 0 2026140"));
        } finally {
            manager.stop();
            ResultRoutes.clock = System::currentTimeMillis;
        }
    }

    /** Logs in as a seeded user on the login screen this screen opened (for a logged-out user). */
    private static void logIn(Activity from) {
        com.pelmebex.login.LoginActivity login = AccountTest.open(com.pelmebex.login.LoginActivity.class, AccountTest.next(from));
        AccountTest.type(login, R.id.phone, "13800000001");
        AccountTest.type(login, R.id.password, "abc123");
        login.findViewById(R.id.submit).performClick();
        await(login::isFinishing);
    }

    /** The app's "not on wifi, watch?" dialog when it shows. */
    private static android.app.Dialog askWatch() {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View ok = d == null || !d.isShowing() ? null : d.findViewById(R.id.btn_ok);
        return ok instanceof TextView && "观看".contentEquals(((TextView) ok).getText()) ? d : null;
    }

    @Test
    public void drawVideosOpenFromTheLotteryPageAfterLoggingInAndPlayTheLatest() throws Exception {
        long draw = at("2026-12-13 21:15");
        ResultRoutes.clock = () -> draw + 3600_000L;
        try {
            Activity page = Robolectric.buildActivity(TabHostActivity.class, lotteryPageIntent("shuangseqiu", "双色球", "2026140")).setup().get();
            clickTool(page, "视频直播");
            logIn(page);
            clickTool(page, "视频直播");
            Activity video = Robolectric.buildActivity(com.pelmebex.common.fragment.video.VideoActivity.class, AccountTest.next(page)).setup().get();
            android.support.v7.widget.RecyclerView list = video.findViewById(R.id.xrecycle_list);
            await(() -> list.getAdapter().getItemCount() >= 5);
            await(LotteryResultsTest::askWatch).findViewById(R.id.btn_ok).performClick();
            android.widget.VideoView player = video.findViewById(R.id.videoView);
            await(() -> String.valueOf(shadowOf(player).getVideoPath()).endsWith("/static/video/shuangseqiu/2026140.mp4"));
            assertTrue(backend.calls.contains("GET api/v6/chatroom/nextissuecountdown"));
            assertEquals(View.VISIBLE, video.findViewById(R.id.video_layout).getVisibility());
        } finally {
            ResultRoutes.clock = System::currentTimeMillis;
            com.pelmebex.core.domain.User.clearSession(RuntimeEnvironment.getApplication());
        }
    }

    @Test
    public void drawDetailVideoButtonPlaysThatDrawsVideoAfterLoggingIn() {
        Activity detail = drawDetail("shuangseqiu", "双色球", 1);
        View button = await(() -> detail.findViewById(R.id.video).getVisibility() == View.VISIBLE ? detail.findViewById(R.id.video) : null);
        try {
            button.performClick();
            logIn(detail);
            // the button ignores a second tap within a second of the first; on mobile data it asks first
            await(() -> {
                if (askWatch() == null) button.performClick();
                return askWatch();
            }).findViewById(R.id.btn_ok).performClick();
            android.widget.VideoView player = detail.findViewById(R.id.video_container).findViewById(R.id.videoView);
            await(() -> String.valueOf(shadowOf(player).getVideoPath()).endsWith("/static/video/shuangseqiu/2026139.mp4"));
            assertEquals(View.VISIBLE, detail.findViewById(R.id.video_container).getVisibility());
        } finally {
            com.pelmebex.core.domain.User.clearSession(RuntimeEnvironment.getApplication());
        }
    }

    /** 双色球's lottery page from the home tab -> 号码查询 -> the query tool with this name: the screen it opens. */
    static Activity queryTool(String name) {
        Activity page = Robolectric.buildActivity(TabHostActivity.class, lotteryPageIntent("shuangseqiu", "双色球", "2026140")).setup().get();
        clickTool(page, "号码查询");
        Activity query = Robolectric.buildActivity(TabHostActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        android.widget.GridView grid = query.findViewById(R.id.featureview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_name);
            if (name.contentEquals(((TextView) cell).getText())) cell.performClick();
        }
        return Robolectric.buildActivity(TabHostActivity.class, shadowOf(query).getNextStartedActivity()).setup().get();
    }

    /** Taps the lottery page's tool grid cell with this name. */
    static void clickTool(Activity page, String name) {
        android.widget.GridView grid = find(page.getWindow().getDecorView(), android.widget.GridView.class);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            Object item = grid.getAdapter().getItem(i);
            if (item != null && name.equals(((com.pelmebex.core.util.ItemConfig) item).name)) {
                grid.getAdapter().getView(i, null, grid).performClick();
                return;
            }
        }
        throw new AssertionError("no tool " + name);
    }

    static ListView findList(Activity a) {
        return find(a.getWindow().getDecorView(), ListView.class);
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }
}
