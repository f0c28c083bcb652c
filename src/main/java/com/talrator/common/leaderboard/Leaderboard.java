/*
 * Client for an online leaderboard that falls back to a local database. It logs in to get a
 * session id, fetches boards and submits scores, and reports each outcome through a callback with
 * one of the status codes below. Each network call posts a hand-built JSON body through a
 * DataConn. Its onPostExecute maps a null or marker reply to an error code and otherwise parses
 * the reply with Gson. The shared LeaderboardData holds the game, player and session ids and the
 * current boards, while DBboard keeps results for offline use. submitScore needs a non-empty
 * session id, so loginSession must have run before scores are accepted.
 */
package com.talrator.common.leaderboard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.LeaderboardData.Score;

import java.util.Calendar;

public class Leaderboard
{
	/**
	 * Sentinel session id that loginSession stores when there is no network.
	 * loadLeaderboardDataActual takes it as a cue to log in again once the network is back, and
	 * loginSession does not count it as being logged in.
	 */
	private final String NOT_CONNECTED = "not_connected";
	
	/**
	 * Error codes handed to the callbacks' result methods together with a text message; each
	 * request path maps its failures onto these.
	 */
	public static final int ERROR_CODE_INVALID_JSON = 1;
	public static final int ERROR_CODE_INVALID_NAME = 2;// not used
	public static final int ERROR_CODE_ALREADY_LOGGED_IN = 3;
	public static final int ERROR_CODE_NOT_LOGGED_IN = 4;
	public static final int ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN = 5;
	public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 6;
	public static final int ERROR_CODE_SESSION_ID_NOT_VALID = 7;
	public static final int ERROR_CODE_NO_CONNECTION = 8;
	
	public static final int SUCCESS_CODE = 0;
	
	/**
	 * The Activity last passed to any public method. getFetchedDateTime reads SharedPreferences
	 * through it.
	 */
	private Activity activity;
	private DBboard local;
	private LeaderboardData leaderboard = null;// Data structure for easy access.
	
	public Leaderboard(Activity activity)
	{
		this.activity = activity;
		leaderboard = new LeaderboardData();
		local = new DBboard(activity.getApplicationContext());
		local.setActivity(activity);
		
		// The game and installation ids are fixed here. The session id stays null until
		// loginSession runs, and submitScore rejects null as not logged in.
		leaderboard.setGameid(Settings.Instance.getAppID());
		leaderboard.setPlayerid(Settings.Instance.getInstallationID());
	}
	
	public String getSessionId()
	{
		return leaderboard.getSessionid();
	}
	
	public String getPlayerId()
	{
		return leaderboard.getPlayerid();
	}
	
	/**
	 * Returns the shared object itself, so later loads that replace its boards show through it.
	 */
	public LeaderboardData getLeaderboardData(Activity activity)
	{
		this.activity = activity;
		return leaderboard;
	}
	
	public LeaderboardData.LeaderboardObj getLeaderboardData(Activity activity, String leaderboardid)
	{
		this.activity = activity;
		return leaderboard.getLeaderboard(leaderboardid);
	}
	
	/**
	 * Loads all the leaderboard data from the global database.
	 * 
	 * If data can be loaded, then it stores it in local database too.
	 * It returns all leaderboards.
	 * 
	 * If it cannot load from global, it loads from local and gives it to the user.
	 * @param activity
	 */
	public void loadLeaderboardData(Activity activity,ILeaderboardLoadDataCallback loadDataCallback)
	{
		loadLeaderboardDataActual(activity,null,loadDataCallback);
	}
	
	/**
	 *  Loads all the leaderboard data from the global database for selected board.
	 * If data can be loaded, then it stores it in local database too.
	 * It returns specified board.
	 * 
	 * If it cannot load from global, it loads from local and gives it to the user.
	 * @param activity
	 * @param leaderboardid
	 */
	public void loadLeaderboardData(Activity activity, String leaderboardid,ILeaderboardLoadDataCallback loadDataCallback)
	{
		loadLeaderboardDataActual(activity,leaderboardid,loadDataCallback);
	}
	
	/**
	 * Shared body of both load overloads; a null leaderboardid means all boards. Steps in order:
	 * notify start, take the offline or online path, log in again if the session is the offline
	 * sentinel, then serve recent local data or fetch from the server.
	 */
	private void loadLeaderboardDataActual(final Activity activity, final String leaderboardid, final ILeaderboardLoadDataCallback loadDataCallback)
	{
		this.activity = activity;
		
		// Fires before any work, and fires a second time when the method re-enters after a login
		// retry.
		loadDataCallback.onLoadLeaderboardData();
		
		boolean has_network=false;
		
		// The online path needs both connection checks to pass.
		if(MyPhoneInfo.hasFastInternetConnection(activity.getApplicationContext())&&MyPhoneInfo.hasInternetConnection(activity.getApplicationContext()))
		{
			has_network=true;
		}
		
		if(!has_network)
		{
			Log.d("MySDK Leaderboard","No network connection, loading data from local database");
			LeaderboardData.LeaderboardObj[] global_from_local;
			if(leaderboardid!=null)
			{
				Log.d("MySDK Leaderboard","Certain board requested");
				global_from_local = local.getGlobalResults(leaderboardid);
				
			}
			else
			{
				Log.d("MySDK Leaderboard","All boards requested");
				global_from_local = local.getGlobalResults();
				
			}
				
			// The offline path always reports success, even when the local store returns an empty
			// array.
			leaderboard.setLeaderboards(global_from_local);
			
			loadDataCallback.onLoadLeaderboardDataResultReceived(SUCCESS_CODE, "Load success");
			
		}
		else
		{
			//Try to log in is previously failed
			if(has_network&&NOT_CONNECTED.equals(getSessionId()))
			{
				loginSession(activity, new ILeaderboardLoginSessionCallback() {
					
					@Override
					public void onSessionLoginResultReceived(int statusCode, String message)
					{
						if(statusCode==SUCCESS_CODE)
						{
							//if log in successfull retry loading data
							loadLeaderboardDataActual(activity,leaderboardid, loadDataCallback);
						}
						else
						{
							loadDataCallback.onLoadLeaderboardDataResultReceived(statusCode, message);
						}
						
					}
					
					@Override
					public void onSessionLogin()
					{
						
					}
				});
				return;
			}
			
			try
			{
				DataConn dc =new DataConn()
				{
	
					@Override
					protected void onPostExecute(String result)
					{
						// A null reply and the SERVER_NOT_AVAILABLE marker both map to the same
						// error code.
						if(result == null)
						{
							loadDataCallback.onLoadLeaderboardDataResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
						}
						else if(result.equals(DataConn.SERVER_NOT_AVAILABLE))
						{
							loadDataCallback.onLoadLeaderboardDataResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
						}
						else if(result.equals(DataConn.UNAUTHORIZED_401))
						{
							// An empty session id makes submitScore report not logged in and lets
							// loginSession ask for a new session.
							leaderboard.setSessionid("");
							loadDataCallback.onLoadLeaderboardDataResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
						}
						else
						{
							
							LeaderboardData data;
							try
							{
								data = new Gson().fromJson(result,LeaderboardData.class);
								
								// Flags each top-10 entry whose player id equals this
								// installation's id, so callers can pick out the player's own
								// rows.
								for(LeaderboardData.LeaderboardObj obj : data.getLeaderboards())
								{
									for(Score s : obj.getTop10())
									{
										if(s.getPlayerid().equals(leaderboard.getPlayerid()))
										{
											s.setCurrentPlayer(true);
										}
										else
										{
											s.setCurrentPlayer(false);
										}
									}
								}
							}
							catch(Exception ex)
							{
								// A reply that fails to parse or lacks the expected arrays ends up
								// here and is reported as ERROR_CODE_INVALID_JSON, and the local
								// store is left untouched.
								ExceptionHandler.HandleException(Leaderboard.class.getName(), "loadLeaderboardData", ex, true);
								loadDataCallback.onLoadLeaderboardDataResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
								return;
							}
							
							
							// Stores the fresh boards locally, then serves what the local store
							// returns. All boards are reloaded, whether or not a single board was
							// requested.
							local.insertGlobalResultData(data.getLeaderboards(),leaderboard.getPlayerid());
							
							leaderboard.setLeaderboards(local.getGlobalResults());
							
							loadDataCallback.onLoadLeaderboardDataResultReceived(SUCCESS_CODE, "Load success");
						}
					}
					
				};
				String json="";
				
				LeaderboardData.LeaderboardObj[] global_from_local;
				
				if(leaderboardid!=null)
				{
					Log.d("MySDK Leaderboard","Certain board requested");
					// The leaderboardid key is added only when one board is requested; the else
					// branch sends the same body without it.
					json = "{\"gameid\": \""
							+ leaderboard.getGameid() + "\", \"playerid\": \""
							+ leaderboard.getPlayerid() + "\", \"sessionid\": \""
							+ leaderboard.getSessionid() + "\", \"leaderboardid\": \""
							+ leaderboardid + "\"}";
					
					global_from_local = local.getGlobalResults(leaderboardid);
					
				}
				else
				{
					Log.d("MySDK Leaderboard","Certain board requested");
					json = "{\"gameid\": \""
							+ leaderboard.getGameid() + "\", \"playerid\": \""
							+ leaderboard.getPlayerid() + "\", \"sessionid\": \""
							+ leaderboard.getSessionid() + "\"}";
					
					global_from_local = local.getGlobalResults();
					
				}
				
				// The local cache is checked only when it holds at least one board; an empty store
				// always goes to the server.
				if(global_from_local.length>0)
				{
					Calendar c1 = Calendar.getInstance();
					// Seconds since the epoch, the same unit as the stored fetch time.
					long timestamp = c1.getTimeInMillis() / 1000;
					
					long fetch_time;
					
					if(leaderboardid!=null)
					{
						fetch_time = getFetchedDateTime(leaderboardid);
					}
					else
					{
						// A fetch of all boards uses an empty board key, so the preference read is
						// leaderboard_data_fetched_ with nothing after it.
						fetch_time = getFetchedDateTime("");
					}
					
					Log.i("MySDK Leaderboard","Time now "+timestamp);
					Log.i("MySDK Leaderboard","Fetched time "+fetch_time);
					
					// Cache window of 150 seconds. Fetched at 1000 and now 1100 gives 100, so
					// local data is served; now 1200 gives 200 and the server is asked. A missing
					// fetch time reads as 0, which makes the difference large, so the server is
					// asked.
					if(timestamp-fetch_time<150)
					{
						Log.i("MySDK Leaderboard","Leaderboards recent enough, loading from local.");
						leaderboard.setLeaderboards(global_from_local);
						loadDataCallback.onLoadLeaderboardDataResultReceived(SUCCESS_CODE, "Load success. Loaded from local database.");
						return;
					}
				}
				
				// The reply is handled in onPostExecute above; this method returns before any
				// result arrives.
				dc.execute(json, Settings.Instance.getLeaderboardFetchURL(), "true");
			}
			catch(Exception ex)
			{
				// Failures while building or starting the request are also reported as
				// ERROR_CODE_INVALID_JSON.
				ExceptionHandler.HandleException(Leaderboard.class.getName(), "loadLeaderboardData", ex, true);
				//Post back to the user and tell that the JSON is not valid
				loadDataCallback.onLoadLeaderboardDataResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
			}
		}
	}
	
	public String[] getLocalLeaderboardNames()
	{
		return this.local.getLocalLeaderboardNames();
	}
	
	/**
	 * Reads only the in-memory boards, so the result reflects the last load. An unknown id gives
	 * an empty array rather than null.
	 */
	public Score[] getGlobalLeaderboard(String leaderboard_id)
	{
		if(leaderboard == null)
		{
			return new Score[0];
		}
		else
		{
			if(leaderboard.getLeaderboard(leaderboard_id) == null)
			{
				return new Score[0];
			}
			else
			{
				return leaderboard.getLeaderboard(leaderboard_id).getTop10();
			}
		}
		
	}
	
	/**
	 * Runs in order: session check, then the local record check (which writes to the local store),
	 * then the network. The outcome arrives only through scoreCallback, possibly after this method
	 * has returned.
	 */
	public void submitScore(Activity activity, final String leaderboardid,int score,final String playerName,final ILeaderboardSubmitScoreCallback scoreCallback)
	{
		this.activity = activity;
		
		scoreCallback.onScoreSubmit();
		
		leaderboard.setPlayerName(playerName);
		
		
		// Only null or empty count as logged out. The offline sentinel passes, so scores are still
		// recorded locally while offline.
		if(getSessionId()==null || getSessionId().isEmpty())
		{
			scoreCallback.onScoreSubmitResultReceived(ERROR_CODE_NOT_LOGGED_IN, "Not logged in");
			return;
		}
		
		// compareLastResult also inserts the score into the local store when it beats the previous
		// one, so the score is saved before any network step.
		if(!compareLastResult(leaderboardid, score,playerName))
		{			
			scoreCallback.onScoreSubmitResultReceived(ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN, "Personal record not broken");
		}
		else
		{
			boolean has_network=false;
			
			if(MyPhoneInfo.hasFastInternetConnection(activity.getApplicationContext())||MyPhoneInfo.hasInternetConnection(activity.getApplicationContext()))
			{
				has_network=true;
			}
			
			if(!has_network)
			{
				Log.d("MySDK Leaderboard","No network connection, saving to local database only");
				// An offline submit reports success because the score is already in the local
				// store.
				scoreCallback.onScoreSubmitResultReceived(SUCCESS_CODE, "No internet connection");
			}
			else
			{
				try
				{
					DataConn dc =new DataConn()
					{
						@Override
						protected void onPostExecute(String result)
						{
							
							
							if(result == null)
							{
								scoreCallback.onScoreSubmitResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
							}
							else if(result.equals(DataConn.SERVER_NOT_AVAILABLE))
							{
								scoreCallback.onScoreSubmitResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
							}
							else if(result.equals(DataConn.UNAUTHORIZED_401))
							{
								leaderboard.setSessionid("");
								scoreCallback.onScoreSubmitResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
							}
							else
							{
								// After a successful post, all boards are refreshed from the local
								// store, not from the server reply.
								LeaderboardData.LeaderboardObj[] global_from_local = local.getGlobalResults();
								
								leaderboard.setLeaderboards(global_from_local);
								
								scoreCallback.onScoreSubmitResultReceived(SUCCESS_CODE, "Score submit success");
								
							}
							
						}
						
					};
					
					// The request carries the best local score for this player and board, read
					// back from DBboard, rather than the score argument.
					int score_tmp = local.getTopResult(leaderboardid, leaderboard.getPlayerid());
					
					String json = "{\"gameid\": \""
							+ leaderboard.getGameid() + "\", \"playerid\": \""
							+ leaderboard.getPlayerid() + "\", \"sessionid\": \""
							+ leaderboard.getSessionid() + "\", \"leaderboardid\": \""
							+ leaderboardid + "\", \"score\": \""
							+score_tmp + "\", \"name\": "
							+new Gson().toJson(playerName) + "}";
					
					dc.execute(json, Settings.Instance.getLeaderboardScoreURL(), "true");
				}
				catch(Exception ex)
				{
					ExceptionHandler.HandleException(Leaderboard.class.getName(), "submitScore", ex, true);
					//Post back to the user and tell that the JSON is not valid
					scoreCallback.onScoreSubmitResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
				}
				
			}
			
			
		}
		
		
		
		
		
	}

	/**
	 * Returns true only when DBboard judges the score better than the stored one for this player.
	 * In that case it records the score with the current time in seconds.
	 */
	private boolean compareLastResult(String leaderboardid, int current_score, String playerName)
	{
		boolean result = false;
		
		if(local.isBetterResult(leaderboardid, current_score, getPlayerId()))
		{
			result = true;
			
			//insert into database
			Calendar c1 = Calendar.getInstance();
			long timestamp = c1.getTimeInMillis() / 1000;
			local.insertResult(leaderboardid, getPlayerId(), current_score, timestamp, playerName);
		}
		
		return result;
		
	}
	
	/**
	 * Offline, the session becomes the sentinel and the callback gets SUCCESS_CODE, so callers
	 * cannot tell offline from a real login by the code alone. Online with a real session id, the
	 * result is ALREADY_LOGGED_IN. Otherwise a session request is posted.
	 */
	public void loginSession(Activity activity, final ILeaderboardLoginSessionCallback sessionCallback)
	{
		this.activity = activity;
		
		
		sessionCallback.onSessionLogin();
		
		boolean has_network=false;
		
		if(MyPhoneInfo.hasFastInternetConnection(activity.getApplicationContext())||MyPhoneInfo.hasInternetConnection(activity.getApplicationContext()))
		{
			has_network=true;
		}
		if(!has_network)
		{
			Log.d("MySDK Leaderboard","No network connection");
			leaderboard.setSessionid(NOT_CONNECTED);
			sessionCallback.onSessionLoginResultReceived(SUCCESS_CODE, "No internet connection");
		}
		else
		{
			if(leaderboard.getSessionid() != null && !leaderboard.getSessionid().isEmpty() && !leaderboard.getSessionid().equals(NOT_CONNECTED))
			{
				sessionCallback.onSessionLoginResultReceived(ERROR_CODE_ALREADY_LOGGED_IN, "Already logged in");
			}
			else
			{
				
				
				try
				{
					DataConn dc =new DataConn()
					{
						@Override
						protected void onPostExecute(String result)
						{
							
							if(result == null)
							{
								sessionCallback.onSessionLoginResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
							}
							else if(result.equals(DataConn.SERVER_NOT_AVAILABLE))
							{
								sessionCallback.onSessionLoginResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
							}
							else if(result.equals(DataConn.UNAUTHORIZED_401))
							{
								// Unlike the other handlers, a 401 here leaves the stored session
								// id unchanged.
								sessionCallback.onSessionLoginResultReceived(ERROR_CODE_SESSION_ID_NOT_VALID, "Session id not valid");
							}
							else
							{
								// Only the sessionid field of the reply is used.
								LeaderboardData data = new Gson().fromJson(result,LeaderboardData.class);
								
								leaderboard.setSessionid(data.getSessionid());
								
								sessionCallback.onSessionLoginResultReceived(SUCCESS_CODE, "Login success");
								
							}
							
						}
						
					};
					
					String json = "{\"gameid\": \""+leaderboard.getGameid()+"\", \"playerid\": \""+leaderboard.getPlayerid()+"\"}";
					
					dc.execute(json, Settings.Instance.getLeaderboardSessionURL(), "true");
				}
				catch(Exception ex)
				{
					ExceptionHandler.HandleException(Leaderboard.class.getName(), "loginSession", ex, true);
					sessionCallback.onSessionLoginResultReceived(ERROR_CODE_INVALID_JSON, "Incorrect JSON");
				}
			}
		}
		
		
		
	}
	
	/**
	 * Returns the last fetch time, in seconds, for one board from app-private preferences named
	 * after the app id, or 0 when none is stored.
	 */
	private long getFetchedDateTime(String board)
	{
		Log.i("MySDK Leaderboard","On getFetchedDateTime(). Board: "+board);
		
		SharedPreferences prefs = activity.getSharedPreferences(
			      "com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
		
		long date = prefs.getLong("leaderboard_data_fetched_"+board,0);
		
		return date;
	}
	
}
