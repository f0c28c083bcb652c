package com.talrator.common;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrator.billing.IAPGiftData;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * Fetches IAP gift settings from the server in the background and stores them in Settings.
 */
public class IAPGiftGetter {

	/**
	 * Takes IAP gift data from {@link Settings}, passes them to 
	 * an {@code HttpPost} object and sends it to the server. 
	 * The gift data received in response is stored in {@link Settings}.
	 * Data is sent as JSON.
	 */
	public void startDownloadingJSON() {
		// The argument order matters: [0] request JSON, [1] URL. Settings.Instance must already
		// exist.
		new IAPGiftJSONGetter().execute(Settings.Instance.getIAPGiftJSON(),Settings.Instance.getIAPGiftUrl());
	}
	
	/**
	 * Downloads the IAP gift JSON asynchronously. 
	 */
	class IAPGiftJSONGetter extends AsyncTask<String, Void, Void> {
	    /**
	     * Failures are stored here as well as reported through ExceptionHandler.
	     */
	    private Exception exception = null;
	    // Gift data by key
	    private HashMap<String, IAPGiftData> IAPGiftDatas = new HashMap<String, IAPGiftData>();
	    
	    /**
	     * Send the given IAP gift data, read JSON obtained from 
	     * the server and set {@link IAPGiftData} objects accordingly.
	     */
		protected Void doInBackground(String... parameters) {
			try {
				String json = parameters[0];
				String uri = parameters[1];
								
				Log.i("MySDK Billing Java", "Ask for IAP gift json: " + json);
				Log.i("MySDK Billing Java", "Ask for IAP gift uri: " + uri);
				HttpResponse response = HttpCaller.makeRequest(uri, json);
                // The body is always decoded as UTF-8, whatever charset the response declares.
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
                StringBuilder builder = new StringBuilder();
                // readLine() strips line ends; "\n" puts them back. The trailing newline does not
                // affect parsing.
                for (String line = null; (line = reader.readLine()) != null;) {
                    builder.append(line).append("\n");
                }
                Log.i("MySDK Billing Java", "IAP gift JSON received from server: " + builder.toString());
                
                Type type = new TypeToken<HashMap<String, IAPGiftData>>(){}.getType();               
                // This local map hides the field; `this.IAPGiftDatas` below means the field. An
                // empty body parses to null, the loop then throws, and the catch below handles it.
                HashMap<String, IAPGiftData> IAPGiftDatas = new Gson().fromJson(builder.toString(),type);
                
                // The field map is new for each task, so every key gets a fresh IAPGiftData. Only
                // enabled, amount, remaining time and text are copied.
                for(Map.Entry<String, IAPGiftData> entry : IAPGiftDatas.entrySet()) {
                	    // Get data from the new list
                	    String entryKey = entry.getKey();
                	    IAPGiftData keyValue = entry.getValue();
	               	    // Find this in previous list
	               	    IAPGiftData data = this.IAPGiftDatas.get(entryKey);
	               	 // This is a fresh key, create new and input values/objects
                	    if(data == null) {
                	    	data = new IAPGiftData();
	               		    this.IAPGiftDatas.put(entryKey, data);
                	    }
	               	    // Set enable based on received data
	               	    data.setGiftEnabled(keyValue.isEnabled());
	               	    // Update amount
	               	    data.setGiftAmount(keyValue.getAmount());
	               	    // Set remaining time based on received data
	               	    data.setRemainingTime(keyValue.getJsonReceivedRemainingTime());
	               	 // Set gift text based on receival
	               	    data.setGiftText(keyValue.getGiftText());
                }

                // Settings changes only after every entry is copied. On any failure the earlier
                // gift data stays in place.
                Settings.Instance.setIAPGiftDatas(this.IAPGiftDatas);
			} catch(UnsupportedEncodingException ex) {
				this.exception = ex;
				Log.e("MySDK Billing Java","FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftGetter.IAPGiftJSONGetter.class.getName(),"doInBackground",ex,true);
			} catch(IllegalStateException ex) {
				this.exception = ex;
				Log.e("MySDK Billing Java","FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftGetter.IAPGiftJSONGetter.class.getName(),"doInBackground",ex,true);
			} catch(IOException ex) {
				this.exception = ex;
				Log.e("MySDK Billing Java","FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftGetter.IAPGiftJSONGetter.class.getName(),"doInBackground",ex,true);
			} catch(Exception ex) {
				this.exception = ex;
				Log.e("MySDK Billing Java","FAILURE receiving IAP gift JSON!");
				ExceptionHandler.HandleException(IAPGiftGetter.IAPGiftJSONGetter.class.getName(),"doInBackground",ex,true);
			}
			return null;
		}
	}
		
		
		
}
