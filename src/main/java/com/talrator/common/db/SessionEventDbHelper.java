/*
 * Opens the SQLite file for session events, creating the session_event table on first use and, on
 * a version change either way, running one statement looked up in
 * AnalyticsContract.UPDATE_DATABASE_SQL.
 */
package com.talrator.common.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * SessionEventDbHelper is used to manage the Session Events Database
 * 
 */
public class SessionEventDbHelper extends SQLiteOpenHelper {

	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "TalraTorA.db";
	
	public SessionEventDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db){
		db.execSQL("CREATE TABLE session_event (_id INTEGER PRIMARY KEY,type TEXT,date_time TEXT,session_id TEXT,is_sent INTEGER )");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
		// The key is the two versions joined by a dash, so 1 to 2 looks up "1-2" and a downgrade
		// from 2 to 1 looks up "2-1"; without an entry nothing runs.
		if (AnalyticsContract.UPDATE_DATABASE_SQL.containsKey(oldVersion + "-" + newVersion)) {
			db.execSQL(AnalyticsContract.UPDATE_DATABASE_SQL.get(oldVersion + "-" + newVersion));
		}
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion){
		onUpgrade(db, oldVersion, newVersion);
	}
	
}
