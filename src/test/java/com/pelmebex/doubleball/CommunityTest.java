package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.AccountTest.click;
import static com.pelmebex.doubleball.AccountTest.find;
import static com.pelmebex.doubleball.AccountTest.logIn;
import static com.pelmebex.doubleball.AccountTest.next;
import static com.pelmebex.doubleball.AccountTest.open;
import static com.pelmebex.doubleball.AccountTest.texts;
import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelmebex.backend.CommunityRoutes;
import com.pelmebex.common.fragment.CommunityParticularsFragment;
import com.pelmebex.common.fragment.UserInfoFragment;
import com.pelmebex.common.live.LiveMsg;
import com.pelmebex.common.widget.imagepicker.bean.ImageItem;
import com.pelmebex.common.widget.imagepicker.ui.ImageGridActivity;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.datahandler.ApiRequester;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.core.domain.User;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.doubleball.wxapi.WXEntryActivity;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.publish.PublishActivity;
import com.pelmebex.publish.PublishManager;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp") // a phone's size
public class CommunityTest {

    @Before
    public void loggedIn() {
        User.clearSession(RuntimeEnvironment.getApplication());
        logIn("13800000001", "abc123");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED); // a card in the phone
    }

    @Test
    public void openAPostCommentLikeAndReportIt() {
        Activity main = tabDiscuss();
        TabHostActivity post = open(TabHostActivity.class, await(() -> {
            View item = row(main.findViewById(IdRes.fragment_layout_1), "福彩3D今晚胆码3，和值12附近");
            if (item != null) item.performClick();
            return next(main);
        }));
        RecyclerView page = post.findViewById(IdRes.recycler_view);
        shows(page, "等开奖");

        comment(post, "这期我也跟");
        shows(page, "这期我也跟|");

        bar(page, IdRes.btn_praise_layout).performClick();
        assertEquals("已赞", ((TextView) bar(page, IdRes.btn_praise_text)).getText().toString());
        await(() -> CommunityRoutes.post("9002").optInt("thumb_up_count") == 31);

        scrollTo(page, 0);
        page.findViewById(IdRes.btn_attend).performClick(); // follow the author
        await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(answer(done -> ApiRequester.getInstance().checkIsFollowing(0, done, "1003")).toString().contains("\"followed\":true"));

        page.findViewById(IdRes.live_report).performClick();
        TabHostActivity report = open(TabHostActivity.class, next(post));
        ((View) find(report.getWindow().getDecorView(), "色情低俗").getParent()).performClick();
        report.findViewById(IdRes.submit).performClick();
        await(report::isFinishing);
        assertEquals("举报成功，我们会尽快处理", ShadowToast.getTextOfLatestToast());
        Map<String, String> filed = CommunityRoutes.reports.get(CommunityRoutes.reports.size() - 1);
        assertEquals("9002 1003 1 1001", filed.get("mid") + " " + filed.get("author_id") + " " + filed.get("type") + " " + filed.get("reporter"));
    }

    @Test
    public void theHallShowsSeveralPostsAtAPhonesSize() {
        Activity main = tabDiscuss();
        View hall = main.findViewById(IdRes.fragment_layout_1);
        ((View) find(hall, "最新热帖").getParent()).performClick();
        await(() -> row(hall, "大乐透后区关注02、09"));
        for (int i = 0; i < 10; i++) { // the pager scrolls to the page as it draws
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            hall.draw(new android.graphics.Canvas(Bitmap.createBitmap(hall.getWidth(), hall.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertTrue(postsShown(hall) + " posts shown", postsShown(hall) > 1);
    }

    /** The posts of which some part is on the screen. */
    static int postsShown(View v) {
        int shown = v.getId() == IdRes.live_message && v.getGlobalVisibleRect(new android.graphics.Rect()) ? 1 : 0;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) shown += postsShown(((ViewGroup) v).getChildAt(i));
        return shown;
    }

    @Test
    public void theNoticesListFromTabDiscuss() {
        Activity main = tabDiscuss();
        main.findViewById(IdRes.btn_notice).performClick();
        TabHostActivity notices = open(TabHostActivity.class, next(main));
        shows(notices.findViewById(IdRes.list), "【公告】社区发帖规范");
    }

    @Test
    public void publishAPostWithAPhotoFromTabDiscuss() throws Exception {
        Activity main = tabDiscuss();
        main.findViewById(IdRes.btn_publish).performClick();
        View post = ShadowDialog.getLatestDialog().findViewById(IdRes.lottery_prediction); // 动态
        await(() -> post.getVisibility() == View.VISIBLE); // the menu's items show one after another
        post.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        post.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PublishActivity publish = open(PublishActivity.class, await(() -> next(main)));

        ((EditText) publish.findViewById(IdRes.et_publish_input)).setText("今晚双色球红球看好08和14");
        GridView photos = publish.findViewById(IdRes.gv_publish_photo);
        photos.performItemClick(null, 0, 0); // the add cell
        ShadowDialog.getLatestDialog().findViewById(IdRes.tv_photo).performClick();
        Intent gallery = next(publish);
        assertEquals(ImageGridActivity.class.getName(), gallery.getComponent().getClassName());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "ticket.jpg"); // the picked image
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ImageItem item = new ImageItem();
        item.path = picked.getPath();
        shadowOf(publish).receiveResult(gallery, Activity.RESULT_OK,
                new Intent().putExtra("extra_result_items", new ArrayList<>(List.of(item))));
        assertEquals(2, photos.getAdapter().getCount()); // the photo and the add cell
        photos.performItemClick(null, 0, 0); // the photo opens in the image browser
        TabHostActivity browse = open(TabHostActivity.class, next(publish));
        assertEquals("1/1", ((TextView) browse.findViewById(IdRes.tag)).getText().toString());

        publish.findViewById(IdRes.tv_publish_send).performClick();
        assertTrue(publish.isFinishing());
        await(() -> PublishManager.getInstance().getAllMsgs().isEmpty()); // published: the local copy is gone
        await(() -> row(main.findViewById(IdRes.fragment_layout_1), "今晚双色球红球看好08和14"));
        byte[] sent = Files.readAllBytes(picked.toPath());
        assertTrue(CommunityRoutes.uploads.values().stream().anyMatch(stored -> Arrays.equals(sent, stored)));
    }

    @Test
    public void showingATicketAsksAnIncompleteProfileToBindAPhone() {
        User.clearSession(app);
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(IdRes.wx_friend).performClick(); // a WeChat account has no phone
        open(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", "wx-code-8"));
        await(login::isFinishing);

        Activity main = tabDiscuss();
        main.findViewById(IdRes.btn_publish).performClick();
        View ticket = ShadowDialog.getLatestDialog().findViewById(IdRes.live_lottery); // 晒彩票
        await(() -> ticket.getVisibility() == View.VISIBLE); // the menu's items show one after another
        ticket.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ticket.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        Dialog bind = await(() -> ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok) != null ? ShadowDialog.getLatestDialog() : null);
        bind.findViewById(IdRes.btn_ok).performClick();
        HostActivitySpec host = next(main).getParcelableExtra("khaf13x");
        assertEquals(UserInfoFragment.class.getName(), host.fragmentSpecs.get(0).className);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as the start command draws: the editor decodes the photo for real
    public void showATicketPhotoEditedAndPosted() throws Exception {
        Activity main = tabDiscuss();
        choose(main, "晒彩票");
        TabHostActivity notice = open(TabHostActivity.class, await(() -> next(main)));
        notice.findViewById(IdRes.tv_showlotteryattention_entrue).performClick(); // 确定
        AccountTest.returnResult(main, notice);
        TabHostActivity edit = shoot(main);
        edit.findViewById(IdRes.set_btn).performClick(); // 完成

        PublishActivity publish = open(PublishActivity.class, next(edit));
        ((EditText) publish.findViewById(IdRes.et_publish_input)).setText("晒一张今晚的双色球彩票");
        publish.findViewById(IdRes.tv_publish_send).performClick();
        await(() -> row(main.findViewById(IdRes.fragment_layout_1), "晒一张今晚的双色球彩票"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showAWinPhotoEditedAndPosted() throws Exception {
        Activity main = tabDiscuss();
        choose(main, "晒奖");
        TabHostActivity attention = open(TabHostActivity.class, await(() -> next(main)));
        attention.findViewById(IdRes.tv_showlotteryattention_entrue).performClick();
        TabHostActivity lotteries = open(TabHostActivity.class, next(attention));
        row(lotteries.findViewById(IdRes.list), "双色球").performClick(); // the lottery of the win
        TabHostActivity edit = shoot(lotteries);
        edit.findViewById(IdRes.set_btn).performClick(); // 完成

        PublishActivity publish = open(PublishActivity.class, next(edit));
        assertEquals(2, ((GridView) publish.findViewById(IdRes.gv_publish_photo)).getAdapter().getCount()); // the photo and the add cell
        ((EditText) publish.findViewById(IdRes.et_publish_input)).setText("晒一张刮中的彩票");
        ((EditText) publish.findViewById(IdRes.tv_score)).setText("100");
        publish.findViewById(IdRes.ll_publish_issue).performClick(); // 期号: the issues load, then the picker shows them
        await(() -> publish.findViewById(IdRes.ll_publish_issue).performClick() && shown("2026140") != null);
        pick("2026140");
        publish.findViewById(IdRes.ll_publish_grade).performClick(); // 等级: the lottery's prize levels
        pick("六等奖");
        publish.findViewById(IdRes.tv_publish_send).performClick();
        JSONObject post = await(() -> java.util.stream.IntStream.range(100001, 100100).mapToObj(i -> CommunityRoutes.post("" + i))
                .filter(p -> p != null && "晒一张刮中的彩票".equals(p.optString("content"))).findFirst().orElse(null));
        String image = post.getJSONArray("images").getString(0); // the edited photo, uploaded to the stand-in
        assertTrue(CommunityRoutes.uploads.keySet().stream().anyMatch(key -> image.endsWith("/" + key)));
        JSONObject win = post.getJSONObject("win_info");
        assertEquals("3 双色球 100 2026140 六等奖", post.getInt("type") + " " + win.getString("name") + " " + win.getString("score")
                + " " + win.getString("issue") + " " + win.getString("award"));
        await(() -> row(main.findViewById(IdRes.fragment_layout_1), "晒一张刮中的彩票"));
    }

    @Test
    public void theAuthorSeesTheCommentInTheMessageCentreAndReplies() {
        answer(done -> ApiRequester.getInstance().postComment(0, done, "三D也看好胆3", "9002", null));
        logIn("13800000003", "keep333"); // 9002's author

        Activity zone = AccountTest.tabMy();
        zone.findViewById(IdRes.xiaoxizhongxin).performClick();
        TabHostActivity centre = open(TabHostActivity.class, next(zone));
        ListView comments = centre.findViewById(IdRes.list);
        View row = await(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0 ? comments.getAdapter().getView(0, null, comments) : null);
        assertEquals("红蓝老张 : 三D也看好胆3", ((TextView) row.findViewById(IdRes.comment_commentitem)).getText().toString());
        assertTrue(!MoreTest.texts(centre.getWindow().getDecorView()).contains("暂时没有您的评论消息")); // the empty text hides

        row.findViewById(IdRes.tv_return).performClick();
        ViewGroup edit = centre.findViewById(IdRes.edit);
        ((EditText) edit.getChildAt(0)).setText("谢谢支持");
        edit.getChildAt(1).performClick();
        await(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aThumbsUpShowsInTheMessageCentreWithItsTime() {
        logIn("13800000003", "keep333");
        answer(done -> ApiRequester.getInstance().setMessageUpvote(0, done, true, "9003"));
        logIn("13800000001", "abc123"); // 9003's author
        Activity zone = AccountTest.tabMy();
        zone.findViewById(IdRes.xiaoxizhongxin).performClick();
        TabHostActivity centre = open(TabHostActivity.class, next(zone));
        find(centre.getWindow().getDecorView(), "点赞").performClick();
        await(() -> texts(centre.getWindow().getDecorView()).contains("三D小王|1分钟以内|")); // the liker, today
    }

    @Test
    public void aMutedUserCannotPublishAndGetsTheMuteNoticeOnCommenting() {
        CommunityRoutes.muted.put(1001, 7200L);
        try {
            PublishActivity publish = open(PublishActivity.class, new Intent(app, PublishActivity.class).putExtra("type", 0));
            Dialog refused = await(() -> shown("您已被禁言"));
            click(refused, "知道了");
            assertTrue(publish.isFinishing());

            TabHostActivity post = open(TabHostActivity.class, TabHostActivity.createIntent(app,
                    new FragmentSpec(CommunityParticularsFragment.class, AppUtil.bundleOf("ik_msgid", "9001"))));
            comment(post, "禁言了还想说");
            Dialog notice = await(() -> shown("您已被禁言"));
            assertTrue(((TextView) notice.findViewById(IdRes.time)).getText().length() > 0); // how long it lasts
            assertEquals(2, CommunityRoutes.post("9001").optInt("comment_count"));
        } finally {
            CommunityRoutes.muted.clear();
        }
    }

    @Test
    public void aFailedPublishIsKeptAndRetriedWhenTabDiscussOpens() {
        backend.forcedStatus.put("api/v6/social/publish", 500);
        PublishActivity publish = open(PublishActivity.class, new Intent(app, PublishActivity.class).putExtra("type", 0));
        ((EditText) publish.findViewById(IdRes.et_publish_input)).setText("断网时写的一条双色球动态");
        publish.findViewById(IdRes.tv_publish_send).performClick();
        LiveMsg failed = await(() -> PublishManager.getInstance().getAllMsgs().stream().filter(m -> m.isAbnormality).findFirst().orElse(null));
        assertEquals("该帖发布失败，点击此处重新发布", failed.errorTip);

        backend.forcedStatus.clear();
        Activity main = tabDiscuss();
        await(() -> PublishManager.getInstance().getAllMsgs().isEmpty());
        await(() -> row(main.findViewById(IdRes.fragment_layout_1), "断网时写的一条双色球动态"));
    }

    @Test
    public void commentsArePagedUntilAnEmptyPage() {
        TabHostActivity post = open(TabHostActivity.class, TabHostActivity.createIntent(app,
                new FragmentSpec(CommunityParticularsFragment.class, AppUtil.bundleOf("ik_msgid", "9002"))));
        RecyclerView page = post.findViewById(IdRes.recycler_view);
        int before = backend.calls.size();
        shows(page, "跟一注"); // the oldest comment, on the second page
        await(() -> rows(page) != null && pages(before) == 2); // the second page, then the empty one
        rows(page);
        assertEquals(2, pages(before)); // no more pages asked for
    }

    @Test
    public void aLikeCountsOnceAndCanBeTakenBack() {
        Activity main = tabDiscuss();
        View item = await(() -> row(main.findViewById(IdRes.fragment_layout_1), "大乐透后区关注02、09"));
        item.findViewById(IdRes.btn_praise_layout).performClick();
        item.findViewById(IdRes.btn_praise_layout).performClick(); // a second tap does nothing
        assertEquals("8", ((TextView) item.findViewById(IdRes.btn_praise_text)).getText().toString());
        await(() -> CommunityRoutes.post("9005").optInt("thumb_up_count") == 8);

        answer(done -> ApiRequester.getInstance().setMessageUpvote(0, done, false, "9005"));
        assertEquals(7, CommunityRoutes.post("9005").optInt("thumb_up_count"));
    }

    private final Context app = RuntimeEnvironment.getApplication();

    static int pages(int since) {
        return (int) backend.calls.subList(since, backend.calls.size()).stream().filter("GET api/v6/social/commentlist"::equals).count();
    }

    static void comment(Activity post, String text) {
        bar(post.findViewById(IdRes.recycler_view), IdRes.btn_comment_layout).performClick();
        ViewGroup edit = post.findViewById(IdRes.edit);
        ((EditText) edit.getChildAt(0)).setText(text);
        edit.getChildAt(1).performClick();
    }

    /** The showing dialog whose texts hold the text, or null. */
    static Dialog shown(String text) {
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && find(d.getWindow().getDecorView(), text) != null)
                .reduce((a, b) -> b).orElse(null);
    }

    /** Runs one of the app's requests and waits for its answer (result or error). */
    static Object answer(java.util.function.Consumer<ResponseListener> request) {
        Object[] answer = new Object[1];
        request.accept(new ResponseListener() {
            @Override
            public void onSuccess(int code, Object result, Object extra) {
                answer[0] = result;
            }

            @Override
            public boolean onError(int code, Object error, Object extra) {
                answer[0] = error;
                return true;
            }
        });
        return await(() -> answer[0]);
    }

    /** Picks the option that reads the text in the showing picker. */
    static void pick(String text) {
        ListView options = ((android.app.AlertDialog) await(() -> shown(text))).getListView();
        int at = 0;
        while (!text.equals(options.getItemAtPosition(at).toString())) at++;
        options.performItemClick(null, at, at);
    }

    /** Waits until the list shows the text in one of its rows. */
    static void shows(RecyclerView list, String text) {
        try {
            await(() -> rows(list).contains(text));
        } catch (AssertionError timedOut) {
            throw new AssertionError(text + " not in " + rows(list) + " after " + backend.calls);
        }
    }

    /** The texts of the list's rows, scrolled through from the top. */
    static String rows(RecyclerView list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            scrollTo(list, i);
            for (int j = 0; j < list.getChildCount(); j++) sb.append(texts(list.getChildAt(j)));
        }
        return sb.toString();
    }

    static void scrollTo(RecyclerView list, int position) {
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** The control of the post page's bottom bar (beside its list, not in a row). */
    static View bar(View list, int id) {
        ViewGroup page = (ViewGroup) list.getParent().getParent(); // past the list's refresh layout
        for (int i = 0; i < page.getChildCount(); i++) if (page.getChildAt(i).getId() == id) return page.getChildAt(i);
        return null;
    }

    /** Taps the entry that reads the label in the publish dialog of tab 讨论 (it runs when its release animation ends). */
    static void choose(Activity main, String label) {
        main.findViewById(IdRes.btn_publish).performClick();
        View entry = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
        await(() -> entry.getVisibility() == View.VISIBLE); // the menu's items show one after another
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        entry.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** The platform's camera the activity asked for: a written image file stands in for the shot; the photo editor opens. */
    static TabHostActivity shoot(Activity a) throws Exception {
        Intent camera = await(() -> next(a));
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((android.net.Uri) camera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT)).getPath());
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        return open(TabHostActivity.class, next(a));
    }

    /** The main screen with its tab 讨论 selected. */
    static Activity tabDiscuss() {
        if (!com.pelmebex.core.util.LotteryConfigLoader.lotteryConfigs.containsKey("shuangseqiu")) {
            com.pelmebex.core.datahandler.ApiRequester.getInstance().loadLotteryConfig(0, null, true);
        }
        await(() -> com.pelmebex.core.util.LotteryConfigLoader.lotteryConfigs.containsKey("shuangseqiu"));
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tab_name_to_select", "social")).setup().get();
    }

    /** The list row (a RecyclerView's child) that shows the text, or null. */
    static View row(View root, String text) {
        View v = find(root, text);
        while (v != null && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
        return v;
    }
}
