/*
 * Reports exceptions to a remote error URL: HandleException builds a JSON payload from Settings,
 * device info and the stack trace, escapes text fields through makeSafeJSON and posts it on a
 * background AsyncTask. Sending happens only when Settings.Instance exists and sendExceptions is
 * on, while local stack trace printing depends only on the flag.
 */
package com.talrator.billing;

import android.os.AsyncTask;

import com.talrator.common.HttpCaller;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * MySDK talrator-billing exception handler
 *
 */
class ExceptionHandler {

	/**
	 * Sent as additional_info to name the reporting package.
	 */
	private static String packageName = "com.talrator.billing";

	/**
	 * Send exceptions to MySDK server.
	 * Will still print stacktrace, if printStackTrace -flag is set to true.
	 */
	static void HandleException(String className, String methodName,
			Exception ex, boolean printStackTrace) {

		if (Settings.Instance != null && Settings.Instance.sendExceptions()) {
			try {

				final StringWriter result = new StringWriter();
				final PrintWriter printWriter = new PrintWriter(result);

				// Captures the whole stack trace as text for the stack_trace field.
				ex.printStackTrace(printWriter);

				StringBuilder json = new StringBuilder();

				json.append("{");

				// The device object is added only when phone info exists, with a trailing comma so
				// "error" can follow.
				if (MyPhoneInfo.Instance != null) {
					json.append("\"device\" : ")
							.append(MyPhoneInfo.Instance.toJSON()).append(",");
				}

				json.append("\"error\":{");
				json.append("\"installation_long\":\""
						+ Settings.Instance.getInstallationID() + "\",");
				json.append("\"app\":\"" + Settings.Instance.getAppID() + "\",");
				json.append("\"additional_info\":\"packageName="
						+ makeSafeJSON(packageName) + "\",");
				json.append("\"message\":\""
						+ makeSafeJSON(ex.getLocalizedMessage()) + "\",");
				json.append("\"method_name\":\"" + makeSafeJSON(methodName)
						+ "\",");
				json.append("\"stack_trace\":\""
						+ makeSafeJSON(result.toString()) + "\",");
				json.append("\"filename\":\"" + makeSafeJSON(className)
						+ ".java\"");
				json.append("}");
				json.append("}");

				Log.i("MySDK Billing Java", json.toString());

				// The order must match doInBackground: JSON first, then URL.
				new SendError().execute(json.toString(),
						Settings.Instance.getErrorURL());

			} catch (Exception e) {
				// Any failure while building or sending is swallowed, so reporting never throws
				// into the caller.
				e.printStackTrace();
			}
		}

		if (printStackTrace) {
			ex.printStackTrace();
		}

	}

	/**
	 * Make json string safe(ish) by replacing special characters
	 */
	private static String makeSafeJSON(String original) {

		// Null becomes empty, so a missing message gives "message":"".
		if (original == null) {
			return "";
		}
		// Backslashes go first; doing them later would double the escapes added for the other
		// characters. A newline, for example, becomes backslash n.
		return original.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n")
				.replace("\t", "\\t").replace("\r", "\\r")
				.replace("\b", "\\b").replace("\f", "\\f")
				.replace("\"", "\\\"");
	}

	/**
	 * Sends an error JSON to SDK server URL.
	 * 
	 * Params: 1. jsonStr 2. uri
	 * 
	 */
	static class SendError extends AsyncTask<String, Void, Void> {

		/**
		 * Set on the background thread and read in onPostExecute on the UI thread.
		 */
		private Exception exception = null;

		@Override
		protected Void doInBackground(String... parameters) {

			try {

				String jsonStr = parameters[0];
				String uri = parameters[1];

				HttpCaller.makeRequest(uri, jsonStr);

			} catch (Exception e) {
				exception = e;
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// A failed send is only logged and not retried.
			if (exception != null) {
				Log.e("MySDK Billing Java", "FAILURE in sending Exception!");
				exception.printStackTrace();
			}
		}

	}
}
