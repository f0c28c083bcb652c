/*
 * Offers test logins for the default channel and reports them to IChannelEventListener objects
 * through FireEvent. Login state lives in the inherited isLoginCompleted and isLoginResultOk flags
 * and in the static userID, authPartner and userUniqueIdentifier fields, which ChannelSplash also
 * writes before the game starts. initializeChannel reads the DelayedLogin or DelayedFail
 * preference and may post a login result after 5000 ms. getCurrentUserInfo builds the JSON from
 * the static fields. doLogout fires event 20, clears those fields and opens the doSwitchAccount
 * picker, whose buttons set new values and fire 11 or 13.
 */
package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.talrator.common.Log;
import com.talrator.common.Settings;

/**
 * Default channel with test accounts for login, logout and account switching.
 */
public class Channel extends AbstractChannel {

	//boolean variables to show the module status.
	private boolean isInitialized = false;
	/**
	 * The billing package's exit confirmation dialog calls deinitializeChannel only when both
	 * hasExitDialog and exitOnDeinit return false, so with these defaults that dialog is shown and
	 * the channel is deinitialized from it.
	 */
	private boolean hasExitDialog = false; //False, means MySDK needs to show an Exit Dialog
	private boolean exitOnDeinit = false; //False, By default we like to show Exit Dialog

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates this
     * Channel, so every delayed login runnable runs on that thread. That thread must have a
     * Looper, or the constructor throws.
     */
    private Handler mHandler = new Handler();


	//Authentication placeholders. Fill them if you have established a login session.
	public static String userID;
	//A human readable string which uniquely identifies the user.
	public static String userUniqueIdentifier;
	//The channel / partner who authenticated the user.
	public static String authPartner;

	/**
	 * Read by doLogout and doSwitchAccount for toasts, runOnUiThread and the Dialog. Only
	 * initializeChannel and doLogout(Activity) set it, so one of them must run before doLogout()
	 * or doSwitchAccount.
	 */
	private Activity mAct;

	@Override
	public void applicationHeater(Application app) {

	}

	/**
	 * @param activity
	 */
	@Override
	public void initializeChannel(Activity activity) {
		Log.e("MySDK Channel", "Hello from Default Channel");
		isInitialized = true;
		mAct = activity;

		// checking for the preference for session handling strategies
		SharedPreferences prefs = activity.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
	      // DelayedLogin is checked first, so if both flags were true only the delayed login runs.
	      // Until the runnable fires, checkLogin sees isLoginResultOk false and fires 14. After
	      // 5000 ms the user becomes auth3 with ID 12345, giving userUniqueIdentifier
	      // "auth3-12345", and event 11 fires.
	      if (prefs.getBoolean("DelayedLogin", false)){
	    	  isLoginCompleted = false;
	    	  isLoginResultOk = false;
	    	  mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoginCompleted = true;
						isLoginResultOk = true;
				    	  userID = "12345";
				    	  authPartner = "auth3";
				    	  userUniqueIdentifier = authPartner + "-" + userID;
				    	  FireEvent(11, getCurrentUserInfo());
					}
	    		  
	    	  }, 5000);
	    	  
	      }
	      else if (prefs.getBoolean("DelayedFail", false)){
	    	 	    	  
	    	  // Here only isLoginCompleted is set back to true, so isLoginResultOk stays false and
	    	  // any later checkLogin still fires 14 after event 12 has been sent.
	    	  isLoginCompleted = false;
	    	  isLoginResultOk = false;
	    	  mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						isLoginCompleted = true;
				    	  userID = "";
				    	  authPartner = "";
				    	  userUniqueIdentifier = "";
				    	  FireEvent(12, getCurrentUserInfo());
					}
	    		  
	    	  }, 5000);
	      }
		
	}

	/**
	 * 
	 */
	@Override
	public void deinitializeChannel() {
		// Only clears the flag; a delayed login runnable already posted on mHandler is not removed
		// and still fires its event.
		isInitialized = false;
	}
	
	@Override
	public void onActivityLifeCycle(int lc){
		
	}

	@Override
	public boolean isInitialized() {
		return isInitialized;
	}

	@Override
	public boolean hasExitDialog() {
		return hasExitDialog;
	}

	@Override
	public boolean exitOnDeinit() {
		return exitOnDeinit;
	}
	
	@Override	
	public void onGameEvent(int gameEvent){
		Log.i("MySDK Channel", "Channel Game Event called with GameEventID " + gameEvent);
		
		// ID 1, labelled as the pause event in the log line, asks Settings to show an
		// interstitial; any other ID is only logged.
		switch (gameEvent) {
            case 1:
            {
                    //If we are going to the background, show thirdpresence interstitial, if there is any.
                    Log.i("MySDK Channel", "Default Channel and onPause GameEvent.");

                    Settings.Instance.showThirdpresenceInterstitial();
            }
            break;
            default: Log.i("MySDK Channel", "Default Channel does not support GameEventID " + gameEvent); break;
		}
		
	}	
	
		/**
	 * Switches to either static or configurable user depending on whether multiaccount support is on, or off.
	 * @return the json string of the user's id and partner.
	 */
	@Override
	public String getCurrentUserInfo(){
		String returnValue = "";

		// With multi-user support off, the fixed guest JSON is returned and the static fields are
		// ignored. With it on, account 1 yields user_unique_identifier "auth1-12345", user_id
		// "12345" and auth_partner "auth1".
		if (!Settings.Instance.getMultiUserSuppoprt()) {
			returnValue = "{ \"result\":\"true\",\"user_unique_identifier\":\"\",\n\"user_id\":\"\",\n\"auth_partner\":\"guest\"\n}"; 
		}
		else {
			// A static field that was never assigned is concatenated as the text null, so the JSON
			// then carries "null" as a string value.
			returnValue = "{ \"result\":\"true\",\"user_unique_identifier\":\"" + userUniqueIdentifier + "\",\n\"user_id\":\"" + userID + "\",\n\"auth_partner\":\"" + authPartner + "\"\n}";
		}
		
		Log.i("MySDK Channel", "Channel getCurrentUserInfo() is going to return " + returnValue);
		return returnValue;
	}
	
	@Override
	public void doLogout(Activity act) {
		mAct = act;
		doLogout();
	}
	
	@Override
	public void doLogout() {
		

		// With multi-user support off, logout only shows a toast and logs; no event fires and the
		// user fields stay as they are.
		if (!Settings.Instance.getMultiUserSuppoprt()) {
			mAct.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Toast.makeText(mAct, "Logout stub called. Multi-account support is off - no actions in logout.", Toast.LENGTH_LONG).show();

				}
			});
			
			Log.i("MySDK Common Java", "Logout stub called. Multi-account support is off - no actions in logout.");
			
			return;			
		}
		
		// Event 20 is fired before the fields are cleared, so listeners receive the user who is
		// logging out.
		FireEvent(20, getCurrentUserInfo());
		userID = "";
	  	userUniqueIdentifier = "";
	  	authPartner = "";
		
		mAct.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// Passes false because event 20 has already fired above; the Dialog is built on
				// the UI thread through runOnUiThread.
				doSwitchAccount(false);
			}
		});
	}
	
	/**
	 * An overload rather than an override, so a call to doSwitchAccount() with no arguments still
	 * reaches the base logging stub. Must run on the UI thread because it creates and shows a
	 * Dialog. When fireLogout is true, each button fires 20 with the current user before changing
	 * it.
	 */
	public void doSwitchAccount(final boolean fireLogout)
	{
		 final Dialog dialog = new Dialog(mAct);
		 
		 LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		 lp.setMargins(20, 10, 20, 10);
		 
		 Button btnAccount1 = new Button(mAct);
		 btnAccount1.setText("Account 1");
		 btnAccount1.setTextColor(0xFFFF6600);
		 btnAccount1.setLayoutParams(lp);
		 btnAccount1.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				dialog.dismiss();	
				
				if (fireLogout) {
					FireEvent(20, getCurrentUserInfo());
				}					
				
				// The flags are set to false and then back to true within this one handler, so
				// checkLogin, which reads isLoginResultOk, fires 11 after this click.
				isLoginCompleted = false;
				isLoginResultOk = false;
				
				userID = "12345";
				authPartner = "auth1";
				userUniqueIdentifier = authPartner + "-" + userID;
				isLoginCompleted = true;
				isLoginResultOk = true;
				FireEvent(11, getCurrentUserInfo());
			}
		});
		
		Button btnAccount2 = new Button(mAct);
		 btnAccount2.setText("Account 2");
		 btnAccount2.setTextColor(0xFFFF6600);
		 btnAccount2.setLayoutParams(lp);
		 btnAccount2.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				dialog.dismiss();					
				
				if (fireLogout) {
					FireEvent(20, getCurrentUserInfo());
				}				
				
				isLoginCompleted = false;
				isLoginResultOk = false;
				
				userID = "12345";
				authPartner = "auth2";
				userUniqueIdentifier = authPartner + "-" + userID;
				isLoginCompleted = true;
				isLoginResultOk = true;
				FireEvent(11, getCurrentUserInfo());
			}
		});
		 
		 Button btnDelayedLogin = new Button(mAct);
		 btnDelayedLogin.setText("Delayed login");
		 btnDelayedLogin.setTextColor(0xFFFF6600);
		 btnDelayedLogin.setLayoutParams(lp);
		 btnDelayedLogin.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				dialog.dismiss();										
				// The flags are cleared before event 20 fires, and during the 5000 ms wait
				// checkLogin fires 14; the runnable then logs in as "auth3-12345".
				isLoginCompleted = false;
				isLoginResultOk = false;
				
				if (fireLogout) {
					FireEvent(20, getCurrentUserInfo());
				}
				
				mHandler.postDelayed(new Runnable(){
					@Override
					public void run() {
						userID = "12345";
				    	  authPartner = "auth3";
				    	  userUniqueIdentifier = authPartner + "-" + userID;
				    	  isLoginCompleted = true;
				    	  isLoginResultOk = true;
				    	  FireEvent(11, getCurrentUserInfo()); /*Sending the login event right after auth, to allow games opening up.*/							
					}					  
		    	  }, 5000);
				
			}
		});
		 
		 Button btnguest = new Button(mAct);
		 btnguest.setText("No account");
		 btnguest.setTextColor(0xFFFF6600);
		 btnguest.setLayoutParams(lp);
		 btnguest.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				if (fireLogout) {
					FireEvent(20, getCurrentUserInfo());
				}				
				
				isLoginCompleted = false;
				isLoginResultOk = false;
				
				userID = "";
			  	userUniqueIdentifier = "";
			  	authPartner = "";  	
			  	isLoginCompleted = true;
				isLoginResultOk = true;
				FireEvent(11, getCurrentUserInfo());
			}
		});
		 
		 Button btnCancel = new Button(mAct);
		 btnCancel.setText("Cancel");
		 btnCancel.setTextColor(0xFFFF6600);
		 btnCancel.setLayoutParams(lp);
		 btnCancel.setOnClickListener(new Button.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				
				if (fireLogout) {
					FireEvent(20, getCurrentUserInfo());
				}				
				
				// Cancel empties the user but leaves isLoginResultOk false, so after event 13 any
				// checkLogin call fires 14.
				isLoginCompleted = false;
				isLoginResultOk = false;
				
				userID = "";
			  	userUniqueIdentifier = "";
			  	authPartner = "";
			  	isLoginCompleted = true;
				isLoginResultOk = false;
				FireEvent(13, getCurrentUserInfo()); /*Reports the cancelled login.*/
			}
		});
		 
		 LinearLayout.LayoutParams LLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,  
				 LinearLayout.LayoutParams.WRAP_CONTENT);
		 LinearLayout layout = new LinearLayout(mAct);
		 layout.setLayoutParams(LLParam);
		 layout.setGravity(Gravity.CENTER);
		 layout.setOrientation(LinearLayout.VERTICAL);
		 layout.addView(btnAccount1);
		 layout.addView(btnAccount2);
		 layout.addView(btnguest);
		 layout.addView(btnDelayedLogin);
		 layout.addView(btnCancel);
		 
		 RelativeLayout.LayoutParams panelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	     panelParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
	     // Centers the button column horizontally and pins it to the bottom of the screen, 50
	     // pixels up from the edge.
	     panelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
	     panelParams.bottomMargin = 50;
		 
		 RelativeLayout myLayout = new RelativeLayout(mAct);
		 RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		 myLayout.setLayoutParams(layoutParams);
		 myLayout.addView(layout, panelParams);
		 
		 dialog.getWindow();
		 // The window feature has to be requested before setContentView, or the platform throws.
		 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);			 	 
		 dialog.setContentView(myLayout);
		 // Called after setContentView so the dialog window fills the screen instead of wrapping
		 // the buttons.
		 dialog.getWindow().setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);	
		 
		 dialog.show();
	}
}
