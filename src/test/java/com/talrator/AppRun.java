package com.talrator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.talrator.common.Settings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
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
		Settings.Instance = null;
	}

	/** Adds or replaces keys of the manifest's MySDK meta-data, before the app's Settings are made. */
	public static void setManifestValues(String... keyValues) {
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		String value = info.applicationInfo.metaData.getString(SETTINGS_KEY);
		for (String kv : keyValues) {
			value = value.replaceAll("(^|;)" + kv.split("=")[0] + "=[^;]*", "") + ";" + kv;
		}
		info.applicationInfo.metaData.putString(SETTINGS_KEY, value.replaceAll(";;+", ";").replaceAll("^;", ""));
	}

	/** Starts the activity from the intent, as Android would. */
	@SuppressWarnings("unchecked")
	public static Activity launch(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		System.out.println("Screen: " + cls.getName());
		return controller.get();
	}

	/** Starts the next activity that the app asked for, letting up to the given time pass for it. */
	public static Activity next(Duration wait) throws ClassNotFoundException {
		Intent intent = null;
		for (long waited = 0; intent == null && waited <= wait.toMillis(); waited += 100) {
			intent = shadowOf(app()).getNextStartedActivity();
			if (intent == null) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			}
		}
		return intent == null ? null : launch(intent);
	}

	/** Lets the main looper and the background tasks run until the condition holds or 20 s pass. */
	public static boolean waitFor(BooleanSupplier condition) {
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
