/*
 * Builds a JSON error report and posts it in the background when Settings.Instance exists and
 * exception sending is enabled. The report pairs device info from MyPhoneInfo.Instance with app
 * identifiers from Settings and the exception's message and stack trace. SendError posts it to
 * Settings' error URL through HttpCaller. Printing the stack trace depends only on the trace
 * argument.
 */
package com.talrator.common;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

public class ExceptionHandler {
	private static final String packageName = "com.talrator.common";
	
	static public void HandleException(String className, String methodName, Exception ex, boolean trace) {
		if(Settings.Instance != null) {
			if (Settings.Instance.sendExceptions()) {
				try {
				    StringWriter sw = new StringWriter();
				    PrintWriter pw = new PrintWriter(sw);
				    // Captures the full stack trace as text so it can travel as one JSON string
				    // field.
				    ex.printStackTrace(pw);
				    
				    Map<String,Map> data =     new HashMap<String,Map>();
					Map<String,String> error = new HashMap<String,String>();
					// If MyPhoneInfo.Instance was never created, this throws, the catch below
					// handles it, and no report is sent.
					data.put("device", 		MyPhoneInfo.Instance.getInfo());
					
					error.put("installation_long",   Settings.Instance.getInstallationID());  // Installation ID
					error.put("app",                 Settings.Instance.getAppID());           // App ID
					error.put("cp",                  Settings.Instance.getVendorID());        // Vendor ID			
					error.put("version_name",        Settings.Instance.getGameVersionName());
					error.put("version_code",        Settings.Instance.getGameVersionCode());
					error.put("android_id",          Settings.Instance.getAndroidID());  
					error.put("additional_info",     packageName);       
					error.put("message",		 ex.getLocalizedMessage());    
					error.put("method_name",         methodName);        
					error.put("stack_trace",         sw.toString());     
					error.put("filename",            className);
					
					data.put("error", error);
				
					Gson gson = new Gson();
					String json = gson.toJson(data, Map.class);
					
					Log.i("MySDK Common Java", json);
					new SendError().execute(json, Settings.Instance.getErrorURL());
					
				} catch (Exception e) {
					// An exception while building or queuing the report is printed here and is not
					// passed to the caller.
					e.printStackTrace();
				}
			}
		}
		
	
    	// Printing does not depend on sending, so it also happens when Settings.Instance is null
    	// or sending is disabled.
    	if (trace)
    		ex.printStackTrace();
	}    
	
	private static String makeSafeJSON(String str)
	{
		str = str.replace("\r","\\r");
		str = str.replace("\n","\\n");
		str = str.replace("\t","\\t");
		str = str.replace("\r","\\r");
		str = str.replace("\b","\\b");
		str = str.replace("\f","\\f");
		str = str.replace("\"","\\\"");
		str = str.replace("\\","\\\\");
		return str;
	}
	
	/**
	 * Expects the JSON as the first parameter and the URL as the second. The POST runs off the
	 * main thread, and any failure is kept for onPostExecute, which runs on the main thread and
	 * logs it.
	 */
	static class SendError extends AsyncTask<String, Void, Void> {
		private Exception exception = null;
		
		@Override
		protected Void doInBackground(String... parameters) {
			try {
				String json = parameters[0];
				String uri = parameters[1];
				HttpCaller.makeRequest(uri, json);
			} catch(Exception ex) {
				this.exception = ex;
			}
			return null;
		}

	    @Override
	    protected void onPostExecute(Void result) {
	    	if(this.exception != null) {
	    		Log.e("MySDK Common Java","FAILURE in sending Exception!");
	    		exception.printStackTrace();
	    	}
	    }	
	}	
	
}
