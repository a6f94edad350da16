/*
 * Checks through AppTest's helpers that the profile screen shows the stored name, and that each of
 * its four buttons starts the matching activity, which then comes up without finishing itself. A
 * second test stores an admin login, then checks the name shown and the first entry of the
 * attendance screen's block spinner.
 */
package com.health.prdemknd.www.hamirpurhealth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.health.prdemknd.www.hamirpurhealth.ChildInfo.ChilldCure;
import com.health.prdemknd.www.hamirpurhealth.ChildInfo.childTraking;
import com.health.prdemknd.www.hamirpurhealth.attendance.Attendance;
import com.health.prdemknd.www.hamirpurhealth.leave.LeaveForm;
import com.health.prdemknd.www.hamirpurhealth.profile.Profile;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProfileTest extends AppTest {

    @Test
    public void buttonsOpenTheirScreensAndEachScreenStarts() {
        // The name goes into the "emp_dat" preferences before the screen opens, so the profile can
        // read it at start; commit() writes before returning, so it is in place in time.
        app().getSharedPreferences("emp_dat", 0).edit().putString("teacher_name", "Asha Devi").commit();
        Profile profile = open(Profile.class);
        assertEquals("Asha Devi", ((TextView) profile.findViewById(R.id.profile_name)).getText().toString());

        // These two arrays are parallel: the button at index i must start the class at index i, so
        // reordering one without the other fails the class-name check.
        int[] buttons = {R.id.open_attendance, R.id.open_leave, R.id.open_child_tracking, R.id.open_child_cure};
        Class<?>[] screens = {Attendance.class, LeaveForm.class, childTraking.class, ChilldCure.class};
        for (int i = 0; i < buttons.length; i++) {
            profile.findViewById(buttons[i]).performClick();
            Intent intent = nextStarted(profile);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // The started screen is built from the very intent the profile sent, so its setup sees
            // the same extras; isFinishing false means it did not close itself while starting.
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), intent).setup().get();
            assertFalse(screen.isFinishing());
        }
    }

    @Test
    public void adminSeesTheBlockCascade() {
        app().getSharedPreferences("emp_dat", 0).edit().putString("logIn_type", "admin").putString("admin_name", "District Admin").commit();
        assertEquals("District Admin", ((TextView) open(Profile.class).findViewById(R.id.profile_name)).getText().toString());
        Attendance attendance = open(Attendance.class);
        assertFalse(attendance.isFinishing());
        // An admin sees the block spinner on its "Select Block" entry, the selection shown before
        // any block is picked.
        assertEquals("Select Block", ((android.widget.Spinner) attendance.findViewById(R.id.block_spin_teacher)).getSelectedItem());
    }
}
