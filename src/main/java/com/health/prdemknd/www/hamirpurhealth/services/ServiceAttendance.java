/*
 * Brings the local gpsattendance table in line with the server's attendance record on the
 * IntentService worker thread. onHandleIntent reads the newest row, the one with the highest _aId,
 * and may post the employee id and that row's date to the attendance_detail endpoint through the
 * shared Volley queue. The JSON array reply is walked entry by entry: dates already in the table
 * get their status updated, and unknown dates are inserted as present rows. mDatabase is set in
 * onHandleIntent and later used by the response callback's helpers.
 */
package com.health.prdemknd.www.hamirpurhealth.services;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.health.prdemknd.www.hamirpurhealth.RootContext;
import com.health.prdemknd.www.hamirpurhealth.VolleySingleton;
import com.health.prdemknd.www.hamirpurhealth.database.ContractGpsAttendance;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.supporter.DateSupport;
import com.health.prdemknd.www.hamirpurhealth.supporter.IsConnected;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAttendance extends IntentService implements ContractGpsAttendance {
    private SQLiteDatabase mDatabase;
    private String last_date;
    private Cursor lData, pData;
    private StringRequest stringRequest, request_today;

    public ServiceAttendance()
    {
        super("attendance");
    }

    public ServiceAttendance(String n){
        super(n);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A writable handle is needed because the response handlers insert and update through this
        // same field.
        mDatabase = HealthDatabaseHelper.getDatabaseHelper().getWritableDatabase();
        Cursor c = getLast_date(mDatabase);
        // Sync when the last stored record is not today's or not marked present
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                // A request is made when the newest row's date differs from today's date in
                // DateSupport's reversed format, or when present is 0, and a network is up; a row
                // for today with present 1 sends nothing.
                if ((!c.getString(c.getColumnIndex("date")).equalsIgnoreCase(DateSupport.getReverseDate(new Date(System.currentTimeMillis())))
                        || c.getInt(c.getColumnIndex("present")) == 0)
                        &&
                        IsConnected.getInstance(RootContext.getContext()).isNetwork()
                        ) {
                    // The date posted is the newest stored date, not today's date.
                    httpTodayAttendance(c.getString(c.getColumnIndex("date")));
                }
            }
        }
        c.close();
    }
    /**
     * Ordered by _aId descending with limit "1", so it returns at most one row; an empty table
     * gives a count of 0 and no request.
     */
    Cursor getLast_date(SQLiteDatabase database) {
        return database.query("gpsattendance",
                new String[]{"_aId", "date", "present"},
                null, null, null, null,
                "_aId DESC", "1");
    }

    private String u = "https://portal.example/hamirpur_health/index.php/api/attendance_detail";

    private void httpTodayAttendance(final String last_date) {

        request_today = new StringRequest(Request.Method.POST, u,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Only a trimmed body that begins with '[' and ends with ']' is parsed;
                        // any other reply is ignored.
                        if (response.trim().startsWith("[") && response.trim().endsWith("]"))
                            updateAttendanceStatus(response.trim());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {}
                }) {
            @Override
            public Priority getPriority() {
                return Priority.IMMEDIATE;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> param = new HashMap<>();
                SharedPreferences sp = RootContext.getContext().getSharedPreferences("emp_dat", MODE_PRIVATE);
                param.put("eid", sp.getString("teacher_id", ""));
                param.put("date", last_date);
                return param;
            }
        };
        // The request is not cached, carries the r_today tag and has a 20-second timeout with zero
        // retries, so a timeout ends the attempt.
        request_today.setShouldCache(false);
        request_today.setTag("r_today");
        request_today.setRetryPolicy(new DefaultRetryPolicy(20000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        VolleySingleton.getSingleton().getRequestQueue().add(request_today);
    }

    /**
     * Each element is read as an object whose first key is a date and whose value is a status,
     * e.g. [{"<date>":"yes"}] ends with status 1 for that date. A JSONException stops the
     * remaining elements.
     */
    void updateAttendanceStatus(String b) {
        try {
            JSONArray joArray = new JSONArray(b);
            for (int i = 0; i < joArray.length(); i++) {
                JSONObject jo = joArray.getJSONObject(i);
                JSONArray ja = jo.names();
                // Only the object's first name is used; any further keys in the same object are
                // ignored.
                if (checkValue(ja.getString(0)))
                    updateStatus(ja.getString(0), jo.getString(ja.getString(0)));
                else
                    saveAttendance(ja.getString(0), jo.getString(ja.getString(0)));
            }
        } catch (JSONException e) { e.printStackTrace(); }
    }

    void saveAttendance(String date, String status) {
        ContentValues cv = new ContentValues();
        cv.put("date", date);
        // A case-insensitive "yes" stores 1 and any other text stores 0.
        cv.put("status", (status.equalsIgnoreCase("yes")) ? 1 : 0);
        cv.put("present", 1);
        mDatabase.insert("gpsattendance", null, cv);
    }
    void updateStatus(String d, String status) {
        ContentValues cv = new ContentValues();
        cv.put("status", (status.equalsIgnoreCase("yes")) ? 1 : 0);
        // Every row with a matching date gets the new status, and the present column stays as it
        // was.
        mDatabase.update("gpsattendance", cv,
                "date = ? ", new String[]{d});
    }
    /**
     * Returns true when at least one row has the given date, which sends the caller to
     * updateStatus instead of inserting a duplicate.
     */
    boolean checkValue(String date) {
        Cursor c = mDatabase.query("gpsattendance", new String[]{"_aId"},
                "date = ? ", new String[]{date},
                null, null, null);
        boolean b = false;
        if (c.getCount() > 0)
            b = true;
        c.close();
        return b;
    }
}
