/*
 * Creates and versions the local SQLite database for chat messages, defining one listChat table
 * whose columns mirror the message fields read and written elsewhere. SQLiteOpenHelper calls
 * onCreate once, when the database file is first made, and every column except the autoincrement
 * id holds text.
 */
package com.mitenia.xndb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContrastedDbHelper extends SQLiteOpenHelper {
	/**
	 * Schema version handed to SQLiteOpenHelper; raising it makes the framework call onUpgrade on
	 * databases that already exist.
	 */
	private static int DBVESION = 1;
    private static String DBNAME = "XN8251";

	public ContrastedDbHelper(Context context) {
		super(context, DBNAME, null, DBVESION);	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Every field, including mdate and sendstatus, is declared as text, so queries that sort
		// or compare these columns get string order, not numeric order.
		db.execSQL("create table listChat(id integer primary key autoincrement," +
																		"siteid varchar(50)," +
																		"sellerid varchar(50)," +
																		"customerid varchar(50)," +
																		"csid varchar(50)," +
																		"msgtype varchar(50),"+
																		"settingid varchar(50),"+						
																		"sessionid varchar(50),"+
																		"url varchar(200),"+
																		"sourceurl varchar(200),"+
																		"format varchar(120),"+
																		"voiceurl varchar(200),"+
																		"length varchar(20),"+
																		"remark varchar(30),"+
																		"msgid varchar(50),"+
																		"sendstatus varchar(10),"+
																		"csname varchar(20),"+
																		"csgroup varchar(50),"+
																		"mdate varchar(20),"+
																		"text varchar(4096),"+
																		"isComMeg varchar(20),"+
																		"localfile varchar(50),"+		
																		"total varchar(20),"+		
																		"extension varchar(10), "+		
																		"usericon varchar(200), "+															
																		"customername varchar(40),"+
																		"emotion varchar(10))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
