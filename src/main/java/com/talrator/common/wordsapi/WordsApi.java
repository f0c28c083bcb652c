package com.talrator.common.wordsapi;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.unity3d.player.UnityPlayer;

/**
 * This class offers Words API services like matching single words.
 * 
 */
public class WordsApi {
	
	/**
	 * These codes are passed to onCheckWordResultReceived. Unity receives them as the prefix of
	 * "code:message".
	 */
	public static final int SUCCESS_CODE = 0;
	public static final int ERROR_CODE_INCORRECT_JSON = 1;
	public static final int ERROR_CODE_WORD_NOT_VALID = 2;
	public static final int ERROR_CODE_WORDS_NOT_LOADED = 3;
	public static final int ERROR_CODE_SERVER_NOT_AVAILABLE = 4;
	public static final int ERROR_CODE_UNAUTHORIZED = 5;
	public static final int ERROR_CODE_NO_INTERNET = 6;
	public static final int ERROR_CODE_UNKNOWN_ERROR = 7;

	private IWordsApiCallback callback;
	private String[] allWords;

	public WordsApi(IWordsApiCallback callback) {
		this.callback = callback;
	}

	/**
	 * Sends the word to the Words API server for validation. The callback is called with a successful
	 * result code if the word is valid, else with ERROR_CODE_WORD_NOT_VALID or another error code.
	 * @param activity The activity that called this method. 
	 * @param word The word to check.
	 */
	public void checkWord(Activity activity, String word) {
		Log.i("MySDK WordsAPI", "Entering checkWord()");
		// Fired before the connectivity check, so every call gets it, even one that fails
		// immediately.
		callback.onCheckWord();

		// The request is attempted if either check reports a connection. The error is raised only
		// when both report none.
		if (!MyPhoneInfo.hasInternetConnection(activity.getApplicationContext())
				&& !MyPhoneInfo.hasFastInternetConnection(activity.getApplicationContext())) {
			callback.onCheckWordResultReceived(ERROR_CODE_NO_INTERNET,
					"No internet connection detected. Could not validate word.");
		} else {
			try {
				DataConn dc = new DataConn() {
					@Override
					protected void onPostExecute(String result) {						
						// A null result means the request failed. ErrorMessage holds the last
						// recorded exception message, which may itself be null.
						if(result==null) {
							callback.onCheckWordResultReceived(ERROR_CODE_UNKNOWN_ERROR, ErrorMessage);
							return;
						}						
						
						if(DataConn.SERVER_NOT_AVAILABLE.equals(result)) {
							callback.onCheckWordResultReceived(ERROR_CODE_SERVER_NOT_AVAILABLE, "Server not available");
						} else if (DataConn.UNAUTHORIZED_401.equals(result)) {
							callback.onCheckWordResultReceived(ERROR_CODE_UNAUTHORIZED, "Unauthorized");
						} else {
							// Any result other than the two status markers is treated as server
							// JSON.
							WordsApiSingleResult war = new Gson().fromJson(result,
									WordsApiSingleResult.class);
							Log.i("MySDK WordsAPI", war.toString());
							if (war.isValid()) {
								callback.onCheckWordResultReceived(SUCCESS_CODE, "Word valid");
							} else {
								callback.onCheckWordResultReceived(ERROR_CODE_WORD_NOT_VALID, "Word not valid");
							}
						}
						
					}
				};

				// Build the request with Gson so the word is escaped properly.
				JsonObject userJson = new JsonObject();
				userJson.addProperty("word", word);
				String userData = userJson.toString();
				
				
				// The argument order must match DataConn.doInBackground: body, URL, POST flag. The
				// result arrives later in onPostExecute on the UI thread.
				dc.execute(userData, Settings.Instance.getWordsApiCheckWordURL(), "true");

			} catch (Exception ex) {
				ExceptionHandler.HandleException(WordsApi.class.getName(), "checkWord", ex, true);
				// Any exception while building or starting the task is reported as incorrect JSON.
				callback.onCheckWordResultReceived(ERROR_CODE_INCORRECT_JSON, "Incorrect JSON");
			}
		}
	}
	
	/**
	 * This static method wraps Unity specific calls so that developer does not need to construct the callback and call {@link #checkWord(Activity, String)} manually.
	 * @param context The Android {@link Context}.
	 * @param gameObject GameObject that should handle the result.
	 * @param callback Name of the callback method to invoke.
	 * @param word The word to check.
	 */
	public static void checkWordUnity(Context context, final String gameObject, final String callback, final String word) {
		Log.i("MySDK Unity Java", "Entering checkWordUnity()");
		// context must be an Activity, or this cast throws.
		final Activity act = (Activity) context;
		IWordsApiCallback wordsCallback = new IWordsApiCallback() {
			public void onCheckWord() { }
			public void onCheckWordResultReceived(final int resultCode, final String message) {
				if (act != null) {
					act.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Unity gets a single string, for example "2:Word not valid". The code
							// ends at the first colon.
							UnityPlayer.UnitySendMessage(gameObject, callback, resultCode + ":" + message);
						}
					});
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, resultCode + ":" + message);
				}				
			}
		};
		WordsApi api = new WordsApi(wordsCallback);
		api.checkWord(act, word);
	}
	
}
