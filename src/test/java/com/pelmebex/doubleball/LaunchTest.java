package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static com.pelmebex.doubleball.StandInApplication.backend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.pelmebex.common.ads.AdConfigManager;
import com.pelmebex.doubleball.wxapi.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
}
