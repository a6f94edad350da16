package com.health.prdemknd.www.hamirpurhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;

import org.junit.After;
import stubserver.Backend;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: waits for work on other threads, and drops the app's static singletons,
 * which would otherwise outlive each test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    @After
    public void dropSingletons() throws Exception {
        if (backend != null)
            backend.stop();
        Field volley = VolleySingleton.class.getDeclaredField("singleton");
        volley.setAccessible(true);
        if (volley.get(null) != null)
            ((VolleySingleton) volley.get(null)).getRequestQueue().stop();
        volley.set(null, null);
        Field database = HealthDatabaseHelper.class.getDeclaredField("databaseHelper");
        database.setAccessible(true);
        if (database.get(null) != null)
            ((HealthDatabaseHelper) database.get(null)).close();
        database.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }
}
