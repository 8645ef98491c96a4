package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Looper;

import com.pelmebex.backend.PredictRoutes;
import com.pelmebex.core.database.MyNumsDbManager;
import com.pelmebex.core.domain.BetTicket;
import com.renronia.predict.MainActivity;
import com.renronia.predict.R;

import mango.common.navigation.TabHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The second variant, com.renronia.predict. */
@RunWith(RobolectricTestRunner.class)
public class PredictVariantTest {

    @Test
    public void startsWithItsFiveTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        String shown = texts(main.getWindow().getDecorView()).toString();
        for (String tab : new String[] {"预测", "开奖", "排行榜", "社区", "工具"}) {
            assertTrue(shown, shown.contains(tab));
        }
    }

    @Test
    public void predictsByTheChosenTypeAndSavesTheNumbers() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 预测 tab: the type bar opens the type screen, 大家最喜欢的设置 picks type 1
        main.findViewById(R.id.show_bottom_bar).performClick();
        Activity types = open(main);
        types.findViewById(R.id.predict_sets_most).performClick();
        String shown = predict(main);
        assertTrue(shown, shown.contains("红球杀号"));
        assertEquals("1", PredictRoutes.refsSent.get(PredictRoutes.refsSent.size() - 1));
        // the predicted numbers went to the number library
        assertTrue(new MyNumsDbManager(main).queryNumsWhere(MyNumsDbManager.tableName(), null, 0, null, null).stream()
                .anyMatch(t -> "2026141".equals(t.issue)));
    }

    @Test
    public void customTypeSendsOneSymbolPerWeight() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.show_bottom_bar).performClick();
        Activity types = open(main);
        types.findViewById(R.id.predict_sets_diy).performClick();
        // leaving the weights screen saves them (9 weights at 50 each, SeekView symbol "O")
        Robolectric.buildActivity(TabHostActivity.class, shadowOf(types).getNextStartedActivity()).setup().pause();
        PredictRoutes.refsSent.clear();
        main.findViewById(R.id.predict_btn).performClick();
        await(() -> PredictRoutes.refsSent.isEmpty() ? null : true);
        assertEquals("3OOOOOOOOO", PredictRoutes.refsSent.get(0));
    }

    @Test
    public void numberLibraryShowsThePredictionScore() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        predict(main);
        // 预测战绩 opens the variant's number library
        main.findViewById(R.id.set_btn).performClick();
        Activity library = open(main);
        TextView up = await(() -> {
            TextView t = library.findViewById(R.id.total_up);
            return t != null && t.getText().toString().startsWith("比随机选号提高约") ? t : null;
        });
        // the stand-in backtests the prediction over the 4 earlier seeded draws
        assertTrue(((TextView) library.findViewById(R.id.total_hit_red)).getText().toString().endsWith("/4期"));
        assertTrue(up.getText().toString().endsWith("%"));
    }

    @Test
    public void clearingAnIssueInTheLibraryKeepsTheOtherLotteriesTickets() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyNumsDbManager db = new MyNumsDbManager(main);
        db.insertRecord(MyNumsDbManager.tableName(), new BetTicket("shuangseqiu", "2026140", 0, "03,08,10,12,19,25+09"));
        db.insertRecord(MyNumsDbManager.tableName(), new BetTicket("daletou", "2026140", 0, "03,08,10,12,19+01,09"));
        main.findViewById(R.id.set_btn).performClick();
        ListView list = open(main).findViewById(R.id.mynums_list);
        // long-press the issue's header, then 确定
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        ((View) row.findViewById(R.id.header_title).getParent()).performLongClick();
        AccountTest.click(ShadowDialog.getLatestDialog(), "确定");
        assertTrue(db.queryNums("shuangseqiu", "2026140").isEmpty());
        assertEquals(1, db.queryNums("daletou", "2026140").size());
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale that writes decimal commas
    public void filterKeepsThePredictedTicketsOfTheChosenCondition() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.show_bottom_bar).performClick();
        open(main).findViewById(R.id.predict_sets_most).performClick();
        predict(main);
        main.findViewById(R.id.filter_btn).performClick();
        Activity filter = open(main);
        NumberToolsTest.chooseOddCountCondition(filter);
        filter.findViewById(R.id.btn_filter_filter).performClick();
        Activity results = await(() -> shadowOf(filter).peekNextStartedActivity() != null ? open(filter) : null);
        // 8 predicted reds and 2 blues: C(8,6) x 2 tickets, those with three odd reds kept
        android.widget.ListView kept = results.findViewById(R.id.result_nums_list);
        int n = kept.getAdapter().getCount();
        assertTrue(n + "", n > 0 && n < 56);
        String amount = ((TextView) results.findViewById(R.id.nums_amount_view)).getText().toString();
        assertTrue(amount, amount.startsWith("56注 过滤后得到" + n) && amount.endsWith("%") && !amount.endsWith("100.0%"));
        for (int i = 0; i < n; i++) {
            List<String> balls = texts(kept.getAdapter().getView(i, null, kept).findViewById(R.id.nums_view));
            int odd = 0;
            for (int r = 0; r < 6; r++) odd += Integer.parseInt(balls.get(r)) % 2;
            assertEquals(balls.toString(), 3, odd);
            assertEquals(7, balls.size());
        }
    }

    static String predict(Activity main) {
        main.findViewById(R.id.predict_btn).performClick();
        return await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            String t = texts(main.getWindow().getDecorView()).toString();
            return t.contains("第 2026141 期预测") ? t : null;
        });
    }

    static Activity open(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
    }

    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }
}
