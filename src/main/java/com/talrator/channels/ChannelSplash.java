/*
 * Runs as a splash Activity that either starts the game activity named in Settings right away or,
 * with multi-user support on, shows buttons for test logins. Each button sets the static user
 * fields of Channel or writes a DelayedLogin or DelayedFail flag to the MySDK preferences, then
 * calls StartGame. Channel.getCurrentUserInfo reads those fields, and Channel.initializeChannel
 * reads those flags.
 */
package com.talrator.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrator.common.Log;
import com.talrator.common.Settings;

public class ChannelSplash extends Activity {

	private boolean isEnable = true;
	private boolean bBackKeyPressed = false;
	private SharedPreferences prefs;
	private SharedPreferences.Editor pe;
		
	/**
	 * Shows the test login buttons when multi-user support is on, otherwise starts the game right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isEnable = Settings.Instance.isInitChannelAds();
		
		// finish inside StartGame does not stop onCreate, so the layout is still built and the
		// preference flags are still reset below.
		if (Settings.Instance.getMultiUserSuppoprt())
	   	{
			Log.i("MySDK Channel", "Going to show Login Screen");
	   	}
		else {
			Log.i("MySDK Channel", "Skipping Login.");			
				// skipping login
				StartGame();			
		}
		
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 lp.setMargins(20, 10, 20, 10);
		 
		 Button btnAccount1 = new Button(this);
		 btnAccount1.setText("Account 1");
		 btnAccount1.setTextColor(0xFFFF6600);
		 btnAccount1.setLayoutParams(lp);
		 btnAccount1.setOnClickListener(account1Listener);
		 
		 Button btnAccount2 = new Button(this);
		 btnAccount2.setText("Account 2");
		 btnAccount2.setTextColor(0xFFFF6600);
		 btnAccount2.setLayoutParams(lp);
		 btnAccount2.setOnClickListener(account2Listener);
		 
		 Button btnDelayedLogin = new Button(this);
		 btnDelayedLogin.setText("Delayed login");
		 btnDelayedLogin.setTextColor(0xFFFF6600);
		 btnDelayedLogin.setLayoutParams(lp);
		 btnDelayedLogin.setOnClickListener(delayedLoginListener);
		 
		 Button btnguest = new Button(this);
		 btnguest.setText("No Account");
		 btnguest.setTextColor(0xFFFF6600);
		 btnguest.setLayoutParams(lp);
		 btnguest.setOnClickListener(guestAccountListener);
		 
		 Button btnDelayedFail = new Button(this);
		 btnDelayedFail.setText("Delayed Fail");
		 btnDelayedFail.setTextColor(0xFFFF6600);
		 btnDelayedFail.setLayoutParams(lp);
		 btnDelayedFail.setOnClickListener(delayedFailListener);
		 
		 LinearLayout.LayoutParams LLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  
				 LinearLayout.LayoutParams.WRAP_CONTENT);
		 LinearLayout layout = new LinearLayout(this);
		 layout.setLayoutParams(LLParam);
		 layout.setGravity(Gravity.CENTER);
		 layout.setOrientation(LinearLayout.VERTICAL);
		 layout.addView(btnAccount1);
		 layout.addView(btnAccount2);
		 layout.addView(btnDelayedLogin);
		 layout.addView(btnguest);
		 layout.addView(btnDelayedFail);
		 
		 RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     panelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	     panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	     panelParams.bottomMargin = 50;
		 
		 RelativeLayout myLayout = new RelativeLayout(this);
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		 myLayout.setLayoutParams(layoutParams);
		 myLayout.setBackgroundColor(Color.BLACK);
		 myLayout.addView(layout, panelParams);         
		 setContentView(myLayout);
		 
			// Clears both delay flags each time the splash is created, so a flag from an earlier
			// run cannot trigger a delayed login or failure; only a button press sets one again.
			prefs = getSharedPreferences("MySDK", Context.MODE_PRIVATE);
			pe = prefs.edit();
			pe.putBoolean("DelayedFail", false);
			pe.putBoolean("DelayedLogin", false);
			pe.apply();		
	}
	
	@Override
    public void onBackPressed() {
		// Back ends the whole process instead of going to a previous activity.
		bBackKeyPressed = true;
		
		//Keyboard back button pressed, close the application right away
    	android.os.Process.killProcess(android.os.Process.myPid());
    }	

	/**
	 * Launch game Activity. Make sure finish splash activity
	 */
	private void StartGame(){
		
		// Loads the game activity class by the name held in Settings.
		try {
			Intent it = new Intent(this, Class.forName(Settings.Instance.getGameActivityName()));
	        startActivity(it);	        
	    } catch (ClassNotFoundException e) {
	        Log.e("MYSDK","<onDestroy> Not able to find game activity");
	    }
		// Runs even when the class is not found, so the splash closes in both cases; after a
		// lookup failure no game activity starts.
		finish();
	}	
	
	
	private View.OnClickListener account1Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
	    	  // Gives userUniqueIdentifier "auth1-12345", which Channel.getCurrentUserInfo reports
	    	  // only when multi-user support is on.
	    	  Channel.userID = "12345";
	    	  Channel.authPartner = "auth1";
	    	  Channel.userUniqueIdentifier = Channel.authPartner + "-" + Channel.userID;
			StartGame();
		}
	};
	
	private View.OnClickListener account2Listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
	    	  Channel.userID = "12345";
	    	  Channel.authPartner = "auth2";
	    	  Channel.userUniqueIdentifier = Channel.authPartner + "-" + Channel.userID;
			StartGame();
		}
	};
	
	private View.OnClickListener delayedLoginListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a later read of the MySDK file in this process sees the flag.
			prefs = v.getContext().getSharedPreferences("MySDK", Context.MODE_PRIVATE);
			pe = prefs.edit();
			pe.putBoolean("DelayedLogin", true);
			pe.apply();
			StartGame();
		}
	};

	private View.OnClickListener delayedFailListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			prefs = v.getContext().getSharedPreferences("MySDK", Context.MODE_PRIVATE);
			pe = prefs.edit();
			// Channel.initializeChannel checks DelayedLogin first, but onCreate cleared it, so
			// only the delayed failure runs.
			pe.putBoolean("DelayedFail", true);
			pe.apply();
			StartGame();
		}
	};
	
	private View.OnClickListener guestAccountListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
	    	  // Empty strings give JSON with empty user_unique_identifier, user_id and
	    	  // auth_partner values, unlike the "guest" partner reported when multi-user support
	    	  // is off.
	    	  Channel.userID = "";
	    	  Channel.authPartner = "";
	    	  Channel.userUniqueIdentifier = "";
			StartGame();
		}
	};
}
