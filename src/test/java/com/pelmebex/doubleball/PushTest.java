package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelmebex.activity.DelegateActivity;
import com.pelmebex.app.shuangseqiu.MoreFragmentActivitySsq;

import com.pelmebex.backend.PushRoutes;
import com.pelmebex.core.util.PreferenceHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static String url(String path) {
        return "http://" + backend.host() + "/" + path;
    }

    /** One message as the push server sends it: {"v":1,"type":...} with its key and report URLs. */
    private static JSONObject message(int type, int id, String key) throws Exception {
        return new JSONObject().put("v", 1).put("type", type).put("id", id).put("mkey", key)
                .put("report_url", url("push/v1/report")).put("fail_report_url", url("push/v1/report/fail"));
    }

    private static void push(JSONObject message) {
        com.igexin.sdk.PushManager.deliverTestMessage(message.toString().getBytes());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> titles() {
        return shadowOf(notifications()).getAllNotifications().stream()
                .map(n -> n.extras.getString(Notification.EXTRA_TITLE)).collect(Collectors.toList());
    }

    private static int reportsFor(int id) {
        synchronized (PushRoutes.reports) {
            return (int) PushRoutes.reports.stream().filter(r -> String.valueOf(id).equals(r.get("m"))).count();
        }
    }

    @Test
    public void eachMessageTypeShowsItsNotificationAndIsReported() throws Exception {
        PreferenceHelper.getInstance().setSubscribed("shuangseqiu", true);
        push(message(1, 101, "k101").put("lottery_key", "shuangseqiu").put("issue", "2026140")
                .put("title", "双色球开奖").put("text", "02 05 11 19 23 31 + 07"));
        // this one comes through the Xiaomi channel's receiver
        com.xiaomi.mipush.sdk.MiPushClient.deliverTestMessage(RuntimeEnvironment.getApplication(),
                message(2, 102, "k102").put("title", "文本通知").put("text", "今晚开奖").toString());
        push(message(3, 103, "k103").put("title", "内容推送").put("text", "资讯").put("url", url("static/news.html")));
        push(message(4, 104, "k104").put("title", "功能通知").put("content", "去看看").put("url", "app://com.pelmebex.doubleball/more"));
        await(() -> titles().size() == 4);
        assertTrue(titles().toString(), titles().containsAll(List.of("双色球开奖", "文本通知", "内容推送", "功能通知")));
        // comment and function notifications share the id -1: the comment one takes its place
        push(message(1000, 105, "k105").put("title", "评论通知").put("unread_count", 3));
        await(() -> titles().contains("评论通知") && !titles().contains("功能通知"));
        // 99997 pull: the app long-polls url2 and shows the message it gets for the expected key
        PushRoutes.outbox.put("k107", message(2, 107, "k107").put("title", "拉取的通知").put("text", "pulled"));
        push(message(99997, 106, "k106").put("expected_key", "k107").put("url2", url("push/v1/pull?key=k107")));
        await(() -> titles().contains("拉取的通知"));
        // 99996 visit URL, 99998 base: no notification, only the visit and the report
        push(message(99996, 108, "k108").put("url", url("push/v1/report?visit=1")));
        push(message(99998, 109, "k109"));
        await(() -> reportsFor(101) + reportsFor(105) + reportsFor(107) + reportsFor(109) == 4
                && backend.calls.contains("GET push/v1/report") && reportsFor(108) >= 1);
        // 99999 clean with notification_id 0 clears them all
        push(message(99999, 110, "k110").put("notification_id", 0));
        await(() -> titles().isEmpty());
    }

    @Test
    public void aRepeatedKeyIsDroppedAndOnlyTheLast20KeysAreKept() throws Exception {
        push(message(2, 201, "dup").put("title", "第一次").put("text", "a"));
        push(message(2, 202, "dup").put("title", "第二次").put("text", "b"));
        await(() -> reportsFor(202) == 1);
        assertEquals(List.of("第一次"), titles());
        // 20 keys are kept; the 21st drops the oldest 10, so "dup" shows again after that
        for (int i = 0; i < 20; i++) {
            push(message(99998, 300 + i, "key" + i));
        }
        push(message(2, 203, "dup").put("title", "第三次").put("text", "c"));
        await(() -> titles().contains("第三次"));
    }

    private static PendingIntent tap(String title) {
        return shadowOf(notifications()).getAllNotifications().stream()
                .filter(n -> title.equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get().contentIntent;
    }

    static <T extends View> T find(View v, Class<T> type) {
        if (type.isInstance(v)) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void tappingANotificationOpensItsPageThroughDelegateActivity() throws Exception {
        String page = url("static/notice.html");
        push(message(2, 401, "k401").put("title", "开奖提醒").put("text", "点击查看").put("url", page));
        await(() -> titles().contains("开奖提醒"));
        // the notification starts the main screen behind, then DelegateActivity with the real intent
        Intent[] intents = shadowOf(tap("开奖提醒")).getSavedIntents();
        assertEquals("com.pelmebex.push.redirect", intents[0].getAction());
        Activity delegate = Robolectric.buildActivity(DelegateActivity.class, intents[1]).setup().get();
        Intent next = shadowOf(delegate).getNextStartedActivity();
        Activity host = Robolectric.buildActivity(mango.common.navigation.TabHostActivity.class, next).setup().get();
        WebView web = find(host.getWindow().getDecorView(), WebView.class);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // DelegateActivity reports the tap to the message's fail report URL, as it is written
        await(() -> reportsFor(401) == 2);
    }

    @Test
    public void deepLinkSlugsOpenTheirScreens() throws Exception {
        push(message(4, 501, "k501").put("title", "更多功能").put("content", "去看看")
                .put("url", "pelmebex://com.pelmebex.doubleball/more"));
        await(() -> titles().contains("更多功能"));
        Activity main = tapped(tap("更多功能"));
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals("com.pelmebex.flag.MORE", more.getAction());
        Robolectric.buildActivity(MoreFragmentActivitySsq.class, more).setup();
        // a web page slug and a lottery result slug
        Activity news = open(slug("news?newsId=7&model=资讯"));
        assertTrue(shadowOf(find(news.getWindow().getDecorView(), WebView.class)).getLastLoadedUrl()
                .contains("v7/information/articledetail?id=7"));
        // a lottery result: the draw detail screen (it does not start yet), with the link's key and issue
        Intent draw = shadowOf(Robolectric.buildActivity(MainActivity.class,
                slug("lottery_issue_detail?lotteryKey=shuangseqiu&lotteryIssue=2026140&title=双色球")).setup().get()).getNextStartedActivity();
        mango.common.navigation.FragmentSpec spec = draw.<mango.common.navigation.HostActivitySpec>getParcelableExtra("khaf13x").fragmentSpecs.get(0);
        assertEquals(com.pelmebex.common.fragment.LotteryResultDetailFragment.class.getName(), spec.className);
        assertEquals("2026140", spec.arguments.getString("kli11d"));
        // links that leave out their tab open the page on its first tab
        for (String link : new String[]{"message_center", "my_profile?id=1"}) {
            assertTrue(link, shadowOf(Robolectric.buildActivity(MainActivity.class, slug(link)).setup().get()).getNextStartedActivity() != null);
        }
    }

    /** Taps the notification: starts the activity that the package manager resolves for its intent. */
    static Activity tapped(PendingIntent tap) {
        Intent intent = shadowOf(tap).getSavedIntent();
        android.content.pm.ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertTrue("nothing resolves " + intent, target != null);
        try {
            return Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void functionNotificationsOpenTheTrendChartAndTabMyThroughTheManifest() throws Exception {
        push(message(4, 511, "k511").put("title", "走势更新").put("content", "去看看").put("url",
                "pelmebex://com.pelmebex.doubleball/trend_graph?lotteryKey=shuangseqiu&trendGroup=WINNUMDISTRIBUTION&title=基本走势"));
        await(() -> titles().contains("走势更新"));
        Activity main = tapped(tap("走势更新"));
        Activity chart = Robolectric.buildActivity(mango.common.navigation.TabHostActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View trend = chart.findViewById(com.pelmebex.core.AppResources.IdRes.trendview);
        await(() -> TrendTest.field(trend, "trendGraph") != null && "2026141".equals(TrendTest.field(trend, "nextIssue"))); // the chart and its next issue from the draws

        push(message(4, 512, "k512").put("title", "我的账户").put("content", "去看看").put("url", "pelmebex://com.pelmebex.doubleball/main_page?tab=3"));
        await(() -> titles().contains("我的账户"));
        Activity my = tapped(tap("我的账户"));
        assertEquals(View.VISIBLE, my.findViewById(com.pelmebex.core.AppResources.IdRes.fragment_layout_3).getVisibility());
        assertTrue(MoreTest.texts(my.findViewById(com.pelmebex.core.AppResources.IdRes.fragment_layout_3)).contains("登录"));
    }

    private static Intent slug(String path) {
        return new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("pelmebex://com.pelmebex.doubleball/" + path));
    }

    /** MainActivity takes the link and opens the slug's screen in TabHostActivity. */
    private static Activity open(Intent link) {
        Activity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(mango.common.navigation.TabHostActivity.class, next).setup().get();
    }


    /** The toggle in the row of this title on the push settings page. */
    private static View toggle(Activity page, String title) {
        android.widget.TextView t = find(page.getWindow().getDecorView(), android.widget.TextView.class, title);
        return ((View) t.getParent()).findViewById(com.pelmebex.core.AppResources.IdRes.toggle);
    }

    private static <T extends android.widget.TextView> T find(View v, Class<T> type, String text) {
        if (type.isInstance(v) && text.equals(String.valueOf(((android.widget.TextView) v).getText()))) return type.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void subscriptionSwitchesPersistAndDecideWhichPushesShow() throws Exception {
        Activity more = Robolectric.buildActivity(MoreFragmentActivitySsq.class).setup().get();
        ShareTest.clickRow(more, "消息推送设置");
        Intent settings = shadowOf(more).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(mango.common.navigation.TabHostActivity.class, settings).setup().get();
        // 双色球 is on from the first start, 大乐透 off
        assertEquals(true, toggle(page, "双色球开奖").isSelected());
        toggle(page, "双色球开奖").performClick();
        toggle(page, "大乐透开奖").performClick();
        // the page opened again shows the saved choices
        page = Robolectric.buildActivity(mango.common.navigation.TabHostActivity.class, settings).setup().get();
        assertEquals(false, toggle(page, "双色球开奖").isSelected());
        assertEquals(true, toggle(page, "大乐透开奖").isSelected());
        push(message(1, 601, "k601").put("lottery_key", "shuangseqiu").put("issue", "2026140").put("title", "双色球开奖").put("text", "x"));
        push(message(1, 602, "k602").put("lottery_key", "daletou").put("issue", "2026141").put("title", "大乐透开奖").put("text", "x"));
        await(() -> reportsFor(601) + reportsFor(602) == 2);
        assertEquals(List.of("大乐透开奖"), titles());
    }

    @Test
    public void theClientIdAndTheUserAreRegisteredWithThePushServer() throws Exception {
        // at start-up the Getui client id goes to push/v1/online and is kept
        String cid = await(() -> PreferenceHelper.getInstance().getString(com.pelmebex.push.PushCenter.CLIENT_ID_KEY));
        assertEquals("getui:" + com.pelmebex.core.util.SysInfo.signatureSha1, backend.pushBindings.get(cid));
        com.pelmebex.core.domain.User user = com.pelmebex.core.domain.User.fromJson(new JSONObject().put("sid", "s42")
                .put("profile", new JSONObject()).put("user", new JSONObject().put("id", 42).put("name", "老王")));
        com.pelmebex.login.LoginManager.getInstance().loginUser(user, RuntimeEnvironment.getApplication());
        await(() -> "42".equals(backend.pushBindings.get(cid)));
        com.pelmebex.login.LoginManager.getInstance().logout(RuntimeEnvironment.getApplication());
        await(() -> !backend.pushBindings.containsKey(cid));
    }
}
