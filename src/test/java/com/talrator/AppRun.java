package com.talrator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.talrator.billing.MyBilling;
import com.talrator.common.MyStartActivity;
import com.talrator.common.Settings;
import com.talrator.unity.MyMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the demo app as Android would under Robolectric: the application from the manifest,
 * activities started from the intents that the running one records.
 */
public final class AppRun {

	public static final String SETTINGS_KEY = "com_talrator_mysdk_settings";

	private AppRun() {
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Fresh SDK state for a new app run; prints the log. */
	public static void fresh() {
		ShadowLog.stream = System.out;
		// Clearing the singleton makes the next launch build Settings anew from the manifest.
		Settings.Instance = null;
	}

	/** Adds or replaces keys of the manifest's MySDK meta-data, before the app's Settings are made. */
	public static void setManifestValues(String... keyValues) {
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		String value = info.applicationInfo.metaData.getString(SETTINGS_KEY);
		for (String kv : keyValues) {
			// Drops any earlier entry for the key, then appends the new one. The key is read as a
			// regex. Example: "a=1;b=2" with "a=3" gives ";b=2;a=3", which is cleaned below to
			// "b=2;a=3".
			value = value.replaceAll("(^|;)" + kv.split("=")[0] + "=[^;]*", "") + ";" + kv;
		}
		info.applicationInfo.metaData.putString(SETTINGS_KEY, value.replaceAll(";;+", ";").replaceAll("^;", ""));
	}

	/** Starts the activity from the intent, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		// The intent must name its component.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() takes the activity through create, start and resume to visible, as a real start
		// would.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		System.out.println("Screen: " + cls.getName());
		return controller.get();
	}

	/** Starts the next activity that the app asked for, letting up to the given time pass for it. */
	public static Activity next(Duration wait) throws ClassNotFoundException {
		Intent intent = null;
		// Polls every 100 ms of looper time. A 3 s wait gives up to 31 checks, and Duration.ZERO
		// still gives one.
		for (long waited = 0; intent == null && waited <= wait.toMillis(); waited += 100) {
			intent = shadowOf(app()).getNextStartedActivity();
			if (intent == null) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
		return intent == null ? null : launch(intent);
	}

	/**
	 * Runs the app from its launcher until the game activity runs, as a game starts, letting the
	 * server settings arrive first. The screens before the game are added to the list; answers the
	 * game activity, or the last screen when none follows.
	 */
	public static Activity startGame(List<String> screens) throws ClassNotFoundException {
		fresh();
		Activity screen = launch(new Intent(app(), MyStartActivity.class));
		// Real time passes here for the background settings download, so the screens that follow
		// run with those settings.
		waitFor(() -> Settings.Instance.isJsonRead());
		// Ends at the game activity, or when no activity is asked for within 3 s.
		while (!(screen instanceof MyMainActivity)) {
			screens.add(screen.getClass().getSimpleName());
			Activity next = next(Duration.ofSeconds(3));
			if (next == null) {
				break;
			}
			screen = next;
		}
		return screen;
	}

	/** Starts the game and initializes MySDK from it, as the game does. */
	public static Activity startGameAndInitialize() throws ClassNotFoundException {
		Activity game = startGame(new ArrayList<String>());
		MyBilling.initializeApp(game);
		return game;
	}

	/** What the stand-in events server received at its log endpoints: a "path body" line each. */
	public static String received() {
		try {
			URLConnection connection = new URL("https://events.svc-test.example/standin/received").openConnection();
			try (InputStream in = connection.getInputStream()) {
				StringBuilder all = new StringBuilder();
				// The body must be a JSON array of strings.
				for (JsonElement entry : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonArray()) {
					all.append(entry.getAsString()).append('\n');
				}
				return all.toString();
			}
		} catch (IOException ex) {
			// Unchecked so the method can be called inside BooleanSupplier lambdas.
			throw new UncheckedIOException(ex);
		}
	}

	/** Clicks the button with the text in the view tree. */
	public static void click(View root, String text) {
		Button button = find(root, Button.class, text);
		if (button == null) {
			throw new AssertionError("No button " + text);
		}
		button.performClick();
		// Idles so the work the click posted has run before the caller checks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first view of the class in the tree whose text holds the given text. */
	public static <T extends TextView> T find(View view, Class<T> cls, String text) {
		// Searches depth first, parent before children. An empty text matches any view of the
		// class.
		if (cls.isInstance(view) && ((TextView) view).getText().toString().contains(text)) {
			return cls.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = find(((ViewGroup) view).getChildAt(i), cls, text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The messages logged under the tag. */
	public static String logs(String tag) {
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			all.append(item.msg).append('\n');
		}
		return all.toString();
	}

	/** Lets the main looper and the background tasks run until the condition holds or 20 s pass. */
	public static boolean waitFor(BooleanSupplier condition) {
		// 400 rounds of 50 ms make the 20 s. The real sleep lets background threads run, and an
		// interrupt ends the wait as false.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return false;
	}
}
