/*
 * Drives the sign-up screen against a Backend started before each test. It checks field errors,
 * what each login type stores in preferences and in the "admin" table, how a refusal, a wrong
 * password and an unreachable server are shown, and the push service's token log. adminRows reads
 * the app's database directly to count the stored rows.
 */
package com.health.prdemknd.www.hamirpurhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.profile.Profile;
import com.health.prdemknd.www.hamirpurhealth.signup.SignUp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.health.prdemknd.www.hamirpurhealth.profile.PushService.appMsgId;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

public class SignUpTest extends AppTest {

    @Before
    public void startBackend() {
        // A new backend for every test; the refusal test stops it and sets the field to null.
        backend = Backend.start();
    }

    /**
     * Counts rows of the "admin" table matching a raw SQL where clause; null counts every row.
     */
    private static long adminRows(String where) {
        return DatabaseUtils.queryNumEntries(HealthDatabaseHelper.getDatabaseHelper().getReadableDatabase(), "admin", where);
    }

    @Test
    public void emptyIdAndEmptyOtpShowTheirFieldErrors() {
        SignUp signUp = fill("", "");
        assertEquals("Id is incorrect", ((EditText) signUp.findViewById(R.id.et_dr_id)).getError().toString());
        signUp = fill("1001", "");
        assertNull(((EditText) signUp.findViewById(R.id.et_dr_id)).getError());
        assertEquals("Plaese Enter OTP", ((EditText) signUp.findViewById(R.id.et_otp)).getError().toString());
        // No signup2 request recorded shows both attempts stopped at field validation before
        // reaching the server.
        assertTrue(backend.received("signup2").isEmpty());
    }

    @Test
    public void employeeIsStoredWithColleaguesAndGetsItsRoster() {
        Intent profile = signUp("1002", "5932");
        assertEquals("employee", prefs().getString("logIn_type", ""));
        assertEquals("Sunita Devi", prefs().getString("teacher_name", ""));
        assertEquals("09010101", prefs().getString("branch_id", ""));
        SharedPreferences colleagues = app().getSharedPreferences("list_colleague", 0);
        assertEquals(3, colleagues.getInt("emp_length", 0));
        assertEquals("1001", colleagues.getString("Ramesh Chandra Verma", ""));
        // The first recorded signup2 request must carry the designation Teacher.
        assertEquals("Designation sent", "Teacher", backend.received("signup2").get(0).get("designation"));

        Robolectric.buildActivity(Profile.class, profile).setup();
        // The roster request runs only after Profile starts, so the test waits for the "roster"
        // key instead of reading it at once.
        waitUntil(() -> prefs().contains("roster"));
        assertEquals("no", prefs().getString("roster", ""));
        assertEquals("1002", backend.received("roster").get(0).get("eid"));
    }

    @Test
    public void adminStoresEveryTeacherOfEveryBlock() {
        signUp("9001", "7001");
        assertEquals("hamirpur_admin", prefs().getString("admin_name", ""));
        // Ten rows in all with three in Maudaha shows the admin stores more than one block.
        assertEquals(10, adminRows(null));
        assertEquals(3, adminRows("Bname = 'Maudaha'"));
    }

    @Test
    public void beoStoresTheTeachersOfItsBlock() {
        signUp("9002", "7002");
        assertEquals("Sumerpur", prefs().getString("teacher_name", ""));
        assertEquals(7, adminRows("Bname = 'Sumerpur'"));
        // Seven rows in Sumerpur and seven in all shows that no teacher of another block is
        // stored.
        assertEquals(7, adminRows(null));
    }

    @Test
    public void nprcStoresItselfAndTheSchoolsOfItsNyayPanchayat() {
        signUp("9003", "7003");
        assertEquals("Pachkhura", prefs().getString("nprc_name", ""));
        assertEquals("9003", prefs().getString("teacher_id", ""));
        assertEquals("09010102", prefs().getString("branch_id", ""));
        assertEquals(5, adminRows("Nname = 'Pachkhura'"));
        // As for the block officer: five matching rows out of five in all means nothing outside
        // Pachkhura was kept.
        assertEquals(5, adminRows(null));
    }

    @Test
    public void refusalsAndFailuresAreShown() {
        // This first sign-up of 1001 succeeds, so the second attempt with the same id meets the
        // already-registered answer.
        signUp("1001", "4821");
        SignUp again = fill("1001", "4821");
        waitUntil(() -> "Already Registered".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(again.getString(R.string.messageReg), ((TextView) again.findViewById(R.id.notification)).getText().toString());

        SignUp wrong = fill("1003", "0000");
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("_Id is not valid.or password.", ((EditText) wrong.findViewById(R.id.et_dr_id)).getError().toString());

        // The port is read before stopping, and both proxy properties are set again afterwards, so
        // the next request goes to a port where nothing listens and fails, which shows the "error
        // try again" toast.
        String port = System.getProperty("https.proxyPort");
        backend.stop();
        backend = null;
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        fill("1003", "6043");
        waitUntil(() -> "error try again".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void pushServiceLogsTheRefreshedToken() {
        // Starts the service with the instance-id event intent; idling the main looper lets posted
        // work run before the log is read, and the first line under tag "jordan" must carry the
        // same token FirebaseInstanceId returns.
        Robolectric.buildService(appMsgId.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT")).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(), ShadowLog.getLogsForTag("jordan").get(0).msg);
    }
}
