package com.health.prdemknd.www.hamirpurhealth.database;

/*********************************************************************
 * This class is the static description of database that will hold
 * the child care record.
 *
 */
public interface ChildDatabase {

    // declaring table name and column names
    String TABLE_NAME_CHILD ="childTrackDb" ;
    String COL_NAME ="colno" ;
    String CLG_NAYA_NAME ="Nname" ;
    String CLG_ID ="_CId" ;
    /**
     * The columns here must match COL_NAME, CLG_NAYA_NAME and CLG_ID above.
     */
    String QUERY_DATA_MASTER_CHILD ="CREATE TABLE childTrackDb ( "+
                                    "colno INTEGER PRIMARY KEY AUTOINCREMENT ,"+
                                    "Nname VARCHAR(30) DEFAULT NULL,"+
                                    "_CId VARCHAR(30) DEFAULT NULL)";
}
