package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelmebex.common.DoubleBallApplication;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.LotteryConfigLoader;
import com.pelmebex.core.util.PreferenceHelper;
import com.pelmebex.core.util.SysInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /** Opens the screen the launch redirect (com.pelmebex.push.redirect) resolves to. */
    private static MainActivity openMain(Intent extras) {
        Intent redirect = new Intent("com.pelmebex.push.redirect").setPackage("com.pelmebex.doubleball");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(redirect, 0);
        // as behind the launch screen: the app's start-up has fetched the lottery configs
        // (the start-up skips the fetch while its last-fetch time in the preferences is fresh)
        if (!LotteryConfigLoader.lotteryConfigs.containsKey("shuangseqiu")) {
            ApiRequester.getInstance().loadLotteryConfig(0, null, true);
        }
        await(() -> LotteryConfigLoader.lotteryConfigs.containsKey("shuangseqiu") ? true : null);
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
        try {
            return await(() -> texts(view).contains(expected) ? texts(view) : null);
        } catch (AssertionError timedOut) {
            throw new AssertionError(expected + " not in " + texts(view) + " after " + backend.calls);
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void fourTabsSwitchByTapDeepLinkAndBackTwiceLeaves() {
        MainActivity main = openMain(new Intent().setData(Uri.parse("wcai://com.pelmebex.doubleball/main_page?tab=2")));
        ViewGroup tabs = (ViewGroup) main.getTabLayout();
        assertEquals("[主页, 讨论, 预测, 我的]", texts(tabs).toString());
        assertEquals(View.VISIBLE, main.findViewById(IdRes.fragment_layout_2).getVisibility());
        assertEquals(View.GONE, main.findViewById(IdRes.fragment_layout_0).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 4; i++) assertEquals(tabs.getWidth() / 4, tabs.getChildAt(i).getWidth()); // they share the bar
        float x = tabs.getWidth() * 7 / 8f, y = tabs.getHeight() / 2f; // a tap on the last quarter: 我的
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(IdRes.fragment_layout_3).getVisibility());
        assertEquals(View.GONE, main.findViewById(IdRes.fragment_layout_2).getVisibility());

        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainScreenActivatesTheDeviceAndBindsIt() {
        openMain(new Intent());
        String id = await(() -> SysInfo.clientDeviceId);
        assertTrue(backend.devices.containsKey(id));
        await(() -> backend.pushBindings.containsValue(id));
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

    @Test
    public void discussTabShowsTheHallListsFromTheStandIn() {
        MainActivity main = openMain(new Intent().putExtra("tab_name_to_select", "social"));
        List<String> shown = awaitTexts(main.findViewById(IdRes.fragment_layout_1), "福彩3D今晚胆码3，和值12附近");
        assertTrue(shown.toString(), shown.containsAll(List.of("中了五等奖，小奖也开心", "红蓝老张", "三D小王")));
        assertTrue(backend.calls.containsAll(List.of("GET api/v7/social/hitlist", "GET api/v7/social/hotlist",
                "GET api/v7/social/newlist", "GET api/v7/social/topandnoticelist")));
    }

    @Test
    public void predictTabShowsTheRankGridWithStreaksFromTheDraws() {
        MainActivity main = openMain(new Intent());
        ((ViewGroup) main.getTabLayout()).getChildAt(2).performClick();
        List<String> shown = awaitTexts(main.findViewById(IdRes.fragment_layout_2), "红球独胆");
        // expert 1002's 红球独胆 picks hit the last three seeded draws
        assertTrue(shown.toString(), shown.indexOf("连中3期") > shown.indexOf("红球独胆"));
        assertTrue(shown.containsAll(List.of("双色球", "红球25码", "蓝球定三")));
    }

    @Test
    public void myTabShowsTheLoginPromptAndTheUnreadBadgeWhenLoggedIn() {
        MainActivity loggedOut = openMain(new Intent().putExtra("tab_name_to_select", "my"));
        assertTrue(texts(loggedOut.findViewById(IdRes.fragment_layout_3)).contains("登录"));

        User.current = User.fromJson(new JSONObjectBuilder().sid("sid-1001").json);
        try {
            MainActivity main = openMain(new Intent());
            View badge = ((ViewGroup) main.getTabLayout()).getChildAt(3).findViewById(IdRes.tip_number);
            await(() -> badge.getVisibility() == View.VISIBLE ? true : null);
            assertTrue(backend.calls.contains("GET api/v6/usermq/mqlen"));
        } finally {
            User.current = null;
        }
    }

    @Test
    public void whatsNewDialogShowsOnceAfterAnUpgrade() {
        PreferenceHelper.getInstance().getEditor().putInt("current_version_code", SysInfo.versionCode - 1).commit();
        openMain(new Intent());
        List<String> update = updateDialogs();
        assertEquals(1, update.size());
        assertTrue(update.get(0), update.get(0).contains("讨论区大厅新增中奖名人堂"));
        openMain(new Intent());
        assertEquals(1, updateDialogs().size());
    }

    private static List<String> updateDialogs() {
        List<String> out = new ArrayList<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            String shown = texts(d.getWindow().getDecorView()).toString();
            if (shown.contains("发现新版本")) out.add(shown);
        }
        return out;
    }

    private static class JSONObjectBuilder {
        final org.json.JSONObject json = new org.json.JSONObject();

        JSONObjectBuilder sid(String sid) {
            try {
                json.put("sid", sid).put("user", new org.json.JSONObject().put("id", 1001).put("name", "红蓝老张"))
                        .put("profile", new org.json.JSONObject()).put("id_no", new org.json.JSONObject()).put("vip", new org.json.JSONObject());
            } catch (org.json.JSONException e) {
                throw new AssertionError(e);
            }
            return this;
        }
    }
}
