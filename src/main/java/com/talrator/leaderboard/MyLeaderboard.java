/*
 * Static facade over one shared Leaderboard instance. initialize creates the instance from an
 * activity, and every other method except isLeaderboardActivated forwards its arguments and return
 * value to it unchanged. Calling any forwarding method before initialize throws a
 * NullPointerException on the null field. The int constants give callers a fixed set of result
 * codes to compare against.
 */
package com.talrator.leaderboard;

import android.app.Activity;

import com.talrator.common.Settings;
import com.talrator.common.leaderboard.ILeaderboardLoadDataCallback;
import com.talrator.common.leaderboard.ILeaderboardLoginSessionCallback;
import com.talrator.common.leaderboard.ILeaderboardSubmitScoreCallback;
import com.talrator.common.leaderboard.Leaderboard;
import com.talrator.common.leaderboard.LeaderboardData;

public class MyLeaderboard {

    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE_INVALID_JSON = 1;
    public static final int ERROR_CODE_INVALID_NAME = 2;
    public static final int ERROR_CODE_ALREADY_LOGGED_IN = 3;
    public static final int ERROR_CODE_NOT_LOGGED_IN = 4;
    public static final int ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN = 5;
    public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 6;
    public static final int ERROR_CODE_SESSION_ID_NOT_VALID = 7;
    public static final int ERROR_CODE_NO_CONNECTION = 8;
    
    /**
     * Shared by all static methods; each call to initialize replaces it, and every later call uses
     * the new instance.
     */
    private static Leaderboard leaderboard;

    /**
     * Must run before any forwarding method below.
     */
    public static void initialize(Activity activity) {
        leaderboard = new Leaderboard(activity);
    }

    public static void loginSession(Activity activity, ILeaderboardLoginSessionCallback loginSessionCallback) {
        leaderboard.loginSession(activity, loginSessionCallback);
    }

    public static void submitScore(Activity activity, String leaderboardID, int score, String playername, ILeaderboardSubmitScoreCallback callback) {
        leaderboard.submitScore(activity, leaderboardID, score, playername, callback);
    }

    public static void loadLeaderboardData(Activity activity, ILeaderboardLoadDataCallback loadLeaderboardDataCallback) {
        leaderboard.loadLeaderboardData(activity, loadLeaderboardDataCallback);
    }

    /**
     * Same as the overload above, but limited to the given leaderboard ID.
     */
    public static void loadLeaderboardData(Activity activity, String leaderboardID, ILeaderboardLoadDataCallback loadLeaderboardDataCallback) {
        leaderboard.loadLeaderboardData(activity, leaderboardID, loadLeaderboardDataCallback);
    }

    public static LeaderboardData getLeaderboardData(Activity activity) {
        return leaderboard.getLeaderboardData(activity);
    }

    /**
     * Returns a single LeaderboardObj for the given ID, whereas the overload above returns the
     * whole LeaderboardData.
     */
    public static LeaderboardData.LeaderboardObj getLeaderboardData(Activity activity, String leaderboardID) {
        return leaderboard.getLeaderboardData(activity, leaderboardID);
    }

    /**
     * Forwards to getLocalLeaderboardNames on the shared instance.
     */
    public static String[] getLeaderboardNames() {
        return leaderboard.getLocalLeaderboardNames();
    }

    /**
     * Reads Settings instead of the shared instance, so it works before initialize has run.
     */
    public static boolean isLeaderboardActivated() {
        return Settings.Instance.isLeaderboardActivated();
    }

}
