/*
 * Entry Activity that sets up the shared Settings and MyPhoneInfo objects. When a non-roaming
 * connection is present, it starts the settings and IAP gift downloads. It then forwards at once
 * to the evaluation notice or the splash screen and finishes. The downloads run asynchronously, so
 * forwarding does not wait for them.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class MyStartActivity extends Activity {
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Any failure, including a missing Activity class, is reported through ExceptionHandler,
	    // and this Activity stays open because finish is never reached.
	    try {
			startApp();
		} catch (ClassNotFoundException ex) {
			android.util.Log.e("MySDK Common Java", "Could not load next Activity. " + ex.getLocalizedMessage());
			ExceptionHandler.HandleException(MyStartActivity.class.getName(),"onCreate",ex,true);
		} catch (Exception ex) {
			android.util.Log.e("MySDK Common Java", "Mysterious Exception when loading next Activity. " + ex.getLocalizedMessage());
			ExceptionHandler.HandleException(MyStartActivity.class.getName(),"onCreate",ex,true);
		}
	}
	
	/**
	 * Settings must be built first, because every later step reads Settings.Instance.
	 */
	protected void startApp() throws ClassNotFoundException
	{
		// Load SDK Settings from xml to static settings object
		new Settings(MyStartActivity.this);
		// Create phone info object, get version and hardware info  
		MyPhoneInfo phone = new MyPhoneInfo();
		
		android.util.Log.i("MySDK Common Java", "{\"device\" : " + phone.toJSON() + "}");
        // Connect to the Talrator server and ask for settings
    	if (MyPhoneInfo.hasInternetConnection(this)) {
	        	StartUp up = new StartUp();
		        up.getSettings(this);
		        // Get IAP gift info
		        IAPGiftGetter iap = new IAPGiftGetter();
		        iap.startDownloadingJSON();
		}
	    else
	        android.util.Log.w("MySDK Common Java", "No internet connection found.");
    	
		moveToNextActivity();
	}

	private void moveToNextActivity() throws ClassNotFoundException
	{
		Intent my;        	
    	my = new Intent();
		// Evaluation builds go through EvaluateVersionActivity, which forwards later on its own;
		// other builds go straight to the None operator's opening screen.
		if (Settings.Instance.isEvaluationVersion()) {
			my.setClass(this, Class.forName("com.talrator.common.EvaluateVersionActivity"));
		} else {
			android.util.Log.i("MySDK Common Java", "Moving from MyStartActivity to MySplashScreen");
	    	my.setClass(this,Class.forName(Consts.Operators.None.getOpeningScreen()));
		}
    	android.util.Log.e("MYSDK", "<MyStartActivity:moveToNextActivity> start " + my.getComponent());
		this.startActivity(my);
		this.finish();
		this.overridePendingTransition(0, 0);	
		android.util.Log.e("MYSDK", "<MyStartActivity:moveToNextActivity> exit MyStartActivity");
	}
}
