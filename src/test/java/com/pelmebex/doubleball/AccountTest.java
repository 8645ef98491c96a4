package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.backend.UserRoutes;
import com.pelmebex.common.fragment.PlansFragment;
import com.pelmebex.activity.SpecialistActivity;
import com.pelmebex.common.fragment.MyZoneFragment;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.domain.User;
import com.pelmebex.doubleball.wxapi.WXEntryActivity;
import com.pelmebex.login.EditTextDeleteView;
import com.pelmebex.core.datahandler.ResponseListener;
import com.pelmebex.login.LoginActivity;
import com.pelmebex.scoremall.CreditActivity;
import com.pelmebex.login.LoginManager;
import com.pelmebex.login.SMSVerificationFragment;
import com.pelmebex.core.util.AppUtil;
import com.pelmebex.login.TextDeleteView;

import mango.common.navigation.FragmentSpec;
import mango.common.navigation.HostActivitySpec;
import mango.common.navigation.TabHostActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedOut() {
        User.clearSession(app);
    }

    @Test
    public void loginFromTabMyOpensThePendingScreen() {
        Activity zone = tabMy();
        zone.findViewById(IdRes.predict_taocan).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick();
        LoginActivity login = open(LoginActivity.class, next(zone));

        type(login, IdRes.phone, "13800000001");
        type(login, IdRes.password, "abc123");
        login.findViewById(IdRes.submit).performClick();

        Intent next = await(() -> next(login));
        HostActivitySpec host = next.getParcelableExtra("khaf13x");
        assertEquals(PlansFragment.class.getName(), host.fragmentSpecs.get(0).className);
        assertEquals("老彩民", User.getCurrent().name);
        String sid = app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sid", null);
        assertEquals("13800000001", UserRoutes.sessions.get(sid));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        Activity zone = tabMy();
        assertEquals(View.VISIBLE, zone.findViewById(IdRes.login).getVisibility());
        zone.findViewById(IdRes.touch_area).performClick(); // the header holding the 登录 prompt
        Intent toLogin = next(zone);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        LoginActivity login = open(LoginActivity.class, toLogin);
        type(login, IdRes.phone, "13800000001");
        type(login, IdRes.password, "wrong1");
        login.findViewById(IdRes.submit).performClick();

        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("密码错误，请重新输入"));
        assertNull(User.getCurrent());
    }

    @Test
    public void qqIsNotInstalledAndWeixinAnswerLogsIn() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(IdRes.qq).performClick();
        // the QQ stand-in answers "not installed": the quick-login dialog closes, nobody is logged in
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(User.getCurrent());

        login.findViewById(IdRes.wx_friend).performClick();
        // WeChat hands its answer to <package>.wxapi.WXEntryActivity, as the SDK does
        open(WXEntryActivity.class, new Intent().putExtra("_wxapi_command_type", 1)
                .putExtra("_wxapi_baseresp_errcode", 0).putExtra("_wxapi_sendauth_resp_token", "wx-code-1"));
        await(login::isFinishing);
        assertTrue(User.getCurrent().name.startsWith("微信用户"));
    }

    @Test
    public void registerWithSmsCodeThenLoggedIn() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        TabHostActivity register = submitRegistration(login, "13900000009", "新彩民", "secret9");
        String code = awaitSmsCode("13900000009");
        // the SMS arrives in the inbox: the screen turns to entering the code
        Intent toVerify = await(() -> { app.getContentResolver().notifyChange(Uri.parse("content://sms"), null); return next(register); });
        TabHostActivity verify = open(TabHostActivity.class, toVerify);
        ((EditTextDeleteView) verify.findViewById(IdRes.vcode)).getInputField().setText(code);
        verify.findViewById(IdRes.submit).performClick();
        await(verify::isFinishing);
        returnResult(register, verify);

        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("注册成功"));
        click(ShadowDialog.getLatestDialog(), "确定");
        returnResult(login, register);
        assertEquals("新彩民", await(User::getCurrent).name);
        assertTrue(UserRoutes.users.get("13900000009").has("hash"));
    }

    @Test
    public void registerByTheReadSmsThenLogInWithThePassword() throws Exception {
        submitRegistration(open(LoginActivity.class, new Intent(app, LoginActivity.class)), "13900000007", "读码彩民", "secret7");
        String code = awaitSmsCode("13900000007");
        Intent sms = new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        await(() -> !shadowOf((android.app.Application) app).getReceiversForIntent(sms).isEmpty());
        // the code's SMS as the phone delivers it (3GPP, UCS-2 text), read by the screen itself
        byte[] text = ("您的验证码是" + code).getBytes(java.nio.charset.StandardCharsets.UTF_16BE);
        java.io.ByteArrayOutputStream pdu = new java.io.ByteArrayOutputStream();
        pdu.write(new byte[]{0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xf6, 0x00, 0x08, 0x62, 0x21, (byte) 0x81, 0x21, 0x00, 0x00, 0x00});
        pdu.write(text.length);
        pdu.write(text);
        app.sendBroadcast(sms.putExtra("pdus", new Object[]{pdu.toByteArray()}).putExtra("format", "3gpp"));

        await(() -> texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("注册成功"));
        User.clearSession(app);
        LoginActivity again = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(again, IdRes.phone, "13900000007");
        type(again, IdRes.password, "secret7");
        again.findViewById(IdRes.submit).performClick();
        assertEquals("读码彩民", await(User::getCurrent).name);
    }

    @Test
    public void registrationRecreatedWhileWaitingForTheSmsStopsReadingIt() {
        TabHostActivity register = submitRegistration(open(LoginActivity.class, new Intent(app, LoginActivity.class)), "13900000006", "转屏彩民", "secret6");
        Intent sms = new Intent(android.provider.Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
        await(() -> !shadowOf((android.app.Application) app).getReceiversForIntent(sms).isEmpty());
        register.recreate(); // e.g. the phone turned
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf((android.app.Application) app).getReceiversForIntent(sms).isEmpty());
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        TabHostActivity verify = open(TabHostActivity.class, TabHostActivity.createIntent(app,
                new FragmentSpec(SMSVerificationFragment.class, AppUtil.bundleOf("phone", "13900000008", "buziId", "1"))));
        String wrong = String.format("%04d", (Integer.parseInt(awaitSmsCode("13900000008")) + 1) % 10000);
        ((EditTextDeleteView) verify.findViewById(IdRes.vcode)).getInputField().setText(wrong);
        verify.findViewById(IdRes.submit).performClick();

        await(() -> "验证码错误，请检查".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
    }

    @Test
    public void recoverThePasswordThenLogInWithTheNewOne() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        login.findViewById(IdRes.password_recover).performClick();
        TabHostActivity recover = open(TabHostActivity.class, next(login));
        type(recover, IdRes.phone, "13800000002");
        recover.findViewById(IdRes.submit_phone).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick();

        TabHostActivity verify = open(TabHostActivity.class, await(() -> next(recover)));
        String smsId = verify.getIntent().<HostActivitySpec>getParcelableExtra("khaf13x").fragmentSpecs.get(0).arguments.getString("smsId");
        ((EditTextDeleteView) verify.findViewById(IdRes.vcode)).getInputField().setText(UserRoutes.smsCodes.get(smsId)[1]);
        verify.findViewById(IdRes.submit).performClick();
        await(verify::isFinishing);
        returnResult(recover, verify);
        ((EditTextDeleteView) recover.findViewById(IdRes.password)).getInputField().setText("newred99");
        recover.findViewById(IdRes.submit_password).performClick();
        await(recover::isFinishing);

        type(login, IdRes.phone, "13800000002");
        type(login, IdRes.password, "newred99");
        login.findViewById(IdRes.submit).performClick();
        assertEquals("红球控", await(User::getCurrent).name);
    }

    @Test
    public void logoutFromSettingsClearsTheSession() {
        logIn("13800000001", "abc123");
        Activity zone = tabMy();
        assertEquals("老彩民", ((TextView) zone.findViewById(IdRes.username)).getText().toString());
        await(() -> "120".contentEquals(((TextView) zone.findViewById(IdRes.text_caibi)).getText()));

        zone.findViewById(IdRes.settings).performClick();
        TabHostActivity settings = open(TabHostActivity.class, next(zone));
        settings.findViewById(IdRes.logout).performClick();
        click(ShadowDialog.getLatestDialog(), "是的");

        assertTrue(settings.isFinishing());
        assertNull(User.getCurrent());
        assertNull(app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sid", null));
        assertEquals(View.VISIBLE, zone.findViewById(IdRes.login).getVisibility());
        await(() -> backend.calls.contains("POST api/v6/user/logout"));
    }

    @Test
    public void editTheNicknameFromTheOwnHomePage() {
        logIn("13800000003", "keep333");
        TabHostActivity info = ownProfile();
        await(() -> "守号人".contentEquals(((TextView) info.findViewById(IdRes.nickname)).getText()));

        info.findViewById(IdRes.lv_userinfo_nickname).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextDeleteView) edit.findViewById(IdRes.nickname)).getEditText().setText("换号人");
        edit.findViewById(IdRes.ok).performClick();

        await(() -> "换号人".equals(UserRoutes.users.get("13800000003").optString("name")));
    }

    @Test
    public void setTheRealNameFromTheProfilePage() {
        logIn("13800000003", "keep333");
        TabHostActivity info = ownProfile();
        await(() -> "守号人".contentEquals(((TextView) info.findViewById(IdRes.nickname)).getText()));
        info.findViewById(IdRes.lv_userinfo_name).performClick();
        TabHostActivity person = open(TabHostActivity.class, next(info));
        ((EditText) person.findViewById(IdRes.view_real_name_edit).findViewById(IdRes.tv_name_value)).setText("王小明");
        ((EditText) person.findViewById(IdRes.view_id_number_edit).findViewById(IdRes.tv_name_value)).setText("11010119900307002X");
        person.findViewById(IdRes.submit).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick();
        await(person::isFinishing);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());

        returnResult(info, person); // the profile loads the user again
        await(() -> "王小明".contentEquals(((TextView) info.findViewById(IdRes.name)).getText()));
        assertEquals("11010119900307002X", ((TextView) info.findViewById(IdRes.id_no)).getText().toString());
    }

    @Test
    public void signInForTheDayFromTabMy() {
        logIn("13800000003", "keep333");
        int before = UserRoutes.users.get("13800000003").optInt("points");
        Activity zone = tabMy();
        await(() -> backend.calls.contains("POST api/v6/user/attendstatus"));
        Dialog sign = await(() -> {
            zone.findViewById(IdRes.btn_attend).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(IdRes.integral_btn) != null
                    ? ShadowDialog.getLatestDialog() : null;
        });
        sign.findViewById(IdRes.integral_btn).performClick();

        Dialog result = await(() -> ShadowDialog.getLatestDialog().findViewById(IdRes.jifen_content) != null ? ShadowDialog.getLatestDialog() : null);
        assertEquals("+ 10 积分", ((TextView) result.findViewById(IdRes.content)).getText().toString());
        assertEquals(before + 10, UserRoutes.users.get("13800000003").optInt("points"));
    }

    @Test
    public void coinHistoryFromTabMy() {
        logIn("13800000001", "abc123");
        Activity zone = tabMy();
        await(() -> "120".contentEquals(((TextView) zone.findViewById(IdRes.text_caibi)).getText()));
        zone.findViewById(IdRes.item_caibi).performClick();
        TabHostActivity coins = open(TabHostActivity.class, next(zone));

        assertEquals("120", ((TextView) coins.findViewById(IdRes.opt_text)).getText().toString());
        android.widget.ListView list = coins.findViewById(IdRes.list);
        await(() -> list.getAdapter().getCount() == 3);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("消费:查看专家预测", ((TextView) first.findViewById(IdRes.content)).getText().toString());
        assertEquals("-30", ((TextView) first.findViewById(IdRes.amount)).getText().toString());
    }

    @Test
    public void pointsMallOpensWithTheUsersMallLogin() {
        logIn("13800000001", "abc123");
        Activity zone = tabMy();
        zone.findViewById(IdRes.jifen_mall).performClick();

        Intent mall = await(() -> next(zone));
        assertEquals(CreditActivity.class.getName(), mall.getComponent().getClassName());
        assertTrue(mall.getStringExtra("url"), mall.getStringExtra("url").contains("/mall/autologin?uid=1001&credits=300"));
    }

    @Test
    public void expiredSessionStatus60000BringsTheLoginDialog() {
        logIn("13800000001", "abc123");
        UserRoutes.sessions.remove(User.getCurrent().sessionId); // the server ends the session
        Activity zone = open(TabHostActivity.class, TabHostActivity.createIntent(app, new FragmentSpec(MyZoneFragment.class)));
        Dialog error = await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && ownedBy(d, zone)
                && texts(d.getWindow().getDecorView()).contains("请重新登录")).findFirst().orElse(null));
        click(error, "确定");
        Dialog gotoLogin = await(() -> ShadowDialog.getShownDialogs().stream().filter(d -> d != error && d.isShowing()
                && ownedBy(d, zone) && d.findViewById(IdRes.btn_ok) != null)
                .reduce((a, b) -> b).orElse(null));
        gotoLogin.findViewById(IdRes.btn_ok).performClick();
        assertEquals(LoginActivity.class.getName(), next(zone).getComponent().getClassName());
    }

    @Test
    public void sessionIsRestoredAfterRestart() {
        logIn("13800000001", "abc123");
        String sid = User.getCurrent().sessionId;
        User.current = null; // the process ends
        ((android.app.Application) app).onCreate(); // and the app starts again

        assertEquals(sid, User.getCurrent().sessionId);
        Activity zone = tabMy();
        await(() -> "120".contentEquals(((TextView) zone.findViewById(IdRes.text_caibi)).getText()));
    }

    // ---- helpers ----

    /** Logs in through the app's own login call, as LoginActivity does. */
    static void logIn(String phone, String password) {
        User[] user = new User[1];
        LoginManager.getInstance().phoneLogin(1, phone, password, new ResponseListener() {
            @Override
            public void onSuccess(int code, Object result, Object extra) {
                user[0] = (User) result;
            }

            @Override
            public boolean onError(int code, Object error, Object extra) {
                throw new AssertionError(error);
            }
        });
        LoginManager.getInstance().loginUser(await(() -> user[0]), RuntimeEnvironment.getApplication());
    }

    /** The app's main screen with its tab 我的 selected. */
    static Activity tabMy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup tabs = main.findViewById(IdRes.tab_layout);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (Integer.valueOf(3).equals(tabs.getChildAt(i).getTag())) tabs.getChildAt(i).performClick();
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /** From the login screen's 注册: fills in the registration and confirms the phone; the screen then asks for an SMS code. */
    static TabHostActivity submitRegistration(LoginActivity login, String phone, String nickname, String password) {
        login.findViewById(IdRes.register).performClick();
        TabHostActivity register = open(TabHostActivity.class, next(login));
        type(register, IdRes.phone, phone);
        type(register, IdRes.nickname, nickname);
        type(register, IdRes.password, password);
        register.findViewById(IdRes.submit).performClick();
        click(ShadowDialog.getLatestDialog(), "确定");
        return register;
    }

    /** The SMS code the stand-in generated for the phone, once it has. */
    static String awaitSmsCode(String phone) {
        return await(() -> UserRoutes.smsCodes.values().stream().filter(v -> v[0].equals(phone)).map(v -> v[1]).findFirst().orElse(null));
    }

    /** Tab 我的 → the own home page → the profile editing page. */
    static TabHostActivity ownProfile() {
        Activity zone = tabMy();
        zone.findViewById(IdRes.touch_area).performClick();
        Activity home = open(SpecialistActivity.class, next(zone));
        home.findViewById(IdRes.page_header_praise).performClick();
        return open(TabHostActivity.class, next(home));
    }

    /** The next screen the activity started (the base activity's permission requests aside). */
    static Intent next(Activity a) {
        Intent i;
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction()));
        return i;
    }

    /** Hands the finished activity's result to the activity that started it for a result. */
    static void returnResult(Activity caller, Activity finished) {
        org.robolectric.shadows.ShadowActivity.IntentForResult r;
        do {
            r = shadowOf(caller).getNextStartedActivityForResult();
        } while ("android.content.pm.action.REQUEST_PERMISSIONS".equals(r.intent.getAction()));
        shadowOf(caller).callOnActivityResult(r.requestCode, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    static boolean ownedBy(Dialog d, Activity a) {
        return d.getContext() == a || ((android.content.ContextWrapper) d.getContext()).getBaseContext() == a;
    }

    static void click(Dialog d, String text) {
        find(d.getWindow().getDecorView(), text).performClick();
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }


    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void type(Activity a, int id, String text) {
        ((TextDeleteView) a.findViewById(id)).getEditText().setText(text);
    }

    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) sb.append(texts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }
}
