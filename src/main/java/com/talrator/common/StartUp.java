/*
 * Fetches settings from a server without blocking the caller: getSettings reads the activation
 * JSON and URL from Settings.Instance and hands both to a SettingsGetter AsyncTask. On the
 * background thread the task posts the JSON to the URL through HttpCaller, reads the response body
 * as UTF-8 text, parses it with Gson and passes the resulting object to
 * Settings.Instance.loadJSONValues. Any failure is stored in the task's exception field and
 * reported to ExceptionHandler.
 */
package com.talrator.common;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;

public class StartUp {

	private Activity parent;

	public void getSettings(Activity act) {
		String params = Settings.Instance.toActivationJSON();
		String url = Settings.Instance.getActivationURL();

		SettingsGetter sg = new SettingsGetter();
		// Argument order matters: doInBackground reads the JSON body at index 0 and the URL at
		// index 1.
		sg.execute(params, url);
	}

	class SettingsGetter extends AsyncTask<String, Void, Void> {

		private Exception exception = null;
		private JsonObject json = null;

		@Override
		protected Void doInBackground(String... parameters) {

			try {
				String jsonStr = parameters[0];
				String uri = parameters[1];

				Log.i("MySDK Common Java", "Ask for Settings json: " + jsonStr);
				Log.i("MySDK Common Java", "Ask for Settings uri: " + uri);

				HttpResponse result = HttpCaller.makeRequest(uri, jsonStr);

				BufferedReader reader = new BufferedReader(
						new InputStreamReader(result.getEntity().getContent(),
								"UTF-8"));

				StringBuilder builder = new StringBuilder();
				// readLine drops line terminators, so a newline is appended back after each line
				// before the text is parsed.
				for (String line = null; (line = reader.readLine()) != null;) {
					builder.append(line).append("\n");
				}
				reader.close();

				Log.i("MySDK Common Java", "Settings JSON received from server: "
						+ builder.toString());

				JsonParser parser = new JsonParser();

				// The cast throws ClassCastException when the top-level value is not an object,
				// for example a JSON array; the final catch block handles that case.
				json = (JsonObject) parser.parse(builder.toString());

				if (json != null) {
					Log.i("MySDK Common Java", "Going to load JSON values.");

					Settings.Instance.loadJSONValues(json);
				}

			} catch (UnsupportedEncodingException e) {
				exception = e;
				Log.e("MySDK Common Java", "FAILURE receiving Settings JSON!");
				ExceptionHandler.HandleException(SettingsGetter.class.getName(),
						"doInBackground", e, true);
			} catch (IllegalStateException e) {
				exception = e;
				Log.e("MySDK Common Java", "FAILURE receiving Settings JSON!");
				ExceptionHandler.HandleException(SettingsGetter.class.getName(),
						"doInBackground", e, true);
			} catch (IOException e) {
				exception = e;
				Log.e("MySDK Common Java", "FAILURE receiving Settings JSON!");
				ExceptionHandler.HandleException(SettingsGetter.class.getName(),
						"doInBackground", e, true);
			} catch (Exception e) {
				exception = e;
				Log.e("MySDK Common Java", "FAILURE receiving Settings JSON!");
				ExceptionHandler.HandleException(SettingsGetter.class.getName(),
						"doInBackground", e, true);
			}

			return null;
		}

		protected void onPostExecute() {
		}
	}

}
