package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmebex.backend.UserRoutes;
import com.pelmebex.common.fragment.MyZoneFragment;
import com.pelmebex.common.fragment.PlansFragment;
import com.pelmebex.core.AppResources.IdRes;
import com.pelmebex.core.domain.User;
import com.pelmebex.login.LoginActivity;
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

@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void loggedOut() {
        User.clearSession(app);
    }

    @Test
    public void loginFromTabMyOpensThePendingScreen() {
        Activity zone = Robolectric.buildActivity(TabHostActivity.class,
                TabHostActivity.createIntent(app, new FragmentSpec(MyZoneFragment.class))).setup().get();
        zone.findViewById(IdRes.predict_taocan).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.btn_ok).performClick();
        LoginActivity login = open(LoginActivity.class, shadowOf(zone).getNextStartedActivity());

        type(login, IdRes.phone, "13800000001");
        type(login, IdRes.password, "abc123");
        login.findViewById(IdRes.submit).performClick();

        Intent next = await(() -> shadowOf(login).getNextStartedActivity());
        HostActivitySpec host = next.getParcelableExtra("khaf13x");
        assertEquals(PlansFragment.class.getName(), host.fragmentSpecs.get(0).className);
        assertEquals("老彩民", User.getCurrent().name);
        String sid = app.getSharedPreferences("config", Context.MODE_PRIVATE).getString("sid", null);
        assertEquals("13800000001", UserRoutes.sessions.get(sid));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        LoginActivity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
        type(login, IdRes.phone, "13800000001");
        type(login, IdRes.password, "wrong1");
        login.findViewById(IdRes.submit).performClick();

        Dialog error = await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                ? ShadowDialog.getLatestDialog() : null);
        assertTrue(texts(error.getWindow().getDecorView()).contains("密码错误，请重新输入"));
        assertNull(User.getCurrent());
    }

    // ---- helpers ----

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
