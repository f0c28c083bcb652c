/*
 * Keeps one VideoInterstitial loaded and ready to play. The constructor registers this object as
 * its listener and calls init, which sets up the ad with environment and parameter maps and starts
 * a load. show plays the ad on the game activity's UI thread only when one is loaded. The
 * AdStopped event resets the ad and loads it again, so a later show has an ad.
 */
package com.talrator.common;

import android.app.Activity;

import com.thirdpresence.adsdk.sdk.VideoAd;
import com.thirdpresence.adsdk.sdk.VideoInterstitial;

import java.util.HashMap;
import java.util.Map;

public class ThirdpresenceInterstitial implements VideoAd.Listener{
  
  private boolean isInitialized = false;
  private VideoInterstitial mInterstitial = new VideoInterstitial();
  
  public ThirdpresenceInterstitial(Activity activity){
    mInterstitial.setListener(this);
    init(activity);
  }
  
  public void init(Activity activity){
    // On a repeat call the previous interstitial is removed before it is set up again;
    // isInitialized is never cleared.
    if(isInitialized)
      mInterstitial.remove();
    
    isInitialized = true;
    
    Map<String,String> environment = new HashMap<String,String> ();
    environment.put("account", Consts.THIRDPRESENCE_ACCOUNT);
    environment.put("playerid", "YOUR_PLAYER_ID");
    environment.put("server", "production");

    
    HashMap<String,String> params = new HashMap<String,String>();
    
    //Settable parameters
    params.put("publisher", "Thirdpresence Sample App");
    params.put("appname", "Thirdpresence Sample App");
    params.put("appversion", "1.0");
    params.put("deviceid", Settings.Instance.getAndroidID());

    try{
      mInterstitial.init(activity, environment, params, 20 * 1000);
      Log.i("MySDK Common Java", "Thirdpresence Initialized. Starting to load Thirdpresence.");
      mInterstitial.loadAd();
    }catch(IllegalStateException e){
      Log.e("MySDK Common Java", "Thirdpresence Initialize ERROR.");
      e.printStackTrace();
    }
      
  }

  public boolean isReady(){
    return mInterstitial.isAdLoaded();
  }

  public void show(){
    if(mInterstitial.isAdLoaded() == true){
      Log.e("MySDK Common Java", "Going to display Thirdpresence.");
      // displayAd is posted to the UI thread of the activity returned by
      // Settings.Instance.getGameMainActivity, while the loaded check runs on the calling thread.
      Settings.Instance.getGameMainActivity().runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mInterstitial.displayAd();
        }
      });
    }else{
      Log.e("MySDK Common Java", "Asked to show Thirdpresence but it is not ready.");
    }
  }
  
  @Override
  public void onAdEvent(String event, String trackingEvent, String m3u8Url, String wbUrl) {
     // Events other than AdStopped, AdLoaded and AdError are ignored.
     if(event.equals("AdStopped")){
        Log.i("MySDK Common Java", "Thirdpresence video stopped");
        
        // Re-init/reload
        mInterstitial.reset();
        mInterstitial.loadAd();
     }else if(event.equals("AdLoaded")){
       Log.i("MySDK Common Java", "Thirdpresence video loaded");
     }else if(event.equals("AdError")){
       Log.e("MySDK Common Java", "Error occured with Thirdpresence video: " + trackingEvent);
     }
  }
  
  @Override
  public void onPlayerReady() {
     Log.i("MySDK Common Java", "Thirdpresence player is ready.");
  }
  
  @Override
  public void onError(VideoAd.ErrorCode errorCode, String message) {
     Log.e("MySDK Common Java", "Thirdpresence Error " + errorCode.getErrorCode()+ " occured: " + message);
  }
    
}
