/*
 * Plays the app forward from its launcher intent: each activity the app starts is built with its
 * intent and becomes the current screen, until 40 rounds in a row bring no new start. The last
 * screen's visible texts are then printed, and the screen is drawn into a PNG. Native graphics and
 * the fixed 360x640dp xhdpi qualifiers give a real image of 720 by 1280 pixels.
 */
package com.eltelix.twolearnonedo;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the launcher intent opens SplashActivity, every activity the app starts is
 * started in turn, and when the app stops starting activities the texts of the last screen are printed and a
 * screenshot of it is written to target/screenshot.png. Run it with -Dtest=AppLauncher (see README).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(app, SplashActivity.class.getName());
        Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // quiet counts rounds without a start, and any start resets it, so the run ends after
        // about 40 × 250 ms = 10 s of looper time with nothing new.
        int quiet = 0;
        while (quiet < 40) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            // A real pause each round, since idleFor moves only the main looper's clock and not
            // other threads.
            Thread.sleep(20);
            Intent next = shadowOf(app).getNextStartedActivity();
            // A start without a component is not followed and counts as a quiet round.
            if (next != null && next.getComponent() != null) {
                System.out.println("started " + next.getComponent().getClassName());
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().get();
                quiet = 0;
            } else {
                quiet++;
            }
        }
        View screen = current.getWindow().getDecorView();
        System.out.println("screen: " + current.getClass().getName());
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the target directory must already exist,
        // or opening the stream fails.
        File out = new File("target", "screenshot.png");
        FileOutputStream stream = new FileOutputStream(out);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Walks the tree depth first; a view that is not VISIBLE is skipped with its whole subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field prints its hint instead, and a view with neither prints nothing.
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (shown != null && shown.length() > 0) {
                System.out.println("  " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
