package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.pelmebex.common.trendv2.TrendRow2;
import com.pelmebex.common.trendv2.TrendView;
import com.renronia.predict.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import mango.common.navigation.TabHostActivity;

/** Trend charts from the second variant, com.renronia.predict. */
@RunWith(RobolectricTestRunner.class)
public class TrendVariantTest {

    @Test
    public void toolsTabTrendGridOpensTheChartsOfALottery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View tool = LotteryResultsTest.findText(ToolCaseTest.toolsTab(main), "走势图大全");
        while (!(tool.getParent() instanceof android.support.v7.widget.RecyclerView)) tool = (View) tool.getParent();
        tool.performClick();
        Activity grid = PredictVariantTest.open(main);
        GridView lotteries = grid.findViewById(R.id.trend_list_gridView);
        lotteries.performItemClick(null, 1, 1);
        Activity charts = PredictVariantTest.open(grid);
        String shown = await(() -> {
            String t = PredictVariantTest.texts(charts.getWindow().getDecorView()).toString();
            return t.contains("跨度走势") ? t : null;
        });
        assertTrue(shown, shown.contains("大乐透") && shown.contains("基本走势"));
    }

    @Test
    public void predictTabTrendListOpensTheChartOfTheChosenType() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.page_header_back_btn).performClick();
        Activity list = PredictVariantTest.open(main);
        ListView types = list.findViewById(R.id.list);
        View row = types.getAdapter().getView(0, null, types);
        LotteryResultsTest.findText(row, "基本分布    ").performClick();
        // the first time a type is opened its description shows; closing it opens the chart
        ShadowDialog.getLatestDialog().dismiss();
        // (the list screen first asked for its permissions)
        Intent next = await(() -> {
            Intent i = Shadows.shadowOf(list).getNextStartedActivity();
            return i != null && i.hasExtra("khaf13x") ? i : null;
        });
        Activity chart = Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
        TrendView view = chart.findViewById(R.id.trendview);
        TrendRow2 graph = await(() -> (TrendRow2) TrendTest.field(view, "trendGraph"));
        assertTrue(StandInApplication.backend.calls.contains("GET api/v6/lottery/trendgroup"));
        // 期号, 红球, 蓝球 of the double colour ball
        assertEquals(3, graph.getCells().size());
        assertEquals("红球", graph.getCells().get(1).getHeader().getTitle());
    }
}
