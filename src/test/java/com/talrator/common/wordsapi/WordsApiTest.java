/*
 * Checks words against the words server through WordsApi, whose callback records each result as
 * "code:message". The check helper clears that list, starts one check and waits for the first
 * result, so checks run one at a time. The Unity path is checked through the message UnityPlayer
 * logs, and the offline case by the code prefix alone.
 */
package com.talrator.common.wordsapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talrator.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Words checked by the words server.
 */
@RunWith(RobolectricTestRunner.class)
public class WordsApiTest {

	private final List<String> answers = new ArrayList<String>();

	private final WordsApi words = new WordsApi(new IWordsApiCallback() {
		@Override
		public void onCheckWord() {
		}

		@Override
		public void onCheckWordResultReceived(int code, String message) {
			answers.add(code + ":" + message);
		}
	});

	private String check(Activity game, String word) {
		answers.clear();
		words.checkWord(game, word);
		assertTrue(AppRun.waitFor(() -> !answers.isEmpty()));
		return answers.get(0);
	}

	@Test
	public void wordsAreCheckedByTheServer() throws Exception {
		Activity game = AppRun.startGameAndInitialize();

		assertEquals(WordsApi.SUCCESS_CODE + ":Word valid", check(game, "Banana"));
		assertEquals(WordsApi.ERROR_CODE_WORD_NOT_VALID + ":Word not valid", check(game, "bananna"));

		WordsApi.checkWordUnity(game, "Board", "OnWord", "cherry");
		// The Unity form delivers the same code:message text to the named object and method.
		assertTrue(AppRun.waitFor(() -> AppRun.logs("UnityPlayer stand-in").contains("UnitySendMessage Board.OnWord: 0:Word valid")));

		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network counts as no internet; only the code prefix is checked, not the
		// message.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(check(game, "apple").startsWith(WordsApi.ERROR_CODE_NO_INTERNET + ":"));
	}
}
