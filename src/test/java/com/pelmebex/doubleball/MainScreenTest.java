package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.AppResources.IdRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Opens the screen the launch redirect (com.pelmebex.push.redirect) resolves to. */
    private static MainActivity openMain(Intent extras) {
        Intent redirect = new Intent("com.pelmebex.push.redirect").setPackage("com.pelmebex.doubleball");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0);
        redirect.putExtras(extras).setData(extras.getData()).setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(MainActivity.class, redirect).setup().get();
    }

    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view == null || view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }

    private static List<String> awaitTexts(View view, String expected) {
        return await(() -> texts(view).contains(expected) ? texts(view) : null);
    }

    @Test
    public void fourTabsSwitchByClickDeepLinkAndBackTwiceLeaves() {
        MainActivity main = openMain(new Intent().setData(Uri.parse("wcai://com.pelmebex.doubleball/main_page?tab=2")));
        ViewGroup tabs = (ViewGroup) main.getTabLayout();
        assertEquals("[主页, 讨论, 预测, 我的]", texts(tabs).toString());
        assertEquals(View.VISIBLE, main.findViewById(IdRes.fragment_layout_2).getVisibility());
        assertEquals(View.GONE, main.findViewById(IdRes.fragment_layout_0).getVisibility());

        tabs.getChildAt(3).performClick();
        assertEquals(View.VISIBLE, main.findViewById(IdRes.fragment_layout_3).getVisibility());
        assertEquals(View.GONE, main.findViewById(IdRes.fragment_layout_2).getVisibility());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void homeTabShowsTheLatestDrawOfEveryLotteryGrouped() {
        MainActivity main = openMain(new Intent());
        View home = main.findViewById(IdRes.fragment_layout_0);
        List<String> shown = awaitTexts(home, "2026140期");
        // the latest draw of each seeded lottery: 全国 flat, 地方/高频 under their province
        assertTrue(shown.toString(), shown.containsAll(List.of("双色球", "辽宁", "东方6+1", "广东", "广东11选5", "26121442期")));
        assertTrue(shown.indexOf("辽宁") < shown.indexOf("东方6+1"));
    }

    @Test
    public void homeListFallsBackToTheCachedListWhenTheStandInFails() {
        // the file cache lives on external storage: mount it and let the app set its cache dir
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((DoubleBallApplication) RuntimeEnvironment.getApplication()).initCacheDir();
        awaitTexts(openMain(new Intent()).findViewById(IdRes.fragment_layout_0), "2026140期");
        backend.forcedStatus.put("api/v6/lotterynums/latest/all", 500);
        try {
            int before = backend.calls.size();
            MainActivity again = openMain(new Intent());
            await(() -> backend.calls.subList(before, backend.calls.size()).contains("GET api/v6/lotterynums/latest/all") ? true : null);
            List<String> shown = awaitTexts(again.findViewById(IdRes.fragment_layout_0), "2026140期");
            assertTrue(shown.toString(), shown.contains("东方6+1"));
        } finally {
            backend.forcedStatus.clear();
        }
    }
}
