package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pelmebex.common.model.impl.TrendGroupLoader;
import com.pelmebex.common.trendv2.TrendCell2;
import com.pelmebex.common.trendv2.TrendColumn;
import com.pelmebex.common.trendv2.TrendConfig;
import com.pelmebex.common.trendv2.TrendRow2;
import com.pelmebex.common.trendv2.TrendView;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.pelmebex.core.util.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import mango.common.navigation.TabHostActivity;

/** Trend charts; the chart is drawn in px, so a wide high-density screen shows all of it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land-xxxhdpi")
public class TrendTest {

    /** Taps the 走势 button of the lottery's row on the home tab: the chart list it opens. */
    static Activity chartList(String name) {
        Activity main = NumberToolsTest.home();
        View home = main.findViewById(R.id.fragment_layout_0);
        View row = await(() -> LotteryResultsTest.findText(home, name));
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.trend).performClick();
        return Robolectric.buildActivity(TabHostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** From the home row, the chart of that name, loaded with its next issue. */
    static Activity chart(String lottery, String chart) {
        Activity list = chartList(lottery);
        await(() -> LotteryResultsTest.findText(list.getWindow().getDecorView(), "  " + chart + "  ")).performClick();
        Activity shown = Robolectric.buildActivity(TabHostActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        TrendView view = shown.findViewById(R.id.trendview);
        await(() -> field(view, "trendGraph") != null && field(view, "nextIssue") != null);
        return shown;
    }

    static Object field(Object o, String name) {
        try {
            java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the chart as the screen does and taps the ball in the pick row of the area at index "area". */
    static void tap(TrendView view, int area, String ball) {
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        TrendRow2 graph = (TrendRow2) field(view, "trendGraph");
        TrendCell2 cell = graph.getCells().get(area);
        List<TrendColumn> rows = cell.getContent().getColumns();
        int r = 0;
        while (!rows.get(r).isEnabled()) r++;
        int k = 0;
        while (!ball.equals(rows.get(r).cells.get(k).getText())) k++;
        float x = rows.get(r).cells.get(k).getWidth() * (k + 0.5f);
        for (int i = 0; i < area; i++) x += graph.getCells().get(i).getWidth();
        float y = cell.getY() + cell.getHeader().getHeight() + rows.get(r).getHeight() * (r + 0.5f);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    static List<BetTicket> saved() {
        return new MyNumsDbManager(RuntimeEnvironment.getApplication()).queryNumsWhere(MyNumsDbManager.tableName(), null, 0, null, null);
    }

    @Test
    public void picksNumbersOnTheBasicChartAndSavesThemToTheLibrary() {
        Activity chart = chart("双色球", "基本走势");
        TrendView view = chart.findViewById(R.id.trendview);
        for (String red : new String[]{"01", "05", "12", "19", "27", "33"}) tap(view, 1, red);
        tap(view, 2, "09");
        assertEquals("01,05,12,19,27,33,09", ((TextView) chart.findViewById(R.id.boll_text)).getText().toString());
        chart.findViewById(R.id.save).performClick();
        assertTrue(saved().stream().anyMatch(t -> "shuangseqiu".equals(t.name) && "2026141".equals(t.issue) && "01,05,12,19,27,33+09".equals(t.numbers)));
        // the filter button hands the same pick to the filter screen
        chart.findViewById(R.id.filter).performClick();
        mango.common.navigation.HostActivitySpec next = shadowOf(chart).getNextStartedActivity().getParcelableExtra("khaf13x");
        assertEquals(com.pelmebex.common.fragment.FilterFragment.class.getName(), next.fragmentSpecs.get(0).className);
    }

    @Test
    public void aPickBelowOneTicketIsNotSaved() {
        TrendView view = chart("双色球", "基本走势").findViewById(R.id.trendview);
        for (String red : new String[]{"01", "05", "12", "19", "27"}) tap(view, 1, red);
        tap(view, 2, "09");
        int before = saved().size();
        ((View) view.getParent()).findViewById(R.id.save).performClick();
        assertEquals("请先选择号码", ShadowToast.getTextOfLatestToast());
        assertEquals(before, saved().size());
    }

    @Test
    public void cellsShowHitsAndMissesOfTheDrawHistory() {
        TrendRow2[] graph = new TrendRow2[1];
        new TrendGroupLoader().loadTrendGroup(r -> graph[0] = r, "shuangseqiu", "WINNUMDISTRIBUTION", 30, null);
        List<TrendColumn> rows = await(() -> graph[0]).getCells().get(1).getContent().getColumns();
        // the 5 seeded draws oldest first, the pick row, then the app's 4 statistics rows
        assertEquals(10, rows.size());
        TrendColumn latest = rows.get(4);
        // 03 drawn in 2026140; 12 never in 5 draws; 33 last drawn in 2026139
        assertEquals(List.of("03", "true"), List.of(latest.cells.get(2).getText(), "" + latest.cells.get(2).isActive()));
        assertEquals(List.of("5", "false"), List.of(latest.cells.get(11).getText(), "" + latest.cells.get(11).isActive()));
        assertEquals("1", latest.cells.get(32).getText());
        // 出现次数 and 最大遗漏 of 33 and 12, as the app counts them from these cells
        assertEquals(List.of("2", "5"), List.of(rows.get(6).cells.get(32).getText(), rows.get(8).cells.get(11).getText()));
    }

    @Test
    public void settingsHideTheStatisticsRowsAndAreStored() {
        Activity chart = chart("双色球", "基本走势");
        TrendView view = chart.findViewById(R.id.trendview);
        TrendRow2 before = (TrendRow2) field(view, "trendGraph");
        assertEquals(10, before.getCells().get(1).getContent().getColumnCount());
        chart.findViewById(R.id.set_btn).performClick();
        Intent open = shadowOf(chart).getNextStartedActivityForResult().intent;
        Activity settings = Robolectric.buildActivity(TabHostActivity.class, open).setup().get();
        settings.findViewById(R.id.toggle_datastatistics).performClick();
        settings.findViewById(R.id.set_btn).performClick();
        try {
            assertTrue(settings.isFinishing());
            shadowOf(chart).receiveResult(open, shadowOf(settings).getResultCode(), null);
            TrendRow2 after = await(() -> field(view, "trendGraph") != before ? (TrendRow2) field(view, "trendGraph") : null);
            // the 5 draws and the pick row
            assertEquals(6, after.getCells().get(1).getContent().getColumnCount());
            assertEquals(false, PreferenceHelper.getInstance().getBooleanOrDefault(TrendConfig.KEY_SHOW_DATA_STATISTICS, true));
        } finally {
            PreferenceHelper.getInstance().putBoolean(TrendConfig.KEY_SHOW_DATA_STATISTICS, true);
            TrendConfig.getInstance().setShowDataStatistics(true);
        }
    }
}
