/*
 * Posts a JSON payload to a URL off the main thread; the type given to the constructor appears
 * only in log text. execute must get the JSON first and the URL second. Failures are stored and
 * passed to ExceptionHandler with tracing.
 */
package com.talrator.common;

import android.os.AsyncTask;

public class LogMessageSender extends AsyncTask<String, Void, Void> {
	private Exception exception = null;
	private String type = "";
	
	public LogMessageSender(String type) {
		this.type = type;
	}
	
	@Override
	protected Void doInBackground(String... parameters) {
		try {
			String json = parameters[0];
			String uri = parameters[1];
			Log.i("MySDK Cross-Promotion", "Send " + type + " Data: " + json + "  ||   To: " + uri);
			HttpCaller.makeRequest(uri, json);
			Log.i("MySDK Cross-Promotion", type + " Data sent");
		} catch(Exception ex) {
			this.exception = ex;
			Log.e("MySDK Cross-Promotion","FAILURE sending " + type + " data!");
			ExceptionHandler.HandleException(LogMessageSender.class.getName(), "doInBackground", ex, true);
		}
		return null;
	}

}
