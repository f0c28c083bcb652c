/*
 * Reports an activation to a server by sending a GET request with three id values in the query
 * string. It records in the private preferences file whether the server answered 200. The
 * constructor builds the query once, and doInBackground appends it to the server URL, connects and
 * writes an Activated flag of 1 or 0.
 */
package com.talrator.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.talrator.common.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class TalraTorActivateTask extends AsyncTask<String,Void,Void>
{
	Context mContext = null;
	String mURL	= null;
	String mServerURL = null;
	
	TalraTorActivateTask(Context ctx, String server_url, String vID, String sID, String tID)
	{
		mContext = ctx;
		mServerURL = server_url;
		
		String vid = vID;
		String sid = sID;
		String tid = tID;
		
		// The text starting with '?' is appended to server_url unchanged and without encoding. For
		// example, vID "1", sID "2" and tID "3" give "?vid=1&pid=2&cid=3".
		mURL = "?vid=" + vid + "&pid=" + sid + "&cid=" + tid;
	}
	
    /**
     * Errors are logged rather than thrown, so the result is null when the URL is malformed or the
     * connection fails.
     */
    protected HttpURLConnection establishConnection(String strURL) {   
        HttpURLConnection conn = null;  
        try {  
            URL url = new URL(strURL);  
            conn = (HttpURLConnection) url.openConnection();  
            conn.setRequestMethod("GET");
            conn.connect();
            Log.e("<TalraTor>", "connect to URL="+strURL);  
        } catch (Exception e) {   
            Log.e("<TalraTor>", "TalraTorActivateTask:Failed to establish connection: " + e.getMessage());  
        }  
        return conn;  
    }
      
    /**
     * Turns bytes into uppercase hex, two digits per byte with the high nibble first. For example,
     * {0x0A, 0xFF} gives "0AFF", and null or empty input returns null.
     */
    String byteArrayToByteString(byte[] b){  
    	String result = null;
        if(null != b && b.length > 0){  
            char[] pseudo = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};  
            StringBuffer buf = new StringBuffer(b.length*2);  
            for(int i = 0;i < b.length;i++){  
                byte c = (byte)((b[i] & 0xF0) >>> 4);  
                c &= 0xF;  
                buf.append(pseudo[c]);  
                c = (byte)(b[i] & 0xF);  
                buf.append(pseudo[c]);  
            }  
            result = new String(buf);  
        }  
        return result;  
    } 
	
	@Override  
    protected Void doInBackground(String... params) 
	{
		String url = mServerURL + mURL;
		SharedPreferences prefs =  mContext.getSharedPreferences("TalraTor",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		
		HttpURLConnection conn = establishConnection(url);
        try {  
            String sRet = conn.getResponseMessage();
            Log.e("TalraTor", "return=" + sRet);
            // Any status other than 200 stores 0, and an IOException while reading the response
            // also stores 0.
            e.putInt("Activated", conn.getResponseCode() == HttpURLConnection.HTTP_OK ? 1 : 0);
        } catch (IOException e1) {  
            e1.printStackTrace();
            e.putInt("Activated", 0);
        } 
        
        // commit writes the flag synchronously before the connection is released.
        e.commit();        
        conn.disconnect();
        return null;
    }
};
