/*
 * Collects a leave request (designation, leave type, reason, start and end date), saves it as a
 * row in leavetable on a background thread, then uploads it through LeaveHttpRequest if the
 * network is up. Dates arrive from DateDialog through setStartDate and setEndDate, and the user's
 * id, name and branch come from the emp_dat preferences. uploadLeaveButton validates the form,
 * builds the param map and starts SaveLeave. SaveLeave's onPostExecute either submits and waits
 * for afterLeaveUpload or, offline, finishes at once. The param map must exist before SaveLeave
 * runs, because the row takes eid, time and request date from it.
 */
package com.health.prdemknd.www.hamirpurhealth.leave;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.health.prdemknd.www.hamirpurhealth.HttpRequests.LeaveHttpRequest;
import com.health.prdemknd.www.hamirpurhealth.R;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.database.LeaveSchema;
import com.health.prdemknd.www.hamirpurhealth.dialogs.OnlyProgressDialog;
import com.health.prdemknd.www.hamirpurhealth.supporter.DateSupport;
import com.health.prdemknd.www.hamirpurhealth.supporter.IsConnected;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * for fill the leave details and upload them to server and database
 */

public class LeaveForm extends AppCompatActivity implements DateDialog.SetDateButton, LeaveSchema, LeaveHttpRequest.LeaveRequestCallbacks {

    private TextView start_date, end_date, teacherName;
    private Spinner spinner_desig, spinner_leave_type, spinner_name;
    private EditText et_reason;

    /**
     * designation and type hold the current spinner text, set by the selection listeners; they
     * stay null until the first selection callback.
     */
    private String designation;
    private String type;
    private String reason = "";
    private String name;
    /**
     * Both dates stay null until DateDialog reports one, and formValidation rejects null or empty
     * values.
     */
    private String s_date = null;
    private String e_date = null;
    private List<String> n_list;
    private String teacher_id;
    private Toolbar toolbar;
    private SharedPreferences user_preferences;
    private HashMap<String, String> param;
    private Context mContext;
    private OnlyProgressDialog dialog;
    private SaveLeave saveLeave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_form);
        mContext = this;

        start_date = (TextView) findViewById(R.id.start_date);
        end_date = (TextView) findViewById(R.id.end_date);
        teacherName = (TextView) findViewById(R.id.teacher_name);
        spinner_desig = (Spinner) findViewById(R.id.spinner_designation_2);
        et_reason = (EditText) findViewById(R.id.reason_text);
        spinner_leave_type = (Spinner) findViewById(R.id.spinner_type);

        toolbar = (Toolbar) findViewById(R.id.leave_toolbar);
        toolbar.setTitle("Leave Form");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        makeListFromXml();

        //get the user name and user id form shared prefs
        user_preferences = getSharedPreferences("emp_dat", MODE_PRIVATE);
        // Falls back to "none" when no id has been saved in emp_dat.
        teacher_id = user_preferences.getString("teacher_id", "none");
        String teacher_name = user_preferences.getString("teacher_name", "none");
        teacherName.setText(teacher_name);


        // formValidation rejects the item whose text is exactly "Select Designation", so that
        // entry in the array must match it character for character.
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.designation, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_desig.setAdapter(adapter);

        spinner_desig.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinner_desig.setSelection(position);
                designation = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<CharSequence> type_adapter = ArrayAdapter.createFromResource(this, R.array.leave_type, android.R.layout.simple_spinner_item);
        type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_leave_type.setAdapter(type_adapter);

        spinner_leave_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                spinner_leave_type.setSelection(position);
                type = (String) parent.getItemAtPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The start field opens DateDialog with 1 so the result lands in setStartDate; the end
        // field below passes 0 to reach setEndDate.
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialog dialog = DateDialog.getDateDialog(1);
                dialog.show(getFragmentManager(), "sdate");
            }
        });

        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateDialog dialog = DateDialog.getDateDialog(0);
                dialog.show(getFragmentManager(), "edate");
            }
        });

        // The progress dialog is created once here and shown on upload; this class dismisses it
        // only on the offline path.
        dialog = OnlyProgressDialog.getProgressDialog();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // navigateUpFromSameTask returns to the parent activity declared for this one, and finish
        // also removes this form.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Invoked from the layout's click handler; nothing is shown, saved or sent when validation
     * fails.
     */
    public void uploadLeaveButton(View view) {
        if (formValidation()) {
            dialog.show(getFragmentManager(), "d");
            makeHasMap();
            //save to database, then send data to server
            saveLeave = new SaveLeave();
            saveLeave.execute();
        }
    }

    //callback from time dialog for start date
    @Override
    public void setStartDate(String date) {
        start_date.setText(date);
        s_date = date;
    }

    //callbackm from dialog time for end date
    @Override
    public void setEndDate(String date) {
        end_date.setText(date);
        e_date = date;
    }

    //validate the form
    boolean formValidation() {
        // Checks run in order and only the first failure shows a toast. name, designation and type
        // fail only when they equal their placeholder text, so a null value passes these checks.
        reason = et_reason.getText().toString();
        if (name != null && name.equals("Select Name"))
            Toast.makeText(this, "name not selected", Toast.LENGTH_SHORT).show();
        else if (designation != null && designation.equals("Select Designation"))
            Toast.makeText(this, "designation not selected", Toast.LENGTH_SHORT).show();
        else if (type != null && type.equals("Select leave Type"))
            Toast.makeText(this, "leave type is empty", Toast.LENGTH_SHORT).show();
        else if (s_date == null || s_date.equals(""))
            Toast.makeText(this, "Please Select Start Date.", Toast.LENGTH_SHORT).show();
        else if (e_date == null || e_date.equals(""))
            Toast.makeText(this, "Please Select End Date.", Toast.LENGTH_SHORT).show();
        else
            return true;
        return false;
    }

    //make name List from xml
    void makeListFromXml() {
        // Uses the same emp_length and emp_i keys as the name dialog, but puts "Select Name" first
        // at position 0.
        SharedPreferences preferences = getSharedPreferences("list_colleague", MODE_PRIVATE);
        n_list = new ArrayList<>();
        n_list.add("Select Name");
        if (preferences.contains("emp_length")) {
            int l = preferences.getInt("emp_length", 0);
            for (int i = 0; i < l; i++) {
                n_list.add(preferences.getString("emp_" + i, "xyz"));
            }
        }
    }

    //make hashMap for uploading form to server
    void makeHasMap() {
        // A fresh map is built on every submit, so no keys from an earlier attempt carry over.
        param = new HashMap<>();
        param.put("eid", getSharedPreferences("emp_dat", MODE_PRIVATE).getString("teacher_id", ""));
        System.out.println(getSharedPreferences("emp_dat", MODE_PRIVATE).getString("teacher_id", "") + "tony");
        param.put("leave_type", type);
        param.put("start_date", s_date);
        param.put("end_date", e_date);
        param.put("branch_id", getSharedPreferences("emp_dat", MODE_PRIVATE).getString("branch_id", ""));
        param.put("reason", reason);
        param.put("designation", designation);
        // request_date is formatted by DateSupport.getReverseDate and is also saved as the row's
        // applydate.
        param.put("request_date", DateSupport.getReverseDate(new Date(System.currentTimeMillis())));
        // time is stored as applytime; the upload marks this row sent by it.
        param.put("time", String.valueOf(System.currentTimeMillis()));
    }

    /**
     * Both outcomes close the form; the toast only tells whether the server accepted the leave or
     * it stays saved locally.
     */
    @Override
    public void afterLeaveUpload(boolean submitted) {
        Toast.makeText(mContext, submitted ? "submited" : "saved", Toast.LENGTH_SHORT).show();
        finish();
    }


    //async task for saving the leave to database and upload to server
    private class SaveLeave extends AsyncTask<Void, Void, Void> {

        /**
         * Runs off the main thread because of the database write. It reads the outer fields
         * directly, so they must not change between uploadLeaveButton and this call.
         */
        @Override
        protected Void doInBackground(Void... params) {
            ContentValues cv = new ContentValues();
            cv.put("name", LeaveForm.this.param.get("eid"));
            cv.put("leavetype", type);
            cv.put("designation", designation);
            cv.put("startdate", s_date);
            cv.put("enddate", e_date);
            // applytime is the submit time in millis, which the upload matches to mark this row sent.
            cv.put("applytime", LeaveForm.this.param.get("time"));
            cv.put("applydate", LeaveForm.this.param.get("request_date"));
            cv.put("reason", reason);
            // A newly saved row starts with both status and send at 0.
            cv.put("status", 0);
            cv.put("send", 0);

            SQLiteDatabase database = HealthDatabaseHelper.getDatabaseHelper().getWritableDatabase();
            database.insert("leavetable", null, cv);
            // The helper is closed after the insert, so later callers reopen the database through
            // getWritableDatabase.
            HealthDatabaseHelper.getDatabaseHelper().close();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after the insert, so the row already exists before the
            // upload tries to mark it sent. When online, the progress dialog stays up until the
            // request calls afterLeaveUpload.
            if (IsConnected.getInstance(mContext).isNetwork()) {
                LeaveHttpRequest request = new LeaveHttpRequest(LeaveForm.this.param, LeaveForm.this);
                request.submitLeave();
            } else {
                dialog.dismiss();
                // Offline, the row keeps send at 0, and the user is told the leave was submitted.
                Toast.makeText(mContext, "submitted", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    protected void onStop() {
        // A cancelled AsyncTask calls onCancelled instead of onPostExecute, so leaving the screen
        // before the insert finishes skips the upload. cancel(true) may also interrupt
        // doInBackground.
        super.onStop();
        if (saveLeave != null)
            saveLeave.cancel(true);
    }
}
