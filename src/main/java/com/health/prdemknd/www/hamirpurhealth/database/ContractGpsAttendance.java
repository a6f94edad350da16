package com.health.prdemknd.www.hamirpurhealth.database;

/**
 * static class to hold the described db schema
 * this class hold the signature of the gps attendance db which
 * holds record of gps attendance and its details(geolocation, time etc.)
 *
 */
public interface ContractGpsAttendance {

    // declaring table name and column names

    String TABLE_NAME_3 ="gpsattendance" ;

    /**
     * The same column name "_aId" is used for the key in attendancelog.
     */
    String COL1_G_ID ="_aId" ;
    /**
     * Up to three employee ids fit in one row; any slot left unused stays NULL.
     */
    String COL2_G_EMP_ID_1 ="eid_1" ;
    String COL3_G_EMP_ID_2 ="eid_2" ;
    String COL4_G_EMP_ID_3 ="eid_3" ;
    /**
     * Latitude and longitude are stored as VARCHAR(10), so longer decimal strings keep full text
     * under SQLite's type affinity, not a truncated value.
     */
    String COL5_G_LATITUDE ="latitude";
    String COL6_G_LONGITUDE ="longitude" ;
    String COL7_G_TIME ="time" ;
    String COL8_G_URI ="uri" ;
    String COL9_G_INOUT ="inout";
    /**
     * status, luser and present start at 0 when an insert leaves them out.
     */
    String COL10_G_STATUS="status";
    String COL11_G_LOCAL="luser";
    String COL12_G_DATE="date";
    String COL13_G_ISPRESENT="present";

    /**
     * Keep the column list in step with the COL constants above.
     */
    String QUERY_GPS_ATTENDANCE ="CREATE TABLE gpsattendance ( "+
                                      "_aId INTEGER PRIMARY KEY AUTOINCREMENT ,"+
                                      "eid_1 VARCHAR(18) DEFAULT NULL,"+
                                      "eid_2 VARCHAR(18) DEFAULT NULL,"+
                                      "eid_3 VARCHAR(18) DEFAULT NULL,"+
                                      "latitude VARCHAR(10) ,"+
                                      "longitude VARCHAR(10) ,"+
                                      "time VARCHAR(20) ,"+
                                      "uri TEXT ,"+
                                      "inout INTEGER ,"+
                                      "status INTEGER DEFAULT 0 ,"+
                                      "luser INTEGER DEFAULT 0 ,"+
                                      "date VARCHAR(15) ,"+
                                      "present INTEGER DEFAULT 0"+
                                       ")" ;

        }
