package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.pelmebex.common.fragment.AboutFragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.pelmebex.common.fragment.SelectionListFragment;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.rank.TabStrip;
import com.renronia.predict.MainActivity;
import com.renronia.predict.MoreFragmentActivityYCKX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

/** The second variant's tools tab and its More screen. */
@RunWith(RobolectricTestRunner.class)
public class ToolCaseTest {

    /** The grid of the variant's 工具 tab, the fifth tab of its tab strip. */
    static RecyclerView toolsTab(MainActivity main) {
        LotteryResultsTest.find(main.getWindow().getDecorView(), TabStrip.class).tabViews.get(4).performClick();
        return await(() -> {
            View tool = LotteryResultsTest.findText(main.getWindow().getDecorView(), "专家精选号码");
            while (tool != null && !(tool instanceof RecyclerView)) tool = (View) tool.getParent();
            return tool != null && tool.isShown() ? (RecyclerView) tool : null;
        });
    }

    /** The fragment spec of the next TabHostActivity started, skipping other intents. */
    static FragmentSpec opened() {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            HostActivitySpec hs = i.getParcelableExtra("khaf13x");
            if (hs != null) return hs.fragmentSpecs.get(0);
            // LoginActivity, opening the spec after the login
            if (i.hasExtra("fragment-spec")) return i.getParcelableExtra("fragment-spec");
        }
        return null;
    }

    @Test
    public void toolsTabShowsItsEntriesAndEachOpensWhatItRoutesTo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = toolsTab(main);
        List<String> shown = PredictVariantTest.texts(grid);
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("号码推荐", "专家精选号码", "开奖直播", "号码热度", "个人中心")));
        // every entry, on screen or below it, tapped in turn
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> names = new ArrayList<>();
        List<String> specs = new ArrayList<>();
        while (opened() != null) { }
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            List<String> texts = PredictVariantTest.texts(holder.itemView);
            if (texts.isEmpty()) continue;
            names.add(texts.get(0));
            holder.itemView.performClick();
            FragmentSpec spec = opened();
            if (spec == null) {
                // signed out: the login dialog first
                ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick();
                spec = opened();
            }
            String arg = spec.arguments == null ? "" : spec.arguments.getString("url",
                    spec.arguments.getString("lotterykey", spec.arguments.getString("lottery_key", "")));
            // the draw live page's date is today's
            if (arg.contains("date=")) assertTrue(arg, arg.endsWith("date=" + new java.text.SimpleDateFormat("yyyy-M-d").format(new java.util.Date())));
            specs.add(spec.className.substring(spec.className.lastIndexOf('.') + 1) + " " + arg.replaceFirst("date=.*", "date="));
        }
        assertEquals(Arrays.asList("号码推荐", "开奖直播", "号码热度", "个人中心", "走势图", "选号缩水", "号码DNA", "奖金计算",
                "开奖视频直播", "彩票学堂", "九转连环图", "资讯技巧", "各省派奖", "身边彩票站", "号码查询大师", "号码库"), names);
        String stand = StandInApplication.backend.host();
        assertEquals(Arrays.asList("RecommendationFragment shuangseqiu",
                "WebviewFragment http://" + stand + "/static/live/shuangseqiu.html?date=",
                "WebviewFragment http://app-portal.example/static/lottery/heat/betheat.html?key=shuangseqiu",
                "MyZoneFragment ", "TrendListFragment ", "NumberSelectionMainFragment shuangseqiu",
                "NumberCreateDNAFragment shuangseqiu",
                "WebviewFragment http://" + stand + "/api/v6/bonus_calculate/bonuscalculate?lottery=shuangseqiu",
                "WebviewFragment http://m.zhcw.com/kaijiang/live.jsp", "LearnFragment ", "NineRingFragment ", "NewsFragment ",
                "WebviewFragment http://s1.app-portal.example/static/shuangseqiu_provide_win.html",
                "WebviewFragment http://app-portal.example/lbs.html",
                "WebviewFragment http://" + stand + "/api/v1/user/weblogin?action=%2Fstatic%2Fsearch_number.html", "MyNums2Fragment shuangseqiu"), specs);
    }

    @Test
    public void moreFromThePersonalCentreListsItsEntriesAndOpensAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View centre = LotteryResultsTest.findText(toolsTab(main), "个人中心");
        while (!(centre.getParent() instanceof RecyclerView)) centre = (View) centre.getParent();
        while (opened() != null) { }
        centre.performClick();
        Activity zone = Robolectric.buildActivity(TabHostActivity.class, TabHostActivity.createIntent(main, opened())).setup().get();
        zone.findViewById(IdRes.more).performClick();
        Intent fired = shadowOf(zone).getNextStartedActivity();
        assertEquals("com.pelmebex.flag.MORE", fired.getAction());
        assertEquals(SysInfo.packageName, fired.getPackage());
        // the variant's More screen, started with the intent 更多 fires
        MoreFragmentActivityYCKX more = Robolectric.buildActivity(MoreFragmentActivityYCKX.class, fired).setup().get();
        ListView list = more.findViewById(IdRes.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(PredictVariantTest.texts(list.getAdapter().getView(i, null, list)).get(0));
        }
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("关注微信公众号", "分享给好友", "检查版本更新", "关于")));
        int about = rows.indexOf("关于");
        list.performItemClick(list.getAdapter().getView(about, null, list), about, about);
        assertEquals(AboutFragment.class.getName(), opened().className);
    }

    @Test
    public void selectionListOpensThePickerOfTheTappedLottery() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the tool code s://xuanhaodaquan opens (not in this variant's list)
        Intent open = TabHostActivity.createIntent(main, new FragmentSpec(SelectionListFragment.class));
        Activity page = Robolectric.buildActivity(TabHostActivity.class, open).setup().get();
        while (opened() != null) { }
        ListView list = page.findViewById(IdRes.list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(PredictVariantTest.texts(row).get(0));
            row.performClick();
            FragmentSpec spec = opened();
            assertEquals(NumberSelectionMainFragment.class.getName(), spec.className);
            rows.add(spec.arguments.getString("lottery_key"));
        }
        assertEquals(Arrays.asList("双色球", "shuangseqiu", "大乐透", "daletou", "福彩3D", "fucai3d", "七乐彩", "qilecai",
                "排列三", "pailie3", "排列五", "pailie5", "七星彩", "n7xingcai"), rows);
    }
}
