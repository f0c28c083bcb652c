package com.talrator.channels;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.talrator.common.Settings;
import com.talrator.services.utils;

import java.util.ArrayList;

/**
 * Base for login channels. Listeners receive integer event ids through FireEvent, plus a parameter
 * that is usually the JSON from getCurrentUserInfo.
 */
public abstract class AbstractChannel {
	/**
	 * Both flags start true, so checkLogin reports success for a channel that never runs a login
	 * flow.
	 */
	protected boolean isLoginCompleted = true;
	protected boolean isLoginResultOk = true;
	
		//To manage callbacks in order to notify as many places as we want.
	
	protected ArrayList<IChannelEventListener> listeners = new ArrayList<IChannelEventListener>(); 
	
	/**
	 * 
	 * @param activity
	 */
	abstract public void initializeChannel(Activity activity);
	
	
	/**
	 * 
	 */
	abstract public void deinitializeChannel();	
	abstract public boolean isInitialized();	
	abstract public boolean hasExitDialog(); //When initialized, does it show its own exit dialog when back button pressed? If false, this dialog will be shown.
	abstract public boolean exitOnDeinit(); //When deinitialized, do we need to exit immediately without showing an exit dailog?
	
	
	/**
	 * implement it to init SDK in case application context is needed for SDK
	 * @param app
	 */
	abstract public void applicationHeater(Application app);

	/**
	 * implement it to receive activity lifecycle callbacks
	 * @param lc
	 */
	abstract public void onActivityLifeCycle(int lc);

	/**
	 * override it to receive activity lifecycle callbacks with intent data
	 * @param lc
	 * @param data
	 */
	public void onActivityLifeCycle(int lc, Intent data){
		
	}

	/**
	 * override it to receive activity lifecycle callbacks with intent data, request code and result code
	 * @param lc
	 * @param data
	 * @param requestCode
	 * @param resultCode
	 */
	public void onActivityLifeCycle(int lc, Intent data, int requestCode, int resultCode){
		
	}
	
	/**
	 * return true to show login activity
	 * @return
	 */
	public boolean isShowLoginScreen(){
		return false;
	}
	
	/**
	 * return true to show logout button in login activity
	 * @return
	 */
	public boolean isShowLogoutButton(){
		return Settings.Instance.showLogoutButton();
	}
	
	/**
	 * return true if the channel has its own sharing API
	 * @return
	 */
	public boolean hasShareAPI(){
		return false;
	}
	
	/**
	 * call this function to clean all (user) callback, after this call, callback in this class no longer available
	 */
	public void cleanListeners(){
		// After this, FireEvent reaches nobody until addListener is called again.
		listeners.clear();
	}
	
	/**
	 * add listeners to this object to be notified about channel events. Handle onChannelEvent() method in listeners in order to act on channel events.
	 * @param lis
	 */
	public void addListener(IChannelEventListener lis){
		// No duplicate check: a listener added twice receives every event twice.
		listeners.add(lis);
	}
	
	/**
	 * Only isLoginResultOk is checked. While a login is pending with both flags false, event 14 is
	 * sent with a null parameter.
	 */
	public void checkLogin(){
		if (isLoginResultOk){
			FireEvent(11,getCurrentUserInfo());
		}
		else{
			FireEvent(14,null);
		}
	}
	
	/**
	 * Runs synchronously on the caller's thread, in the order listeners were added.
	 */
	protected void FireEvent(int evID, Object param){
		for (IChannelEventListener it : listeners) {
			it.onChannelEvent(evID, param);
		}
	}
	
	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called from a thread
	 * that has one. Any evID can be delayed here, not only login events.
	 */
	protected void PostFireLoginEvent(final int evID, final Object param, int msec){
		Handler h = new Handler();
		h.postDelayed(new Runnable(){

			@Override
			public void run() {
				
				FireEvent(evID, param);					
			}
			
		},msec);
	}
	

	/**
	 * return a json string with the fields result, user_unique_identifier, user_id and auth_partner
	 * @return
	 */
	public String getCurrentUserInfo(){
		// Guest default: result is the string "true", both ids are empty, and auth_partner is
		// "guest".
		return "{ \"result\":\"true\",\"user_unique_identifier\":\"\",\n\"user_id\":\"\",\n\"auth_partner\":\"guest\"\n}"; 
	}	
	
	/**
	 * override this function to support multi-account or login
	 */
	public void doLogout(){
		Log.i("MySDK Common Java", "Logout stub called. This channel doesn't have its own logout function!");
	}
	
	/**
	 * override this function to support multi-account or login
	 * @param act
	 */
	public void doLogout(Activity act){
		Log.i("MySDK Common Java", "Logout stub called. This channel doesn't have its own logout function!");
	}
	
	/**
	 * override this function to support multi-account or login. 
	 */
	public void doSwitchAccount(){
		Log.i("MySDK Common Java", "Switch account stub called. This channel doesn't have its own logout function!");
	}
	
	/**
	 * override this function to support sharing picture and text
	 * @param ctx
	 * @param caption
	 * @param imagePath
	 */
	public void SharePictureAndText(Context ctx, String caption, String imagePath) {
		Log.i("MySDK Common Java", "Sharing stub called. This channel doesn't have its own sharing API!");
		// After logging, this still falls back to utils.SharePictureAndText.
		utils.SharePictureAndText(ctx, caption, imagePath);
	}	
	
	/**
	 * override this function to handle game events
	 * @param gameEvent
	 */	
	public void onGameEvent(int gameEvent){
		Log.i("MySDK Common Java", "Channel Game Event called with GameEventID " + gameEvent);
		
	}
}
