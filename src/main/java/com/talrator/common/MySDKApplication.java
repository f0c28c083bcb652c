/*
 * When the process starts, before any Activity, passes the Application to
 * MyBilling.applicationHeater.
 */
package com.talrator.common;

import android.app.Application;

import com.talrator.billing.MyBilling;

public class MySDKApplication extends Application {
	public void onCreate() {
		super.onCreate();
		MyBilling.applicationHeater(this);
	}
}
