/*
 * Robolectric tests that start the demo app through AppRun, initialize MySDK from its game
 * activity, and then drive MyBilling's static methods. They check three things: results gathered
 * by the two callback fields, messages logged under the app's tags, and what the events server
 * received. Each startGame begins with AppRun.fresh, which clears Settings.Instance. A test that
 * changes the manifest calls fresh and setManifestValues first, because those values are read when
 * the app's Settings are made.
 */
package com.talrator.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.talrator.AppRun;
import com.talrator.common.Consts;
import com.talrator.common.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Billing through MyBilling, as a game calls it once the demo app has started.
 */
@RunWith(RobolectricTestRunner.class)
public class MyBillingTest {

	/**
	 * JUnit creates a new instance for each test, so both lists start empty in every test.
	 */
	private final List<BillingResult> results = new ArrayList<BillingResult>();
	private final List<String> exits = new ArrayList<String>();

	/**
	 * Results are recorded as they arrive; the assertions right after doBilling show the listener
	 * is called before doBilling returns.
	 */
	private final ChinaBillingPayCallback payCallback = new ChinaBillingPayCallback(new IChinaBillingListener() {
		@Override
		public void onChinaBillingResult(BillingResult result) {
			results.add(result);
		}
	});

	/**
	 * Stores "confirm" or "cancel" so the order of the player's answers can be compared as one
	 * string.
	 */
	private final TalraTorExitCallback exitCallback = new TalraTorExitCallback(new ITalraTorExitCallbackListener() {
		@Override
		public void onConfirmExit() {
			exits.add("confirm");
		}

		@Override
		public void onCancelExit() {
			exits.add("cancel");
		}
	});

	@Test
	public void purchaseIsAnsweredUnpaidAndReported() throws Exception {
		Activity game = AppRun.startGameAndInitialize();

		// In this app run the purchase comes back as failed for the index asked for.
		MyBilling.doBilling(game, "001", payCallback);
		assertEquals(1, results.size());
		assertEquals(BillingResult.BILLING_RESULT_FAILED, results.get(0).getResultCode());
		assertEquals("001", results.get(0).getBillingIndex());
		final String report = "\"billing_index\":\"001\"";
		// The report is sent in the background, so the test polls until the billing result path,
		// the installation id and the billing index all appear.
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("/event/billingresult")
				&& AppRun.received().contains(Settings.Instance.getInstallationID())
				&& AppRun.received().contains(report)));

		// An index with no billing point still gets a failed result, and its description names the
		// index in quotes.
		MyBilling.doBilling(game, "999", payCallback);
		assertEquals(BillingResult.BILLING_RESULT_FAILED, results.get(1).getResultCode());
		assertTrue(results.get(1).getDesc().contains("'999'"));

		MyBilling.doBillingUnity(game, "002", "Shop", "OnBilled");
		String unity = AppRun.logs("UnityPlayer stand-in");
		assertTrue(unity, unity.contains("UnitySendMessage Shop.OnBilled: "));
		// Takes the text from the first '{' to the first '}' as the JSON message sent to
		// Shop.OnBilled.
		String json = unity.substring(unity.indexOf("{"), unity.indexOf("}") + 1);
		assertEquals("002", JsonParser.parseString(json).getAsJsonObject().get("billingIndex").getAsString());
	}

	@Test
	public void billingPointsComeFromTheShippedFileAndServerSwitches() throws Exception {
		AppRun.startGameAndInitialize();

		// These values come from the billing points file shipped with the app.
		assertEquals("2.00", MyBilling.getPriceForBillingIndex("001"));
		assertEquals(350, MyBilling.getAmountForBillingIndex("002"));
		assertEquals("10", MyBilling.getNormalDiscountForBillingIndex("002"));
		assertTrue(MyBilling.isBillingIndexEnabled("001"));
		// the server's settings, loaded before the biller was set, switch 003 off
		assertFalse(MyBilling.isBillingIndexEnabled("003"));
		// settings loaded after it switch 002 off
		Settings.Instance.loadJSONValues(JsonParser.parseString(
				"{\"settings\": {\"billing_points\": [{\"name\": \"002\", \"enabled\": false}]}}").getAsJsonObject());
		assertFalse(MyBilling.isBillingIndexEnabled("002"));

		// The same unknown index gives false, null and 0 from the three queries.
		assertFalse(MyBilling.isBillingIndexEnabled("999"));
		assertNull(MyBilling.getPriceForBillingIndex("999"));
		assertEquals(0, MyBilling.getAmountForBillingIndex("999"));
		// Changes the wrapper's own point object, so the next amount query parses "lots" and falls
		// back to 0.
		MyBilling.biller.billing.getBillingPoint("001").setAmount("lots");
		assertEquals(0, MyBilling.getAmountForBillingIndex("001"));

		assertEquals(2, MyBilling.isMusicEnabled());
		assertEquals("ChinaMobile", MyBilling.getOperatorID());
	}

	@Test
	public void anUnknownCdmaOperatorGivesTheDefaultOperator() throws Exception {
		// Set before the app starts, so operator detection sees an unknown CDMA code and falls
		// back to the default operator.
		ShadowSystemProperties.override("ro.cdma.home.operator.numeric", "31000");
		AppRun.startGameAndInitialize();
		assertEquals("ChinaMobile", MyBilling.getOperatorID());
	}

	@Test
	public void cmccTestingPassedComesFromTheServer() throws Exception {
		AppRun.fresh();
		// Builds Settings without running the app, so no server settings have loaded and the flag
		// is still false.
		new Settings(AppRun.app());
		assertFalse(MyBilling.isCMCCTestingPassed());
		AppRun.startGameAndInitialize();
		assertTrue(MyBilling.isCMCCTestingPassed());
	}

	@Test
	public void iapGiftsDownloadedAtStartAreRead() throws Exception {
		AppRun.startGameAndInitialize();
		// The gifts are downloaded in the background after start-up, so the test waits until the
		// map has entries.
		assertTrue(AppRun.waitFor(() -> !Settings.Instance.getIAPGiftDatas().isEmpty()));

		assertEquals(20, MyBilling.getIAPGiftAmountForBillingIndex("001"));
		assertTrue(MyBilling.isIAPGiftEnabledForBillingIndex("001"));
		assertEquals("20 gems free", MyBilling.getIAPGiftText("001"));
		long remaining = MyBilling.getIAPGiftRemainingTimeForBillingIndex("001");
		// Checked as a window from 3500 to 3600 to allow for the time between the download and
		// this query.
		assertTrue(remaining > 3500 && remaining <= 3600);
		assertFalse(MyBilling.isIAPGiftEnabledForBillingIndex("002"));

		assertFalse(MyBilling.isIAPGiftDialogShownForBillingIndex("001"));
		// The flag is kept on the gift object itself, so it reads back true from the same Settings
		// map.
		MyBilling.setIAPGiftDialogShownForBillingIndex("001", true);
		assertTrue(MyBilling.isIAPGiftDialogShownForBillingIndex("001"));

		// These are the neutral values that any index without a gift returns.
		assertEquals(0, MyBilling.getIAPGiftAmountForBillingIndex("003"));
		assertFalse(MyBilling.isIAPGiftEnabledForBillingIndex("003"));
		assertNull(MyBilling.getIAPGiftText("003"));
	}

	@Test
	public void exitAsksThePlayer() throws Exception {
		Activity game = AppRun.startGameAndInitialize();

		MyBilling.exit(game, exitCallback);
		// The negative button gives the cancel answer and the positive button gives confirm, as
		// the recorded "[cancel, confirm]" shows.
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		MyBilling.exit(game, exitCallback);
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[cancel, confirm]", exits.toString());

		MyBilling.exitUnity(game, "Menu", "OnExit");
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		MyBilling.exitUnity(game, "Menu", "OnExit");
		clickLatestDialog(DialogInterface.BUTTON_NEGATIVE);
		String unity = AppRun.logs("UnityPlayer stand-in");
		// exitUnity sends 1 for confirm and 0 for cancel, in the order the buttons were clicked.
		assertTrue(unity, unity.contains("Menu.OnExit: 1\nUnitySendMessage Menu.OnExit: 0"));
	}

	@Test
	public void exitWithOperatorScreensShowsTheChinaMobileExitScreen() throws Exception {
		AppRun.fresh();
		// startGame calls fresh again, but fresh only clears Settings, so this manifest change
		// stays in effect.
		AppRun.setManifestValues("screens=1");
		Activity game = AppRun.startGameAndInitialize();

		MyBilling.exit(game, exitCallback);
		// The operator's exit screen is shown, and the confirmation dialog still follows it.
		assertTrue(AppRun.logs("GameInterface stand-in").contains("exit screen shown"));
		clickLatestDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[confirm]", exits.toString());
	}

	@Test
	public void moreGamesGoToChinaMobileOnly() throws Exception {
		Activity game = AppRun.startGameAndInitialize();

		MyBilling.viewMoreGames(game);
		assertTrue(AppRun.logs("GameInterface stand-in").contains("viewMoreGames asked"));
		// A store other than the default is refused with an "unsupported Game Store" log.
		MyBilling.viewMoreGames(game, Consts.GameStore.Unicom);
		assertTrue(AppRun.logs("MySDK Billing Java").contains("unsupported Game Store Unicom"));
	}

	@Test
	public void pauseShowsTheVideoAdSwitchedOnByTheServer() throws Exception {
		AppRun.startGameAndInitialize();

		// The video ad shows because the server settings switched it on.
		MyBilling.onGameEventPauseGame();
		assertTrue(AppRun.logs("VideoInterstitial stand-in").contains("displayAd: video ad shown"));
	}

	@Test
	public void billingErrorsAreReportedWhenSendExceptionsIsOn() throws Exception {
		AppRun.startGameAndInitialize();

		// Reports reach the sdkerror endpoint in the background, so the test polls for the
		// message.
		ExceptionHandler.HandleException("BillingTest", "billingErrorReport", new IllegalStateException("billing went wrong"), false);
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("billing went wrong")));
		assertTrue(AppRun.received().contains("/event/sdkerror"));

		// a NullPointerException has no message
		ExceptionHandler.HandleException("BillingTest", "billingNullReport", new NullPointerException(), false);
		// Without a message the test waits for the method name, which the report still carries.
		assertTrue(AppRun.waitFor(() -> AppRun.received().contains("billingNullReport")));
	}

	/**
	 * Idles first so that a dialog posted by exit is showing, then again so that the click's
	 * callbacks have run before the caller checks them.
	 */
	private static void clickLatestDialog(int button) {
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
