package com.talrator.common.leaderboard;

/**
 * Internal interface for handling callbacks from data loading.
 */
public interface ILeaderboardLoadDataCallback {
	/**
	 * Called when leaderboard data has been loaded.
	 */
	public void onLoadLeaderboardData();
	
	/**
	 * Called with a result of loading leaderboard data.
	 * @param code Result code
	 * @param msg Result message
	 */
	public void onLoadLeaderboardDataResultReceived(int code, String msg);
}
