/*
 * Runs the demo app's full start chain once and checks the screens it passes, the final game
 * activity, and what the start leaves behind in preferences and the session database.
 */
package com.talrator.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrator.AppRun;
import com.talrator.unity.MyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start command: runs the demo app from its launcher through the start chain to the game activity.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDemoAppTest {

	@Test
	public void startChainReachesTheGameActivity() throws Exception {
		List<String> screens = new ArrayList<String>();
		Activity screen = AppRun.startGame(screens);
		assertTrue(AppRun.app() instanceof MyApp);
		assertTrue("the game activity is reached", screen instanceof MyMainActivity);
		assertEquals(Arrays.asList("MyStartActivity", "MySplashScreen", "ChannelSplash"), screens);
		String log = AppRun.logs("MySDK Common Java");
		// A resource identifier of 0 means the splash drawable was not found, so the log must show
		// a non-zero one.
		assertTrue(log.contains("Splash image resource identifier is "));
		assertFalse("the splash drawable is found", log.contains("Splash image resource identifier is 0\n"));

		SharedPreferences prefs = AppRun.app().getSharedPreferences("com.talrator.demo", 0);
		// The first start stores an installation ID and records exactly one session start.
		assertTrue(prefs.getString("installation_long", "").length() > 0);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.app().getDatabasePath("TalraTorA.db").getPath(), null, 0);
		Cursor rows = db.rawQuery("SELECT * FROM session_event WHERE type = 'session_start'", null);
		assertEquals(1, rows.getCount());
		rows.close();
		db.close();
	}
}
