/*
 * Robolectric tests of the default channel as the game reaches it. loginWith switches multi-user
 * support on in the manifest and runs the start chain, which stops at the ChannelSplash login
 * screen. It then presses an account button to reach the game activity, initializes MySDK, and
 * swaps the channel's listeners for one that records events as "id param" strings. The other tests
 * start the game with the default manifest, where the guest plays. Timed events are driven by
 * advancing the main looper.
 */
package com.talrator.channels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;

import com.talrator.AppRun;
import com.talrator.billing.MyBilling;
import com.talrator.common.Settings;
import com.talrator.unity.MyMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The default channel's login, logout and sharing, as a game reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	/**
	 * Holds one "eventId param" string per channel event, in arrival order.
	 */
	private final List<String> events = new ArrayList<String>();

	/** Runs the multi-user start chain to the login screen, presses the button, initializes MySDK from the game. */
	private Activity loginWith(String button) throws Exception {
		// fresh must run before setManifestValues so that Settings is made afterwards from the
		// changed manifest.
		AppRun.fresh();
		AppRun.setManifestValues("support_multiuser=true");
		Activity login = AppRun.startGame(new ArrayList<String>());
		// With multi-user on, startGame finds no screen after the login screen and returns it.
		assertTrue(login instanceof ChannelSplash);
		for (String name : new String[] { "Account 1", "Account 2", "Delayed login", "No Account", "Delayed Fail" }) {
			assertTrue(name, AppRun.find(login.getWindow().getDecorView(), Button.class, name) != null);
		}
		AppRun.click(login.getWindow().getDecorView(), button);
		// Duration.ZERO is enough because the click has already asked for the game activity.
		Activity game = AppRun.next(Duration.ZERO);
		assertTrue(game instanceof MyMainActivity);
		MyBilling.initializeApp(game);
		// Clearing first means only the recorder added next receives events from here on.
		Settings.Instance.getChannelSdk().cleanListeners();
		Settings.Instance.getChannelSdk().addListener(new IChannelEventListener() {
			@Override
			public void onChannelEvent(int eventId, Object param) {
				events.add(eventId + " " + param);
			}
		});
		return game;
	}

	@Test
	public void loginScreenAccountStartsTheGameAsThatUser() throws Exception {
		loginWith("Account 1");
		// The "Account 1" button logs in as auth1-12345.
		assertEquals("auth1-12345", Channel.userUniqueIdentifier);
		assertTrue(MyBilling.getCurrentUserInfo().contains("\"user_unique_identifier\":\"auth1-12345\""));
	}

	@Test
	public void delayedLoginAndFailFireTheirEventsAfterFiveSeconds() throws Exception {
		loginWith("Delayed login");
		// After 4900 ms nothing has fired; 100 ms more brings the delayed login event exactly at 5
		// s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertTrue(events.isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(1, events.size());
		assertTrue(events.get(0), events.get(0).startsWith("11 ") && events.get(0).contains("auth3-12345"));

		events.clear();
		// The second login runs a whole new app run, so events was cleared by hand before it.
		loginWith("Delayed Fail");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals(1, events.size());
		assertTrue(events.get(0).startsWith("12 "));
	}

	@Test
	public void withoutMultiUserTheGuestPlays() throws Exception {
		Activity game = AppRun.startGameAndInitialize();
		assertTrue(MyBilling.getCurrentUserInfo().contains("\"auth_partner\":\"guest\""));

		// Without multi-user support, logout only shows a toast.
		MyBilling.doLogout(game);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Logout stub called. Multi-account support is off"));
	}

	@Test
	public void logoutOffersToSwitchAccount() throws Exception {
		Activity game = loginWith("Account 1");

		MyBilling.doLogout(game);
		// Switching accounts fires a logout (20) for the old user and then a login (11) for the
		// new one.
		AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Account 2");
		assertEquals(2, events.size());
		assertTrue(events.get(0).startsWith("20 ") && events.get(0).contains("auth1-12345"));
		assertTrue(events.get(1).startsWith("11 ") && events.get(1).contains("auth2-12345"));

		MyBilling.doLogout(game);
		AppRun.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Cancel");
		// After Cancel the fourth recorded event is "cancelled" (13), and the user identifier is
		// cleared to an empty string.
		assertTrue(events.get(3).startsWith("13 "));
		assertEquals("", Channel.userUniqueIdentifier);
	}

	@Test
	public void shareOpensAChooserWithTextAndImage() throws Exception {
		Activity game = AppRun.startGameAndInitialize();

		MyBilling.SharePictureAndText(game, "My best score", "/sdcard/score.png");
		// The chooser is recorded as the next started activity because SharePictureAndText starts
		// it directly.
		Intent chooser = shadowOf(AppRun.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The share intent travels inside the chooser as its EXTRA_INTENT extra.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("My best score", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(new File("/sdcard/score.png")), share.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
