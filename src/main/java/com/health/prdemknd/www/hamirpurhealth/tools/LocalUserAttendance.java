/*
 * Records one employee's attendance for one day in the local attendancelog table off the main
 * thread. The constructor turns the millisecond time into a yyyy-MM-dd day and opens the writable
 * database; doInBackground sets STATUS to 1 on that employee's row for the day, inserting the row
 * if ifPresent finds none, and onPostExecute then notifies the Context through
 * LocalAttendanceCallback.
 */
package com.health.prdemknd.www.hamirpurhealth.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.health.prdemknd.www.hamirpurhealth.database.AttendanceContract;
import com.health.prdemknd.www.hamirpurhealth.database.HealthDatabaseHelper;
import com.health.prdemknd.www.hamirpurhealth.supporter.DateSupport;

import java.util.Date;

/*This class will help to store user attendance locally using database
* as internet attendance failure will save it
 */
public class LocalUserAttendance extends AsyncTask<Void,Void,Void> implements AttendanceContract {

    private String user_id;
    private String user_time;
    private SQLiteDatabase database;
    private LocalAttendanceCallback attendanceCallback;
    private boolean mStatus=false;

    public interface LocalAttendanceCallback{
        void localDataSaved();
    }

    /*This handle is used to update or create a new attendance log*/
    public LocalUserAttendance(String uid, String utime, Context context){
        this.user_id= uid;
        // utime must be epoch milliseconds as decimal text, or this throws NumberFormatException;
        // two times on the same day give the same DATE key, so they share one row.
        this.user_time= DateSupport.getReverseDate(new Date(Long.parseLong(utime)));
        database= HealthDatabaseHelper.getDatabaseHelper().getWritableDatabase();
        // The Context must implement LocalAttendanceCallback, or this cast throws
        // ClassCastException.
        attendanceCallback= (LocalAttendanceCallback)context;

    }

    @Override
    protected Void doInBackground(Void... voids) {

        ContentValues cv= new ContentValues();
        cv.put("STATUS",1);

        // Updates this employee's row of that day only.
        if(ifPresent()){
            database.update("attendancelog",cv, "DATE = ? AND EID = ? ",new String[]{user_time,user_id});
        }
        else {
            cv.put("DATE",user_time);
            cv.put("EID",user_id);
            database.insert("attendancelog",null,cv);
        }
        return null;
    }

    private boolean ifPresent(){
        Cursor cursor= database.query("attendancelog",new String[]{"DATE","STATUS"},"DATE = ? AND EID = ? ",
                new String[]{user_time,user_id},null,null,null);
        int x= cursor.getCount();
        cursor.close();
        // Exactly one match counts as present; zero or several matching rows lead to an insert.
        return x == 1;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        attendanceCallback.localDataSaved();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
    }
}
