/*
 * Robolectric tests of PromoCodeSystem after the demo app has started. The check helper passes a
 * code with a callback that records the result, then waits until the result arrives, because
 * checks finish in the background. Used codes are remembered in a local file and also by the
 * server, so one case is refused even after the file is deleted. The Unity dialog path is driven
 * by filling and confirming the AlertDialog and reading the message logged under the UnityPlayer
 * tag.
 */
package com.talrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.talrator.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Promo codes checked on the phone and by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoCodeSystemTest {

	private final List<PromoCodeSystem.PromoCodeResult> results = new ArrayList<PromoCodeSystem.PromoCodeResult>();

	/**
	 * Clears earlier results first so that results.get(0) is the answer to this call.
	 */
	private PromoCodeSystem.PromoCodeResult check(PromoCodeSystem codes, String code) {
		results.clear();
		codes.checkPromoCode(code, new PromoCodeSystem.PromoCodeCallback() {
			@Override
			public void onResultReceived(PromoCodeSystem.PromoCodeResult result) {
				results.add(result);
			}
		});
		assertTrue(AppRun.waitFor(() -> !results.isEmpty()));
		return results.get(0);
	}

	@Test
	public void codesAreCheckedAndUsedOnce() throws Exception {
		Activity game = AppRun.startGameAndInitialize();
		PromoCodeSystem codes = new PromoCodeSystem(game);

		// An empty code and an unknown code are refused with the messages "empty" and "invalid".
		assertEquals("empty", check(codes, "").getError_message());
		assertEquals("invalid", check(codes, "NO-SUCH-CODE").getError_message());

		PromoCodeSystem.PromoCodeResult welcome = check(codes, "WELCOME");
		// An accepted code has an empty error message and carries its rewards.
		assertEquals("", welcome.getError_message());
		assertEquals(1, welcome.getRewards().length);
		assertEquals(100, welcome.getRewards()[0].getAmount());

		codes.setPromoCodeUsed("WELCOME");
		// A fresh PromoCodeSystem sees the code as used, so the used state is read back from the
		// phone's storage.
		assertEquals("used", check(new PromoCodeSystem(game), "WELCOME").getError_message());
		// another phone: the server knows the code was used
		game.deleteFile("usedpromocodes");
		// With the local record gone, the server still refuses the code and returns no rewards.
		PromoCodeSystem.PromoCodeResult again = check(new PromoCodeSystem(game), "WELCOME");
		assertEquals("used", again.getError_message());
		assertEquals(0, again.getRewards().length);
	}

	@Test
	public void unityDialogSendsTheResultJson() throws Exception {
		Activity game = AppRun.startGameAndInitialize();

		PromoCodeSystem.showDefaultDialogUnity(game, "Promo", "OnCode");
		AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
		// Searching for "" matches the first EditText, since every text contains the empty string.
		AppRun.find(input.getWindow().getDecorView(), EditText.class, "").setText("SPRING");
		input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertTrue(AppRun.waitFor(() -> AppRun.logs("UnityPlayer stand-in").contains("Promo.OnCode")));
		// The whole log under the tag is compared, so exactly this one message must have been
		// sent.
		assertEquals("UnitySendMessage Promo.OnCode: {\"promo_code\":\"SPRING\",\"error_message\":\"\",\"rewards\":"
				+ "[{\"type\":\"gems\", \"value\":\"30\"},{\"type\":\"lives\", \"value\":\"3\"}]}\n",
				AppRun.logs("UnityPlayer stand-in"));
	}
}
