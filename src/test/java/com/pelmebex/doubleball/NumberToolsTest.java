package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.fragment.NumberSelectionDanTuoFragment;
import com.pelmebex.common.fragment.NumberSelectionMachineFragment;
import com.pelmebex.common.fragment.NumberSelectionOrdinaryFragment;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.view.NumsView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.TabHostActivity;

@RunWith(RobolectricTestRunner.class)
public class NumberToolsTest {

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup && v.getVisibility() == View.VISIBLE) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** MainActivity as the launch screen's redirect opens it, on the home tab. */
    static Activity home() {
        LotteryResultsTest.configs("shuangseqiu");
        Intent redirect = new Intent("com.pelmebex.push.redirect").setPackage("com.pelmebex.doubleball");
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0);
        redirect.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, redirect).setup().get();
    }

    /** Home tab row 双色球 -> its lottery page. */
    static Activity lotteryPage() {
        Activity main = home();
        View home = main.findViewById(R.id.fragment_layout_0);
        View row = await(() -> texts(home).contains("2026140期") ? LotteryResultsTest.findText(home, "双色球") : null);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.performClick();
        return Robolectric.buildActivity(TabHostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Taps a cell of the lottery page's tool grid and opens the screen it starts. */
    static Activity tool(Activity page, String name) {
        LotteryResultsTest.clickTool(page, name);
        return next(page);
    }

    static Activity next(Activity from) {
        return Robolectric.buildActivity(TabHostActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> type) {
        return await(() -> find(a.getSupportFragmentManager(), type));
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
            T t = f == null || !f.isAdded() ? null : find(f.getChildFragmentManager(), type);
            if (t != null) return t;
        }
        return null;
    }

    /** Taps balls "01".. of each column: counts[i] balls of column i. */
    static void tapBalls(View page, int... counts) {
        List<NumsView> columns = new ArrayList<>();
        collect(page, columns);
        for (int c = 0; c < counts.length; c++) for (int i = 0; i < counts[c]; i++) columns.get(c).getNumber(i).performClick();
    }

    static void collect(View v, List<NumsView> out) {
        all(v, NumsView.class, out);
    }

    static <T extends View> void all(View v, Class<? extends T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        else if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) all(((ViewGroup) v).getChildAt(i), type, out);
    }

    static String shown(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static mango.common.navigation.FragmentSpec spec(Intent intent) {
        return ((mango.common.navigation.HostActivitySpec) intent.getParcelableExtra("khaf13x")).fragmentSpecs.get(0);
    }

    static String get(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void pickerShowsMissAndRecentDrawsCountsBetsAndSavesTheTicket() {
        Activity picker = tool(lotteryPage(), "选号");
        NumberSelectionOrdinaryFragment ordinary = fragment((FragmentActivity) picker, NumberSelectionOrdinaryFragment.class);
        View page = ordinary.getView();
        // each ball's miss under it: 01 was drawn one draw ago, 03 in the latest, 12 never in the five
        List<String> shown = await(() -> texts(page).contains("红球") && texts(page).indexOf("至少选6个") + 34 < texts(page).size()
                && !"0".equals(texts(page).get(texts(page).indexOf("至少选6个") + 1)) ? texts(page) : null);
        int first = shown.indexOf("至少选6个") + 1;
        assertEquals(List.of("1", "3", "0"), shown.subList(first, first + 3));
        assertEquals("5", shown.get(first + 11));
        // the recent draws, oldest first
        com.pelmebex.core.view.NumsLatestLayout recent = page.findViewById(R.id.history_nums_layout);
        await(() -> recent.getSubItems().size() == 5 && backend.calls.contains("GET api/v6/lottery/nextissue"));
        assertTrue(recent.getSubItems().get(4).getText().toString(), recent.getSubItems().get(4).getText().toString().contains("2026140"));
        tapBalls(page, 7, 2);
        assertTrue(shown(page, R.id.has_selected_view), shown(page, R.id.has_selected_view).endsWith("共14注28元"));
        page.findViewById(R.id.save_btn).performClick();
        List<BetTicket> saved = await(() -> new MyNumsDbManager(picker).queryNums("shuangseqiu", "2026141"));
        assertEquals("01,02,03,04,05,06,07+01,02", saved.get(0).numbers);
    }

    @Test
    public void ordinaryPickBelowTheMinimumIsRefused() {
        Activity picker = tool(lotteryPage(), "选号");
        View page = fragment((FragmentActivity) picker, NumberSelectionOrdinaryFragment.class).getView();
        tapBalls(page, 5, 1);
        assertTrue(shown(page, R.id.has_selected_view).endsWith("共0注0元"));
        page.findViewById(R.id.save_btn).performClick();
        android.app.Dialog refused = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(AccountTest.texts(refused.getWindow().getDecorView()).contains("需要至少选择6个红球"));
        assertTrue(new MyNumsDbManager(picker).queryNums("shuangseqiu", "2026141").isEmpty());
    }

    @Test
    public void bankerAndDragCountsTheTicketsOfTheDrags() {
        Activity picker = tool(lotteryPage(), "选号");
        View page = fragment((FragmentActivity) picker, NumberSelectionDanTuoFragment.class).getView();
        // 2 bankers, 5 drags from which 4 complete the six reds, 2 blues: C(5,4) * 2 = 10
        List<NumsView> columns = new ArrayList<>();
        collect(page, columns);
        for (int i = 0; i < 2; i++) columns.get(0).getNumber(i).performClick();
        for (int i = 10; i < 15; i++) columns.get(1).getNumber(i).performClick();
        for (int i = 0; i < 2; i++) columns.get(2).getNumber(i).performClick();
        assertTrue(shown(page, R.id.has_selected_view), shown(page, R.id.has_selected_view).endsWith("共10注20元"));
    }

    @Test
    public void machinePickStaysWithinTheLotterysRanges() {
        Activity picker = tool(lotteryPage(), "选号");
        NumberSelectionMachineFragment machine = fragment((FragmentActivity) picker, NumberSelectionMachineFragment.class);
        await(() -> backend.calls.contains("GET api/v6/lottery/nextissue"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        machine.getView().findViewById(R.id.save_btn).performClick();
        List<BetTicket> saved = await(() -> {
            List<BetTicket> t = new MyNumsDbManager(picker).queryNums("shuangseqiu", "2026141");
            return t.size() == 5 ? t : null;
        });
        for (BetTicket t : saved) {
            String[] parts = t.numbers.split("\\+");
            java.util.Set<Integer> reds = new java.util.HashSet<>();
            for (String r : parts[0].split(",")) reds.add(Integer.parseInt(r));
            assertEquals(t.numbers, 6, reds.size());
            assertTrue(t.numbers, java.util.Collections.min(reds) >= 1 && java.util.Collections.max(reds) <= 33);
            int blue = Integer.parseInt(parts[1]);
            assertTrue(t.numbers, blue >= 1 && blue <= 16);
        }
    }

    @Test
    public void recommendationShowsTheMostDrawnNumbersAndSavesThem() {
        Activity recommend = tool(lotteryPage(), "号码推荐");
        View root = recommend.getWindow().getDecorView();
        assertFalse(root.findViewById(R.id.master_predicting).willNotDraw()); // the predicting disc draws its progress
        // ticket k takes the balls ranked k.. by how often they were drawn: 33 twice, then the smallest of those drawn once
        await(() -> String.join(",", texts(root)).contains("01,02,03,04,05,33,02,01,02,03,04,05,06,06"));
        assertTrue(texts(root).contains("双色球 第2026141期( 12月13日 开奖 )"));
        root.findViewById(R.id.btn_tuijian_save).performClick();
        assertEquals(5, new MyNumsDbManager(recommend).queryNums("shuangseqiu", "2026141").size());
    }

    @Test
    public void dnaPageAsksToLogInThenOpensTheStandInsPage() throws Exception {
        Activity page = lotteryPage();
        Activity dna = tool(page, "号码DNA");
        View root = dna.getWindow().getDecorView();
        tapBalls(root, 6, 1);
        root.findViewById(R.id.dna_create_submit_check_btn).performClick();
        // logged out: the go-to-login dialog, whose OK opens the login screen
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        assertEquals(com.pelmebex.login.LoginActivity.class.getName(), AccountTest.next(dna).getComponent().getClassName());
        AccountTest.logIn("13800000001", "abc123");
        root.findViewById(R.id.dna_create_submit_check_btn).performClick();
        mango.common.navigation.FragmentSpec web = spec(AccountTest.next(dna));
        String url = web.arguments.getString("url");
        assertTrue(url, url.startsWith("http://" + backend.host() + "/api/v6/dna/lotterykind/shuangseqiu/"));
        String html = get(url);
        assertTrue(html, html.startsWith("<html><body><h1>号码DNA "));
    }

    @Test
    public void nineRingDrawsABlockPerRecentDraw() throws Exception {
        Activity ring = tool(lotteryPage(), "九转连环图");
        View root = ring.getWindow().getDecorView();
        await(() -> texts(root).contains(" 双色球第2026136期"));
        List<com.pelmebex.core.view.NineRingBlock> blocks = new ArrayList<>();
        all(root, com.pelmebex.core.view.NineRingBlock.class, blocks);
        assertEquals(5, blocks.size());
        assertTrue(texts(root).indexOf(" 双色球第2026140期") < texts(root).indexOf(" 双色球第2026136期"));
        ring.findViewById(R.id.des_btn).performClick(); // 说明
        assertTrue(get(spec(shadowOf(ring).getNextStartedActivity()).arguments.getString("url")).contains("<h1>九转连环图说明</h1>"));
    }

    @Test
    public void toolboxFromTheHomeRowOpensItsTools() throws Exception {
        AccountTest.logIn("13800000001", "abc123");
        Activity main = AccountTest.open(MainActivity.class, new Intent());
        View home = main.findViewById(R.id.fragment_layout_0);
        View row = await(() -> texts(home).contains("2026140期") ? LotteryResultsTest.findText(home, "双色球") : null);
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.tools).performClick();
        Activity toolbox = next(main);
        android.support.v7.widget.RecyclerView grid = toolbox.findViewById(R.id.grid);
        grid.measure(0, 0);
        grid.layout(0, 0, 720, 2000);
        assertTrue(texts(grid).toString(), texts(grid).containsAll(List.of("开奖直播", "号码推荐", "彩票学堂", "九转连环图", "号码查询大师")));
        ((View) LotteryResultsTest.findText(grid, "号码推荐").getParent()).performClick();
        Activity recommend = next(toolbox);
        await(() -> String.join(",", texts(recommend.getWindow().getDecorView())).contains("01,02,03,04,05,33,02"));
        // the draw live page and the number search behind the signed web login
        ((View) LotteryResultsTest.findText(grid, "开奖直播").getParent()).performClick();
        assertTrue(get(spec(shadowOf(toolbox).getNextStartedActivity()).arguments.getString("url")).contains("<h1>双色球开奖直播</h1><p>第2026140期开奖号码：03,08,14,19,27,31,09</p>"));
        ((View) LotteryResultsTest.findText(grid, "号码查询大师").getParent()).performClick();
        assertTrue(get(spec(shadowOf(toolbox).getNextStartedActivity()).arguments.getString("url")).contains("<h1>号码查询大师</h1>"));
    }

    @Test
    public void lotteryPageOpensTheBonusCalculatorAndHeatPages() throws Exception {
        Activity page = lotteryPage();
        LotteryResultsTest.clickTool(page, "奖金计算器");
        String bonus = spec(shadowOf(page).getNextStartedActivity()).arguments.getString("url");
        assertEquals("http://" + backend.host() + "/api/v6/bonus_calculate/bonuscalculate?lottery=shuangseqiu", bonus);
        assertTrue(get(bonus).contains("<h1>双色球奖金计算器</h1><table><tr><td>一等奖</td><td>浮动</td></tr>"));
        LotteryResultsTest.clickTool(page, "号码热度");
        mango.common.navigation.FragmentSpec heat = spec(shadowOf(page).getNextStartedActivity());
        assertEquals(com.pelmebex.core.view.webview.WebviewFragment.class.getName(), heat.className);
        assertEquals("http://" + backend.host() + "/static/lottery/heat/betheat.html?key=shuangseqiu", heat.arguments.getString("url"));
        // each ball's count in the 5 seeded draws: red 33 came twice
        String html = get(heat.arguments.getString("url"));
        assertTrue(html, html.contains("<h2>红球（近5期开出次数）</h2><p>01:1 ") && html.contains(" 33:2 </p>"));
    }

    @Test
    public void libraryChecksSavedTicketsAgainstTheDraw() throws Exception {
        MyNumsDbManager db = new MyNumsDbManager(RuntimeEnvironment.getApplication());
        Activity library = library(db, new BetTicket("shuangseqiu", "2026140", 0, "03,08,10,12,19,25+09"));
        View root = library.getWindow().getDecorView();
        await(() -> texts(root).contains("已开奖"));
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 2000);
        // the draw's row comes first, then the ticket's, its hits highlighted
        List<ViewGroup> rows = new ArrayList<>();
        all(root, com.pelmebex.mynums.NumsView.class, rows);
        ViewGroup ticket = rows.get(rows.size() - 1);
        List<String> hits = new ArrayList<>();
        for (int i = 0; i < ticket.getChildCount(); i++) if (ticket.getChildAt(i).isSelected()) hits.add(((TextView) ticket.getChildAt(i)).getText().toString());
        // 2026140 drew 03,08,14,19,27,31+09
        assertEquals(List.of("03", "08", "19", "09"), hits);
        assertTrue(backend.calls.contains("GET api/v6/lotterynums/batch"));
        // the ticket's menu: reopen it in the picker with its numbers, change and save it, then delete it
        View operation = ((View) ticket.getParent()).findViewById(R.id.operation);
        operation.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tv_compile_number).performClick();
        Activity picker = Robolectric.buildActivity(TabHostActivity.class, shadowOf(library).getNextStartedActivityForResult().intent).setup().get();
        NumberSelectionOrdinaryFragment ordinary = fragment((FragmentActivity) picker, NumberSelectionOrdinaryFragment.class);
        View edit = ordinary.getView();
        com.pelmebex.core.view.NumsLatestLayout recent = edit.findViewById(R.id.history_nums_layout);
        java.lang.reflect.Field issue = com.pelmebex.common.fragment.NumsSelectionBaseClass.class.getDeclaredField("pendingNumber");
        issue.setAccessible(true);
        // the ticket is saved under the next issue, once its reply is in
        await(() -> {
            try {
                return recent.getSubItems().size() == 5 && backend.calls.contains("GET api/v6/lottery/miss") && "2026141".equals(issue.get(ordinary));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(edit, R.id.has_selected_view), shown(edit, R.id.has_selected_view).contains("红球6个 蓝球1个"));
        tapBalls(edit, 1);
        edit.findViewById(R.id.filter_save_btn).performClick();
        assertEquals("01,03,08,10,12,19,25+09", db.queryNums("shuangseqiu", "2026141").get(0).numbers);
        operation.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        // gone, and with it the draw kept only for it
        assertTrue(db.queryNums("shuangseqiu", "2026140").isEmpty());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
    public void libraryTitleSwitchesTheLotteryAndOperationSelects() {
        MyNumsDbManager db = new MyNumsDbManager(RuntimeEnvironment.getApplication());
        Activity library = library(db, new BetTicket("daletou", "2026140", 0, "03,08,10,12,19+01,09"),
                new BetTicket("shuangseqiu", "2026140", 0, "03,08,10,12,19,25+09"));
        View root = library.getWindow().getDecorView();
        await(() -> texts(root).contains("号码库-大乐透"));
        // the title opens the lottery panel; its 双色球 switches the list
        tap(root.findViewById(R.id.page_header_title_layout));
        tap(LotteryResultsTest.findText(root.findViewById(R.id.lottery_type_container), "双色球"));
        await(() -> texts(root).containsAll(List.of("号码库-双色球", "已开奖")));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertEquals(View.GONE, root.findViewById(R.id.category_overlay).getVisibility());
        // 操作 shows the selection bar and a checkbox on the ticket's row: select all and delete removes this lottery's tickets
        tap(root.findViewById(R.id.operation));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        List<ViewGroup> rows = new ArrayList<>();
        all(root, com.pelmebex.mynums.NumsView.class, rows);
        assertTrue(((View) rows.get(rows.size() - 1).getParent()).findViewById(R.id.checkbox).isShown());
        tap(root.findViewById(R.id.selection_selectAll));
        tap(root.findViewById(R.id.selection_delete));
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete).performClick();
        assertTrue(db.queryNums("shuangseqiu", "2026140").isEmpty());
        assertEquals(1, db.queryNums("daletou", "2026140").size());
    }

    /** Tab 我的 -> 号码库, with these tickets saved. */
    static Activity library(MyNumsDbManager db, BetTicket... tickets) {
        for (BetTicket t : tickets) db.insertRecord(MyNumsDbManager.tableName(), t);
        Activity zone = AccountTest.tabMy();
        zone.findViewById(R.id.number_library).performClick();
        return next(zone);
    }

    /** Taps a view the user sees on the screen. */
    static void tap(View v) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        assertTrue(v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect()));
        v.performClick();
    }

    /** 常用条件 -> 新增: a group keeping three odd reds, saved, picked and joined to the filter page. */
    static void chooseOddCountCondition(Activity filter) {
        filter.findViewById(R.id.set_btn).performClick();
        Activity groups = next(filter);
        groups.findViewById(R.id.add_filter_condition).performClick();
        Activity add = next(groups);
        android.widget.GridView types = add.findViewById(R.id.gride_indicator_filter);
        types.measure(0, 0);
        types.layout(0, 0, 720, 400);
        types.performItemClick(types.getChildAt(0), 0, 0);
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.ListView rows = dialog.findViewById(R.id.lv_dialog_filter);
        rows.measure(0, 0);
        rows.layout(0, 0, 720, 800);
        android.widget.GridView values = rows.getChildAt(0).findViewById(R.id.gride_dialog_filter);
        values.measure(0, 0);
        values.layout(0, 0, 720, 400);
        values.performItemClick(values.getChildAt(3), 3, 3);
        dialog.findViewById(R.id.btn_notarize).performClick();
        ((android.widget.EditText) add.findViewById(R.id.et_condition_name)).setText("三奇");
        add.findViewById(R.id.btn_filter_filter).performClick();
        AccountTest.returnResult(groups, add);
        android.widget.ListView saved = groups.findViewById(R.id.list);
        await(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1);
        saved.performItemClick(saved.getAdapter().getView(0, null, saved), 0, 0);
        groups.findViewById(R.id.join_filter).performClick();
        AccountTest.returnResult(filter, groups);
    }

    @Test
    public void filterKeepsTheTicketsOfTheChosenConditionsAndSavesThem() {
        Activity filter = tool(lotteryPage(), "缩水过滤");
        // seven reds and a blue: seven tickets, four of them with three odd reds (those without 01, 03, 05 or 07)
        ((android.widget.EditText) filter.findViewById(R.id.et_condition_name)).setText("01,02,03,04,05,06,07+09");
        chooseOddCountCondition(filter);
        filter.findViewById(R.id.btn_filter_filter).performClick();
        android.widget.GridView sets = filter.findViewById(R.id.gride_indicator_filter);
        assertEquals("复式", shown(sets.getAdapter().getView(0, null, sets), R.id.tv_name)); // the typed set holds more reds than a ticket
        await(() -> backend.calls.contains("POST api/v6/shrink/filter/shuangseqiu"));
        Activity result = await(() -> shadowOf(filter).peekNextStartedActivity() != null ? next(filter) : null);
        assertEquals("7", shown(result.getWindow().getDecorView(), R.id.tv_before));
        assertEquals("4", shown(result.getWindow().getDecorView(), R.id.tv_after));
        android.widget.ListView kept = result.findViewById(R.id.listview_filterresult);
        assertEquals(4, kept.getAdapter().getCount());
        // one-tap save: the page was opened without an issue, so the user types it
        result.findViewById(R.id.btn_keyboard_save).performClick();
        com.pelmebex.core.view.CommonDialog issue = (com.pelmebex.core.view.CommonDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        issue.getInputView().setText("2026141");
        issue.findViewById(R.id.btn_ok).performClick();
        assertEquals(4, new MyNumsDbManager(result).queryNums("shuangseqiu", "2026141").size());

        // 保存条件: the group is listed under 常用缩水条件 and shrinks again
        result.findViewById(R.id.btn_save).performClick();
        android.app.Dialog save = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.EditText) save.findViewById(R.id.edit_save_title)).setText("三奇再用");
        save.findViewById(R.id.btn_ok).performClick();
        assertEquals("保存缩水条件成功", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        filter.findViewById(R.id.set_btn).performClick();
        Activity again = next(filter);
        android.widget.ListView listed = again.findViewById(R.id.list);
        await(() -> listed.getAdapter() != null && listed.getAdapter().getCount() == 2);
        View newest = listed.getAdapter().getView(0, null, listed);
        assertEquals("三奇再用", shown(newest, R.id.name));
        listed.performItemClick(newest, 0, 0);
        again.findViewById(R.id.join_filter).performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick(); // it replaces the chosen conditions
        AccountTest.returnResult(filter, again);
        filter.findViewById(R.id.btn_filter_filter).performClick();
        Activity reused = await(() -> shadowOf(filter).peekNextStartedActivity() != null ? next(filter) : null);
        assertEquals("4", shown(reused.getWindow().getDecorView(), R.id.tv_after));
    }

    @Test
    public void shrinkFilterDropsTheTicketsOfAnExcludingCondition() throws Exception {
        // 01..06,17 + 09: seven tickets; excluding one or two big reds (17-33) drops the six holding 17
        com.pelmebex.common.model.FilterResultEntity[] result = new com.pelmebex.common.model.FilterResultEntity[1];
        com.pelmebex.core.datahandler.ApiRequester.getInstance().loadShrinkFilter(0, "shuangseqiu", new com.pelmebex.core.datahandler.ResponseListener() {
            public void onSuccess(int code, Object r, Object extra) {
                result[0] = (com.pelmebex.common.model.FilterResultEntity) r;
            }

            public boolean onError(int code, Object r, Object extra) {
                throw new AssertionError(r);
            }
        }, "{'nums':[{'type':1,'nums':'01,02,03,04,05,06,17+09'}],'filters':[{'key':'big','name':'大号个数','exclude':0,"
                + "'conditions':[{'key':'red_big','name':'大号个数','data':['1','2']}]}]}");
        await(() -> result[0]);
        assertEquals("7", result[0].getBeforeShrink());
        assertEquals("1", result[0].getAfterShrink());
        assertEquals("01,02,03,04,05,06,09", result[0].getFilterConditions().get(0).keySet().iterator().next());
    }

    @Test
    public void libraryDbUpgradesFromVersionOne() {
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(
                RuntimeEnvironment.getApplication().getDatabasePath("db_mynums.db"), null);
        old.execSQL("CREATE TABLE mynums (_id INTEGER PRIMARY KEY AUTOINCREMENT, lotterykey VARCHAR, issue VARCHAR, date VARCHAR, numstype INTEGER,"
                + " nums VARCHAR, createtime VARCHAR, times INTEGER, hits VARCHAR, filters VARCHAR, other VARCHAR)");
        old.execSQL("INSERT INTO mynums (lotterykey, issue, numstype, nums) VALUES ('shuangseqiu', '2026139', 0, '01,06,11,22,28,33+14')");
        old.setVersion(1);
        old.close();
        MyNumsDbManager db = new MyNumsDbManager(RuntimeEnvironment.getApplication());
        db.insertRecord(MyNumsDbManager.tableName(), new BetTicket("shuangseqiu", "2026139", 0, "01,02,03,04,05,06+07", 1));
        List<BetTicket> rows = db.queryNums("shuangseqiu", "2026139");
        assertEquals(2, rows.size());
        for (BetTicket t : rows) assertEquals(t.numbers, t.numbers.startsWith("01,06") ? 0 : 1, t.bonus);
    }
}
