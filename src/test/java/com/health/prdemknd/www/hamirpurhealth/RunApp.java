/*
 * Runs the app end to end instead of asserting anything: starts the backend, builds Launcher and
 * polls the main looper until Launcher starts its next activity. It then builds that activity from
 * the same intent, prints every visible text of its window and saves a rendered PNG of it.
 * printTexts walks the view tree depth-first, and NATIVE graphics mode makes drawing produce real
 * pixels.
 */
package com.health.prdemknd.www.hamirpurhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Backend;

/**
 * Starts the app as the phone does, with Robolectric as the phone: builds Launcher, lets its
 * splash finish, opens the screen it starts, prints that screen's texts and saves its screenshot
 * as target/screen.png, with the backend stand-in up in place of the app's servers. Run with
 * README's start command; the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start();
        System.out.println("Backend stand-in up at 127.0.0.1:" + System.getProperty("https.proxyPort") + " (the app's servers)");
        Activity launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Intent next = null;
        // Polls for up to 10 seconds, idling the main looper and sleeping 50 ms between tries, so
        // work Launcher posts with a delay still gets to run; the loop ends at the first started
        // intent or at the deadline.
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(launcher).getNextStartedActivity();
        }
        if (next == null)
            throw new AssertionError("Launcher started no screen");
        // The class is loaded by the name in the intent's component, so whichever screen Launcher
        // picked is built, and it gets the same intent and extras.
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Idling again lets work the screen posted during setup run before its texts are read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's size after setup, and drawing the root into it
        // captures the whole window.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so the target folder must exist or
        // FileOutputStream throws.
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
        backend.stop();
    }

    /**
     * A view that is not VISIBLE returns at once, so a hidden group hides its whole subtree; a
     * TextView with text prints indented, an empty EditText prints its hint in brackets, and a
     * group then recurses into its children in order.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0)
                System.out.println("  " + text.getText());
            else if (view instanceof EditText && text.getHint() != null)
                System.out.println("  [" + text.getHint() + "]");
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
