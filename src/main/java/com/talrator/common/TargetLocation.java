/*
 * Holds a location's name, three URLs, a text map and a map from operator code strings to
 * Consts.Operators values, and works out which operator applies to the current device.
 * solveOperator tries the SIM operator code first when the SIM is ready, then the CDMA home
 * operator system property read through reflection. It falls back to defaultOperator when neither
 * matches, when no map is set, or when any step throws.
 */
package com.talrator.common;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;
import java.util.HashMap;

public class TargetLocation {

	private String name;
	private String baseUrl;
	private String socialUrl;
	private String wordsUrl;
	private HashMap<String,Consts.Operators> operators;
	private Consts.Operators defaultOperator;
	private HashMap<String,String> texts;
	
	/**
	 * Stores both maps by reference, so later changes the caller makes to them are seen by
	 * solveOperator and getTexts.
	 */
	public TargetLocation(String name, String baseUrl, String socialUrl, String wordsUrl, HashMap<String,Consts.Operators> operators, Consts.Operators defaultOperator,HashMap<String, String> texts) {
		this.name = name;
		this.baseUrl = baseUrl;
		this.socialUrl = socialUrl;
		this.wordsUrl = wordsUrl;
		this.operators = operators;
		this.defaultOperator = defaultOperator;
		this.texts = texts;
	}
	
	
	public String getName() {
		return name;
	}

	
	public String getBaseUrl() {
		return baseUrl;
	}
	
	public String getSocialUrl() {
		return socialUrl;
	}

	
	public String getWordsUrl() {
		return wordsUrl;
	}
	
	public Consts.Operators solveOperator(Context currentContext){
		
		Log.i("MySDK Common Java", "Trying to solve current operator.");
		
		if(operators == null){
			Log.i("MySDK Common Java", "No operators set to TargetLocation '" + name + "'");
			// defaultOperator must be non-null: every return path logs defaultOperator.toString(),
			// and this branch lies outside the try.
			Log.e("MySDK Common Java", "TargetLocation.SolveOperator is returning Default Operator " + defaultOperator.toString());
			return defaultOperator;
		}else{
			try{
			TelephonyManager teleManager = (TelephonyManager) currentContext.getSystemService(Context.TELEPHONY_SERVICE);
			boolean simReady = teleManager.getSimState() == TelephonyManager.SIM_STATE_READY;
		    if(simReady){
		      Log.i("MySDK Common Java", "SIM Operator: " + teleManager.getSimOperator());
	    	  // Keys must match the string getSimOperator returns exactly; a miss falls through to
	    	  // the system property check.
	    	  if(operators.keySet().contains(teleManager.getSimOperator()))
	    		  return operators.get(teleManager.getSimOperator());
		    }else {
                Log.i("MySDK Common Java", "Sim not ready when checking operator: " + teleManager.getSimState());
		    }

			//Check with reflections
			Class<?> c = Class.forName("android.os.SystemProperties");
			// SystemProperties.get is static, so the Class object passed as the receiver to invoke
			// is ignored.
			Method get = c.getMethod("get", String.class);
			String operator =(String) get.invoke(c, "ro.cdma.home.operator.numeric");
			Log.i("MySDK Common Java", "CDMA home operator: '" + operator + "'");
			// A null or empty property value skips the map lookup and continues to the default
			// path.
			if(!(operator == null || operator.isEmpty()) && operators.containsKey(operator))
				return operators.get(operator);
		      
		     operator =(String) get.invoke(c, "gsm.sim.imsi");
		     Log.i("MySDK Common Java", "CDMA imsi: '" + operator + "'");

		    if(simReady)
		      Log.i("MySDK Common Java", "Operator not found from TargetLocation Operators.");
            Log.e("MySDK Common Java", "TargetLocation.SolveOperator is returning Default Operator " + defaultOperator.toString());
		    return defaultOperator;
		        
			}catch(Exception ex){
				Log.e("MySDK Common Java", "Problems when detecting SIM card operator. See Stack Trace below.");
				ExceptionHandler.HandleException(TargetLocation.class.getName(), "solveOperator", ex, true);
                Log.w("MySDK Common Java", "TargetLocation.SolveOperator is returning Default Operator " + defaultOperator.toString());
				return defaultOperator;
			}
			
		}
	}
	
	/**
	 * Passing null here makes solveOperator return defaultOperator without touching the telephony
	 * service.
	 */
	public void setOperators(HashMap<String,Consts.Operators> operators){
		this.operators = operators;
	}
	
	public HashMap<String,String> getTexts(){
		return texts;
	}
	
	
}
