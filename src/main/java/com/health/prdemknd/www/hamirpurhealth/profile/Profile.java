/*
 * Shows the signed-in user's name from the emp_dat preferences. Four buttons open the attendance,
 * leave, child tracking and child cure screens. Each time the screen is created, it starts a
 * roster request. Nothing here finishes Profile, so Back from each form returns to it.
 */
package com.health.prdemknd.www.hamirpurhealth.profile;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.health.prdemknd.www.hamirpurhealth.ChildInfo.ChilldCure;
import com.health.prdemknd.www.hamirpurhealth.ChildInfo.childTraking;
import com.health.prdemknd.www.hamirpurhealth.R;
import com.health.prdemknd.www.hamirpurhealth.attendance.Attendance;
import com.health.prdemknd.www.hamirpurhealth.leave.LeaveForm;
import com.health.prdemknd.www.hamirpurhealth.supporter.RosterRequest;

/**
 * Home screen after sign-up: shows who is signed in and opens the app's four forms.
 */
public class Profile extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Employees, beo and nprc logins store teacher_name; an admin stores admin_name.
        SharedPreferences emp_dat = getSharedPreferences("emp_dat", MODE_PRIVATE);
        TextView name = (TextView) findViewById(R.id.profile_name);
        // teacher_name wins when both names are stored; with neither stored, the label is empty.
        name.setText(emp_dat.getString("teacher_name", emp_dat.getString("admin_name", "")));

        open(R.id.open_attendance, Attendance.class);
        open(R.id.open_leave, LeaveForm.class);
        open(R.id.open_child_tracking, childTraking.class);
        open(R.id.open_child_cure, ChilldCure.class);

        // onCreate runs again when the activity is recreated, such as after a rotation, so each
        // creation starts a fresh roster request.
        new RosterRequest(this).getRoster();
    }

    /**
     * screen is final so the anonymous listener can capture it; each button gets its own listener
     * bound to its own screen class.
     */
    private void open(int button, final Class<?> screen) {
        findViewById(button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Profile.this, screen));
            }
        });
    }
}
