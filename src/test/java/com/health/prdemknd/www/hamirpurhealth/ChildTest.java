/*
 * Drives the child tracking and child cure screens through Robolectric. Each test runs against a
 * stub Backend started for it, with a teacher already signed up in emp_dat. Tests tap buttons by
 * their text and run the main looper until toasts or list sizes change. They then check either the
 * fields the backend received or that the screen stayed open. The helpers submitted and failed
 * expect every upload to show two toasts, one as it starts and one as it ends.
 */
package com.health.prdemknd.www.hamirpurhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.health.prdemknd.www.hamirpurhealth.ChildInfo.ChilldCure;
import com.health.prdemknd.www.hamirpurhealth.ChildInfo.childTraking;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Backend;

/**
 * AppTest's dropSingletons stops backend after every test, so a test that stops it early must set
 * the field to null.
 */
public class ChildTest extends AppTest {

    @Before
    public void signIn() {
        backend = Backend.start();
        grantPermissions();
        // teacher_id 1001 and teacher_name are the values the upload assertions expect back as eid
        // and ename.
        prefs().edit().putString("teacher_id", "1001").putString("teacher_name", "Ramesh Chandra Verma")
                .putString("branch_id", "09010101").putBoolean("is_signup", true).commit();
    }

    /**
     * Taps the button, waits for two new toasts, and returns the first form the backend received
     * at the api path. It fails unless the last toast is "submitted" and the screen is finishing.
     */
    private Map<String, String> submitted(Activity screen, String button, String api) {
        // Counting from the current total keeps toasts shown earlier, such as during list loading,
        // from satisfying the wait.
        int shown = ShadowToast.shownToastCount();
        click(screen, button);
        // "Please wait", then "submitted" after the request's background step.
        waitUntil(() -> ShadowToast.shownToastCount() >= shown + 2);
        assertEquals("submitted", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        return backend.received(api).get(0);
    }

    /** Taps the button while the servers are down: the screen says so and stays open with its data. */
    private static void failed(Activity screen, String button) {
        int shown = ShadowToast.shownToastCount();
        click(screen, button);
        waitUntil(() -> ShadowToast.shownToastCount() >= shown + 2);
        assertEquals("error try again", ShadowToast.getTextOfLatestToast());
        // The screen must not finish, so the typed form and the chosen child remain for another
        // try.
        assertFalse(screen.isFinishing());
        assertFalse(waiting(screen));
    }

    /** Whether the screen still shows its progress dialog, which the user can't close. */
    private static boolean waiting(Activity screen) {
        Fragment progress = screen.getFragmentManager().findFragmentByTag("progress");
        return progress != null && progress.isAdded();
    }

    /** Fills the child cure form as a user does, but for the school and the photos. */
    private static void fillCure(ChilldCure cure) {
        ((EditText) cure.findViewById(R.id.name_ch)).setText("Priya Kumari");
        ((EditText) cure.findViewById(R.id.age)).setText("8");
        // This choice is posted as sex "female", which the cure test checks.
        cure.findViewById(R.id.radio_out).performClick();
        ((EditText) cure.findViewById(R.id.address_villege)).setText("Pachkhura");
        ((EditText) cure.findViewById(R.id.principal_name)).setText("Ramesh Chandra Verma");
        ((EditText) cure.findViewById(R.id.father_name)).setText("Mohan Lal");
        cure.findViewById(R.id.yes).performClick();
        ((EditText) cure.findViewById(R.id.refer_info)).setText("District Hospital");
    }

    @Test
    public void trackingSendsThePhotoOfTheChosenChild() throws Exception {
        childTraking track = open(childTraking.class);
        // The spinner is filled by tapping Refresh Child List; the test then waits for the
        // backend's reply.
        click(track, "Refresh Child List");
        Spinner children = track.findViewById(R.id.refer_place);
        waitUntil(() -> children.getCount() == 3);
        assertEquals("Priya Kumari:5002", children.getItemAtPosition(1));
        children.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        takePhoto(track, track.findViewById(R.id.open_camera));
        assertEquals(View.VISIBLE, track.findViewById(R.id.attendance_image).getVisibility());
        // Waiting for the tony log makes sure the photo is encoded before Send. It also gives the
        // value that image must equal.
        waitUntil(() -> !ShadowLog.getLogsForTag("tony").isEmpty());

        Map<String, String> sent = submitted(track, "Send", "rbsk_update");
        assertEquals("1001", sent.get("eid"));
        // cid is the part of "Priya Kumari:5002" after the colon.
        assertEquals("5002", sent.get("cid"));
        assertEquals(ShadowLog.getLogsForTag("tony").get(0).msg, sent.get("image"));
        // Thirteen digits is the length of a present-day millisecond time.
        assertTrue(sent.get("date").matches("\\d{13}"));
    }

    @Test
    public void cureLoadsTheDiseasesWithThePhotoAndPostsTheForm() throws Exception {
        ChilldCure cure = open(ChilldCure.class);
        takePhoto(cure, cure.findViewById(R.id.open_camera));
        Spinner diseases = cure.findViewById(R.id.desices);
        // Six entries: position 1 is Anaemia and position 5 is Malnutrition, the value later
        // posted as disease.
        waitUntil(() -> diseases.getCount() == 6);
        assertEquals("Anaemia", diseases.getItemAtPosition(1));
        diseases.setSelection(5);
        shadowOf(Looper.getMainLooper()).idle();
        takePhoto(cure, cure.findViewById(R.id.open_camera_doc));
        assertEquals(View.VISIBLE, cure.findViewById(R.id.attendance_image_doc).getVisibility());
        // The child's encoded photo is logged under robinImg and the document's under robin Doc.
        // The posted image and doc must equal those logs.
        waitUntil(() -> !ShadowLog.getLogsForTag("robinImg").isEmpty() && !ShadowLog.getLogsForTag("robin Doc").isEmpty());
        fillCure(cure);
        // Choosing aganbadi sends the typed address_school as sname, unlike the school choice,
        // which sends Default School.
        cure.findViewById(R.id.aganbadi).performClick();
        ((EditText) cure.findViewById(R.id.address_school)).setText("Anganwadi 3");

        Map<String, String> sent = submitted(cure, "Submit", "rbsk_insert");
        assertEquals("1001", sent.get("eid"));
        assertEquals("Ramesh Chandra Verma", sent.get("ename"));
        assertEquals("Priya Kumari", sent.get("cname"));
        assertEquals("female", sent.get("sex"));
        assertEquals("Malnutrition", sent.get("disease"));
        assertEquals("Anganwadi 3", sent.get("sname"));
        assertEquals("yes", sent.get("refer"));
        assertEquals(ShadowLog.getLogsForTag("robinImg").get(0).msg, sent.get("image"));
        assertEquals(ShadowLog.getLogsForTag("robin Doc").get(0).msg, sent.get("doc"));
    }

    @Test
    public void trackingAsksForAChildBeforeSending() {
        childTraking track = open(childTraking.class);
        // Send with no child chosen is refused at once with a toast, so no waiting is needed.
        click(track, "Send");
        assertEquals("select one", ShadowToast.getTextOfLatestToast());
        assertFalse(track.isFinishing());
    }

    @Test
    public void failedUploadsKeepTheScreenOpen() {
        childTraking track = open(childTraking.class);
        click(track, "Refresh Child List");
        Spinner children = track.findViewById(R.id.refer_place);
        waitUntil(() -> children.getCount() == 3);
        children.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        ChilldCure cure = open(ChilldCure.class);
        fillCure(cure);
        cure.findViewById(R.id.school).performClick();
        String port = System.getProperty("https.proxyPort");
        backend.stop();
        // Cleared so dropSingletons does not stop the backend a second time.
        backend = null;
        // HTTPS requests still go to the local port the stopped backend used, so each one fails to
        // connect.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        failed(track, "Send");
        failed(cure, "Submit");
    }

    @Test
    public void cameraIsAskedForAgainAfterADenial() {
        // Denied camera with a rationale to show, as after a user's earlier denial.
        shadowOf((Application) app()).denyPermissions(Manifest.permission.CAMERA);
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        for (Activity screen : new Activity[]{open(childTraking.class), open(ChilldCure.class)}) {
            screen.findViewById(R.id.open_camera).performClick();
            // Tapping open_camera on either screen must ask for the camera permission again rather
            // than start the camera.
            assertNotNull(shadowOf(screen).getLastRequestedPermission());
            assertEquals(Manifest.permission.CAMERA, shadowOf(screen).getLastRequestedPermission().requestedPermissions[0]);
        }
    }

    @Test
    public void cureSendsTheDefaultSchool() {
        ChilldCure cure = open(ChilldCure.class);
        fillCure(cure);
        cure.findViewById(R.id.school).performClick();
        assertEquals("Default School", submitted(cure, "Submit", "rbsk_insert").get("sname"));
    }

    @Test
    public void cureRefusesAnEmptyForm() {
        ChilldCure cure = open(ChilldCure.class);
        // An empty form fails its name check, so no progress dialog is shown and nothing is
        // posted.
        click(cure, "Submit");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("name not selected", ShadowToast.getTextOfLatestToast());
        assertFalse(cure.isFinishing());
        assertFalse(waiting(cure));
        assertTrue(backend.received("rbsk_insert").isEmpty());
    }
}
