package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.datahandler.UrlBuilder;
import com.pelmebex.backend.MoreRoutes;
import com.pelmebex.common.fragment.LearnFragment;
import com.pelmebex.common.fragment.NewsFragment;
import com.pelmebex.common.update.MarketUpdateActivity;
import com.pelmebex.core.view.list.NewsListView;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.CacheUtil;
import com.pelmebex.core.util.FileUtils;
import com.pelmebex.core.util.SysInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import mango.common.navigation.TabHostActivity;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /** The main screen on tab 我的 (MyZoneFragment). */
    private Activity myTab() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(IdRes.tab_layout)).getChildAt(3).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** The More screen: 更多 on tab 我的 fires com.pelmebex.flag.MORE, resolved through the manifest. */
    private Activity openMore() {
        Activity main = myTab();
        main.findViewById(IdRes.more).performClick();
        Intent fired = null;
        for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null; ) {
            if ("com.pelmebex.flag.MORE".equals(i.getAction())) {
                fired = i;
            }
        }
        ResolveInfo target = main.getPackageManager().resolveActivity(fired, 0);
        Intent intent = new Intent(fired).setClassName(target.activityInfo.packageName, target.activityInfo.name);
        try {
            return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the More row titled so, returning the activity the click fired, if any. */
    private Activity clickRow(Activity more, String title) {
        ListView list = (ListView) more.findViewById(com.pelmebex.core.AppResources.IdRes.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (texts(row).contains(title)) {
                list.performItemClick(row, i, i);
                Intent next = started(TabHostActivity.class);
                return next == null ? null : Robolectric.buildActivity(TabHostActivity.class, next).setup().get();
            }
        }
        throw new AssertionError(title + " not in " + rows(more));
    }

    private List<String> rows(Activity more) {
        ListView list = (ListView) more.findViewById(com.pelmebex.core.AppResources.IdRes.list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.addAll(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void moreListsItsEntriesAndCopiesTheWeChatAccount() {
        Activity more = openMore();
        assertEquals("com.pelmebex.app.shuangseqiu.MoreFragmentActivitySsq", more.getClass().getName());
        List<String> rows = rows(more);
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("给我们评分", "关注微信公众号", "加入QQ交流群", "分享给好友", "检查版本更新", "关于")));
        assertFalse(rows.contains("测试管理页面"));

        clickRow(more, "关注微信公众号");
        ClipboardManager clipboard = (ClipboardManager) more.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("shuangseqiu", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制微信号 shuangseqiu 到剪贴板。", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void aboutShowsTheVersionAndFiveTapsToggleTheHiddenSwitches() {
        Context app = RuntimeEnvironment.getApplication();
        Activity about = clickRow(openMore(), "关于");
        assertTrue(texts(about.getWindow().getDecorView()).contains("版本：" + SysInfo.versionName));

        for (int i = 0; i < 5; i++) {
            about.findViewById(IdRes.logo).performClick();
        }
        assertEquals("进入开发者模式", ShadowToast.getTextOfLatestToast());
        assertTrue(CacheUtil.getBoolean2(app, "develop_mode_cache"));

        for (int i = 0; i < 4; i++) {
            about.findViewById(IdRes.opentestbtn).performClick();
        }
        assertFalse(rows(openMore()).contains("测试管理页面"));
        about.findViewById(IdRes.opentestbtn).performClick();
        assertEquals("测试按钮打开", ShadowToast.getTextOfLatestToast());
        assertTrue(rows(openMore()).contains("测试管理页面"));
    }

    @Test
    public void testPageShowsAndChangesTheHostsAndForcesRefreshes() {
        Context app = RuntimeEnvironment.getApplication();
        CacheUtil.putBoolean(app, "OPEN_TEST_KEY", true);
        Activity page = clickRow(openMore(), "测试管理页面");
        String hosts = texts(page.getWindow().getDecorView()).toString();
        assertTrue(hosts, hosts.contains("hostApi:      " + backend.host()));

        String stand = backend.host();
        ((EditText) page.findViewById(IdRes.hostname)).setText("127.0.0.1:9");
        page.findViewById(IdRes.ok_btn).performClick();
        assertEquals("127.0.0.1:9", AppConfig.getInstance().apiHost);
        assertTrue(UrlBuilder.getInstance().forceHttp);
        ((EditText) page.findViewById(IdRes.hostname)).setText(stand);
        page.findViewById(IdRes.ok_btn).performClick();
        assertEquals(stand, AppConfig.getInstance().userHost);

        page.findViewById(IdRes.update_adtest).performClick();
        assertTrue(CacheUtil.getBoolean2(app, "AD_INTERFACE_KEY"));
        page.findViewById(IdRes.update_ad).performClick();
        assertFalse(CacheUtil.getBoolean2(app, "AD_INTERFACE_KEY"));

        int before = backend.calls.size();
        page.findViewById(IdRes.update_lottery_info).performClick();
        page.findViewById(IdRes.update_setting).performClick();
        await(() -> backend.calls.subList(before, backend.calls.size()).containsAll(java.util.Arrays.asList(
                "GET api/v6/lotterynums/config", "GET api/v1/c/p")));
    }
    /** A tap on a row of tab 我的, then the TabHostActivity it starts. */
    private Activity tapOnMyZone(int id, Runnable meanwhile) {
        Activity zone = myTab();
        meanwhile.run();
        zone.findViewById(id).performClick();
        return Robolectric.buildActivity(TabHostActivity.class, started(TabHostActivity.class)).setup().get();
    }

    @Test
    public void settingsClearsTheImageCacheAndSwitchesTheImageMode() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        java.io.File cached = new java.io.File(FileUtils.getGlideCacheDir(app), "img.0");
        cached.getParentFile().mkdirs();
        java.nio.file.Files.write(cached.toPath(), new byte[3 << 20]);
        Activity settings = tapOnMyZone(IdRes.settings, () -> { });
        List<String> shown = texts(settings.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("清除缓存", "3MB", "图片质量", "较省流量(智能下图)")));

        settings.findViewById(IdRes.cache).performClick();
        await(() -> "0MB".equals(((TextView) settings.findViewById(IdRes.cache_size)).getText().toString()));
        assertEquals("缓存清除完成", ShadowToast.getTextOfLatestToast());
        assertFalse(cached.exists());

        settings.findViewById(IdRes.flow).performClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(IdRes.well).performClick();
        assertEquals("最佳效果(下载原图)", ((TextView) settings.findViewById(IdRes.tv_flow)).getText().toString());
        assertTrue(CacheUtil.getBoolean2(app, "flow_flag"));
        assertEquals(View.GONE, settings.findViewById(IdRes.logout).getVisibility());
    }

    @Test
    public void feedbackCopiesTheDiagnosticsAndFallsBackWithoutWeChat() {
        Activity feedback = tapOnMyZone(IdRes.feedback, () -> { });
        feedback.findViewById(IdRes.tv_feed_back_remark).performClick();
        ClipboardManager clipboard = (ClipboardManager) feedback.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("用户名:未登录用户") && copied.contains("渠道:" + SysInfo.channel));
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
        feedback.findViewById(IdRes.tv_feed_back_start_wx).performClick();
        assertEquals("无法打开微信,请先安装微信.", ShadowToast.getTextOfLatestToast());
    }
    @Test
    public void settingsLogsOutHereAndAtTheBackend() {
        Context app = RuntimeEnvironment.getApplication();
        Activity settings = tapOnMyZone(IdRes.settings, () -> {
            app.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString("id", "7").putString("sid", "s7").commit();
            User.loadFromPreferences(app);
        });
        assertEquals(View.VISIBLE, settings.findViewById(IdRes.logout).getVisibility());

        settings.findViewById(IdRes.logout).performClick();
        View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        clickText(dialog, "是的");
        assertFalse(User.isLoggedIn());
        assertTrue(settings.isFinishing());
        await(() -> backend.calls.contains("POST api/v6/user/logout"));
    }

    /** The next started activity of that class, skipping others (permission requests...). */
    static Intent started(Class<?> type) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }

    static void clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
    @Test
    public void checkForUpdateFromMoreOffersTheNewReleaseOnItsChannel() {
        Activity more = openMore();
        String channel = SysInfo.channel;
        SysInfo.channel = "xiaomi";
        try {
            clickRow(more, "检查版本更新");
            Intent update = await(() -> started(MarketUpdateActivity.class));
            Activity screen = Robolectric.buildActivity(MarketUpdateActivity.class, update).setup().get();
            View dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
            List<String> shown = texts(dialog);
            assertTrue(shown.toString(), shown.contains("双色球助手新版本 - 9.9.9") && shown.contains("更新最新的APP") && shown.contains("下次"));
            assertTrue(((java.util.List<?>) update.getSerializableExtra("download")).contains("com.xiaomi.market"));
        } finally {
            SysInfo.channel = channel;
        }
    }

    @Test
    public void updateCheckSkipsOtherChannelsAndSaysWhenUpToDate() throws Exception {
        Activity more = openMore();
        int before = backend.calls.size();
        clickRow(more, "检查版本更新");
        await(() -> backend.calls.subList(before, backend.calls.size()).contains("GET api/v1/c/p"));
        Thread.sleep(1500);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(null, started(MarketUpdateActivity.class));

        int code = MoreRoutes.release.getInt("versionCode");
        MoreRoutes.release.put("versionCode", SysInfo.versionCode).put("updateChannel", new org.json.JSONArray());
        try {
            clickRow(more, "检查版本更新");
            await(() -> "已经是最新版本了".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, started(MarketUpdateActivity.class));
        } finally {
            MoreRoutes.release.put("versionCode", code).put("updateChannel", new org.json.JSONArray("[\"xiaomi\",\"huawei\"]"));
        }
    }
    @Test
    public void newsShowsTheLotteryTabsAndOpensAnArticle() {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the home row's 资讯 button and the toolbox's s://zixunjiqiao do
        TabHostActivity.startWithFragment(home, NewsFragment.class, NewsFragment.createArguments("shuangseqiu"));
        Activity news = Robolectric.buildActivity(TabHostActivity.class, started(TabHostActivity.class)).setup().get();
        NewsListView list = await(() -> first(news.getWindow().getDecorView(), NewsListView.class));
        await(() -> list.getAdapter().getCount() >= 2);
        List<String> shown = texts(news.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("预测推荐", "中奖故事", "新闻资讯", "选号技巧")));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("双色球第2026141期预测：蓝球看大号", texts(row).get(0));
        assertEquals("双色球第2026140期预测：红球关注热号", texts(list.getAdapter().getView(1, null, list)).get(0));

        row.performClick();
        Intent article = started(TabHostActivity.class);
        String url = ((mango.common.navigation.HostActivitySpec) article.getParcelableExtra("khaf13x")).fragmentSpecs.get(0).arguments.getString("url");
        assertTrue(url, url.endsWith("/api/v1/news/content?id=105"));
    }

    @Test
    public void lotterySchoolOpensTheRulesPageOfALottery() throws Exception {
        Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // what the toolbox's s://xuetang does
        TabHostActivity.startWithFragment(home, LearnFragment.class, null);
        Activity school = Robolectric.buildActivity(TabHostActivity.class, started(TabHostActivity.class)).setup().get();
        ListView list = first(school.getWindow().getDecorView(), ListView.class);
        assertEquals("大乐透玩法规则", texts(list.getAdapter().getView(1, null, list)).get(0));

        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent page = started(TabHostActivity.class);
        String url = ((mango.common.navigation.HostActivitySpec) page.getParcelableExtra("khaf13x")).fragmentSpecs.get(0).arguments.getString("url");
        assertEquals("http://" + backend.host() + "/static/lottery/dlt.html", url);
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), "UTF-8").contains("<h1>大乐透玩法规则</h1>"));
        }
    }

    static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
