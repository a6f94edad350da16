/*
 * Sends leave applications that are stored locally but not yet sent. onHandleIntent selects every
 * leavetable row whose send column is 0. For each row, makeHashMap fills the param field with
 * request fields and a new LeaveHttpRequest submits them. Table column names differ from the
 * request keys, so makeHashMap maps them, e.g. applydate becomes request_date and applytime
 * becomes time.
 */
package com.health.prdemknd.www.hamirpurhealth.services;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.health.prdemknd.www.hamirpurhealth.HttpRequests.LeaveHttpRequest;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.database.LeaveSchema;
import com.health.prdemknd.www.hamirpurhealth.tools.NetworkCall;

import java.util.HashMap;

public class ServiceLeave extends IntentService implements LeaveSchema {

    private LeaveHttpRequest httpRequest,leaveHttpRequest;
    private HashMap<String, String> param;

    private String u = "https://portal.example/hamirpur_health/index.php/api/empLeave";
    private NetworkCall networkCall;

    public ServiceLeave(){super("leaveservice");}
    public ServiceLeave(String n) {
        super(n);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String[] pro = new String[]{
                "name",
                "leavetype",
                "designation",
                "startdate",
                "enddate",
                "applytime",
                "applydate",
                "reason",
                "status",
                "send"
        };

        SQLiteDatabase database = HealthDatabaseHelper.getDatabaseHelper().getReadableDatabase();
       // The 0 is bound as a string argument; rows already marked with another send value are
       // skipped, and no matching rows means the loop body never runs.
       Cursor c = database.query("leavetable", pro, "send = ?", new String[]{"0"}, null, null, null);
        while (c.moveToNext()){
            makeHashMap(c);
            leaveHttpRequest = new LeaveHttpRequest(
                    param,
                    null);
            leaveHttpRequest.submitLeave();
        }
        c.close();
    }

    void makeHashMap(Cursor cursor) {
            // A fresh map is built for each row so every submitted request holds its own
            // parameters rather than one map rewritten by later rows.
            param = new HashMap<>();
            // The eid parameter is taken from the row's name column.
            param.put("eid", cursor.getString(cursor.getColumnIndex("name")));
            param.put("leave_type", cursor.getString(cursor.getColumnIndex("leavetype")));
            param.put("start_date", cursor.getString(cursor.getColumnIndex("startdate")));
            param.put("end_date", cursor.getString(cursor.getColumnIndex("enddate")));
            // branch_id comes from the emp_dat preferences rather than the row, and is an empty
            // string if no branch has been stored.
            param.put("branch_id", this.getSharedPreferences("emp_dat", MODE_PRIVATE).getString("branch_id", ""));
            param.put("reason", cursor.getString(cursor.getColumnIndex("reason")));
            param.put("designation", cursor.getString(cursor.getColumnIndex("designation")));
            param.put("request_date", cursor.getString(cursor.getColumnIndex("applydate")));
            param.put("time", cursor.getString(cursor.getColumnIndex("applytime")));
    }
}
