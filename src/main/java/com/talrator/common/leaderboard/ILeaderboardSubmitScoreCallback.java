package com.talrator.common.leaderboard;

/**
 * This interface is designed to contain methods invoked after a score submission.
 */
public interface ILeaderboardSubmitScoreCallback {
	/**
	 * Method for Leaderboard score submission.
	 */
	public void onScoreSubmit();
	
	/**
	 * Called with a result of the score submission.
	 * @param code Result code
	 * @param msg Result message
	 */
	public void onScoreSubmitResultReceived(int code, String msg);

}
