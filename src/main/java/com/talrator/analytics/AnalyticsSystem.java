/*
 * Records the start of a session as one row in the session_event table, with the current local
 * time as yyyy-MM-dd HH:mm:ss, an unsent flag and the shared session id. RewardSystem later reads
 * these session_start rows to count consecutive play days.
 */
package com.talrator.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.talrator.common.Log;
import com.talrator.common.db.AnalyticsContract;
import com.talrator.common.db.SessionEventDbHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AnalyticsSystem {

    private SessionEventDbHelper dbHelper;

    public AnalyticsSystem(Context context) {
        dbHelper = new SessionEventDbHelper(context);
    }
    
    public void saveStartEvent() {
    	Date now = new Date();
        SimpleDateFormat dbDateNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("date_time", dbDateNow.format(now));
        values.put("is_sent", "false");
        values.put("session_id", AnalyticsContract.SESSION_ID);
        values.put("type", "session_start");
        
        // insert returns the new row id, or -1 when the row could not be added, and that value is
        // what the log line reports.
        long newRowId = db.insert("session_event", "null", values);
        Log.i("MySDK Analytics", "Record " + newRowId + " OK.");
        db.close();
    }
}
