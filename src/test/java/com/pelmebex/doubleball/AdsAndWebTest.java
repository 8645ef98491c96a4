package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.MoreTest.first;
import static com.pelmebex.doubleball.MoreTest.started;
import static com.pelmebex.doubleball.MoreTest.texts;
import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import com.pelmebex.backend.AdRoutes;
import com.pelmebex.banner.Banner;
import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.common.ads.AdItem;
import com.pelmebex.common.update.MarketUpdateActivity;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.datahandler.OnlineSettings;
import com.pelmebex.core.stats.StaticsDatabase;
import com.pelmebex.core.util.SysInfo;
import com.pelmebex.doubleball.wxapi.SplashActivity;
import com.pelmebex.common.util.WebViewBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

@RunWith(RobolectricTestRunner.class)
public class AdsAndWebTest {

    /** Publishes the campaign and fetches the ad config the way the splash screen does; the campaign's first type. */
    private static String publish(String campaign) throws Exception {
        org.json.JSONObject ad = AdRoutes.publish(campaign).getJSONObject(0);
        AdConfigManager.getInstance().requestAds(null, 0);
        await(() -> {
            java.util.ArrayList<AdItem> slot = AdConfigManager.getInstance().getAdItemMap().get(campaign.split("-")[0]);
            return slot != null && slot.get(0).id == ad.optInt("id");
        });
        return ad.getString("type");
    }

    /** The ad report the stand-in received for that ad and type. */
    private static Map<String, String> report(int id, String type) {
        synchronized (AdRoutes.adReports) {
            return AdRoutes.adReports.stream().filter(r -> String.valueOf(id).equals(r.get("ad_entry_id")) && type.equals(r.get("type")))
                    .findFirst().orElse(null);
        }
    }

    private static FragmentSpec spec(Intent intent) {
        return ((HostActivitySpec) intent.getParcelableExtra("khaf13x")).fragmentSpecs.get(0);
    }

    /** Taps page n (1-based) of the home screen's result_list banner. */
    private static Activity tapHomeBanner(int n) throws Exception {
        publish("result_list");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Banner banner = first(main.getWindow().getDecorView(), Banner.class);
        ViewPager pager = first(banner, ViewPager.class);
        assertEquals(4, pager.getAdapter().getCount()); // two ads and the two loop copies
        ((android.view.View) pager.getAdapter().instantiateItem(pager, n)).performClick();
        return main;
    }

    @Test
    public void homeBannerOpensTheAdvertisedPageAndReportsTheClick() throws Exception {
        tapHomeBanner(1);
        await(() -> report(21, "click"));
        Intent page = started(TabHostActivity.class);
        assertEquals("幸运号码会员", spec(page).title);
        Activity web = Robolectric.buildActivity(TabHostActivity.class, page).setup().get();
        WebView view = first(web.getWindow().getDecorView(), WebView.class);
        assertEquals("http://" + backend.host() + "/static/ad/page.html", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void jsBridgeRoutesItsCommands() throws Exception {
        tapHomeBanner(1);
        Activity web = Robolectric.buildActivity(TabHostActivity.class, started(TabHostActivity.class)).setup().get();
        WebViewBridge bridge = (WebViewBridge) shadowOf(first(web.getWindow().getDecorView(), WebView.class)).getJavascriptInterface("WangcaiJsBridgeV1");

        bridge.invoke("open-page-v1", "feed-back");
        assertEquals("com.pelmebex.common.fragment.FeedBackFragment", spec(started(TabHostActivity.class)).className);
        bridge.invoke("open-page-v1", "master-prediction-historydaletou");
        FragmentSpec history = spec(started(TabHostActivity.class));
        assertEquals("com.pelmebex.common.fragment.MasterPredictionHistoryFragment", history.className);
        assertEquals("daletou", history.arguments.getString("lotterykey"));
        bridge.invoke("pay_all", "{\"product_id\":\"p7\",\"business\":\"vip\"}");
        Map<?, ?> pay = (Map<?, ?>) spec(started(TabHostActivity.class)).arguments.getSerializable("data");
        assertEquals("p7", pay.get("product_id"));
        assertEquals("vip", pay.get("business"));
        bridge.invoke("userlogin", "{\"need_goto_social\":true}");
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick();
        Intent login = fired(i -> i.getComponent() != null && i.getComponent().getClassName().endsWith(".LoginActivity"));
        assertEquals("goto_ranklanding_socail", ((FragmentSpec) login.getParcelableExtra("fragment-spec")).arguments.getString("ik_goto"));
        bridge.invoke("close", "");
        assertTrue(web.isFinishing());
    }

    @Test
    public void advertisedAppDownloadsWithANotification() throws Exception {
        tapHomeBanner(2);
        assertTrue(ShadowToast.showedToast("已经开始下载此应用"));
        await(() -> report(22, "download"));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = await(() -> shadowOf(notifications).getAllNotifications().stream()
                .filter(n -> "幸运助手:下载完成".equals(shadowOf(n).getContentTitle())).findFirst().orElse(null));
        assertEquals("下载完成,点击安装", shadowOf(done).getContentText());
        Intent install = await(() -> fired(i -> "application/vnd.android.package-archive".equals(i.getType())));
        assertEquals("PK made-up apk of the advertised app", new String(java.nio.file.Files.readAllBytes(new java.io.File(install.getData().getPath()).toPath()), "UTF-8"));
    }

    @Test
    public void aSecondAppDownloadsWhileTheFirstIsStillLoading() throws Exception {
        Activity main = tapHomeBanner(1);
        Activity web = Robolectric.buildActivity(TabHostActivity.class, started(TabHostActivity.class)).setup().get();
        android.webkit.DownloadListener links = shadowOf(first(web.getWindow().getDecorView(), WebView.class)).getDownloadListener();
        ViewPager pager = first(first(main.getWindow().getDecorView(), Banner.class), ViewPager.class);
        int before = backend.calls.size();
        backend.lock.lock(); // the stand-in has not sent the first APK yet when the second is asked for
        try {
            ((android.view.View) pager.getAdapter().instantiateItem(pager, 2)).performClick(); // the banner's APK ad
            // then the APK link of the banner's landing page, a different app
            links.onDownloadStart("http://" + backend.host() + "/static/ad/tools.apk", "", "", "application/vnd.android.package-archive", 0);
            assertFalse(ShadowToast.showedToast("当前正在下载"));
        } finally {
            backend.lock.unlock();
        }
        await(() -> backend.calls.subList(before, backend.calls.size()).containsAll(java.util.List.of("GET static/ad/app.apk", "GET static/ad/tools.apk")));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getAllNotifications().stream().filter(n -> "下载完成,点击安装".equals(shadowOf(n).getContentText())).count() == 2);
    }

    /** The main screen once the online settings (which name the report receiver) came from the stand-in. */
    private static Activity mainWithSettings() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> OnlineSettings.getInstance().reportAdvertisementUrl.contains(backend.host()));
        return main;
    }

    @Test
    public void splashShowsTheImageAdReportsItAndSkips() {
        mainWithSettings();
        AdConfigManager.getInstance().requestAds(null, 0);
        await(() -> "10100".equals(AdConfigManager.getInstance().getAdItemMap().get("splash").get(0).type));
        // back after a while: ActivityBase.startSplash opens the splash with "home"
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("home", true)).setup().get();
        TextView skip = await(() -> {
            TextView t = (TextView) splash.findViewById(IdRes.skip_view);
            return t != null && t.getText().toString().matches("点击跳过 \\d") ? t : null;
        });
        await(() -> report(10100, "show"));
        skip.performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void tencentAndBaiduSplashesHaveNoAdSoTheSplashEnds() throws Exception {
        mainWithSettings();
        for (String campaign : new String[]{"splash-tencent", "splash-baidu"}) {
            String type = publish(campaign);
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            await(() -> fired(i -> "com.pelmebex.push.redirect".equals(i.getAction())));
            assertTrue(splash.isFinishing());
            await(() -> report(Integer.parseInt(type), "show"));
        }
    }

    /** The next started activity that matches, skipping others (permission requests...). */
    private static Intent fired(java.util.function.Predicate<Intent> match) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (match.test(i)) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void welcomeSplashFollowsTheVersionBlacklistElseOnSomeChannelsTheInstallAge() throws Exception {
        mainWithSettings();
        AdConfigManager.getInstance().requestAds(null, 0);
        await(() -> "self".equals(OnlineSettings.getInstance().settingsMap.get("splashAd")) && AdConfigManager.getInstance().getAdItemMap().containsKey("splash"));
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(SysInfo.packageName);
        String channel = SysInfo.channel;
        try {
            info.firstInstallTime = System.currentTimeMillis() - 60000;
            assertTrue(showsSplashAd());
            AdConfigManager.getInstance().currentUrl = SysInfo.versionName;
            assertFalse(showsSplashAd());
            SysInfo.channel = "xiaomi";
            assertFalse(showsSplashAd());
            info.firstInstallTime = System.currentTimeMillis() - 4 * 3600000;
            assertTrue(showsSplashAd());
        } finally {
            SysInfo.channel = channel;
            AdConfigManager.getInstance().currentUrl = "";
        }
    }

    private static boolean showsSplashAd() {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
        return welcome.findViewById(IdRes.splash_holder) != null;
    }

    @Test
    public void popUpAdShowsOnTheHomeScreenAndOpensItsPage() throws Exception {
        publish("pop_ads");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.app.Dialog pop = await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(IdRes.btn_show_img) != null && d.isShowing()).findFirst().orElse(null));
        pop.findViewById(IdRes.btn_show_img).performClick();
        assertFalse(pop.isShowing());
        await(() -> report(31, "click"));
        assertEquals("新春活动", spec(started(TabHostActivity.class)).title);
    }

    @Test
    public void eventsQueuedOnTheDeviceAreUploadedToTheStandIn() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        await(() -> OnlineSettings.getInstance().reportEnabled);
        Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("home", true)).setup();
        await(() -> !StaticsDatabase.getInstance(app).loadAll().isEmpty());
        main.pause().stop().destroy();
        org.json.JSONObject welcome = await(() -> {
            synchronized (AdRoutes.events) {
                for (int i = 0; i < AdRoutes.events.length(); i++) {
                    if ("welcome".equals(AdRoutes.events.optJSONObject(i).optString("page_id"))) return AdRoutes.events.optJSONObject(i);
                }
            }
            return null;
        });
        assertEquals("start_method", welcome.getJSONObject("event").getString("target"));
        await(() -> StaticsDatabase.getInstance(app).loadAll().isEmpty());
    }

    @Test
    public void updateWithoutAMarketDownloadsTheApkButInstallsNoUnsignedArchive() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String channel = SysInfo.channel;
        SysInfo.channel = "xiaomi";
        org.json.JSONObject published = com.pelmebex.backend.MoreRoutes.release; // a newer release is published
        com.pelmebex.backend.MoreRoutes.release = new org.json.JSONObject(published.toString()).put("versionName", "10.0.0")
                .put("download", new org.json.JSONArray("[\"xiaomi\", \"/download/doubleball-10.0.0.apk\"]"));
        try {
            Robolectric.buildActivity(MainActivity.class).setup(); // the settings refresh checks for an update
            Activity update = Robolectric.buildActivity(MarketUpdateActivity.class, await(() -> started(MarketUpdateActivity.class))).setup().get();
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // no market app here
            MoreTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "更新最新的APP");
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            await(() -> !progress.isShowing());
            java.io.File apk = new java.io.File(Environment.getExternalStorageDirectory(), "doubleball-10.0.0.apk");
            assertEquals("PK made-up apk 10.0.0", new String(java.nio.file.Files.readAllBytes(apk.toPath()), "UTF-8"));
            for (Intent i; (i = shadowOf(update).getNextStartedActivity()) != null; ) {
                assertFalse(i.toString(), "application/vnd.android.package-archive".equals(i.getType()));
            }
        } finally {
            SysInfo.channel = channel;
            com.pelmebex.backend.MoreRoutes.release = published;
        }
    }

    @Test
    public void discussFeedShowsTheSelfHostedAdAtItsPosition() throws Exception {
        publish("information_flow");
        Activity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_name_to_select", "social")).setup().get();
        // the GDT native ad stand-in has no ad; the self-hosted ad goes in at its position of the hall lists
        await(() -> secondRows(main.findViewById(IdRes.fragment_layout_1)).containsAll(java.util.List.of("彩民必备工具", "免费领取选号工具")));
    }

    /** The texts of row 1 of every list under the view, each laid out tall enough to show it. */
    private static java.util.List<String> secondRows(android.view.View view) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (view instanceof RecyclerView) {
            view.measure(0, 0);
            view.layout(0, 0, 480, 4000);
            RecyclerView.ViewHolder row = ((RecyclerView) view).findViewHolderForAdapterPosition(1);
            out.addAll(row == null ? out : texts(row.itemView));
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.addAll(secondRows(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
