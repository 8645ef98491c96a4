package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.AccountTest.find;
import static com.pelmebex.doubleball.AccountTest.next;
import static com.pelmebex.doubleball.AccountTest.open;
import static com.pelmebex.doubleball.AccountTest.texts;
import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.pelmebex.common.fragment.PayFragment;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.domain.User;

import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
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
        try {
            await(() -> texts(a.getWindow().getDecorView()).contains(text));
        } catch (AssertionError timedOut) {
            throw new AssertionError(text + " not in " + texts(a.getWindow().getDecorView()) + " after " + backend.calls);
        }
    }

    /** Clicks the view showing the text, or the nearest of its parents that takes clicks. */
    static void click(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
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
}
