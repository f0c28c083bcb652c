package com.talrator.common.leaderboard;

/**
 * This interface is designed to contain methods invoked after Leaderboard session.
 */
public interface ILeaderboardLoginSessionCallback {
	/**
	 * Method for Leaderboard session login.
	 */
	public void onSessionLogin();
	
	/**
	 * Called with a result of the session login.
	 * @param code Result code
	 * @param msg Result message
	 */
	public void onSessionLoginResultReceived(int code, String msg);
}
