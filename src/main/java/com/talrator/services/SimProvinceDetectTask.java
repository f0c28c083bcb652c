/*
 * Gets the device's location from an IP lookup service on a background thread and stores the
 * province name and its index in static fields of Settings. The trimmed reply is also kept in
 * mResult, and the index scan runs whatever the request's outcome.
 */
package com.talrator.services;

import android.os.AsyncTask;
import android.util.Log;

import com.talrator.common.Settings;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SimProvinceDetectTask  extends AsyncTask<String,Void,String>
{
	public String mResult = null;
	
	@Override
    protected String doInBackground(String... params) {
		String url = "http://int.dpool.sina.com.cn/iplookup/iplookup.php?";
		HttpGet get = new HttpGet(url);
		String result = "";
		try{
			HttpClient client = new DefaultHttpClient();
            HttpResponse response = client.execute(get);
            StatusLine statusLine =response.getStatusLine();
            // A missing status line or any status other than 200 skips parsing, so
            // Settings.mProvinceName keeps its earlier value.
            if(statusLine!=null&&statusLine.getStatusCode()==HttpStatus.SC_OK)
            {
            	HttpEntity entity = response.getEntity();
                result = EntityUtils.toString(entity);
                result=result.trim();
                mResult = result;
                
                // tab-separated reply; the fifth field is the province name
                String strs[];
                strs = result.split("\t");

                // A short reply gets the fixed fallback name. An empty body splits to one empty
                // element and also lands here.
                if(strs.length >= 5)
                {
                	Settings.mProvinceName = strs[4];
                }
                else
               	{
               		Settings.mProvinceName = "不详";
               	}
            }
		}
		catch(Exception e)
		{
			Log.e("MYSDK", "getCurrentProvinceAndCity, Exception");
			e.printStackTrace();
			Settings.mProvinceName = "不详";
		}
		
		// The scan runs from 31 down to 1 with no break, so the lowest matching index is the one
		// kept. With no match, mProvinceIdx keeps its earlier value.
		for(int i=31;i>0;i--)
		{
			String tmp = utils.getProvinceNameByIdx(i);
			if(tmp.compareTo(Settings.mProvinceName)==0)
			{
				Settings.mProvinceIdx = i; 
			}
		}
		
		return Settings.mProvinceName;
	}
}
