package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.AccountTest.click;
import static com.pelmebex.doubleball.AccountTest.logIn;
import static com.pelmebex.doubleball.AccountTest.next;
import static com.pelmebex.doubleball.AccountTest.open;
import static com.pelmebex.doubleball.AccountTest.tabMy;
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.backend.CommunityRoutes;
import com.pelmebex.backend.PayRoutes;
import com.pelmebex.backend.UserRoutes;
import com.pelmebex.common.fragment.MyInfoHeadFragment;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.datahandler.AppConfig;
import com.pelmebex.core.domain.User;

import mango.common.navigation.TabHostActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountPayTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedOut() {
        User.clearSession(app);
    }

    @Test
    @Config(qualifiers = "de-rDE") // a locale that writes decimal commas
    public void rechargeCoinsByAlipayStaysUnpaid() {
        logIn("13800000001", "abc123");
        Activity zone = tabMy();
        int before = UserRoutes.users.get("13800000001").optInt("coins");
        zone.findViewById(IdRes.item_caibi).performClick();
        TabHostActivity coins = open(TabHostActivity.class, next(zone));
        coins.findViewById(IdRes.opt_btn).performClick();
        TabHostActivity recharge = open(TabHostActivity.class, next(coins));
        ViewGroup products = recharge.findViewById(IdRes.recharge_layout);
        await(() -> products.getChildCount() == 3);
        assertEquals("50旺彩币", ((TextView) products.getChildAt(1).findViewById(IdRes.coins)).getText().toString());
        products.getChildAt(1).findViewById(IdRes.opt_btn).performClick();

        TabHostActivity pay = open(TabHostActivity.class, next(recharge));
        View alipay = await(() -> pay.findViewById(IdRes.payalbe_list).findViewWithTag("alipay"));
        await(() -> "￥45.0元".contentEquals(((TextView) pay.findViewById(IdRes.order_price)).getText())); // the order's preview
        alipay.performClick();
        // the Alipay stand-in answers that the user left the payment: the order stays unpaid
        await(() -> "已取消支付".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject order = PayRoutes.orders.values().stream().filter(o -> o.optInt("user") == 1001).findFirst().get();
        assertEquals(0, order.optInt("orders_status"));
        assertEquals(before, UserRoutes.users.get("13800000001").optInt("coins"));
    }

    @Test
    public void buyAPackageWithCoinsFromTabMy() {
        logIn("13800000001", "abc123");
        TabHostActivity pay = orderPlanWithCoins(0, "caibi");
        assertEquals("双色球周套餐", ((TextView) pay.findViewById(IdRes.order_name)).getText().toString());
        click(ShadowDialog.getLatestDialog(), "确定");
        await(pay::isFinishing);
        assertEquals("已成功购买预测号码", ShadowToast.getTextOfLatestToast());
        assertEquals(90, UserRoutes.users.get("13800000001").optInt("coins"));
        assertTrue(UserRoutes.users.get("13800000001").optJSONObject("plans").has("11"));
    }

    @Test
    public void aUserShortOfCoinsIsOfferedToBuyCoins() {
        logIn("13800000003", "keep333");
        TabHostActivity pay = orderPlanWithCoins(1, "caibi_lack"); // 88 coins, the user has 50
        Dialog lack = ShadowDialog.getLatestDialog();
        assertTrue(texts(lack.getWindow().getDecorView()).contains("查看本次专家预测需消耗88.0旺彩币，您的旺彩币不足，是否进行购买"));
        click(lack, "确定");
        TabHostActivity recharge = open(TabHostActivity.class, next(pay));
        await(() -> recharge.<ViewGroup>findViewById(IdRes.recharge_layout).getChildCount() == 3);
        assertEquals(50, UserRoutes.users.get("13800000003").optInt("coins"));
        assertTrue(!UserRoutes.users.get("13800000003").has("plans"));
    }

    @Test
    public void pointsHistoryAndEarningPointsFromTabMy() {
        logIn("13800000001", "abc123");
        Activity zone = tabMy();
        await(() -> "300".contentEquals(((TextView) zone.findViewById(IdRes.text_jifen)).getText()));
        zone.findViewById(IdRes.item_jifen).performClick();
        TabHostActivity points = open(TabHostActivity.class, next(zone));
        android.widget.ListView list = points.findViewById(IdRes.list);
        await(() -> list.getAdapter().getCount() == 2);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("签到:2026-12-12签到", ((TextView) first.findViewById(IdRes.content)).getText().toString());
        assertEquals("+10", ((TextView) first.findViewById(IdRes.amount)).getText().toString());

        points.findViewById(IdRes.earn_jifen).performClick();
        TabHostActivity earn = open(TabHostActivity.class, next(points));
        assertEquals("300", ((TextView) earn.findViewById(IdRes.opt_text)).getText().toString());
    }

    @Test
    public void purchaseRecordsFromThePushLink() {
        logIn("13800000001", "abc123");
        // the link's screens of the prediction module open while its switch is on
        com.pelmebex.core.util.PreferenceHelper.getInstance().putBoolean(com.pelmebex.core.util.SysInfo.predictionSwitchKey, true);
        Activity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("pelmebex://com.pelmebex.doubleball/indent"))).setup().get();
        TabHostActivity records = open(TabHostActivity.class, next(main));
        await(() -> texts(records.findViewById(IdRes.list)).contains("红蓝老张"));
        assertTrue(texts(records.findViewById(IdRes.list)).contains("双色球2026140"));
    }

    @Test
    public void withdrawCommissionToAlipayFromTabMy() {
        logIn("13800000001", "abc123");
        TabHostActivity detail = withdrawFromTabMy("56.00");
        ((EditText) detail.findViewById(IdRes.et_name)).setText("20");
        detail.findViewById(IdRes.btn_ok).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(IdRes.et_name)).setText("abc123");
        password.findViewById(IdRes.btn_ok).performClick();

        TabHostActivity particular = open(TabHostActivity.class, await(() -> next(detail)));
        await(() -> "提现中".contentEquals(((TextView) particular.findViewById(IdRes.indent_state)).getText()));
        assertEquals("18.00元", ((TextView) particular.findViewById(IdRes.indent_real)).getText().toString());
        assertEquals("36.00", UserRoutes.users.get("13800000001").optString("rmb"));
    }

    @Test
    public void withdrawalRecordOpensItsDetail() {
        logIn("13800000001", "abc123");
        Activity zone = tabMy();
        zone.findViewById(IdRes.item_rmb).performClick();
        TabHostActivity money = open(TabHostActivity.class, next(zone));
        ((android.support.v4.view.ViewPager) money.findViewById(IdRes.viewpager)).setCurrentItem(1); // tab 提现明细
        View state = await(() -> AccountTest.find(money.getWindow().getDecorView(), "提现成功"));
        ((View) state.getParent()).performClick();
        TabHostActivity particular = open(TabHostActivity.class, next(money));
        await(() -> "已打款".contentEquals(((TextView) particular.findViewById(IdRes.indent_state)).getText()));
        assertEquals("28.00元", ((TextView) particular.findViewById(IdRes.indent_real)).getText().toString());
    }

    @Test
    public void signatureAndLabelsFromTheProfilePage() {
        logIn("13800000001", "abc123");
        TabHostActivity info = AccountTest.ownProfile();
        await(() -> "只买双色球".contentEquals(((TextView) info.findViewById(IdRes.my_description)).getText()));

        info.findViewById(IdRes.lv_userinfo_signature).performClick();
        TabHostActivity desc = open(TabHostActivity.class, next(info));
        ((EditText) desc.findViewById(IdRes.edit_description)).setText("守号十年");
        desc.findViewById(IdRes.submit).performClick();
        await(desc::isFinishing);
        AccountTest.returnResult(info, desc);
        assertEquals("守号十年", ((TextView) info.findViewById(IdRes.my_description)).getText().toString());

        info.findViewById(IdRes.lv_userinfo_flag).performClick();
        TabHostActivity labels = open(TabHostActivity.class, next(info));
        labels.findViewById(IdRes.fucai3d).performClick();
        labels.findViewById(IdRes.submit).performClick();
        await(labels::isFinishing);
        AccountTest.returnResult(info, labels);
        assertEquals("福彩3D", ((TextView) ((ViewGroup) info.findViewById(IdRes.labelContainer)).getChildAt(0)).getText().toString());
        JSONObject u = UserRoutes.users.get("13800000001");
        assertEquals("守号十年", u.optString("description"));
        assertTrue(u.optString("label"), u.optString("label").contains("_福彩3D"));
    }

    @Test
    public void withdrawalAccountAndRealNameAreSentForReview() {
        logIn("13800000003", "keep333");
        TabHostActivity info = withdrawFromTabMy("12.50");

        AccountTest.find(info.getWindow().getDecorView(), "支付宝账号  未填写").performClick();
        TabHostActivity alipay = open(TabHostActivity.class, next(info));
        enter(alipay, IdRes.view_real_name_edit, "李守号");
        enter(alipay, IdRes.view_id_number_edit, "shou@example.com");
        alipay.findViewById(IdRes.submit).performClick();
        await(alipay::isFinishing);
        AccountTest.returnResult(info, alipay);
        await(() -> AccountTest.find(info.getWindow().getDecorView(), "支付宝账号  shou@example.com  审核中"));

        AccountTest.find(info.getWindow().getDecorView(), "身份信息  未填写").performClick();
        TabHostActivity person = open(TabHostActivity.class, next(info));
        enter(person, IdRes.view_real_name_edit, "李守号");
        enter(person, IdRes.view_id_number_edit, "11010119900307002X");
        person.findViewById(IdRes.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick();
        await(person::isFinishing);
        JSONObject review = UserRoutes.users.get("13800000003").optJSONObject("cashout");
        assertEquals("11010119900307002X", review.optJSONObject("id_no").optString("id_no"));
        assertEquals(1, review.optJSONObject("account_name").optInt("state"));
    }

    @Test
    public void changeTheAvatarFromTheProfilePage() throws Exception {
        logIn("13800000003", "keep333");
        TabHostActivity info = AccountTest.ownProfile();
        await(() -> ((TextView) info.findViewById(IdRes.nickname)).length() > 0);
        info.findViewById(IdRes.rv_userinfo_head).performClick();
        TabHostActivity head = open(TabHostActivity.class, next(info));
        head.findViewById(IdRes.btn_select_photo).performClick();
        Intent gallery = next(head);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(app.getCacheDir(), "head.png"); // the picked image
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(head).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        head.findViewById(IdRes.set_btn).performClick();
        await(head::isFinishing);
        String icon = UserRoutes.users.get("13800000003").optString("icon");
        assertTrue(icon.startsWith(AppConfig.getInstance().pushUrl));
        String key = icon.substring(AppConfig.getInstance().pushUrl.length()); // the day folder / the MD5 of the bytes .jpg
        assertEquals(MyInfoHeadFragment.md5Hex(CommunityRoutes.uploads.get(key)) + ".jpg", key.substring(9));
        AccountTest.returnResult(info, head); // the profile shows the new avatar, loaded from the stand-in
        await(() -> ((android.widget.ImageView) info.findViewById(IdRes.icon)).getDrawable() instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable);
        assertTrue(backend.calls.contains("GET img/" + key));
    }

    /** Tab 我的 → 佣金 (showing this much to withdraw) → 提现: the screen the account check leads to. */
    private static TabHostActivity withdrawFromTabMy(String available) {
        Activity zone = tabMy();
        zone.findViewById(IdRes.item_rmb).performClick();
        TabHostActivity money = open(TabHostActivity.class, next(zone));
        await(() -> available.contentEquals(((TextView) money.findViewById(IdRes.available_cash)).getText()));
        money.findViewById(IdRes.opt_btn).performClick();
        return open(TabHostActivity.class, await(() -> next(money)));
    }

    private static void enter(Activity a, int row, String text) {
        ((EditText) a.findViewById(row).findViewById(IdRes.tv_name_value)).setText(text);
    }

    /** From tab 我的 to the packages: orders the one in this row and picks paying with coins, the channel offered (its dialog shows). */
    private static TabHostActivity orderPlanWithCoins(int row, String channel) {
        Activity zone = tabMy();
        zone.findViewById(IdRes.predict_taocan).performClick();
        TabHostActivity plans = open(TabHostActivity.class, next(zone));
        ViewGroup list = plans.findViewById(IdRes.plans_layout);
        await(() -> list.getChildCount() == 2);
        list.getChildAt(row).findViewById(IdRes.btn_order).performClick();
        return payWith(open(TabHostActivity.class, next(plans)), channel);
    }

    /** On the pay page, once the order's preview shows, picks this pay channel. */
    static <A extends Activity> A payWith(A pay, String channel) {
        await(() -> ((TextView) pay.findViewById(IdRes.order_name)).getText().length() > 0); // the order's preview
        await(() -> pay.findViewById(IdRes.payalbe_list).<View>findViewWithTag(channel)).performClick();
        return pay;
    }
}
