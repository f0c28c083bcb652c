/*
 * Stand-in for the Thirdpresence video-ad SDK's VideoInterstitial, which the game brings.
 * loadAd marks the ad loaded at once and tells the listener "AdLoaded"; displayAd logs that the ad
 * is shown and tells the listener "AdStopped" as the ad ends.
 */
package com.thirdpresence.adsdk.sdk;

import android.app.Activity;
import android.util.Log;

import java.util.Map;

public class VideoInterstitial extends VideoAd {

	private static final String TAG = "VideoInterstitial stand-in";
	private VideoAd.Listener listener;
	private boolean loaded;

	public void setListener(VideoAd.Listener listener) {
		this.listener = listener;
	}

	public void init(Activity activity, Map<String, String> environment, Map<String, String> params, long timeout) {
		Log.i(TAG, "init for account " + environment.get("account"));
	}

	public void loadAd() {
		loaded = true;
		listener.onAdEvent("AdLoaded", null, null, null);
	}

	public boolean isAdLoaded() {
		return loaded;
	}

	public void displayAd() {
		Log.i(TAG, "displayAd: video ad shown");
		// No video plays, unlike the real SDK; AdStopped follows at once.
		listener.onAdEvent("AdStopped", null, null, null);
	}

	public void reset() {
		loaded = false;
	}

	public void remove() {
		loaded = false;
	}
}
