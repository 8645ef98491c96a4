package com.pelmebex.doubleball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.pelmebex.common.fragment.MyNums2Fragment;
import com.pelmebex.common.fragment.NumberSelectionMainFragment;
import com.renronia.predict.MainActivity;
import com.renronia.predict.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The second variant's tools tab (issue 13). */
@RunWith(RobolectricTestRunner.class)
public class ToolCaseTest {

    @Test
    public void toolsTabListsTheVariantsToolsAndOpensWhatEachRoutesTo() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup strip = (ViewGroup) LotteryResultsTest.find(main.getWindow().getDecorView(), com.pelmebex.rank.TabStrip.class).getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) if (PredictVariantTest.texts(strip.getChildAt(i)).contains("工具")) strip.getChildAt(i).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<RecyclerView> grids = new ArrayList<>();
        NumberToolsTest.all(main.getWindow().getDecorView(), RecyclerView.class, grids);
        RecyclerView grid = grids.stream().filter(g -> g.getId() == R.id.grid && g.isShown()).findFirst().get();
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 4000);
        List<String> shown = PredictVariantTest.texts(grid);
        // the sixteen entries of setupViews(), three to a row
        assertEquals(18, grid.getAdapter().getItemCount());
        assertTrue(shown.toString(), shown.containsAll(List.of("号码推荐", "开奖直播", "选号缩水", "号码DNA", "九转连环图", "号码查询大师", "号码库", "身边彩票站")));
        ((View) LotteryResultsTest.findText(grid, "选号缩水").getParent()).performClick();
        mango.common.navigation.FragmentSpec picker = NumberToolsTest.spec(shadowOf(main).getNextStartedActivity());
        assertEquals(NumberSelectionMainFragment.class.getName(), picker.className);
        assertEquals("shuangseqiu", picker.arguments.getString("lottery_key"));
        ((View) LotteryResultsTest.findText(grid, "号码库").getParent()).performClick();
        assertEquals(MyNums2Fragment.class.getName(), NumberToolsTest.spec(shadowOf(main).getNextStartedActivity()).className);
    }
}
