package com.talrator.common.leaderboard;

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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 *
 * The class that sends leaderboard data to server.
 */
public class DataConn extends AsyncTask<String, String, String>{
	/**
	 * Returned when the server responds with a status other than 200 or 401.
	 */
	public static final String SERVER_NOT_AVAILABLE             = "SERVER_NOT_AVAILABLE";
	
	/**
	 * Returned when the server responds with status 401 (unauthorized).
	 */
	public static final String UNAUTHORIZED_401                 = "UNAUTHORIZED_401";
	
	/**
	 * Sends the data to server and retrieves response and prepares for further process. 
	 * @param url The server address where the data sends
	 * @param jsonobject The request data used for server response. 
	 * @param isPost Whether to send a POST request instead of GET
	 * @return The server's response in JSON format, a status constant or null.  
	 */
	private String getServerJson ( String url, String jsonobject, boolean isPost ) {
		HttpResponse response;
		try {
			Log.i ( "MySDK Leaderboard", "Sending request to " + url ) ;
			// When the request fails, makeRequest returns null, and the getStatusLine call then
			// throws, which the catch below turns into a null return.
			response = makeRequest ( url, jsonobject, isPost ) ;		
		
			int statusCode = response.getStatusLine().getStatusCode();
			Log.i ( "MySDK Leaderboard", "Statuscode: " + statusCode );
			// The body is read only for status 200. Status 401 maps to UNAUTHORIZED_401, and every
			// other status maps to SERVER_NOT_AVAILABLE.
			if ( response.getStatusLine().getStatusCode() != HttpStatus.SC_OK  ) {
				switch ( statusCode ) {
				case HttpStatus.SC_UNAUTHORIZED:
					return UNAUTHORIZED_401;
				default:
					return SERVER_NOT_AVAILABLE;
				}
			} else {
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						response.getEntity().getContent(), "UTF-8"));
				StringBuilder builder = new StringBuilder();
				for (String line = null; (line = reader.readLine()) != null;) {
					// Each line gets a trailing newline, so the original line endings are
					// normalised.
					builder.append(line).append("\n");
				}
				reader.close();

				Log.i("MySDK Leaderboard", "Leaderboard JSON received from server: " + builder.toString());
				JsonParser parser = new JsonParser();
				// The body must be a JSON object. An array or primitive causes a
				// ClassCastException, which is caught below.
				JsonObject jsonobj = (JsonObject) parser.parse(builder.toString());

				if (jsonobj != null) {
					Log.i("MySDK Leaderboard", "Going to load JSON values.");
					return jsonobj.toString();
				}
			}

		} catch ( Exception e ) {

			// Any failure, parse errors included, leads to a null return. Callers must handle null
			// as well as the two status constants.
			Log.e ( "MySDK Common Java", e.getMessage ()) ;
		}
		return null;

	}
	
	/**
	 * Makes the request to server with the given data.  
	 * @param url The request destination server address.
	 * @param json The data which is to be sent.
	 * @param isPost Whether to send a POST request instead of GET
	 * @return The server's response to the sent request, or null on failure. 
	 */
	private HttpResponse makeRequest(String url, String json, boolean isPost ) {
		HttpUriRequest request;
		try {
			if ( isPost ) {
				request = new HttpPost ( url ) ;
			} else {
				request = new HttpGet ( url ) ;
			}

			request.getParams().setParameter("http.useragent",
					System.getProperty("http.agent"));
			
			Log.i ( "MySDK Common Java", "User agent set to " + System.getProperty("http.agent") ) ;

			// A body is attached only for POST, so for GET the json argument is ignored.
			if ( isPost ) {
				((HttpPost) request).setEntity(new StringEntity(json));
			}
			request.setHeader("Accept", "application/json");
			request.setHeader("Content-type", "application/json");

			return new DefaultHttpClient().execute(request);

		} catch (UnsupportedEncodingException e) {
			Log.e("MySDK Common Java", e.getMessage ()) ;
		} catch (ClientProtocolException e) {

			Log.e("MySDK Common Java", e.getMessage ()) ;
		} catch (IOException e) {

			Log.e("MySDK Common Java", e.getMessage ()) ;
		}
		return null;
	}


	/**<ul>The data send processor 
	 * <li>Data to be sent or parameters
	 * <ol><li>the data packed in string</li><li>path</li><li>boolean</li></ol>
	 * <li>Prepare for sending data
	 * <li>Send data and create response
	 * <li>Prepare the server data for further process 
	 */
	@Override
	protected String doInBackground(String ... params) {
		try {
			// The parameter order is JSON body, URL, then "true" for POST. Any other third value
			// means GET, and fewer than three parameters throw and return null.
			String jsonToSend = params[0];
			String urlToSend = params[1];
			String isPost = params[2] ;
			
			Log.i("MySDK Cross-Promotion", "Send Leaderboard JSON: " + jsonToSend);
			
			return getServerJson ( urlToSend, jsonToSend, "true".equals ( isPost ) ) ;
		} catch (Exception e) {
			Log.e("MySDK Cross-Promotion", "FAILURE sending Crosspromotion JSON!");
			ExceptionHandler.HandleException (DataConn.class.getName(), "doInBackground", e, true );
		}
		return null;

	}

	/**
	 * This executes after background process is finished
	 */
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
	}
}
