/*
 * Stand-in for China Mobile's billing SDK (cn.cmgame.billing.api.GameInterface), which the game brings.
 * No payment is ever made: doBilling always answers unpaid (code 2, failed).
 * viewMoreGames and exitApp log that they were asked; exit shows a plain two-button dialog.
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

public class GameInterface {

	private static final String TAG = "GameInterface stand-in";

	/** The result code of an unpaid billing */
	public static final int BILLING_RESULT_UNPAID = 2;

	public interface IPayCallback {
		void onResult(int code, String payCode, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	public static void initializeApp(Activity activity) {
		Log.i(TAG, "initializeApp " + activity.getClass().getName());
	}

	public static void doBilling(Context context, boolean useSMS, boolean isRepeated, String payCode,
			String cpParam, IPayCallback callback) {
		Log.i(TAG, "doBilling " + payCode + ": unpaid");
		// This always reports unpaid at once and shows no payment screen, unlike the real billing
		// SDK.
		callback.onResult(BILLING_RESULT_UNPAID, payCode, "unpaid");
	}

	public static void viewMoreGames(Context context) {
		Log.i(TAG, "viewMoreGames asked");
	}

	public static void exitApp() {
		Log.i(TAG, "exitApp asked");
	}

	public static void exit(Context context, final GameExitCallback callback) {
		Log.i(TAG, "exit screen shown");
		new AlertDialog.Builder(context)
				.setMessage("China Mobile exit")
				.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onConfirmExit();
					}
				})
				.setNegativeButton("Back", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						callback.onCancelExit();
					}
				})
				.show();
	}
}
