/*
 * Runs an HTTP GET or POST off the UI thread and hands back the server reply as a string, taking
 * three string parameters: the JSON body, the URL and a POST flag. doInBackground unpacks the
 * parameters and calls getServerJson. getServerJson uses makeRequest to build and send the
 * request, then either maps a non-200 status to one of the two marker constants or reads the body,
 * parses it as a JSON object and re-serializes it. Failures yield null and store the exception
 * message in the static ErrorMessage. Subclasses consume the result by overriding onPostExecute.
 */
package com.talrator.common.wordsapi;

import android.os.AsyncTask;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * This class is performing the actual communication with the Words API server.
 * 
 */
public class DataConn extends AsyncTask<String, String, String> {
	
	/**
	 * Returned instead of JSON for every non-200 status except 401, so callers must compare the
	 * result with these markers before treating it as JSON.
	 */
	public static final String SERVER_NOT_AVAILABLE="SERVER_NOT_AVAILABLE";
	public static final String UNAUTHORIZED_401="UNAUTHORIZED_401";
	
	/**
	 * Static, so every task shares it and the latest failure overwrites it; a later success leaves
	 * the old message in place.
	 */
	public static String ErrorMessage="No specific message.";

	/**
	 * Connects to the URL provided and checks that the response is a JSON object.
	 *
	 * @param urlString URL to contact.
	 * @param jsonString Json that contains the request.
	 * @param isPost true for POST, false for GET.
	 * @return The JSON received from server, a status marker on HTTP errors, or null on failure.
	 */
	private String getServerJson(String urlString, String jsonString, boolean isPost) {
		String result = null;
		try {
			Log.i("MySDK WordsAPI", "Sending request to " + urlString);
			
			// makeRequest has already logged the failure and set ErrorMessage when it returns
			// null, so null is passed straight through.
			HttpResponse response = makeRequest(urlString, jsonString, isPost);
			if (response == null) {
				return result;
			}
			int response_code = response.getStatusLine().getStatusCode(); 
			
			// For example, 401 returns UNAUTHORIZED_401, while 404 or 500 returns
			// SERVER_NOT_AVAILABLE; only 200 goes on to read the body.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// There was a problem communicating with the server.
				switch (response_code)
				{
					case HttpStatus.SC_UNAUTHORIZED:
						return UNAUTHORIZED_401;
					default:
						return SERVER_NOT_AVAILABLE;
				}
			}
			
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), "UTF-8"));

			StringBuilder builder = new StringBuilder();
			String line;
			// readLine drops line terminators, so a newline is appended to each line to rebuild
			// the body.
			while ((line = reader.readLine()) != null) {
				builder.append(line).append("\n");
			}
			reader.close();
			Log.i("MySDK WordsAPI", "Words API JSON received from server: " + builder.toString());

			JsonParser parser = new JsonParser();
			// A body that is malformed, or that is valid JSON but not an object such as an array,
			// throws here; the catch below turns that into a null result.
			JsonObject jsonobj =  (JsonObject)parser.parse(builder.toString());
			
			if (jsonobj != null) {
				Log.i("MySDK WordsAPI", "Going to load JSON values.");
				// Returns Gson's compact re-serialization, not the raw text, so formatting can
				// differ from what the server sent.
				return jsonobj.toString();
			}
		}

		catch (Exception e) {
			Log.e("MySDK Common Java", e.getMessage());
			ErrorMessage=e.getMessage();
		}

		return result;
	}
	
	private HttpResponse makeRequest(String urlString, String jsonString, boolean isPost) {
		
		HttpRequestBase request;
		HttpClient client;
		HttpParams params;
		HttpResponse response;
		
		try {
			if (isPost) {
				request = new HttpPost(urlString);
			} else {
				request = new HttpGet(urlString);
			}

			params = request.getParams();
			params.setParameter(CoreProtocolPNames.USER_AGENT, System.getProperty("http.agent"));
			Log.i("MySDK Common Java", "User agent set to "+System.getProperty("http.agent"));

			// Send JSON
			if(isPost) {
				((HttpPost)request).setEntity(new StringEntity(jsonString));
				((HttpPost)request).setEntity(new StringEntity(jsonString, HTTP.UTF_8));
			}
			// Both headers are sent on GET as well as POST.
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");

			// Execute the request
			client = new DefaultHttpClient();
			// A response comes back for any HTTP status, including errors; only transport or
			// protocol failures reach the catch blocks.
			response = client.execute(request);
		
		} catch (UnsupportedEncodingException e) {
			Log.e("MySDK Common Java", e.getMessage());
			ErrorMessage = e.getMessage();
			return null;
		} catch (ClientProtocolException e) {
			Log.e("MySDK Common Java", e.getMessage());
			ErrorMessage = e.getMessage();
			return null;
		} catch (IOException e) {
			Log.e("MySDK Common Java", e.getMessage());
			ErrorMessage = e.getMessage();
			return null;
		}
		
		return response;
		
	}
	
	@Override
	protected String doInBackground(String... params) {
		String result = null;
		try {
			// Expects index 0 to be the body, 1 the URL and 2 the POST flag; with fewer than three
			// values the lookup throws, the catch below handles it and null is returned.
			String jsonData = params[0];
			String urlToWordsApi = params[1];
			String isPostS = params[2];
			// Only the exact lowercase "true" selects POST; any other value, including null, means
			// GET.
			boolean isPost = "true".equals(isPostS);
			Log.i("MySDK WordsAPI", "Send Leaderboard JSON: " + jsonData);
			result = getServerJson(urlToWordsApi, jsonData, isPost);
		} catch(Exception e) {
			Log.e("MySDK WordsAPI", "FAILURE sending Leaderboard JSON!");
			ExceptionHandler.HandleException(DataConn.class.getName(), "doInBackground", e, true);
		}
		return result;
	}
	
	/**
	 * AsyncTask calls this on the UI thread with the doInBackground result; WordsApi overrides it
	 * to turn that result into callback codes.
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
	}
}
