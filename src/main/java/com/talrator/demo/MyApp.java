package com.talrator.demo;

import android.app.Application;

import com.talrator.billing.MyBilling;

/**
 * Application class that initializes the billing library.
 *
 */
public class MyApp extends Application {
    
    /**
     * Runs once per process before any activity starts, so billing is ready even if no activity is
     * ever opened.
     */
    @Override
	public void onCreate() {
		// Application keeps going in background when user exits any activities. Billing library needs
		// to be initialized if any background payments occur.
		MyBilling.applicationHeater(this);
    }
}
