package com.pelmebex.doubleball;

import static com.pelmebex.doubleball.StandInApplication.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (README): starts the backend stand-in (through StandInApplication), launches
 * the activity named by -Dstart (SplashActivity by default), follows the intents the app fires
 * to the activities that handle them, and prints what each screen shows; the last one is saved
 * as target/start.png. Not a test: surefire runs it only when asked by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start", "com.pelmebex.doubleball.wxapi.SplashActivity");
        Intent intent = new Intent().setClassName("com.pelmebex.doubleball", name);
        Activity activity = null;
        for (int hop = 0; hop < 4 && intent != null; hop++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            try {
                activity = Robolectric.buildActivity(type, intent).setup().get();
            } catch (RuntimeException failed) {
                System.out.println("== " + type.getName() + " failed to start: " + failed);
                break;
            }
            final Activity shown = activity;
            await(() -> true);
            System.out.println("== " + type.getName() + " shows: " + MoreTest.texts(shown.getWindow().getDecorView()));
            // what the screen fires within its first ten seconds (none: the screen stays); the splash
            // ad counts down on a real-time Timer
            Intent fired = null;
            for (int tick = 0; tick < 100 && fired == null; tick++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                Thread.sleep(100);
                fired = shadowOf(shown).getNextStartedActivity();
            }
            intent = null;
            if (fired != null) {
                System.out.println("== fired " + fired);
                ResolveInfo target = shown.getPackageManager().resolveActivity(fired, 0);
                if (fired.getComponent() != null) {
                    intent = fired;
                } else if (target != null) {
                    intent = new Intent(fired).setClassName(target.activityInfo.packageName, target.activityInfo.name);
                } else {
                    System.out.println("== no activity in the build handles " + fired.getAction());
                }
            }
        }
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/start.png");
    }
}
