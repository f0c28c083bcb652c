/*
 * Drives the app's start-up under Robolectric through the AppRun helper and checks what each start
 * screen leaves behind: flags and preferences, which activity starts next and when, reward days,
 * province values and error reports. Settings.Instance and Settings' static fields hold the state
 * the tests read back, so most tests start from AppRun.fresh() or a new game start. Where timing
 * matters, the main looper is advanced by hand. The session_event rows written by the day helper
 * are what shift the reward day in the reward tests.
 */
package com.talrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrator.AppRun;
import com.talrator.analytics.RewardSystem;
import com.talrator.billing.MyBilling;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The start-up screens and what they start: server settings, evaluation, telecom splash,
 * daily rewards, province, error reports.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	@Test
	public void serverSettingsAreAppliedAndSavedToThePhone() throws Exception {
		AppRun.startGameAndInitialize();

		// After initialization the server's answer has turned these three flags on and billing
		// index "003" off.
		assertTrue(Settings.Instance.isCMCCTestingPassed());
		assertTrue(Settings.Instance.isLeaderboardActivated());
		assertTrue(Settings.Instance.isThirdpresenceVideoAdsActivated());
		assertFalse(MyBilling.isBillingIndexEnabled("003"));
		// The same values are stored as the strings "true", not as booleans. A read with a null
		// default fails if they were never saved.
		SharedPreferences prefs = AppRun.app().getSharedPreferences("com.talrator.demo", 0);
		assertEquals("true", prefs.getString("cmcc_passed", null));
		assertEquals("true", prefs.getString("leaderboard_activated", null));
		assertEquals("true", prefs.getString("is_activated", null));
		assertEquals("https://events.svc-test.example/event/billingresult", prefs.getString("billingresult_url", null));
	}

	@Test
	public void expiredEvaluationBuildQuitsInsteadOfStartingTheGame() throws Exception {
		AppRun.fresh();
		// Marks the build as an evaluation version; the assertions below expect it to count as
		// expired.
		AppRun.setManifestValues("is_evaluation_version=true");
		Activity start = AppRun.launch(new Intent(AppRun.app(), MyStartActivity.class));
		// The evaluation check happens only after the JSON settings are read, so the test waits
		// for that before taking the next started activity.
		assertTrue(AppRun.waitFor(() -> Settings.Instance.isJsonRead()));
		Activity evaluation = AppRun.next(Duration.ZERO);
		assertTrue(evaluation instanceof EvaluateVersionActivity);

		// After 10 seconds of looper time the expiry text is showing, but nothing has been started
		// yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		TextView text = AppRun.find(evaluation.getWindow().getDecorView(), TextView.class, "Evaluation time expired");
		assertTrue(text != null);
		assertNull(shadowOf(start.getApplication()).getNextStartedActivity());

		// Five seconds later the home intent has been started, and the null check after it shows
		// it was started exactly once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent home = shadowOf(start.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertNull(shadowOf(start.getApplication()).getNextStartedActivity());
	}

	@Test
	public void telecomSplashShowsTheLogoThenMySplashScreen() throws Exception {
		AppRun.fresh();
		AppRun.launch(new Intent(AppRun.app(), MyStartActivity.class));
		// MyStartActivity is launched first, and what it started is cleared so the checks below
		// see only what TelecomSplash starts.
		shadowOf(AppRun.app()).clearNextStartedActivities();

		Activity splash = AppRun.launch(new Intent(AppRun.app(), TelecomSplash.class));
		// The splash builds its layout in code: the content view's first child has a white
		// background and an image as its own first child.
		ViewGroup layout = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(Color.WHITE, ((ColorDrawable) layout.getBackground()).getColor());
		assertTrue(((ImageView) layout.getChildAt(0)).getDrawable() != null);
		// The hand-over must fall within 200 ms either side of the splash timeout. With a timeout
		// of 3000 ms, nothing may start by 2800 ms and MySplashScreen must start by 3200 ms.
		assertNull(AppRun.next(Duration.ofMillis(Settings.Instance.getSplashTimeOut() - 200)));
		assertTrue(AppRun.next(Duration.ofMillis(400)) instanceof MySplashScreen);
	}

	@Test
	public void withoutGameActivityTheDefaultScreenIsShown() throws Exception {
		AppRun.fresh();
		// An empty game_activity value makes the chain end at a placeholder screen whose text asks
		// for a main activity.
		AppRun.setManifestValues("game_activity=");
		List<String> screens = new ArrayList<String>();
		Activity last = AppRun.startGame(screens);

		assertEquals(Arrays.asList("MyStartActivity", "MySplashScreen", "ChannelSplash", "MyGameMainActivityNotSetActivity"), screens);
		assertTrue(AppRun.find(last.getWindow().getDecorView(), TextView.class, "please set your own Main Activity") != null);
	}

	/** Adds a session start on each of the given number of days before today. */
	private static void sessionStartsOnDaysBefore(int days) {
		// Flag 0 opens the database read-write. The rows go straight into the session_event table,
		// which the reward tests below depend on.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(AppRun.app().getDatabasePath("TalraTorA.db").getPath(), null, 0);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		for (int daysAgo = 1; daysAgo <= days; daysAgo++) {
			ContentValues row = new ContentValues();
			row.put("type", "session_start");
			// Each row is daysAgo whole days before now, at the current clock time. The L keeps
			// the product in long, because an int product would overflow from 25 days on. With
			// days = 2 the rows fall on yesterday and the day before.
			row.put("date_time", format.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
			db.insert("session_event", null, row);
		}
		db.close();
	}

	@Test
	public void dailyRewardOfTheFirstDayIsGivenOnce() throws Exception {
		AppRun.startGame(new ArrayList<String>());
		final RewardSystem rewards = Settings.Instance.getRewardSystem();
		// A fresh install counts as day 1 only once the reward system has read its session starts,
		// so the test waits for it.
		assertTrue(AppRun.waitFor(() -> rewards.getConsecutiveDay() == 1));

		assertTrue(rewards.isDailyRewardEnabled());
		assertEquals(10, rewards.getRewardForDay(1).getAmount());
		assertTrue(rewards.canGiveDailyReward(1));
		assertFalse(rewards.canGiveDailyReward(2));
		// Once the reward is marked as given, day 1 can no longer be given.
		rewards.setDailyRewardGiven();
		assertFalse(rewards.canGiveDailyReward(1));
	}

	@Test
	public void consecutiveSessionDaysPickTheRewardDay() throws Exception {
		Activity game = AppRun.startGame(new ArrayList<String>());
		// Two earlier session days plus today's start make three consecutive days. A new
		// RewardSystem is built so that it reads these rows.
		sessionStartsOnDaysBefore(2);

		final RewardSystem rewards = new RewardSystem(game);
		assertTrue(AppRun.waitFor(() -> rewards.getConsecutiveDay() == 3));
		assertTrue(rewards.canGiveDailyReward(3));
		assertEquals(50, rewards.getRewardForDay(3).getAmount());
	}

	@Test
	public void singleRoundRewardsEndAfterTheLastDay() throws Exception {
		AppRun.startGame(new ArrayList<String>());
		final RewardSystem rewards = Settings.Instance.getRewardSystem();
		assertTrue(AppRun.waitFor(() -> rewards.getConsecutiveDay() == 1));
		sessionStartsOnDaysBefore(3);

		// the server's answer names no round type: one round of three days, and the fourth day gives nothing
		rewards.new RewardsGetter() {
			{
				// The instance initializer calls onPostExecute directly, feeding this JSON answer
				// in without a request. With starts on the three previous days the counted day
				// would be 4, past a cycle of 3, and the assertions expect day 1, amount 0 and
				// nothing to give.
				onPostExecute("{\"reward_cycle\": 3, \"rewards\": [{\"amount\": \"0\"}, {\"amount\": \"10\"}, {\"amount\": \"20\"}, {\"amount\": \"50\"}]}");
			}
		};
		assertEquals(1, rewards.getConsecutiveDay());
		assertFalse(rewards.canGiveDailyReward(1));
		assertEquals(0, rewards.getRewardForDay(1).getAmount());
	}

	@Test
	public void provinceComesFromTheLookUp() throws Exception {
		// Both values are preset, so the wait succeeds only if start-up replaces them with the
		// looked-up province.
		Settings.mProvinceName = "不详";
		Settings.mProvinceIdx = 0;
		AppRun.startGame(new ArrayList<String>());

		assertTrue(AppRun.waitFor(() -> Settings.mProvinceIdx == 19));
		assertEquals("广东", Settings.mProvinceName);
	}

	@Test
	public void errorsAreReportedOnlyWhenSendExceptionsIsOn() throws Exception {
		AppRun.startGame(new ArrayList<String>());
		// With the default send_exceptions setting, the report reaches the server carrying the
		// exception message and the error event path.
		ExceptionHandler.HandleException("StartScreensTest", "report", new IllegalStateException("common went wrong"), false);
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("common went wrong")));
		assertTrue(AppRun.received().contains("/event/sdkerror"));

		AppRun.fresh();
		// With send_exceptions=false, the message does not appear even in the common log tag.
		AppRun.setManifestValues("send_exceptions=false");
		AppRun.startGame(new ArrayList<String>());
		ExceptionHandler.HandleException("StartScreensTest", "report", new IllegalStateException("kept quiet"), false);
		assertFalse(AppRun.logs("MySDK Common Java").contains("kept quiet"));
	}
}
