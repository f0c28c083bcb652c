/*
 * Static initialization forwards to MyBilling; subclasses supply the billing wrapper.
 */
package com.talrator.billing;

import android.app.Activity;

public abstract class TalraTorBilling {

	public static void initializeApp(Activity activity) {
		MyBilling.initializeApp(activity);
	}

	public abstract void setActualBilling(IBillingWrapper billing);

}
