package com.talrator.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the Build fields of this device in a map. The map is read as JSON and attached to error
 * reports.
 */
public class MyPhoneInfo {
	public static MyPhoneInfo Instance;
	
	private HashMap<String,Object> phone;
	
	public MyPhoneInfo()
	{
		// Only the first object created becomes Instance. Later objects fill their own map but do
		// not replace it.
		if (Instance == null) 
			Instance = this;
			
		phone = new HashMap<String, Object>();
		phone.put("BOARD",android.os.Build.BOARD);            // The name of the underlying board, like "goldfish".
		phone.put("BOOTLOADER",android.os.Build.BOOTLOADER);  // The system bootloader version number.
		phone.put("BRAND",android.os.Build.BRAND);            // The consumer-visible brand with which the product/hardware will be associated, if any.
		phone.put("CPU_ABI",android.os.Build.CPU_ABI);        // The name of the instruction set (CPU type + ABI convention) of native code.
		phone.put("CPU_ABI2",android.os.Build.CPU_ABI2);      // The name of the second instruction set (CPU type + ABI convention) of native code.
		phone.put("DEVICE",android.os.Build.DEVICE);          // The name of the industrial design.
		phone.put("DISPLAY",android.os.Build.DISPLAY);        // A build ID string meant for displaying to the user
		phone.put("FINGERPRINT",android.os.Build.FINGERPRINT);// A string that uniquely identifies this build.
		phone.put("HARDWARE",android.os.Build.HARDWARE);      // The name of the hardware (from the kernel command line or /proc).
		phone.put("HOST",android.os.Build.HOST);              // The host the build was made on.
		phone.put("ID",android.os.Build.ID);                  // An identifier for this build.
		phone.put("MANUFACTURER",android.os.Build.MANUFACTURER); // The manufacturer of the product/hardware.
		phone.put("MODEL",android.os.Build.MODEL);            // The end-user-visible name for the end product.
		phone.put("PRODUCT",android.os.Build.PRODUCT);        // The name of the overall product.
		phone.put("TAGS",android.os.Build.TAGS);              // Comma-separated tags describing the build, like "unsigned,debug".
		// TIME is a long, not a string, so Gson writes it as a number.
		phone.put("TIME",android.os.Build.TIME);              // The time the build was made.
		phone.put("TYPE",android.os.Build.TYPE);              // The type of build, like "user" or "eng".
		phone.put("USER",android.os.Build.USER);              // The user who made the build.
	}
	
	/***
	 * Return MyPhoneInfo object as JSON.
	 * @return Phone JSON
	 */
	public String toJSON()
	{
		Gson gson = new GsonBuilder().create();
		
		return gson.toJson(phone, Map.class); 
	}
	
	/**
	 * Returns the live map, not a copy. Changes made by a caller also show up in later toJSON()
	 * output.
	 */
	public Map getInfo()
	{
		return phone;
	}
	
	/**
	 * True only for a connected, non-roaming active network. It returns false when there is no
	 * network, and also on any exception, such as a null context or a SecurityException without
	 * the network-state permission.
	 */
	public static boolean hasInternetConnection(Context c) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				if (ni.isRoaming()) {
					// Roaming connections are not counted
					Log.i("MySDK Billing Java", "Roaming detected.");
				}
				else {
					// Now we know, we have a connection and we are not roaming!
					result = ni.isConnected();
				}
			} else {

				Log.i("MySDK Billing Java", "Network is not available.");
			}
		} catch (Exception ex) {
			// this shouldn't happen				
			Log.e("MySDK Billing Java", "Checking the network connection failed: " + ex);
		}
		
		return result;
	}	
	
	/**
	 * Wi-Fi is checked first, so a connected Wi-Fi counts even when marked roaming. Every mobile
	 * connection returns false. Any exception also returns false.
	 */
	public static boolean hasFastInternetConnection(Context c) {
		boolean result = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null && ni.isConnected()) {
				if(ni.getType() == ConnectivityManager.TYPE_WIFI) {
					// Only wifi counts as fast
					Log.i("MySDK Billing Java", "Wifi detected.");
					result = true; 
				}
				else if (ni.isRoaming()) {
					// We are roaming, we don't allow other connections
					Log.i("MySDK Billing Java", "Roaming detected.");
					result = false;
				}
				else {
					// Mobile connections are not counted as fast
					result = false;
				}
			} else {

				Log.i("MySDK Billing Java", "Network is not available.");
			}
		} catch (Exception ex) {
			// this shouldn't happen			
			Log.e("MySDK Billing Java", "Checking the network connection failed: " + ex);
		}
		return result;
	}	
	
}
