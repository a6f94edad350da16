/*
 * Names the columns of the admin table and builds its CREATE TABLE statement from them, with colno
 * as the autoincrement key and the other columns as VARCHAR(30).
 */
package com.health.prdemknd.www.hamirpurhealth.database;

public interface masterTable {

	public static final String COL_NAME="colno";

	String TABLE_NAME_ADMIN="admin";
	String CLG_ID		="_CId";
	String CLG_NAME		="CName";
	String CLG_BLOCK_NAME="Bname";
	String CLG_NAYA_NAME="Nname";
	String CLG_EMP_ID	="EId";
	String CLG_EMP_NAME	="EName";


	/**
	 * The statement is concatenated from the constants above, so renaming a constant also renames
	 * the created column.
	 */
	String QUERY_DATA_MASTER	="CREATE TABLE admin ( " +
			""+COL_NAME+" INTEGER PRIMARY KEY AUTOINCREMENT" +
			" ,"+CLG_NAYA_NAME+" VARCHAR(30) DEFAULT NULL," +
			CLG_BLOCK_NAME+" VARCHAR(30) DEFAULT NULL," +
			CLG_ID+" VARCHAR(30) DEFAULT NULL," +
			CLG_NAME+" VARCHAR(30) ," +
			CLG_EMP_ID+" VARCHAR(30) ," +
			CLG_EMP_NAME+" VARCHAR(30)" +
			")";
}
