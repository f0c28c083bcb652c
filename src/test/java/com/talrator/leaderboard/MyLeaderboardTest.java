package com.talrator.leaderboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.talrator.AppRun;
import com.talrator.common.leaderboard.ILeaderboardLoadDataCallback;
import com.talrator.common.leaderboard.ILeaderboardLoginSessionCallback;
import com.talrator.common.leaderboard.ILeaderboardSubmitScoreCallback;
import com.talrator.common.leaderboard.LeaderboardData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaderboards through MyLeaderboard with the social server, and offline from the phone (J17).
 */
@RunWith(RobolectricTestRunner.class)
public class MyLeaderboardTest {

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

	private int lastCode(int count) {
		assertTrue(AppRun.waitFor(() -> codes.size() == count));
		return codes.get(count - 1);
	}

	private static void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) AppRun.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	@Test
	public void scoresGoToTheServerAndComeBackAsBoards() throws Exception {
		Activity game = AppRun.startGameAndInitialize();
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertTrue(MyLeaderboard.isLeaderboardActivated());
		MyLeaderboard.initialize(game);

		MyLeaderboard.loginSession(game, login);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(1));
		MyLeaderboard.submitScore(game, "speed", 120, "Ann", submit);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(2));
		MyLeaderboard.submitScore(game, "speed", 80, "Ann", submit);
		assertEquals(MyLeaderboard.ERROR_CODE_PERSONAL_RECORD_NOT_BROKEN, lastCode(3));
		MyLeaderboard.submitScore(game, "distance", 7, "Ann", submit);
		assertEquals(MyLeaderboard.SUCCESS_CODE, lastCode(4));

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
}
