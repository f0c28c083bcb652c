/*
 * Creates the biller's wrapper and fills it with billing points read once from a JSON array in the
 * app's assets, keyed by each point's billing field. A later entry with the same key replaces an
 * earlier one. A read or parse failure is logged and passed to ExceptionHandler.
 */
package com.talrator.billing;

import android.app.Application;

import com.google.gson.Gson;
import com.talrator.common.Log;

import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * The biller of the app: China Mobile billing with the billing points shipped in assets/billing_points.json.
 */
public class Biller extends AbstractBiller {

	private static final String BILLING_POINTS_FILE = "billing_points.json";

	@Override
	public void applicationHeater(Application app) {
		setActualBilling(new BillingWrapperCMCC());
		HashMap<String, BillingPoint> points = new HashMap<String, BillingPoint>();
		try {
			InputStreamReader reader = new InputStreamReader(app.getAssets().open(BILLING_POINTS_FILE), "UTF-8");
			for (BillingPoint bp : new Gson().fromJson(reader, BillingPoint[].class)) {
				points.put(bp.getBilling(), bp);
			}
			reader.close();
			Log.i("MySDK Billing Java", "Loaded " + points.size() + " billing points.");
		} catch (Exception ex) {
			Log.e("MySDK Billing Java", "Unable to read billing points from " + BILLING_POINTS_FILE);
			ExceptionHandler.HandleException(Biller.class.getName(), "applicationHeater", ex, true);
		}
		// Runs whether or not reading succeeded, so after a failure the wrapper gets an empty or
		// partial map rather than no map.
		billing.setBillingPoints(points);
	}
}
