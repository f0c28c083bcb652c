/*
 * Exercises cross-promotion under Robolectric. A helper starts the game on wifi and waits until
 * the promotion image is stored. The tests then show the dialog, follow Download through
 * DownloaderActivity to the install intent and the promoted game's first start, and check
 * downloads that break off. The shared callback records each answer in order, so a test reads the
 * nth answer by index. Settings.Instance is reloaded mid-test with loadJSONValues to steer which
 * case CrossPromotion meets.
 */
package com.talrator.common.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Button;

import com.google.gson.JsonParser;
import com.talrator.AppRun;
import com.talrator.common.MyStartActivity;
import com.talrator.common.Settings;
import com.talrator.common.StartUp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Cross-promotion dialogs and the promoted game's download, install and first start.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossPromotionTest {

	/**
	 * Answers in the order the callback received them, one entry per call, shared by every dialog
	 * a test opens.
	 */
	private final List<String> answers = new ArrayList<String>();

	private final ICrossPromotionDialogCallback callback = new ICrossPromotionDialogCallback() {
		public void onOK() {
			answers.add("ok");
		}

		public void onCancel() {
			answers.add("cancel");
		}

		// Errors are recorded with their code so they can be compared against the CrossPromotion
		// constants.
		public void onError(int code) {
			answers.add("error " + code);
		}
	};

	/** Starts the game on wifi; the server's settings then arrive again after initializeApp and fetch the image. */
	private Activity startGameWithCrossPromotion() throws Exception {
		Activity game = AppRun.startGameAndInitialize();
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		new StartUp().getSettings(game);
		final SharedPreferences prefs = game.getSharedPreferences("com.talrator.demo", 0);
		// The time key defaults to "0" when absent, so the wait ends once a download time for the
		// cp7 image has been saved.
		assertTrue(AppRun.waitFor(() -> !"0".equals(prefs.getString("crosspromotion_image_cp7_time", "0"))));
		return game;
	}

	@Test
	public void dialogShowsTheImageWithTwoButtons() throws Exception {
		Activity game = startGameWithCrossPromotion();

		new CrossPromotion(game, callback);
		// The "Later" button reports onOK, and the button press is sent to the server together
		// with the installation ID.
		AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Later");
		assertEquals("[ok]", answers.toString());
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("/event/campaign/buttonpress")
				&& AppRun.received().contains(Settings.Instance.getInstallationID())));

		// A second CrossPromotion reports cancel at once, without any dialog click.
		new CrossPromotion(game, callback);
		assertEquals("cancel", answers.get(1));

		// A promotion whose image cp8 was never downloaded gives the missing-files error. The
		// settings after it, which have no crosspromotion entry, give the not-loaded error.
		Settings.Instance.loadJSONValues(JsonParser.parseString("{\"settings\": {\"billing_points\": [], \"crosspromotion\": "
				+ "{\"id\": 8, \"type\": 1, \"images\": [{\"id\": \"cp8\", \"url\": \"https://events.svc-test.example/files/crosspromo.png\"}]}}}")
				.getAsJsonObject());
		new CrossPromotion(game, callback);
		assertEquals("error " + CrossPromotion.ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE, answers.get(2));

		Settings.Instance.loadJSONValues(JsonParser.parseString("{\"settings\": {\"billing_points\": []}}").getAsJsonObject());
		new CrossPromotion(game, callback);
		assertEquals("error " + CrossPromotion.ERROR_CODE_CROSS_PROMOTION_NOT_LOADED, answers.get(3));
	}

	@Test
	public void promotedGameIsDownloadedInstalledAndItsFirstStartLogged() throws Exception {
		Activity game = startGameWithCrossPromotion();
		new CrossPromotion(game, callback);
		AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Download");
		Activity downloader = AppRun.next(Duration.ZERO);
		assertTrue(downloader instanceof DownloaderActivity);
		assertTrue(AppRun.find(downloader.getWindow().getDecorView(), Button.class, "Cancel") != null);

		// A one-element array holds the intent because the lambda can only capture effectively
		// final locals.
		final Intent[] started = new Intent[1];
		assertTrue(AppRun.waitFor(() -> (started[0] = shadowOf(AppRun.app()).getNextStartedActivity()) != null));
		Intent install = started[0];
		assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
		// The install intent points at a non-empty file inside the app's own external downloads
		// directory.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		assertTrue(install.getData().getPath().startsWith(downloader.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS).getPath()));
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("/event/apkdownloadresult")));

		// Feeding RESULT_OK back to the downloader leads to an install log event, a notification
		// file named after the promoted package, and a dialog showing the localised success text.
		shadowOf(downloader).receiveResult(install, Activity.RESULT_OK, null);
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("/event/apkinstalllog")));
		File installFolder = new File(Environment.getExternalStorageDirectory(), "mysdk/install");
		File notification = new File(installFolder, "com.talrator.promoted.log");
		assertTrue(notification.exists());
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Settings.Instance.getLocalisedTexts().get("cp_apk_install_success_dialog_text"), shadowOf(offer).getMessage().toString());

		// the promoted game's first start finds its own notification file
		String source = Settings.Instance.getInstallationID();
		File own = new File(installFolder, AppRun.app().getPackageName() + ".log");
		Files.copy(notification.toPath(), own.toPath());
		game.getSharedPreferences("com.talrator.demo", 0).edit().clear().commit();
		AppRun.fresh();
		AppRun.launch(new Intent(AppRun.app(), MyStartActivity.class));
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("/event/apklaunchlog {")
				&& AppRun.received().contains(Settings.Instance.getInstallationID())));
		assertTrue(AppRun.received().contains(source));
		assertFalse(own.exists());
	}

	@Test
	public void downloadsThatBreakOffKeepNothing() throws Exception {
		Activity game = startGameWithCrossPromotion();
		SharedPreferences prefs = game.getSharedPreferences("com.talrator.demo", 0);
		// Path of the stored cp7 image, kept to show that a failed update leaves it in place.
		String image = prefs.getString("crosspromotion_image_cp7", "");
		String broken = "https://events.svc-test.example/files/broken";

		// a newer image that breaks off: the old one stays
		Settings.Instance.loadJSONValues(JsonParser.parseString("{\"settings\": {\"billing_points\": [], \"crosspromotion\": "
				+ "{\"id\": 7, \"type\": 2, \"images\": [{\"id\": \"cp7\", \"url\": \"" + broken + "\", \"update_date\": 9999999999999}]}}}")
				.getAsJsonObject());
		// The broken URL makes this download break off, so the stored path and file below must
		// stay unchanged.
		new CrossPromotion(game);
		assertTrue(AppRun.waitFor(() -> AppRun.logs("MySDK Cross-Promotion").contains("No downloaded Cross-Promotion file found")));
		assertEquals(image, prefs.getString("crosspromotion_image_cp7", ""));
		assertTrue(new File(image).exists());

		// a game whose download breaks off is not installed
		shadowOf(AppRun.app()).clearNextStartedActivities();
		// downloadUrl is static, so setting it before launch points the next download at the
		// broken address.
		DownloaderActivity.downloadUrl = broken;
		AppRun.launch(new Intent(AppRun.app(), DownloaderActivity.class));
		assertTrue(AppRun.waitFor(() -> AppRun.logs("MySDK Cross-Promotion").contains("No update apk found")));
		// No install intent is started after a download that breaks off.
		assertEquals(null, shadowOf(AppRun.app()).getNextStartedActivity());
	}
}
