/*
 * Sends a JSON string as the body of an HTTP POST, with JSON Accept and Content-type headers and
 * the system's http.agent value as user agent. It returns the raw response. Each exception is
 * logged and then rethrown unchanged.
 */
package com.talrator.common;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpCaller {
	public static HttpResponse makeRequest(String uri, String json) throws IOException {
    	try {

    		HttpPost httpPost = new HttpPost(uri);
    		httpPost.getParams().setParameter("http.useragent", System.getProperty("http.agent"));
    		
    		Log.i("MySDK Common Java", "User agent set to " + System.getProperty("http.agent"));
    		httpPost.setEntity(new StringEntity(json));
    		httpPost.setHeader("Accept", "application/json");
    		httpPost.setHeader("Content-type", "application/json");
    		// A new client is created for each call, and the response is returned unread, so
    		// callers that need the body must read its entity.
    		return new DefaultHttpClient().execute(httpPost);
    	} catch (UnsupportedEncodingException e) {
    		Log.e("MySDK Common Java", e.getMessage());
    		throw e;
    	} catch (ClientProtocolException e) {
    		Log.e("MySDK Common Java", e.getMessage());
    		throw e;
    	} catch (IOException e) {
    		Log.e("MySDK Common Java", e.getMessage());
    		throw e;
    	}
	}
}
