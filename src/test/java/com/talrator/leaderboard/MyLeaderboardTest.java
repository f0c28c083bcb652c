/*
 * Drives MyLeaderboard through login, score submission and board loading against the server, and
 * then offline from the phone's database. All three callbacks append their code to one list, and
 * lastCode waits for exactly the expected size, so each step must answer once and in order. The
 * url helper rewrites one entry of Settings.Instance's private values map by reflection to make
 * the server misbehave, and each test puts the entry back. The network helper switches the active
 * connection between wifi and none.
 */
package com.talrator.leaderboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrator.AppRun;
import com.talrator.common.Settings;
import com.talrator.common.leaderboard.DBboard;
import com.talrator.common.leaderboard.ILeaderboardLoadDataCallback;
import com.talrator.common.leaderboard.ILeaderboardLoginSessionCallback;
import com.talrator.common.leaderboard.ILeaderboardSubmitScoreCallback;
import com.talrator.common.leaderboard.LeaderboardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Leaderboards through MyLeaderboard with the social server, and offline from the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLeaderboardTest {

	/**
	 * Result codes from every callback in arrival order, so a code's position equals the number of
	 * answers so far.
	 */
	private final List<Integer> codes = new ArrayList<Integer>();

	private final ILeaderboardLoginSessionCallback login = new ILeaderboardLoginSessionCallback() {
		public void onSessionLogin() {
		}

		public void onSessionLoginResultReceived(int code, String message) {
			codes.add(code);
		}
	};

	private final ILeaderboardSubmitScoreCallback submit = new ILeaderboardSubmitScoreCallback() {
		public void onScoreSubmit() {
		}

		public void onScoreSubmitResultReceived(int code, String message) {
			codes.add(code);
		}
	};

	private final ILeaderboardLoadDataCallback load = new ILeaderboardLoadDataCallback() {
		public void onLoadLeaderboardData() {
		}

		public void onLoadLeaderboardDataResultReceived(int code, String message) {
			codes.add(code);
		}
	};

	/**
	 * Waits until exactly count codes have arrived and returns the last one. If an extra answer
	 * pushes the size past count, the wait never succeeds. With count 3, the third answer's code
	 * is returned.
	 */
	private int lastCode(int count) {
		assertTrue(AppRun.waitFor(() -> codes.size() == count));
		return codes.get(count - 1);
	}

	/**
	 * A connected wifi network, handed to the shadow ConnectivityManager to put the app online.
	 */
	private static final NetworkInfo WIFI = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

	/**
	 * Passing null removes the active network, which the code under test treats as offline.
	 */
	private static void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void scoresGoToTheServerAndComeBackAsBoards() throws Exception {
		Activity game = AppRun.startGameAndInitialize();
		network(WIFI);
		assertTrue(MyLeaderboard.isLeaderboardActivated());
		MyLeaderboard.initialize(game);

		MyLeaderboard.loginSession(game, login);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(1));
		MyLeaderboard.submitScore(game, "speed", 120, "Ann", submit);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(2));
		// 80 is below Ann's 120 on the same board, so it is refused; the first score on another
		// board is accepted.
		MyLeaderboard.submitScore(game, "speed", 80, "Ann", submit);
		assertEquals(MyLeaderboard.ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN, lastCode(3));
		MyLeaderboard.submitScore(game, "distance", 7, "Ann", submit);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(4));

		// Loading all boards brings back both boards, whose names are listed as distance, then
		// speed.
		MyLeaderboard.loadLeaderboardData(game, load);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(5));
		LeaderboardData.LeaderboardObj speed = MyLeaderboard.getLeaderboardData(game, "speed");
		assertEquals(120, speed.getTop10()[0].getScore());
		assertEquals("Ann", speed.getTop10()[0].getName());
		assertTrue(speed.getTop10()[0].isCurrentPlayer());
		assertEquals(2, MyLeaderboard.getLeaderboardData(game).getLeaderboards().length);
		assertArrayEquals(new String[] { "distance", "speed" }, MyLeaderboard.getLeaderboardNames());

		MyLeaderboard.loadLeaderboardData(game, "distance", load);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(6));
		assertEquals(7, MyLeaderboard.getLeaderboardData(game, "distance").getTop10()[0].getScore());

		// offline: the boards come from the phone's database
		network(null);
		MyLeaderboard.initialize(game);
		MyLeaderboard.loadLeaderboardData(game, load);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(7));
		assertEquals(120, MyLeaderboard.getLeaderboardData(game, "speed").getTop10()[0].getScore());
	}

	/** Points one of the SDK's server URLs elsewhere. */
	@SuppressWarnings("unchecked")
	private static void url(String key, String url) throws Exception {
		// values is a private map in Settings. Changing it by reflection alters the shared
		// instance, so callers must restore the old URL.
		Field values = Settings.class.getDeclaredField("values");
		values.setAccessible(true);
		((Map<String, String>) values.get(Settings.Instance)).put(key, url);
	}

	@Test
	public void eachPlayerKeepsOneBestRowAndEachBoardOneRank() throws Exception {
		Activity game = AppRun.startGameAndInitialize();
		network(WIFI);
		MyLeaderboard.initialize(game);
		MyLeaderboard.loginSession(game, login);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(1));
		MyLeaderboard.submitScore(game, "speed", 100, "Bo", submit);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(2));

		// an older, worse row of the player's beside the best one
		String player = Settings.Instance.getInstallationID();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.app().getDatabasePath("leaderboard").getPath(), null, 0);
		// This extra row is named after the player's installation ID. 80 is still refused because
		// the best score, 100, counts, not this 30.
		db.execSQL("INSERT INTO global_results (id, name, result, iscurrent) VALUES ('speed', ?, 30, 1)", new Object[] { player });
		MyLeaderboard.submitScore(game, "speed", 80, "Bo", submit);
		assertEquals(MyLeaderboard.ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN, lastCode(3));

		// the server holds a better score than the phone
		db.execSQL("UPDATE global_results SET result = 50 WHERE name = ?", new Object[] { player });
		MyLeaderboard.loadLeaderboardData(game, "speed", load);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(4));
		List<Integer> own = new ArrayList<Integer>();
		for (LeaderboardData.Score score : MyLeaderboard.getLeaderboardData(game, "speed").getTop10()) {
			if (score.isCurrentPlayer()) {
				own.add(score.getScore());
			}
		}
		assertEquals("[100]", own.toString());
		assertEquals(1, DatabaseUtils.longForQuery(db, "SELECT count(*) FROM ranks WHERE leaderboard = 'speed'", null));
		db.close();

		// a board that the server sends without scores
		DBboard local = new DBboard(game);
		// Inserting a board with no scores and an empty rank must finish without an exception;
		// nothing else is checked.
		local.setActivity(game);
		LeaderboardData.LeaderboardObj empty = new LeaderboardData.LeaderboardObj();
		empty.setLeaderboardid("empty");
		empty.setTop10(new LeaderboardData.Score[0]);
		empty.setRank(new LeaderboardData.Rank());
		local.insertGlobalResultData(new LeaderboardData.LeaderboardObj[] { empty }, player);
	}

	@Test
	public void loginAndLoadProblemsAreReportedOnce() throws Exception {
		Activity game = AppRun.startGameAndInitialize();
		network(WIFI);
		MyLeaderboard.initialize(game);
		MyLeaderboard.submitScore(game, "speed", 10, "Bo", submit);
		// Submitting before any login answers not-logged-in exactly once.
		assertEquals("[" + MyLeaderboard.ERROR_CODE_NOT_LOGGED_IN + "]", codes.toString());

		// the session server refuses
		String sessionUrl = Settings.Instance.getLeaderboardSessionURL();
		// With the session URL pointed at the score URL, the login answers with an invalid
		// session.
		url("leaderboard_session_url", Settings.Instance.getLeaderboardScoreURL());
		MyLeaderboard.loginSession(game, login);
		assertEquals(MyLeaderboard.ERROR_CODE_SESSION_ID_NOT_VALID, lastCode(2));
		url("leaderboard_session_url", sessionUrl);

		// the server answers without leaderboards
		String fetchUrl = Settings.Instance.getLeaderboardFetchURL();
		// With the fetch URL pointed at the session URL, the answer holds no boards and is
		// reported as invalid JSON.
		url("leaderboard_fetch_url", sessionUrl);
		MyLeaderboard.loadLeaderboardData(game, load);
		assertEquals(MyLeaderboard.ERROR_CODE_INVALID_JSON, lastCode(3));
		url("leaderboard_fetch_url", fetchUrl);

		// logged in offline, then loading online logs in first and answers once
		network(null);
		// Logging in with no network still reports success.
		MyLeaderboard.loginSession(game, login);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(4));
		network(WIFI);
		MyLeaderboard.loadLeaderboardData(game, load);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(5));
	}
}
