package com.health.prdemknd.www.hamirpurhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.health.prdemknd.www.hamirpurhealth.attendance.Attendance;
import com.health.prdemknd.www.hamirpurhealth.attendance.model.ModelAttendance;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.database.ModelGenerator;
import com.health.prdemknd.www.hamirpurhealth.dialogs.DialogEmployeeNameList;
import com.health.prdemknd.www.hamirpurhealth.services.ServiceAttendance;
import com.health.prdemknd.www.hamirpurhealth.services.ServiceGPSAttendance;
import com.health.prdemknd.www.hamirpurhealth.services.ServiceLeave;
import com.health.prdemknd.www.hamirpurhealth.supporter.DateSupport;
import com.health.prdemknd.www.hamirpurhealth.tools.Base64AsyncChild;
import com.health.prdemknd.www.hamirpurhealth.tools.Base64String;
import com.health.prdemknd.www.hamirpurhealth.tools.LocalUserAttendance;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.imageio.ImageIO;

import stubserver.Backend;

/**
 * Drives the attendance screen, its sync services and local helpers against a backend started
 * fresh for each test.
 */
public class AttendanceTest extends AppTest {

    /**
     * One day in milliseconds: 24*60*60 = 86400 as an int, then *1000L gives a long, 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * Fixed once per test, so the saved time and date can be compared exactly; one minute back
     * keeps it before now.
     */
    private final long fixTime = System.currentTimeMillis() - 60000;

    @Before
    public void startBackend() {
        backend = Backend.start();
    }

    private static SQLiteDatabase db() {
        return HealthDatabaseHelper.getDatabaseHelper().getWritableDatabase();
    }

    private Attendance start() {
        grantPermissions();
        // The GPS provider is enabled before the screen opens so that location updates can be
        // simulated.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Attendance attendance = open(Attendance.class);
        shadowOf(Looper.getMainLooper()).idle();
        return attendance;
    }

    private void gpsFix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.95);
        fix.setLongitude(80.15);
        fix.setTime(fixTime);
        // Delivers the fix to the GPS listeners; the idle that follows runs their callbacks on the
        // main thread.
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void submitExpecting(Attendance attendance, String toast) {
        click(attendance, "Submit");
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static void pickName(Attendance attendance, String name) {
        attendance.findViewById(R.id.emp_attendance_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The name list is a dialog fragment added under the tag name_selector.
        DialogEmployeeNameList dialog = (DialogEmployeeNameList) attendance.getFragmentManager().findFragmentByTag("name_selector");
        ListView names = dialog.getDialog().findViewById(R.id.dialog_name_listview);
        // Clicks every row matching the name; a name that is not listed clicks nothing.
        for (int i = 0; i < names.getCount(); i++)
            if (names.getItemAtPosition(i).equals(name))
                names.performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void select(Attendance attendance, int spinner, String item) {
        Spinner view = attendance.findViewById(spinner);
        // Selects by text, so the item's position does not matter; an absent item leaves the
        // selection unchanged.
        for (int i = 0; i < view.getCount(); i++)
            if (view.getItemAtPosition(i).equals(item))
                view.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void assertWarning(Attendance attendance, int warning, String text) {
        TextView view = attendance.findViewById(warning);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    /** Opens a camera app and backs out of it without taking a photo. */
    private static void backOutOfCamera(Attendance attendance) {
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capturing = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capturing.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(camera, capturing);
        attendance.findViewById(R.id.open_camera).performClick();
        // A cancelled result: the screen has to keep treating the photo as missing.
        Intent capture = shadowOf(attendance).getNextStartedActivityForResult().intent;
        shadowOf(attendance).receiveResult(capture, Activity.RESULT_CANCELED, new Intent());
    }

    private Cursor onlyRow() {
        Cursor row = db().rawQuery("SELECT * FROM gpsattendance", null);
        // Each test expects exactly one gpsattendance row, so more or fewer fails here.
        assertEquals(1, row.getCount());
        row.moveToFirst();
        return row;
    }

    private String onlyRowEid() {
        Cursor row = onlyRow();
        String eid = row.getString(row.getColumnIndex("eid_1"));
        row.close();
        return eid;
    }

    private void markAndUpload(Attendance attendance) throws Exception {
        attendance.findViewById(R.id.add_emp_button).performClick();
        attendance.findViewById(R.id.radio_in).performClick();
        gpsFix();
        takePhoto(attendance, attendance.findViewById(R.id.open_camera));
        click(attendance, "Submit");
        waitUntil(() -> "Attendance Marked.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(attendance.isFinishing());
    }

    @Test
    public void employeeTagsAColleagueAndTheAttendanceIsUploaded() throws Exception {
        signUp("1001", "4821");
        Attendance attendance = start();
        // Each submit shows the toast of the first unmet check; the test clears them one by one in
        // the order the screen checks them.
        submitExpecting(attendance, "select your name in dropdown");
        attendance.findViewById(R.id.add_emp_button).performClick();
        // A second add is refused because at most one colleague can be tagged.
        attendance.findViewById(R.id.add_emp_button).performClick();
        assertEquals("Only 1 people can be tag", ShadowToast.getTextOfLatestToast());
        submitExpecting(attendance, "select In/Out");
        attendance.findViewById(R.id.radio_in).performClick();
        submitExpecting(attendance, "GPS is working");
        gpsFix();
        assertEquals("25.95", ((TextView) attendance.findViewById(R.id.lat)).getText().toString());
        // Clearing the tag list leaves an add with no name picked, which the next submit refuses.
        attendance.findViewById(R.id.delete_list).performClick();
        submitExpecting(attendance, "No Name selected");
        attendance.findViewById(R.id.add_emp_button).performClick();
        pickName(attendance, "Sunita Devi");
        assertEquals("Sunita Devi", ((TextView) attendance.findViewById(R.id.emp_attendance_list)).getText().toString());
        submitExpecting(attendance, "No Image :");
        backOutOfCamera(attendance);
        // Reset so the next assert cannot pass on the toast shown before.
        ShadowToast.reset();
        submitExpecting(attendance, "No Image :");

        takePhoto(attendance, attendance.findViewById(R.id.open_camera));
        assertEquals(View.VISIBLE, attendance.findViewById(R.id.retry).getVisibility());
        // The photo's encoding runs; the row update after the reply is held.
        List<Runnable> tasks = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            if (tasks.isEmpty())
                AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
            tasks.add(task);
        });
        click(attendance, "Submit");
        waitUntil(() -> tasks.size() == 2);
        // The screen stays open while the row update is held, so it closes only after that task.
        assertFalse(attendance.isFinishing());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(tasks.get(1));
        waitUntil(() -> "Attendance Marked.".equals(ShadowToast.getTextOfLatestToast()));

        Cursor row = onlyRow();
        // The tagged colleague's id, 1002, is saved rather than that of the signed-up 1001.
        assertEquals("1002", row.getString(row.getColumnIndex("eid_1")));
        assertEquals("25.95", row.getString(row.getColumnIndex("latitude")));
        // The time is the GPS fix's time, not the time Submit was pressed.
        assertEquals(String.valueOf(fixTime), row.getString(row.getColumnIndex("time")));
        assertEquals(DateSupport.getReverseDate(new Date(fixTime)), row.getString(row.getColumnIndex("date")));
        assertTrue(row.getString(row.getColumnIndex("uri")).endsWith(".jpg"));
        assertEquals(1, row.getInt(row.getColumnIndex("inout")));
        assertEquals(0, row.getInt(row.getColumnIndex("luser")));
        // status 1 marks the row as uploaded; the offline test leaves it at 0.
        assertEquals(1, row.getInt(row.getColumnIndex("status")));
        assertEquals(1, row.getInt(row.getColumnIndex("present")));
        assertEquals("09010101", backend.received("upload_attendance").get(0).get("branch_id"));
        row.close();
    }

    /** Allows the permission the screen asks for, as the user in the prompt and then the system do. */
    private static void allow(Attendance attendance, String permission) {
        // The permission prompt shows up as an intent started for a result, carrying the names
        // asked for.
        ShadowActivity.IntentForResult asked = shadowOf(attendance).getNextStartedActivityForResult();
        assertTrue("no prompt for " + permission, asked != null
                && permission.equals(asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)[0]));
        Intent prompt = asked.intent;
        shadowOf((Application) app()).grantPermissions(permission);
        shadowOf(attendance).receiveResult(prompt, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void onFirstRunTheAllowedLocationStartsTheGps() {
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Attendance attendance = open(Attendance.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Storage is asked before location; allowing them in the other order fails the prompt
        // check.
        allow(attendance, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        allow(attendance, Manifest.permission.ACCESS_FINE_LOCATION);
        gpsFix();
        assertEquals("25.95", ((TextView) attendance.findViewById(R.id.lat)).getText().toString());
    }

    @Test
    public void theGpsGoesOnAgainWhenThePausedScreenResumes() {
        grantPermissions();
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<Attendance> screen = Robolectric.buildActivity(Attendance.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Pause and then resume must register for updates again, or the fix below never reaches
        // the screen.
        screen.pause().resume();
        gpsFix();
        assertEquals("25.95", ((TextView) screen.get().findViewById(R.id.lat)).getText().toString());
    }

    @Test
    public void offlineAttendanceStaysPendingAndTheScreenCloses() throws Exception {
        signUp("1001", "4821");
        Attendance attendance = start();
        // No active network: the row is saved as pending and nothing reaches the backend.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        attendance.findViewById(R.id.add_emp_button).performClick();
        pickName(attendance, "Ramesh Chandra Verma");
        attendance.findViewById(R.id.radio_out).performClick();
        gpsFix();
        takePhoto(attendance, attendance.findViewById(R.id.open_camera));
        click(attendance, "Submit");
        waitUntil(attendance::isFinishing);
        Cursor row = onlyRow();
        assertEquals(0, row.getInt(row.getColumnIndex("status")));
        assertEquals(2, row.getInt(row.getColumnIndex("inout")));
        assertEquals(1, row.getInt(row.getColumnIndex("luser")));
        assertTrue(backend.received("upload_attendance").isEmpty());
        row.close();
    }

    @Test
    public void adminPicksBlockNyayPanchayatSchoolAndTeacher() throws Exception {
        signUp("9001", "7001");
        Attendance attendance = start();
        assertWarning(attendance, R.id.block_warn, "Select block first");
        select(attendance, R.id.block_spin_teacher, "Maudaha");
        assertWarning(attendance, R.id.nyay_warn, "Select nyay panchyat first");
        select(attendance, R.id.naya_spin_teacher, "Chhani");
        assertWarning(attendance, R.id.school_warn, "Select school first");
        select(attendance, R.id.school_spin_teacher, "Primary School Chhani");
        assertWarning(attendance, R.id.teacher_warn, "Select your name first");
        // Teacher items read name:id; picking one stores that school's branch_id.
        select(attendance, R.id.teacher_spin_teacher, "Neha Saxena:1010");
        assertEquals("09020101", prefs().getString("branch_id", ""));
        markAndUpload(attendance);
        assertEquals("1010", onlyRowEid());
        assertEquals("09020101", backend.received("upload_attendance").get(0).get("branch_id"));
    }

    @Test
    public void beoStartsAtTheNyayPanchayatsOfItsBlock() throws Exception {
        signUp("9002", "7002");
        Attendance attendance = start();
        // The beo's block is already known, so the block spinner is hidden.
        assertEquals(View.GONE, attendance.findViewById(R.id.block_spin_teacher).getVisibility());
        assertWarning(attendance, R.id.nyay_warn, "Select nyay panchyat first");
        select(attendance, R.id.naya_spin_teacher, "Vidokhar");
        select(attendance, R.id.school_spin_teacher, "Primary School Vidokhar");
        select(attendance, R.id.teacher_spin_teacher, "Dinesh Prajapati:1007");
        markAndUpload(attendance);
        assertEquals("1007", onlyRowEid());
    }

    @Test
    public void nprcStartsAtTheSchoolsOfItsNyayPanchayat() throws Exception {
        signUp("9003", "7003");
        Attendance attendance = start();
        assertWarning(attendance, R.id.school_warn, "Select school first");
        select(attendance, R.id.school_spin_teacher, "Upper Primary School Pachkhura");
        select(attendance, R.id.teacher_spin_teacher, "Meena Gupta:1004");
        assertEquals("09010102", prefs().getString("branch_id", ""));
        markAndUpload(attendance);
        assertEquals("1004", onlyRowEid());
    }

    @Test
    public void connectivityChangeStartsTheSyncOnlyForASignedUpUser() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        app().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        // Without is_signup, a connectivity change starts no service.
        assertEquals(null, shadowOf((android.app.Application) app()).getNextStartedService());
        prefs().edit().putBoolean("is_signup", true).commit();
        app().sendBroadcast(change);
        shadowOf(Looper.getMainLooper()).idle();
        Set<String> started = new HashSet<>();
        for (Intent i; (i = shadowOf((android.app.Application) app()).getNextStartedService()) != null; )
            started.add(i.getComponent().getClassName());
        // All three sync services start in no fixed order, which is why the check uses a set.
        assertEquals(new HashSet<>(Arrays.asList(ServiceAttendance.class.getName(), ServiceGPSAttendance.class.getName(),
                ServiceLeave.class.getName())), started);
    }

    /** Saves a pending attendance row of teacher 1001, as the attendance screen does offline. */
    private static void savePending(long time) throws Exception {
        File photo = new File(app().getCacheDir(), time + ".jpg");
        ImageIO.write(new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        // Saved as pending: syncPending waits until no row has status 0.
        ModelAttendance model = new ModelAttendance(Arrays.asList("1001"), null, "09010101", time, 1, 25.95, 80.15);
        model.setImage_uri(Uri.fromFile(photo).toString());
        new ModelGenerator().saveAttendance(model);
    }

    private static void syncPending() {
        // startCommand runs the sync as the system would after a start request.
        Robolectric.buildService(ServiceGPSAttendance.class).create().startCommand(0, 1);
        waitUntil(() -> DatabaseUtils.queryNumEntries(db(), "gpsattendance", "status = 0") == 0);
    }

    @Test
    public void syncUploadsEveryPendingRow() throws Exception {
        prefs().edit().putString("branch_id", "09010101").commit();
        savePending(fixTime - 2 * DAY);
        savePending(fixTime - DAY);
        syncPending();
        assertEquals(2, DatabaseUtils.queryNumEntries(db(), "gpsattendance", "status = 1 AND present = 1"));
        // Both pending rows go up in a single upload request.
        assertEquals(1, backend.received("upload_attendance").size());
    }

    @Test
    public void syncAsksTheStatusOfTheDaysSinceTheLastRow() throws Exception {
        prefs().edit().putString("teacher_id", "1001").putString("branch_id", "09010101").commit();
        savePending(fixTime - 2 * DAY);
        savePending(fixTime - DAY);
        syncPending();
        // Only the row from three days back remains, so the status request starts from that row's
        // date.
        db().delete("gpsattendance", null, null);
        savePending(fixTime - 3 * DAY);
        Robolectric.buildService(ServiceAttendance.class).create().startCommand(0, 1);
        // A count of three shows that the days in the reply were stored as rows.
        waitUntil(() -> DatabaseUtils.queryNumEntries(db(), "gpsattendance") == 3);
        String since = DateSupport.getReverseDate(new Date(fixTime - 3 * DAY));
        assertEquals("1001", backend.received("attendance_detail").get(0).get("eid"));
        assertEquals(since, backend.received("attendance_detail").get(0).get("date"));
        assertEquals(2, DatabaseUtils.queryNumEntries(db(), "gpsattendance", "status = 1 AND present = 1"));
    }

    /** The context LocalUserAttendance calls back. */
    private static class Saved extends ContextWrapper implements LocalUserAttendance.LocalAttendanceCallback {
        int calls;

        Saved() {
            super(app());
        }

        @Override
        public void localDataSaved() {
            calls++;
        }
    }

    @Test
    public void localLogInsertsThenUpdatesTheDaysRow() {
        Saved saved = new Saved();
        new LocalUserAttendance("1001", String.valueOf(fixTime), saved).execute();
        waitUntil(() -> saved.calls == 1);
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "attendancelog", "STATUS = 1 AND EID = '1001'"));
        new LocalUserAttendance("1002", String.valueOf(fixTime), saved).execute();
        waitUntil(() -> saved.calls == 2);
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "attendancelog", "STATUS = 1 AND EID = '1002'"));
        // With every STATUS cleared, a later call for 1001 on the same day must leave exactly one
        // row at STATUS 1.
        db().execSQL("UPDATE attendancelog SET STATUS = 0");
        new LocalUserAttendance("1001", String.valueOf(fixTime + 1000), saved).execute();
        waitUntil(() -> saved.calls == 3);
        assertEquals(1, DatabaseUtils.queryNumEntries(db(), "attendancelog", "STATUS = 1"));
    }

    /** The context the Base64 helpers call back. */
    private static class Encoded extends ContextWrapper implements Base64String.BaseStringCallback, Base64AsyncChild.BaseStringCallback {
        final List<String> images = new ArrayList<>();

        Encoded() {
            super(app());
        }

        @Override
        public void base64String(String image) {
            images.add(image);
        }

        @Override
        public void base64Return(String image) {
            images.add(image);
        }
    }

    @Test
    public void theBase64HelpersGiveNullForAPathThatIsNoImage() {
        // Decodes as a phone does: a path that is no image gives no bitmap.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Encoded encoded = new Encoded();
        String missing = Uri.fromFile(new File(app().getCacheDir(), "missing.jpg")).toString();
        new Base64String(encoded).execute(missing);
        new Base64AsyncChild(encoded).execute(missing);
        waitUntil(() -> encoded.images.size() == 2);
        // Both helpers call back once each with null rather than throwing.
        assertEquals(Arrays.asList(null, null), encoded.images);
    }
}
