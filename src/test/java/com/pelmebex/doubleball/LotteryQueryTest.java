package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.LotteryResultsTest.find;
import static com.pelmebex.doubleball.LotteryResultsTest.issues;
import static com.pelmebex.doubleball.LotteryResultsTest.queryTool;
import static com.pelmebex.doubleball.LotteryResultsTest.texts;
import static com.pelmebex.doubleball.StandInApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.common.adapter.LoadMoreAdapter;
import com.pelmebex.common.lotteryopen.lotteryresult.LotteryResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The query tools of the lottery page's 号码查询 that look up draws. */
@RunWith(RobolectricTestRunner.class)
public class LotteryQueryTest {

    /** Types an issue into the query box and taps the query button beside it. */
    private static void query(Activity a, int edit, int button, String issue) {
        EditText box = a.findViewById(edit);
        box.setText(issue);
        box.requestFocus();
        shadowOf(a).setCurrentFocus(box);
        a.findViewById(button).performClick();
    }

    @Test
    public void drawDetailsShowTheLatestDrawThenTheTypedIssue() {
        Activity detail = queryTool("开奖详情");
        TextView issue = detail.findViewById(R.id.issue);
        assertEquals("2026140期开奖结果", issue.getText().toString());
        query(detail, R.id.lottery_quest_detail_issue_et, R.id.lottery_quest_detail_submit_query_btn, "2026139");
        await(() -> issue.getText().toString().startsWith("2026139"));
        assertTrue(texts(detail.findViewById(R.id.winner_detail), new ArrayList<>()).contains("7834512"));
    }

    @Test
    public void sameIssueQueryListsTheDrawsWithThatIssueNumber() {
        Activity same = queryTool("同期查询");
        ListView list = same.findViewById(R.id.fragment_same_period_query_list);
        await(() -> list.getAdapter() != null && "2026140".equals(((LotteryResult) list.getAdapter().getItem(0)).issue));
        query(same, R.id.fragment_same_period_issue_et, R.id.fragment_same_period_submit_query_btn, "2026138");
        await(() -> "2026138".equals(((LotteryResult) list.getAdapter().getItem(0)).issue));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void drawWeekdayQueryHasATabPerDrawDayListingItsDraws() {
        Activity week = queryTool("开奖日查询");
        com.pelmebex.core.view.TabedViewPager tabs = find(week.getWindow().getDecorView(), com.pelmebex.core.view.TabedViewPager.class);
        assertEquals(List.of("周二", "周四", "周日"), texts(tabs, new ArrayList<>()).subList(0, 3));
        LoadMoreAdapter tuesday = (LoadMoreAdapter) await(() -> find(tabs, ListView.class)).getAdapter();
        await(() -> !tuesday.hasLoadingHeader() && tuesday.getCount() > 0);
        assertEquals(List.of("2026139", "2026136"), issues(tuesday));
    }
}
