package com.health.prdemknd.www.hamirpurhealth.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.health.prdemknd.www.hamirpurhealth.RootContext;

/**
 * database helper class for the app local storage sqlite database
 * provides singleton instance for the database.
 * Implements the interface containing the database schema of the
 * app
 *
 */
public class HealthDatabaseHelper extends SQLiteOpenHelper implements LeaveSchema, ContractGpsAttendance, masterTable ,ChildSchema,ChildDatabase {
    /**
     * There is one shared instance, created lazily from RootContext.
     */
    private static HealthDatabaseHelper databaseHelper=null;
    static final int VERSION=2;
    HealthDatabaseHelper DBhelper; /*Database Variable*/
    SQLiteDatabase db; /*SQLiteDATABASE*/

    /*creating table initially*/
    public HealthDatabaseHelper(Context context){
        // call super constructor to create Database
       super(context,DATABASE_NAME,null,VERSION);
    }

    /**
     * returns the instance of database helper
     * or creates it
     *
     * @return  instance of database helper
     *
     */
    public static synchronized HealthDatabaseHelper getDatabaseHelper(){
        // Because this method is synchronized, concurrent first calls still build only one helper.
        if(databaseHelper==null)
            databaseHelper=new HealthDatabaseHelper(RootContext.getContext());
        return databaseHelper;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       // on create called if database not exists
       // create tables
        try{
            // The statements run in order. If one throws SQLException, it is logged and thrown on,
            // so the database is not marked created and the next open runs onCreate again.
            db.execSQL(QUERY_LEAVE);
            db.execSQL(QUERY_GPS_ATTENDANCE);
            // This admin table is defined only here and not in any schema interface.
            db.execSQL("CREATE TABLE admin ( colno INTEGER PRIMARY KEY AUTOINCREMENT ,Nname VARCHAR(30) DEFAULT NULL,Bname VARCHAR(30) DEFAULT NULL,_CId VARCHAR(30) DEFAULT NULL,CName VARCHAR(30) ,EId VARCHAR(30) ,EName VARCHAR(30))");
            db.execSQL(AttendanceContract.ATTENDANCE_QUERY);
            db.execSQL(QUERY_CHILD);
            db.execSQL(QUERY_DATA_MASTER_CHILD);
        }
        catch(SQLException e) {
            Log.d("alex","exp "+e.toString());
            throw e;
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return super.getWritableDatabase();
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops every table and rebuilds it, so locally stored data is lost,
        // including unsent leave rows.
        db.execSQL("DROP TABLE IF EXISTS leavetable");
        db.execSQL("DROP TABLE IF EXISTS gpsattendance");
        db.execSQL("DROP TABLE IF EXISTS admin");
        db.execSQL("DROP TABLE IF EXISTS leavetable");
        db.execSQL("DROP TABLE IF EXISTS childTrackDb");
        db.execSQL("DROP TABLE IF EXISTS attendancelog");
        onCreate(db);
    }
}
