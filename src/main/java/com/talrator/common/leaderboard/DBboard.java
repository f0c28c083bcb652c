/*
 * Stores leaderboard data in a local SQLite database with three tables: results logs each locally
 * submitted score, global_results holds per-board score lists with positions and a current-player
 * flag, and ranks holds one rank row per board. Server data enters through insertGlobalResultData
 * and local scores through insertResult, and both call sortGlobalTable, which reorders a board's
 * rows and renumbers positions from 1. Reads go through getGlobalResultsObjects, which groups
 * global rows into one LeaderboardObj per board. setActivity must be called before
 * insertGlobalResultData or insertResult, since both reach code that reads fetch times from that
 * activity's shared preferences.
 */
package com.talrator.common.leaderboard;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.LeaderboardData.LeaderboardObj;
import com.talrator.common.leaderboard.LeaderboardData.Rank;
import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * DBboard class provides access to local database where the leaderboard data is saved.
 *
 */
public class DBboard extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "leaderboard";
	private static final int DATABASE_VERSION = 13;
	
	private static final String TABLE_RESULTS = "results";
	private static final String TABLE_RESULTS_GLOBAL = "global_results";
	private static final String TABLE_RANKS = "ranks";
	
	/**
	 * Several constants name columns differently from their keys: the row id column is cid and
	 * player ids are stored in the name column.
	 */
	private static final String KEY_RID = "cid";
	private static final String KEY_LEADERBOARD_ID = "leaderboard";
	private static final String KEY_ID = "id";
	private static final String KEY_PLAYERID = "name";
	private static final String KEY_RESULT = "result";
	private static final String KEY_TIMESTAMP = "timestamp";
	private static final String KEY_PLAYERNAME = "playername";
	/**
	 * Holds the fetch time, in seconds since the epoch, copied into each global row.
	 */
	private static final String KEY_GLOBAL_FETCHED = "updated";
	private static final String KEY_ISCURRENT_PLAYER = "iscurrent";
	private static final String KEY_POSITION = "position";
	private static final String KEY_RANK = "rank";
	
	private static final String CREATE_RESULTS_TABLE = "create table " + TABLE_RESULTS + "(" + 
	KEY_RID + " integer primary key autoincrement, " + 
	KEY_ID + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT + " integer, " + KEY_TIMESTAMP + " integer, " + KEY_PLAYERNAME + " text);";
	
	private static final String CREATE_RESULTS_GLOBAL_TABLE = "create table " + TABLE_RESULTS_GLOBAL + "(" + 
	KEY_RID + " integer primary key autoincrement, " + 
	KEY_ID + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT + " integer, " + KEY_TIMESTAMP + " long, " + 
	KEY_PLAYERNAME + " text, " + 
	KEY_GLOBAL_FETCHED + " integer, " + 
	KEY_POSITION + " integer, " + 
	KEY_ISCURRENT_PLAYER + " integer);";
	
	private static final String CREATE_RANK_TABLE = "create table " + TABLE_RANKS + " (" + 
	KEY_RID + " integer primary key autoincrement, " + 
	KEY_LEADERBOARD_ID + " text, " + 
	KEY_RANK + " integer, " + 
	KEY_RESULT + " integer);";
	
	/**
	 * Set through setActivity and only used to reach shared preferences keyed by the app id.
	 */
	private Activity activity;
	
	/**
	 * Constructor
	 * @param p_context Current context
	 */
	public DBboard(Context p_context) {
		super(p_context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_RESULTS_TABLE);
        db.execSQL(CREATE_RESULTS_GLOBAL_TABLE);
        db.execSQL(CREATE_RANK_TABLE);		
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades keep no data: all three tables are dropped and rebuilt from the create
		// statements, whatever the old version was.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESULTS_GLOBAL);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_RANKS);
		
		onCreate(db);
	}
	
	public void setActivity(Activity p_activity){
	    activity = p_activity;
	}
	
	/**
	 * Get cursor to all global results from local leaderboard data
	 * @return Cursor containing global result rows.
	 */
	private Cursor getResultsGlobalCursor(){
		SQLiteDatabase db = this.getReadableDatabase();
		// Ordering by board id first keeps each board's rows contiguous, which the grouping in
		// getGlobalResultsObjects depends on.
		Cursor res = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " ORDER BY " + KEY_ID + ", " + KEY_POSITION, null);
		return res;
	}
	
	/**
	 * get cursor to global results with given  leaderboard ID
	 * @param board_id Leaderboard ID
	 * @return Cursor containing global result rows.
	 */
	private Cursor getResultsGlobalCursor(String board_id){
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor res = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? ORDER BY " + KEY_POSITION,
				new String[]{String.valueOf(board_id)});
		return res;
	}
	
	/**
	 * Get rank to given leaderboard
	 * @param board_id Leaderboard ID
	 * @return Rank object
	 */
	private Rank getRank(String board_id){
		SQLiteDatabase db = this.getReadableDatabase();
		// With LIMIT 1 the loop below reads at most one row; with no match the Rank is returned as
		// constructed, with no setters called.
		Cursor cur = db.rawQuery("SELECT * FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ?" + " LIMIT 1",
				new String[]{String.valueOf(board_id)});
		cur.moveToFirst();
		
		Rank rank = new Rank();
		while (!cur.isAfterLast()){
			rank.setRank(cur.getInt(cur.getColumnIndex(KEY_RANK)));
			rank.setScore(cur.getInt(cur.getColumnIndex(KEY_RESULT)));
			cur.moveToNext();
		}
		cur.close();
		
		return rank;
	}
	
	/**
	 * Get global results from local database
	 * @param board Leaderboard ID
	 * @return array of Leaderboard objects
	 */
	public LeaderboardObj[] getGlobalResults(String board){
		Cursor cur = getResultsGlobalCursor(board);
		
		LeaderboardObj[] objs = getGlobalResultsObjects(cur);
	    
	    return objs;
	}
	
	/**
	 * Get global results to all leaderboard
	 * @return array of Leaderboard objects
	 */
	public LeaderboardObj[] getGlobalResults(){
		Cursor cur = getResultsGlobalCursor();
		
		LeaderboardObj[] objs = getGlobalResultsObjects(cur);
	    
	    return objs;
	}
	
	/**
	 * Get Leaderboard objects from given cursor
	 * @param cur Cursor
	 * @return Array of Leaderboard objects
	 */
	private LeaderboardObj[] getGlobalResultsObjects(Cursor cur){
		LeaderboardObj[] objs;
		// An empty cursor yields an empty array rather than null, so callers can iterate without a
		// check.
		if (cur.getCount() == 0){
			objs = new LeaderboardObj[0];
		}else{
			cur.moveToFirst();
			
			HashMap<String, ArrayList<Score>> scoresByBoard = new HashMap<String, ArrayList<Score>>();
			ArrayList<Score> arr = new ArrayList<Score>();
			
			// Grouping walks the rows once, starting a new list whenever the board id changes and
			// storing the finished list under the previous id; the empty starting name marks that
			// no list exists yet. Rows A, A, B give A with two scores and B with one, the last
			// group being stored after the loop.
			String current_name = "";
			while (!cur.isAfterLast()){
				if (!cur.getString(cur.getColumnIndex(KEY_ID)).equals(current_name)){
					if (!current_name.equals("")){
						scoresByBoard.put(current_name, arr);
					}
					arr = new ArrayList<Score>();
					current_name = cur.getString(cur.getColumnIndex(KEY_ID));
				}
				Score score = new Score();
				score.setName(cur.getString(cur.getColumnIndex(KEY_PLAYERNAME)));
				score.setPlayerid(cur.getString(cur.getColumnIndex(KEY_PLAYERID)));
				score.setPosition(cur.getInt(cur.getColumnIndex(KEY_POSITION)));
				score.setScore(cur.getInt(cur.getColumnIndex(KEY_RESULT)));
				score.setCurrentPlayer(cur.getInt(cur.getColumnIndex(KEY_ISCURRENT_PLAYER)) == 1);
				arr.add(score);
				cur.moveToNext();
			}
			scoresByBoard.put(current_name, arr);
			Log.i("MySDK Leaderboard", "scoresByBoard SIZE " + scoresByBoard.size());
			ArrayList<LeaderboardObj> objList = new ArrayList<LeaderboardObj>();
			// Boards come out in HashMap order, not in cursor order, and each board costs one
			// extra query for its rank.
			for (String name : scoresByBoard.keySet()){
				LeaderboardObj obj = new LeaderboardObj();
				ArrayList<Score> tmp = scoresByBoard.get(name);
				obj.setTop10(tmp.toArray(new Score[tmp.size()]));
				obj.setRank(getRank(name));
				obj.setLeaderboardid(name);
				objList.add(obj);
			}
			objs = objList.toArray(new LeaderboardObj[objList.size()]);
		}
		cur.close();
		
	    return objs;
	}
	
	public void insertGlobalResultData(LeaderboardObj[] data, String playerid){
		// Fetch times are stored in seconds under leaderboard_data_fetched_ for any fetch, even an
		// empty one, and under that key plus the board id for each board written below;
		// sortGlobalTable reads the per-board value back.
		SharedPreferences prefs = activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		Calendar c1 = Calendar.getInstance();
		long time = c1.getTimeInMillis() / 1000;
		editor.putLong("leaderboard_data_fetched_", time);
		editor.apply();
		
		// Empty server data leaves all tables untouched, so previously cached boards stay
		// readable.
		if (data.length == 0){
		    
		    editor.putLong("leaderboard_data_fetched_", time);
		    editor.apply();
		    
			Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Length zero, nothing to insert.");
		}else{
			Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Inserting values.");
			SQLiteDatabase db = this.getWritableDatabase();
			
			//reinitialize table
			db.execSQL("DELETE FROM " + TABLE_RESULTS);
			// The results table of local submissions is emptied by dropping and recreating it with
			// the same schema as CREATE_RESULTS_TABLE.
			db.execSQL("DROP TABLE " + TABLE_RESULTS);
			db.execSQL("create table " + TABLE_RESULTS + "(" + 
			KEY_RID + " integer primary key autoincrement, " + 
			KEY_ID + " text, " + KEY_PLAYERID + " text, " + KEY_RESULT + " integer, " + KEY_TIMESTAMP + " integer, " + KEY_PLAYERNAME + " text);");
			
			db.beginTransaction();
			
			try{
			    editor.putLong("leaderboard_data_fetched_", time);
			    editor.apply();
			    
				for (LeaderboardObj obj : data){
					// Only other players' rows for this board are removed here; the current
					// player's own row is kept so that a better local score can survive the check
					// below.
					db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ?" + " AND " + KEY_PLAYERID + " != ?",
							new Object[]{String.valueOf(obj.getLeaderboardid()), String.valueOf(playerid)});
					db.execSQL("DELETE FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ?",
							new Object[]{String.valueOf(obj.getLeaderboardid())});
					editor.putLong("leaderboard_data_fetched_" + obj.getLeaderboardid(), time);
					for (Score s : obj.getTop10()){
						ContentValues contentValues = new ContentValues();
						contentValues.put(KEY_ID, obj.getLeaderboardid());
						contentValues.put(KEY_PLAYERID, s.getPlayerid());
						contentValues.put(KEY_TIMESTAMP, "");
						contentValues.put(KEY_PLAYERNAME, s.getName());
						contentValues.put(KEY_POSITION, s.getPosition());
						int is_current;
						if (s.isCurrentPlayer()){
							is_current = 1;
						}else{
							is_current = 0;
						}
						contentValues.put(KEY_ISCURRENT_PLAYER, is_current);
						int score = s.getScore();
						
						// If the score is for the current player, check whether to use the locally stored score or the server data.
						if (is_current == 1){
							int top_score = getTopResult(obj.getLeaderboardid(), playerid);
							Log.d("MySDK Leaderboard", "Current player found, old score: " + top_score + ", new score: " + score + ". Board: " + obj.getLeaderboardid());
							// Server and local scores are compared before inserting: with local
							// 120 and server 100, the loop skips to the next score and the kept
							// local row stays; with server 150, the player's old row is deleted
							// and 150 is inserted. getTopResult gives 0 when no local row exists,
							// so a server score of 0 is also skipped.
							if (top_score >= score){
								Log.d("MySDK Leaderboard", "Old score is better, let's keep it.");
								s.setScore(top_score);
								continue;
							}
							db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ?" + " AND " + KEY_PLAYERID + " = ?",
									new Object[]{String.valueOf(obj.getLeaderboardid()), String.valueOf(playerid)});
						}
						
						contentValues.put(KEY_RESULT, score);
						contentValues.put(KEY_GLOBAL_FETCHED, time);
						db.insert(TABLE_RESULTS_GLOBAL, null, contentValues);
					}
					Rank rank = obj.getRank();
					ContentValues cv = new ContentValues();
					cv.put(KEY_LEADERBOARD_ID, obj.getLeaderboardid());
					cv.put(KEY_RANK, rank.getRank());
					cv.put(KEY_RESULT, rank.getScore());
					db.insert(TABLE_RANKS, null, cv);
					
					// Each board is re-sorted right after its rows and rank are written, inside
					// this transaction, so positions end up as sortGlobalTable assigns them rather
					// than as sent by the server.
					sortGlobalTable(obj.getLeaderboardid());
				}
				db.setTransactionSuccessful();
				Log.i("MySDK Leaderboard", "On insertGlobalResultData(). Inserted values.");
			}finally{
			    // Applying in finally saves the per-board fetch times whether or not the
			    // transaction commits.
			    editor.apply();
				db.endTransaction();
			}
		}
	}
	
	public Cursor getTopResultCursor(String id, String playerid){
		SQLiteDatabase db = this.getReadableDatabase();
		// Descending order with LIMIT 1 returns only the player's highest stored result for the
		// board.
		Cursor res = db.rawQuery("select * from " + TABLE_RESULTS_GLOBAL + " where " + KEY_ID + " = ?"
		+ " AND " + KEY_PLAYERID + " = ? order by " + KEY_RESULT + " desc limit 1",
		new String[]{String.valueOf(id), String.valueOf(playerid)});
		return res;
	}
	
	public int getTopResult(String id, String playerid){
		Cursor res = getTopResultCursor(id, playerid);
		res.moveToFirst();
		// Zero is returned when the player has no row for the board.
		int score = 0;
		if (!res.isAfterLast()){
			score = res.getInt(res.getColumnIndex(KEY_RESULT));
		}
		res.close();
		return score;
	}
	
	public boolean isBetterResult(String id, int current_result, String playerid){
		Cursor res = getTopResultCursor(id, playerid);
		res.moveToFirst();
		// Starts true so a player with no stored row counts as better; a stored top equal to the
		// new result makes it false, so 50 against a stored 50 is not better.
		boolean isBetter = true;
		while(!res.isAfterLast()){
			Log.i("Leaderboard", "Previous: " + res.getInt(res.getColumnIndex(KEY_RESULT)));
			Log.i("Leaderboard", "Current: " + current_result);
			if(!(res.getInt(res.getColumnIndex(KEY_RESULT)) < current_result)){
				isBetter = false;
			}
			res.moveToNext();
		}
		res.close();
		return isBetter;
	}
	
	//insert result to local database
	public boolean insertResult(String id, String playerid, int result, long timestamp, String playername){
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues contentValues = new ContentValues();
		contentValues.put(KEY_ID, id);
		contentValues.put(KEY_PLAYERID, playerid);
		contentValues.put(KEY_RESULT, result);
		contentValues.put(KEY_TIMESTAMP, timestamp);
		contentValues.put(KEY_PLAYERNAME, playername);
		// Every call logs the score in the results table, whatever happens to the global rows.
		db.insert(TABLE_RESULTS, null, contentValues);
		
		Cursor res = db.rawQuery("SELECT * FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ? AND " + KEY_PLAYERID + " = ?",
				new String[]{String.valueOf(id), String.valueOf(playerid)});
		
		int count = res.getCount();
		res.close();
		// A player with no global row for the board gets one flagged as current with a position of
		// 1, which sortGlobalTable then renumbers.
		if (count == 0){
			Log.d("MySDK Leaderboard", "Did not find local score for board: " + id + ". Inserting.");
			ContentValues globalContentValues = new ContentValues();
			globalContentValues.put(KEY_ID, id);
			globalContentValues.put(KEY_PLAYERID, playerid);
			globalContentValues.put(KEY_RESULT, result);
			globalContentValues.put(KEY_TIMESTAMP, timestamp);
			globalContentValues.put(KEY_PLAYERNAME, playername);
			globalContentValues.put(KEY_ISCURRENT_PLAYER, 1);
			globalContentValues.put(KEY_POSITION, 1);
			
			db.insert(TABLE_RESULTS_GLOBAL, null, globalContentValues);
			// The database is closed before sorting; sortGlobalTable opens it again through
			// getWritableDatabase.
			db.close();
			sortGlobalTable(id);
		}else{
			Log.d("MySDK Leaderboard", "Updating existing score");
			// An existing row gets the new result whether it is higher or lower; this method does
			// no comparison, unlike isBetterResult.
			db.execSQL("UPDATE " + TABLE_RESULTS_GLOBAL + " SET " + KEY_RESULT + " = ? WHERE " + KEY_PLAYERID + " = ? AND " + KEY_ID + " = ?",
					new Object[]{Integer.valueOf(result), String.valueOf(playerid), String.valueOf(id)});
			db.close();
			sortGlobalTable(id);
		}
		
		// The return value is true on every path.
		return true;
	}
	
	/**
	 * Rebuilds one board: reads its rows, sorts them with ScoreComparator, deletes the board's
	 * global and rank rows, then reinserts the scores with positions 1, 2, 3 in sorted order plus
	 * the rank read earlier. Only boards[0] is used because the cursor is filtered to this board;
	 * a board with no rows returns early without touching ranks.
	 */
	private void sortGlobalTable(String board){
		Log.d("MySDK Leaderboard", "On sortGlobalTable(board), board: " + board);
		Cursor cur = getResultsGlobalCursor(board);
		LeaderboardObj[] boards = getGlobalResultsObjects(cur);
		if (boards.length == 0){
			return;
		}
		
		Score[] top10 = boards[0].getTop10();
		List<Score> new_top10 = new ArrayList<Score>();
		Collections.addAll(new_top10, top10);
		Collections.sort(new_top10, new ScoreComparator());
		Log.d("MySDK Leaderboard", "Sorted score list -->");
		for (Score s : new_top10){
			Log.d("MySDK Leaderboard", s.getName() + ", " + Integer.toString(s.getScore()));
		}
		Log.d("MySDK Leaderboard", "<-- Sorted score list");
		boards[0].setTop10(new_top10.toArray(new Score[new_top10.size()]));
		
		SQLiteDatabase db = this.getWritableDatabase();

		db.execSQL("DELETE FROM " + TABLE_RESULTS_GLOBAL + " WHERE " + KEY_ID + " = ?", new Object[]{String.valueOf(board)});
		db.execSQL("DELETE FROM " + TABLE_RANKS + " WHERE " + KEY_LEADERBOARD_ID + " = ?", new Object[]{String.valueOf(board)});

		db.beginTransaction();
		try{
			// Positions come from this counter rather than from the stored scores, so gaps or
			// duplicates in old positions disappear.
			int tmp_pos = 1;
			
			SharedPreferences prefs = activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
			// Every reinserted row gets the board's stored fetch time, or 0 when that board was
			// never fetched from the server.
			long time = prefs.getLong("leaderboard_data_fetched_" + board, 0);
			
			for (LeaderboardObj obj : boards){
				for (Score s : obj.getTop10()){
					ContentValues contentValues = new ContentValues();
					contentValues.put(KEY_ID, obj.getLeaderboardid());
					contentValues.put(KEY_PLAYERID, s.getPlayerid());
					contentValues.put(KEY_RESULT, s.getScore());
					contentValues.put(KEY_TIMESTAMP, "");
					contentValues.put(KEY_PLAYERNAME, s.getName());
					contentValues.put(KEY_POSITION, tmp_pos);
					tmp_pos++;
					contentValues.put(KEY_ISCURRENT_PLAYER, s.isCurrentPlayer() ? 1 : 0);
					contentValues.put(KEY_GLOBAL_FETCHED, time);
					db.insert(TABLE_RESULTS_GLOBAL, null, contentValues);
				}
				Rank rank = obj.getRank();
				ContentValues cv = new ContentValues();
				cv.put(KEY_LEADERBOARD_ID, obj.getLeaderboardid());
				cv.put(KEY_RANK, rank.getRank());
				cv.put(KEY_RESULT, rank.getScore());
				db.insert(TABLE_RANKS, null, cv);
			}
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
	}
	
	public String[] getLocalLeaderboardNames(){
		ArrayList<String> names = new ArrayList<String>();
		SQLiteDatabase db = this.getWritableDatabase();
		// GROUP BY on the board id yields one row per distinct board, so each name appears once.
		String sql = "SELECT * FROM " + TABLE_RESULTS_GLOBAL + " GROUP BY " + KEY_ID;
		Cursor res = db.rawQuery(sql, null);
		res.moveToFirst();
		
		while (!res.isAfterLast()){
			String tmp = res.getString(res.getColumnIndex(KEY_ID));
			names.add(tmp);
			res.moveToNext();
		}
		res.close();
		return names.toArray(new String[names.size()]);
	}
	
}
