package com.health.prdemknd.www.hamirpurhealth.database;

/**
 * This class is the static schema to hold the leave
 * record type table.
 *
 * Uploaded flag values :-
 *  0 - Not Uploaded but in queue
 *  1 - successfully uploaded to remote database
 *
 */
public interface ChildSchema {

    /**
     * This is the same file name as LeaveSchema.DATABASE_NAME, so both schemas point at one
     * database.
     */
    String DATABASE_NAME_OF ="mydb" ;
    // declaring table name and column names

    String TABLE_NAME_1 ="leavetable" ;
    String COL1_LEAVEID ="_ID" ;
    String COL2_EMP_ID ="name";
    String COL3_LEAVE_TYPE="leavetype";
    String COL4_DESIGNATION="designation";
    String COL5_SDATE ="startdate" ;
    String COL6_EDATE ="enddate" ;
    String COL7_APPLY_TIME ="applytime" ;
    String COL8_APPLY_DATE ="applydate" ;
    String COL9_REASON ="reason"  ;
    String COL10_LEAVE_STATUS ="status" ;
    /**
     * send is 0 while a row waits in the queue and 1 once the server has replied "success".
     */
    String COL11_IS_SEND ="send" ;

    /**
     * This is LeaveSchema.QUERY_LEAVE made only if the table is missing, as onCreate runs both.
     */
    String QUERY_CHILD ="CREATE TABLE IF NOT EXISTS leavetable ( "+
            "_ID INTEGER PRIMARY KEY ,"+
            "name VARCHAR(30) ,"+
            "leavetype VARCHAR(30),"+
            "designation TEXT ,"+
            "startdate VARCHAR(15) ,"+
            "enddate VARCHAR(15) ,"+
            "applytime VARCHAR(15) ,"+
            "applydate VARCHAR(15) ,"+
            "reason TEXT ,"+
            "status INTEGER DEFAULT 0,"+
            "send INTEGER DEFAULT 0"+
            " )" ;
}
