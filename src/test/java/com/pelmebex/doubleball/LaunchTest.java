package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.core.base.ActivityBase;
import com.pelmebex.doubleball.wxapi.SplashActivity;
import com.pelmebex.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void splashFetchesAdConfigThenFiresTheRedirect() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = await(() -> shadowOf(splash).peekNextStartedActivity());

        assertEquals("com.pelmebex.push.redirect", next.getAction());
        assertEquals("com.pelmebex.doubleball", next.getPackage());
        assertTrue(splash.isFinishing());
        assertTrue(backend.calls.toString(), backend.calls.stream().anyMatch(c -> c.startsWith("GET api/v7/config/ad")));
        assertTrue(AdConfigManager.getInstance().getAdItemMap().containsKey("splash"));
        // the Application's start-up ran against the stand-in too
        assertTrue(backend.calls.contains("GET api/v6/lotterynums/config"));
    }

    @Test
    public void homeKeyThenTenMinutesAwayReopensTheSplash() throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        login.pause().stop();
        // the Home press was eleven minutes ago (the app reads the wall clock)
        Field pressedAt = ActivityBase.class.getDeclaredField("adPreTime");
        pressedAt.setAccessible(true);
        assertTrue((long) pressedAt.get(null) > 0);
        pressedAt.set(null, (long) pressedAt.get(null) - Duration.ofMinutes(11).toMillis());
        login.restart().resume();

        Intent next;
        while ((next = shadowOf(login.get()).getNextStartedActivity()) != null && next.getComponent() == null) { }
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("home", false));
    }
}
