package com.health.prdemknd.www.hamirpurhealth.database;

import android.view.View;
import android.widget.AdapterView;

/********
 * This class is a static class describes the contractive schema of attendance table to hold users attendance
 *
 */
public interface AttendanceContract {
    /**
     * EID and DATE are UNIQUE together, so each employee has one row a day.
     */
    String ATTENDANCE_QUERY ="CREATE TABLE attendancelog (_aId INTEGER PRIMARY KEY AUTOINCREMENT ,"+
                                "EID VARCHAR(7) ,"+
                                 "DATE VARCHAR(20) ,"+
                                 "STATUS INTEGER ,UNIQUE (EID, DATE) )";
    //initializing column name and table name
    String COL1_ID = "_aId";
    String COL2_EMP_ID = "EID";
    String COL3_DATE = "DATE";
    String COL4_STATUS ="STATUS" ;
    /**
     * This names the same table as the one in ATTENDANCE_QUERY; keep the two in step.
     */
    String TABLE_NAME_2 ="attendancelog" ;

     void onItemSelected(AdapterView<?> parent, View view, int position, long id);
}
