/*
 * Shows a splash image for two seconds, then starts the next Activity and closes itself. The image
 * is chosen by name from the drawables, according to the orientation in Settings. Before the timer
 * runs, it records a start event, stores the Android ID and a RewardSystem in Settings, and
 * requests the province ID. When the timer fires, it saves Settings if JSON was read. It prefers a
 * channel splash class if one is present, otherwise the game Activity named in Settings, and a
 * static flag allows only one start.
 */
package com.talrator.common;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talrator.analytics.AnalyticsSystem;
import com.talrator.analytics.RewardSystem;
import com.talrator.services.utils;

public class MySplashScreen extends Activity{
	/**
	 * This guard against a double start is static; it is cleared on creation and again after the
	 * timer, so it blocks starts only within one timer run.
	 */
	private static boolean isNextStarted = false;
	private Intent mPassedIntent = null;
	final Handler mHandler = new Handler(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		

		Log.e("MYSDK", "============================================");
		Log.e("MYSDK", "<MySplashScreen:onCreate>");
		final MySplashScreen me = this;
		MySplashScreen.isNextStarted = false;
		
		mPassedIntent = new Intent();

		ImageView myImage = new ImageView(this); 
		
		String orientation = Settings.Instance.isGameLandscape() ? "landscape" : "portrait";		
		// For a landscape game this looks up my_splash_landscape; getIdentifier returns 0 when no
		// such drawable exists.
		int id = me.getResources().getIdentifier("my_splash_" + orientation, "drawable", me.getPackageName());
		myImage.setImageResource(id);		
		
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		myImage.setLayoutParams(p);
		
		
		RelativeLayout myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		myLayout.setLayoutParams(rlp);		
		myLayout.setBackgroundColor(Color.BLACK);
		myLayout.addView(myImage);			
		setContentView(myLayout);	

		
		Log.i("MySDK Common Java", "TalraTor SplashScreen. Game is landscape?" + Settings.Instance.isGameLandscape());
		Log.i("MySDK Common Java", "TalraTor SplashScreen. Splash image resource identifier is " + id);
		// The views are not laid out yet during onCreate, so these sizes log as 0.
		Log.i("MySDK Common Java", "myImage.getWidth(): " + myImage.getWidth());
		Log.i("MySDK Common Java", "myImage.getHeight(): " + myImage.getHeight());
		Log.i("MySDK Common Java", "myLayout.getWidth(): " + myLayout.getWidth());
		Log.i("MySDK Common Java", "myLayout.getHeight(): " + myLayout.getHeight());	
		
		new AnalyticsSystem(this).saveStartEvent();
        // Make sure we have an Android ID
        Settings.Instance.setAndroidID(this);
        Settings.Instance.setRewardSystem(new RewardSystem(this));
		utils.getChinaProvinceID(this);
		
		Runnable rb = new Runnable() {
			
			public void run() {
			   	Log.e("MYSDK", "<MySplashScreen:Run>Splash Screen time is over. Moving to next activity.");
			   	try {					
					// Make sure we have new JSONs saved
			   		if(Settings.Instance.isJsonRead()) {
			   			Log.e("MYSDK", "JSON data is received and in use. Going to save settings to phone.");
			   			Settings.Instance.saveToPhone(me);
			   		}
				   	Class<?> channelSplash =null;
					try
				   	{
						// Whether this class exists decides the route: ClassNotFoundException is
						// the normal path without a channel splash, but a missing game Activity
						// class escapes to the outer catch.
						channelSplash = Class.forName("com.talrator.channels.ChannelSplash");
						Log.e("MYSDK", "Channel has a splash screen, moving to channel splash screen Activity.");
						mPassedIntent.setClass(me, channelSplash);
				   	}
				   	catch(ClassNotFoundException e)
				   	{
				   		Log.e("MYSDK", "No Channel Splash found, check Login screen");
				   		Log.e("MYSDK", "Moving to Activity set in AndroidManifest.xml meta-data 'com_talrator_game_activity':" + Settings.Instance.getGameActivityName());
				   		mPassedIntent.setClass(me, Class.forName(Settings.Instance.getGameActivityName()));
				   	}	
					 
					Log.e("MYSDK", "Determine if already started");
					if (!MySplashScreen.isNextStarted) {
						MySplashScreen.isNextStarted = true;	
						Log.e("MYSDK", "Before start activity");
						try {
							me.startActivity(mPassedIntent);
						}
						catch(Exception ex) {
							Log.e("MySDK Common Java","Game Activity Launch error.");
							ex.printStackTrace();
						}
					}
			   	}
		   		catch(Exception ex) {
		   			Log.e("MySDK Common Java","Problems launching Game Activity.");
		   			// This is critical! We can not make this happen silently!
		   			ExceptionHandler.HandleException(MySplashScreen.class.getName(), "onCreate", ex, true);
		   		}
				Log.e("MYSDK","launch game activity");
				// Cleared before finishing so that a later splash instance is not blocked.
				MySplashScreen.isNextStarted = false;
				me.finish();
				me.overridePendingTransition(0, 0);

			}
		};
		
		mHandler.postDelayed(rb, 2000); 
		
		Log.e("MYSDK", "MySplash: exit Create()");
		Log.e("MYSDK", "============================================");
	}

	@Override
	protected void onDestroy() {
		// Removing all callbacks cancels the pending timer if the Activity is destroyed within the
		// 2 seconds, so no Activity is started from a destroyed one.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
