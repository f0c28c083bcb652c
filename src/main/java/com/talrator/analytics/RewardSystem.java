/*
 * Works out which day of a daily-reward cycle the player is on and whether today's reward can
 * still be given. The settings are the cycle length, round type, day-0 use, whether gaps break the
 * streak, and the reward list. They are loaded from shared preferences at construction, then
 * replaced by a server response fetched in a background task, which is also saved back to
 * preferences. init() joins those settings with session_event rows: the newest daily_reward_given
 * row decides whether today's reward is taken, and the run of session_start rows gives the streak
 * from which rewardDay is derived. Callers query the day and the reward, then call
 * setDailyRewardGiven.
 */
package com.talrator.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.HttpCaller;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.db.AnalyticsContract;
import com.talrator.common.db.SessionEventDbHelper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;

public class RewardSystem {

	private Context context;
	private SessionEventDbHelper dbHelper;

	/**
	 * Gson maps the round_type values "0" and "1" to One and Infinite through these tags. One
	 * stops giving rewards once the streak reaches the cycle length, while Infinite keeps cycling.
	 */
	public enum RewardCycleRounds {
		@SerializedName("0")
		One, @SerializedName("1")
		Infinite
	}

	/**
	 * Defaults to One, and setSettings also falls back to One when the settings carry no round
	 * type.
	 */
	private RewardCycleRounds rounds = RewardCycleRounds.One;
	/**
	 * Streak computed by getConsecutiveDayData: it counts day changes between session starts, so
	 * starts today and yesterday give 1.
	 */
	private int consecutiveDay = 0;
	private int rewardDay = 0;
	/**
	 * Starts true, so no reward is offered until readDailyRewardData finds no daily_reward_given
	 * row, or only one from an earlier calendar day.
	 */
	private boolean todaysRewardIsGiven = true;
	/**
	 * Set only after a server response has been parsed and applied. Until then,
	 * isDailyRewardEnabled re-runs init on every call.
	 */
	private boolean rewardsJsonReceived = false;
	private boolean rewardsReadFromPrefs = false;
	private String rewardsKey = "rewards";

	// These hard coded settings get overridden by server settings
	private int rewardCycle = -1;
	/**
	 * Keys are positions in the settings' rewards array (0, 1, 2 and so on), so a day number is
	 * looked up directly as an index.
	 */
	private SparseArray<Reward> rewardMap = new SparseArray<Reward>();
	private boolean usesDay0 = false;
	private boolean daysHaveToBeConsecutive = true;

	public RewardSystem(Context context) {
		this.context = context;
		dbHelper = new SessionEventDbHelper(this.context);

		// Read old reward settings from phone
		readDailyRewardSettingsFromPhone();

		// Try to receive up to date reward settings from server
		RewardsGetter getterTask = new RewardsGetter();
		// Preferences are read first so rewardMap already holds the saved settings while the task
		// runs. The task takes the request JSON as parameters[0] and the URL as parameters[1], and
		// its onPostExecute runs init whatever the outcome.
		getterTask.execute(Settings.Instance.getDailyRewardJSON(), Settings.Instance.getDailyRewardURL());
	}

	/**
	 * Returns the calculated day number of the cycle.
	 */
	public int getConsecutiveDay() {
		// Returns rewardDay, not the raw streak, and stays 0 until init has run with a non-empty
		// rewardMap.
		return rewardDay;
	}

	/**
	 * Returns true if the given cycle day is same as the calculated cycle day
	 * and the reward for that day has not been given yet.
	 */
	public boolean canGiveDailyReward(int dailyRewardCount) {
		boolean canGive = false;
		// Example: with One rounds and rewardCycle 7, a consecutiveDay of 7 blocks the reward even
		// when dailyRewardCount equals rewardDay.
		if (rewardDay == dailyRewardCount) {
			if (this.rounds.equals(RewardCycleRounds.One)) {
				Log.i("MySDK Reward System", "We have single round rewards.");
				// Check if we still have to give rewards, if we are on the last
				// round and already got that reward, we can't give it again
				if (this.consecutiveDay >= this.rewardCycle) {
					Log.i("MySDK Reward System", "All rewards have already been given.");
					return false;
				}
			}
			if (!this.todaysRewardIsGiven)
				canGive = true;
		}
		return canGive;
	}

	public void setDailyRewardGiven() {
		// The flag check makes repeated calls write only one daily_reward_given row. The next
		// readDailyRewardData finds that row and keeps today's reward marked as taken.
		if (!this.todaysRewardIsGiven) {
			this.todaysRewardIsGiven = true;

			Date now = new Date();
			SimpleDateFormat dbDateNow = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			saveDailyRewardGivenToDB(dbDateNow.format(now));
		}
	}

	/**
	 * Whether we have readen correct Daily reward data (either from phone or
	 * from server response). So basically, if this returns true, daily rewards
	 * could be given to player.
	 */
	public boolean isDailyRewardEnabled() {
		// Until server settings arrive, each call reloads preferences if they were not read yet
		// and recomputes rewardDay and the given flag from the database.
		if (!this.rewardsJsonReceived) {
			if (!this.rewardsReadFromPrefs)
				readDailyRewardSettingsFromPhone();
			init();
		}

		return this.rewardMap != null && this.rewardMap.size() > 0;
	}

	/**
	 * Deprecated. Use getRewardForDay() instead.
	 * 
	 * @see RewardSystem#getRewardForDay(int)
	 */
	@Deprecated
	public int getDailyReward() {
		int dailyReward = 0;
		// Gives 0 once today's reward is taken, or when the current day has no entry.
		if (!this.todaysRewardIsGiven) {
			Reward reward = getRewardForDay(this.rewardDay);
			if (reward != null)
				dailyReward = reward.getAmount();
		}
		return dailyReward;
	}

	/**
	 * Deprecated. Use getRewardForDay() instead.
	 * 
	 * @see RewardSystem#getRewardForDay(int)
	 */
	@Deprecated
	public int getNextDayReward() {
		int day = this.rewardDay + 1;
		// Example: rewardCycle 7 and rewardDay 7 give day 8, which Infinite rounds wrap to 1. One
		// rounds look up day 8 directly and get 0 unless the map holds that key.
		if (day > this.rewardCycle && this.rounds == RewardCycleRounds.Infinite) {
			day = 1;
		}
		Log.i("MySDK Reward System", "Going to check tomorrows reward.");
		Reward reward = getRewardForDay(day);
		if (reward != null)
			return reward.getAmount();
		else
			return 0;
	}

	/**
	 * Returns the reward which is assigned to a specific reward day.
	 */
	public Reward getRewardForDay(int rewardDay) {
		// If we're dealing with One rounds Rewards
		if (this.rounds.equals(RewardCycleRounds.One)) {
			Log.i("MySDK Reward System", "We have single round rewards.");
			// Check if we still have to give rewards, if we are on the last
			// round and already got that reward, we can't give it again
			if (this.consecutiveDay >= this.rewardCycle) {
				Log.i("MySDK Reward System", "All rewards have already been given.");
				// Returns a Reward with type "-1" and amount "0" when a One-round cycle is used up
				// or the round type is neither value. Otherwise rewardMap.get returns null for a
				// day with no entry.
				return new Reward(-1, 0);
			} else
				return rewardMap.get(rewardDay);
		}
		// If we're dealing with Infinite rounds Rewards
		else if (this.rounds.equals(RewardCycleRounds.Infinite)) {
			Log.i("MySDK Reward System", "We have infinite rewards.");
			return rewardMap.get(rewardDay);
		}

		else
			return new Reward(-1, 0);
	}

	private void init() {
		// With no settings loaded, only a log line is written, so rewardDay and
		// todaysRewardIsGiven keep their earlier values.
		if (rewardMap != null && rewardMap.size() != 0) {
			try {
				readDailyRewardData();
			} catch (Exception ex) {
				Log.e("MySDK Reward System", "Exception in initializing Daily Reward Data. " + ex.getMessage());
				ex.printStackTrace();
				ExceptionHandler.HandleException(RewardSystem.class.getName(), "init()", ex, false);
			}

			// A separate try lets the streak and rewardDay still be computed when reading the last
			// reward fails.
			try {
				getConsecutiveDayData();

				// day reward number calculations
				if (this.rewardCycle < 0)
					this.rewardDay = this.consecutiveDay;
				else if (this.rewardCycle == 0)
					this.rewardDay = 0;
				else {
					// addOn makes day 1 the first reward, or day 0 when usesDay0 is set. A
					// negative rewardCycle uses the raw streak, and 0 pins rewardDay at 0.
					int addOn = 1;
					if (this.usesDay0)
						addOn = 0;

					if (this.consecutiveDay == 0)
						this.rewardDay = addOn;
					else if ((this.consecutiveDay + addOn) % this.rewardCycle == 0)
						this.rewardDay = this.rewardCycle;
					else {
						// Example with rewardCycle 7 and addOn 1: streak 6 gives 7 % 7 == 0, so
						// day 7; streak 8 gives 9 / 7 = 1 and 9 - 7 = 2, so day 2. With addOn 0,
						// streak 0 is day 0, but later cycles run 1 to 7.
						int cycleNumber = (this.consecutiveDay + addOn) / this.rewardCycle;
						this.rewardDay = this.consecutiveDay + addOn - this.rewardCycle * cycleNumber;
					}
				}
				Log.i("MySDK Reward System", "Consecutive day is " + this.consecutiveDay + ". Reward Cycle is " + this.rewardCycle + ". Reward Day is " + this.rewardDay + ".");
			} catch (Exception ex) {
				Log.e("MySDK Reward System", "Exception in initializing Consecutive Day Data. " + ex.getMessage());
				ex.printStackTrace();
				ExceptionHandler.HandleException(RewardSystem.class.getName(), "init()", ex, false);
			}
		} else
			Log.i("MySDK Reward System", "No reward data found.");
	}

	private void initHardCodedSettings() {
		if ("hcrc".equals(Settings.Instance.getAppID().toLowerCase())) {
			this.rewardCycle = 7;
			this.usesDay0 = false;
			this.daysHaveToBeConsecutive = false;

			rewardMap.put(0, new Reward(0, 500));
			rewardMap.put(1, new Reward(0, 5000));
			rewardMap.put(2, new Reward(0, 20000));
			rewardMap.put(3, new Reward(0, 30000));
			rewardMap.put(4, new Reward(0, 50000));
			rewardMap.put(5, new Reward(0, 70000));
			rewardMap.put(6, new Reward(0, 90000));
			rewardMap.put(7, new Reward(0, 120000));
		}
	}

	/**
	 * Reading daily reward data from Database.
	 * 
	 * @throws ParseException
	 */
	private void readDailyRewardData() throws ParseException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String projection[] = { "date_time" };
		String selection = "type=?";
		// date_time is stored as yyyy-MM-dd HH:mm:ss text, so sorting it as text in descending
		// order puts the newest daily_reward_given row first.
		String sortOrder = "date_time DESC";
		String[] selectionArgs = { "daily_reward_given" };
		Cursor c = db.query("session_event", projection, selection, selectionArgs, null, null, sortOrder);

		// No reward row at all means today's reward is still open.
		if (c == null || c.getCount() == 0) {
			this.todaysRewardIsGiven = false;
			if (c != null)
				c.close();
			db.close();
		} else {
			c.moveToFirst();
			String lastRewardDay = c.getString(c.getColumnIndexOrThrow("date_time"));
			if (lastRewardDay != null && lastRewardDay.length() > 0) {
				Calendar c1 = Calendar.getInstance(); // last reward
				Calendar c2 = Calendar.getInstance(); // today

				c1.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastRewardDay));
				c2.setTime(new Date());
				// Only a row from an earlier calendar day reopens the reward. A row from today or
				// later leaves the flag as it was, which is true unless it was set false before.
				if (c1.get(Calendar.YEAR) < c2.get(Calendar.YEAR)) {
					this.todaysRewardIsGiven = false;
					Log.i("MySDK Reward System", "Todays reward has not been given based on year.");
				} else if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) < c2.get(Calendar.DAY_OF_YEAR)) {
					this.todaysRewardIsGiven = false;
					Log.i("MySDK Reward System", "Todays reward has not been given based on same year && day of year.");
				} else
					Log.i("MySDK Reward System", "Todays reward has been given.");
			}

			c.close();
			db.close();
		}
	}

	/**
	 * Reads tracked game plays from database and calculates number of
	 * consecutive days from them.
	 * 
	 * @throws ParseException
	 */
	private void getConsecutiveDayData() throws ParseException {
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		String projection[] = { "date_time" };
		String selection = "type=?";
		String sortOrder = "date_time DESC";
		String[] selectionArgs = { "session_start" };
		Cursor c = db.query("session_event", projection, selection, selectionArgs, null, null, sortOrder);

		String lastDay = null;
		// When the query returns no cursor, the previous count is kept.
		if (c != null) {
			// Recounted from scratch on every call
			this.consecutiveDay = 0;
			// Rows come newest first. Neighbouring starts on adjacent calendar days add one, and
			// starts on the same day add nothing. A larger gap ends the count, or adds one when
			// daysHaveToBeConsecutive is false. Example: starts today, today, yesterday and three
			// days ago give 1, or 2 without the consecutive rule.
			while (c.moveToNext()) {
				String currentDay = c.getString(c.getColumnIndexOrThrow("date_time"));
				// The newest row only seeds lastDay and is not counted by itself.
				if (lastDay == null) {
					lastDay = currentDay;
					continue;
				} else {
					Log.i("MySDK Reward System", "Current day: '" + currentDay + "', Last Day: '" + lastDay + "'");
					Calendar c1 = Calendar.getInstance();
					Calendar c2 = Calendar.getInstance();

					c1.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastDay));
					c2.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(currentDay));

					if (areConsecutiveDays(c1, c2)) {
						this.consecutiveDay += 1;
						Log.i("MySDK Reward System", "Found consecutive days. " + lastDay + " & " + currentDay + ". Consecutive Days total: " + this.consecutiveDay);
					} else {
						if (c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR) && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR)) {
							Log.i("MySDK Reward System", "Days have same date. Continue loop. " + lastDay + " & " + currentDay + ". Consecutive Days total: " + this.consecutiveDay);
							lastDay = currentDay;
							continue;
						} else {
							if (daysHaveToBeConsecutive) {
								Log.i("MySDK Reward System", "Not consecutive days. Breaking out. " + lastDay + " & " + currentDay + ". Consecutive Days total: " + this.consecutiveDay);
								break;
							} else {
								this.consecutiveDay += 1;
								Log.i("MySDK Reward System", "Not consecutive days but continue counting. Consecutive Days total: " + this.consecutiveDay);
							}
						}
					}

					lastDay = currentDay;
				}
			}

			c.close();
			db.close();
		}
	}

	/**
	 * Returns true if dates a and b are immediate after each other (no more
	 * than one day difference between them)
	 */
	private boolean areConsecutiveDays(Calendar a, Calendar b) {
		// Compares calendar days, not elapsed time: 23:59 and 00:01 of the next day are
		// consecutive, while two times on the same day, or two days apart, are not.
		Calendar first = null;
		Calendar second = null;

		// first
		if (a.before(b)) {
			first = a;
			second = b;
		} else {
			first = b;
			second = a;
		}

		// if this year matches
		if (first.get(Calendar.YEAR) == second.get(Calendar.YEAR)) {
			if (first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR) - 1)
				return true;
		}
		// year mismatch
		else {
			// 31st December
			if (first.get(Calendar.YEAR) == second.get(Calendar.YEAR) - 1) {
				// Across a year boundary, only 31 December followed by 1 January of the next year
				// counts.
				if (second.get(Calendar.DAY_OF_YEAR) == 1) {
					if (first.get(Calendar.MONTH) == Calendar.DECEMBER && first.get(Calendar.DAY_OF_MONTH) == 31)
						return true;
				}
			}
		}

		return false;
	}

	/**
	 * Field names match the keys of the reward JSON that Gson reads from the server and from
	 * preferences, and rewards fills rewardMap in array order.
	 */
	private class DailyRewardData {
		int reward_cycle;
		RewardCycleRounds round_type;
		boolean uses_day_0;
		boolean consecutive_days;
		Reward[] rewards;
	}

	public class RewardsGetter extends AsyncTask<String, Void, String> {
		/**
		 * Sends the request JSON to the address and returns the response body, lines joined by
		 * newlines and trimmed. On any failure it returns null, which onPostExecute treats as no
		 * new settings.
		 */
		protected String doInBackground(String... parameters) {
			String result = null;

			try {
				String json = parameters[0];
				String address = parameters[1];
				Log.i("MySDK Reward System", "RewardSystem json: " + json);
				Log.i("MySDK Reward System", "RewardSystem uri: " + address);

				HttpResponse response = HttpCaller.makeRequest(address, json);
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
				StringBuilder builder = new StringBuilder();
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line).append("\n");
				}
				reader.close();
				result = builder.toString().trim();
				Log.i("MySDK Reward System", "RewardSystem JSON received from server: " + result);
			} catch (Exception e) {
				Log.e("MySDK Reward System", "FAILURE receiving RewardSystem JSON!");
				result = null;
				ExceptionHandler.HandleException(RewardsGetter.class.getName(), "doInBackground", e, true);
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// "[]" counts as no settings. A body that fails to parse, or has no rewards array,
			// leaves the settings from preferences in place.
			if (result != null && !result.equals("[]")) {
				DailyRewardData rewardData = null;
				try {
					rewardData = new Gson().fromJson(result, DailyRewardData.class);
				} catch (Exception ex) {
					Log.e("MySDK Reward System", "Failed to parse reward JSON.");
				}
				if (rewardData != null && rewardData.rewards != null) {
					// Applied before saving because saveDailyRewardSettingsToPhone serialises the
					// current fields through getSettings.
					setSettings(rewardData);
					saveDailyRewardSettingsToPhone();
					rewardsJsonReceived = true;
				}
			}

			// Finalize reward processing even if a new JSON was not received to
			// get the reward data from phone's memory
			init();
		}
	}

	private void readDailyRewardSettingsFromPhone() {
		// The preferences file is named per app id, and the JSON stored under rewardsKey is
		// exactly what saveDailyRewardSettingsToPhone writes.
		SharedPreferences prefs = context.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
		String json = prefs.getString(rewardsKey, null);
		if (json == null) {
			Log.i("MySDK Reward System", "RewardSystem JSON data not found.");
		} else {
			DailyRewardData data = new Gson().fromJson(json, DailyRewardData.class);
			setSettings(data);
			rewardsReadFromPrefs = true;
		}
	}

	private void saveDailyRewardSettingsToPhone() {
		DailyRewardData data = getSettings();
		Type type = new TypeToken<DailyRewardData>() {
		}.getType();
		String json = new Gson().toJson(data, type);

		// Get a SharedPreferences instance
		SharedPreferences prefs = context.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);

		// Change the value
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(rewardsKey, json);
		// commit writes synchronously on the calling thread, which here is the main thread,
		// reached through onPostExecute.
		editor.commit();
	}

	private DailyRewardData getSettings() {
		DailyRewardData settings = new DailyRewardData();

		ArrayList<Reward> rewards = new ArrayList<Reward>();
		// SparseArray values come back in ascending key order, so the rewards array rebuilt here
		// reloads through setSettings under the same keys.
		for (int i = 0; i < rewardMap.size(); i++) {
			rewards.add(rewardMap.valueAt(i));
		}

		settings.rewards = rewards.toArray(new Reward[0]);
		settings.reward_cycle = rewardCycle;
		settings.round_type = rounds;
		settings.uses_day_0 = usesDay0;
		settings.consecutive_days = daysHaveToBeConsecutive;

		return settings;
	}

	private void setSettings(DailyRewardData settings) {
		// Clearing first means no entries survive from a longer earlier list.
		rewardMap.clear();
		for (int i = 0; i < settings.rewards.length; i++) {
			rewardMap.put(i, settings.rewards[i]);
		}

		rewardCycle = settings.reward_cycle;
		rounds = settings.round_type == null ? RewardCycleRounds.One : settings.round_type;
		usesDay0 = settings.uses_day_0;
		daysHaveToBeConsecutive = settings.consecutive_days;
	}

	/**
	 * Saves to db that today's reward has been given. This is used for
	 * calculating daily rewards.
	 */
	private void saveDailyRewardGivenToDB(String dateTime) {
		// Gets the data repository in write mode
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("date_time", dateTime);
		values.put("is_sent", "false");
		values.put("session_id", AnalyticsContract.SESSION_ID);
		// Shares the session_event table with session starts. getConsecutiveDayData filters on
		// type, so these rows never count toward the streak.
		values.put("type", "daily_reward_given");

		long newRowId = db.insert("session_event", "null", values);
		Log.i("MySDK Reward System", "Record " + newRowId + " OK.");
	}
}
