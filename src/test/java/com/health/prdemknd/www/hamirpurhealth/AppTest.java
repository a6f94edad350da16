package com.health.prdemknd.www.hamirpurhealth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.profile.Profile;
import com.health.prdemknd.www.hamirpurhealth.signup.SignUp;

import org.junit.After;
import stubserver.Backend;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import javax.imageio.ImageIO;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Base of the app's tests: waits for work on other threads, and drops the app's static singletons,
 * which would otherwise outlive each test's application.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected Backend backend;

    /**
     * Volatile because the finalizer thread sets it while the test thread polls it.
     */
    private static volatile boolean collected;

    /**
     * Collects the garbage and waits until the finalizers of what was unreachable have run, without
     * running the main looper.
     */
    protected static void finalizeUnreachable() {
        collected = false;
        // Becomes unreachable at once; its finalizer running shows that a collection has happened.
        new Object() {
            @Override
            protected void finalize() {
                collected = true;
            }
        };
        while (!collected) {
            System.gc();
            System.runFinalization();
        }
        // One more pass runs the finalizers that the same collection queued after the flag was
        // set.
        System.runFinalization();
    }

    @After
    public void dropSingletons() throws Exception {
        if (backend != null)
            backend.stop();
        // The private static is reset by reflection so that the next test builds a queue on its
        // own application.
        Field volley = VolleySingleton.class.getDeclaredField("singleton");
        volley.setAccessible(true);
        if (volley.get(null) != null)
            ((VolleySingleton) volley.get(null)).getRequestQueue().stop();
        volley.set(null, null);
        Field database = HealthDatabaseHelper.class.getDeclaredField("databaseHelper");
        database.setAccessible(true);
        // Closed before the field is cleared, so its connection does not carry into the next test.
        if (database.get(null) != null)
            ((HealthDatabaseHelper) database.get(null)).close();
        database.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idled on every pass so posted callbacks such as toasts run on the test thread.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            try {
                // The short sleep lets background threads make progress between polls.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the activity to start another one and returns that intent. */
    protected static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // The intent is held in an array because the lambda cannot assign a local variable.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants what a user grants when the app asks: camera, storage and fine location. */
    protected static void grantPermissions() {
        shadowOf((Application) app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Plays the camera app: clicks the view that opens the camera, writes a JPEG to the intent's
     * EXTRA_OUTPUT file and answers RESULT_OK.
     */
    protected static void takePhoto(Activity activity, View button) throws Exception {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        packages.addIntentFilterForActivity(camera, capturing);
        button.performClick();
        Intent capture;
        // Earlier intents started for a result, such as permission prompts, are skipped until the
        // capture intent appears.
        do
            capture = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.getAction()));
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // A blank 64x48 JPEG is enough for the app to decode and encode it as a photo.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
    }

    /** Fills the sign-up form as a user does and taps Sign Up. */
    protected static SignUp fill(String id, String otp) {
        SignUp signUp = open(SignUp.class);
        ((EditText) signUp.findViewById(R.id.et_dr_id)).setText(id);
        ((EditText) signUp.findViewById(R.id.et_otp)).setText(otp);
        ((Spinner) signUp.findViewById(R.id.spinner_designation)).setSelection(1);
        // Idled so the spinner's selection callback runs before the click.
        shadowOf(Looper.getMainLooper()).idle();
        signUp.findViewById(R.id.signup).performClick();
        return signUp;
    }

    /** Signs up through the sign-up screen and returns the intent that opens Profile. */
    protected static Intent signUp(String id, String otp) {
        Intent next = nextStarted(fill(id, otp));
        assertEquals(Profile.class.getName(), next.getComponent().getClassName());
        assertTrue(prefs().getBoolean("is_signup", false));
        return next;
    }

    protected static SharedPreferences prefs() {
        return app().getSharedPreferences("emp_dat", 0);
    }

    /** Taps the view that shows the text, as a user taps a button. */
    protected static void click(Activity activity, String text) {
        java.util.ArrayList<View> views = new java.util.ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match and throws when no view shows the text.
        views.get(0).performClick();
    }
}
