/*
 * Tests the leave form, its local leavetable storage and ServiceLeave's later upload, using
 * Robolectric with a stub Backend and a teacher signed up in emp_dat. Helpers pick spinner items
 * and dates as a user does. rows counts leavetable rows by a where clause, so tests can check both
 * what was posted and which rows are send = 1. Offline cases null the active network so leaves are
 * only stored, then start ServiceLeave by hand.
 */
package com.health.prdemknd.www.hamirpurhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.DatabaseUtils;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.leave.LeaveForm;
import com.health.prdemknd.www.hamirpurhealth.services.ServiceLeave;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Backend;

public class LeaveTest extends AppTest {

    @Before
    public void signIn() {
        backend = Backend.start();
        prefs().edit().putString("teacher_id", "1001").putString("teacher_name", "Ramesh Chandra Verma")
                .putString("branch_id", "09010101").putBoolean("is_signup", true).commit();
    }

    /**
     * Returns the latest toast, which for a refused form is the validation message shown during
     * the click.
     */
    private static String submit(LeaveForm form) {
        click(form, "Submit");
        return ShadowToast.getTextOfLatestToast();
    }

    private static void select(LeaveForm form, int spinner, int item) {
        ((Spinner) form.findViewById(spinner)).setSelection(item);
        // Idling the main looper lets the spinner's selection listener run before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(LeaveForm form, int date, int day) {
        form.findViewById(date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based here: month 2 with day 10 becomes the text 2025-3-10.
        dialog.updateDate(2025, 2, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LeaveForm fill() {
        LeaveForm form = open(LeaveForm.class);
        // Item 2 of the designation spinner is posted as Head Teacher, and item 1 of the type
        // spinner as Casual Leave.
        select(form, R.id.spinner_designation_2, 2);
        select(form, R.id.spinner_type, 1);
        pick(form, R.id.start_date, 10);
        pick(form, R.id.end_date, 12);
        return form;
    }

    private static long rows(String where) {
        // A null where counts every row in leavetable.
        return DatabaseUtils.queryNumEntries(HealthDatabaseHelper.getDatabaseHelper().getReadableDatabase(), "leavetable", where);
    }

    @Test
    public void missingChoicesAreToastedInTurnAndNothingIsSaved() {
        LeaveForm form = open(LeaveForm.class);
        assertEquals("Ramesh Chandra Verma", ((TextView) form.findViewById(R.id.teacher_name)).getText().toString());
        // Each missing choice is reported in turn: designation, then leave type, start date and
        // end date.
        assertEquals("designation not selected", submit(form));
        select(form, R.id.spinner_designation_2, 2);
        assertEquals("leave type is empty", submit(form));
        select(form, R.id.spinner_type, 1);
        assertEquals("Please Select Start Date.", submit(form));
        pick(form, R.id.start_date, 10);
        assertEquals("Please Select End Date.", submit(form));
        // A refused form stores no row and posts nothing.
        assertEquals(0, rows(null));
        assertTrue(backend.received("empLeave").isEmpty());
    }

    @Test
    public void onlineLeaveIsSavedPostedAndMarkedSent() {
        LeaveForm form = fill();
        submit(form);
        // Online, the form shows "submited", spelled so, and finishes; its row then reaches send =
        // 1.
        waitUntil(() -> "submited".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(form.isFinishing());
        waitUntil(() -> rows("send = 1") == 1);
        Map<String, String> sent = backend.received("empLeave").get(0);
        assertEquals("1001", sent.get("eid"));
        assertEquals("Head Teacher", sent.get("designation"));
        assertEquals("Casual Leave", sent.get("leave_type"));
        assertEquals("2025-3-10", sent.get("start_date"));
        assertEquals("2025-3-12", sent.get("end_date"));
        // The posted time matches the applytime of exactly one row, tying the upload to the stored
        // leave.
        assertEquals(1, rows("applytime = '" + sent.get("time") + "'"));
    }

    @Test
    public void offlineLeavesWaitUnsentUntilServiceLeaveSendsThem() {
        // With no active network, the form only stores the leave, shows submitted and posts
        // nothing.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(fill());
        waitUntil(() -> "submitted".equals(ShadowToast.getTextOfLatestToast()));
        ShadowToast.reset();
        // The row's name column holds teacher_id, so this second leave is stored under 9999.
        prefs().edit().putString("teacher_id", "9999").commit();
        submit(fill());
        waitUntil(() -> "submitted".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, rows("send = 0"));
        assertEquals(2, rows("_ID IS NOT NULL"));
        assertTrue(backend.received("empLeave").isEmpty());

        // The first run posts both rows, but only the 1001 row becomes send = 1.
        Robolectric.buildService(ServiceLeave.class).create().startCommand(0, 1);
        waitUntil(() -> backend.received("empLeave").size() == 2 && rows("send = 1 AND name = '1001'") == 1);
        // A second run posts only the 9999 row again, and it stays unsent.
        Robolectric.buildService(ServiceLeave.class).create().startCommand(0, 2);
        waitUntil(() -> backend.received("empLeave").size() == 3);
        assertEquals("9999", backend.received("empLeave").get(2).get("eid"));
        assertEquals(1, rows("send = 0 AND name = '9999'"));
    }

    @Test
    public void anEarlierUploadCollectedLaterCancelsNoNewerOne() throws Exception {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        submit(fill());
        waitUntil(() -> "submitted".equals(ShadowToast.getTextOfLatestToast()));
        // Run 1 sends the first leave, so run 2 finds only the second one unsent.
        Robolectric.buildService(ServiceLeave.class).create().startCommand(0, 1);
        waitUntil(() -> rows("send = 1") == 1);
        submit(fill());
        waitUntil(() -> rows("send = 0") == 1);
        Robolectric.buildService(ServiceLeave.class).create().startCommand(0, 2);
        // Polling with sleep instead of waitUntil keeps the main looper from handling run 2's
        // reply yet.
        while (backend.received("empLeave").size() < 2)
            Thread.sleep(10);
        // The reply waits for the main looper while the first run's request object is finalized.
        finalizeUnreachable();
        // The newer row must still be marked sent after the earlier run's objects are finalized.
        waitUntil(() -> rows("send = 1") == 2);
    }

    @Test
    public void theDatePickerSetsItsDateAfterARotation() {
        ActivityController<LeaveForm> screen = Robolectric.buildActivity(LeaveForm.class).setup();
        screen.get().findViewById(R.id.start_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreate while the start date picker is open; the picker shown afterwards must write
        // into the new activity's field.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(2025, 2, 10);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2025-3-10", ((TextView) screen.get().findViewById(R.id.start_date)).getText().toString());
    }

    @Test
    public void aFreshDatabaseHasEveryTable() {
        // queryNumEntries throws for a table that does not exist, so each call checks that its
        // table is created and empty.
        for (String table : new String[]{"leavetable", "gpsattendance", "admin", "attendancelog", "childTrackDb"})
            assertEquals(table, 0, DatabaseUtils.queryNumEntries(HealthDatabaseHelper.getDatabaseHelper().getReadableDatabase(), table));
    }
}
