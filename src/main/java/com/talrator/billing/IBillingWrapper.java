/*
 * Contract each operator SDK wrapper meets, so the billing layer can initialize, charge by billing
 * index, show more games, react to lifecycle events and exit without knowing the SDK.
 * setBillingPoints supplies the index-to-BillingPoint map that doBilling and getBillingPoint read.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import com.talrator.common.Consts;

import java.util.HashMap;

/**
 * Interface for implementing wrappers to billing operator SDKs.
 *
 */
interface IBillingWrapper {

	void initializeApp(Activity activity);

	void doBilling(Context context, String billingIndex,
			AbstractChinaBillingPayCallback payCallback);

	void doBilling(Context context, boolean useSMS, boolean isRepeated,
			String billingIndex, AbstractChinaBillingPayCallback payCallback);

	void viewMoreGames(Context context, Consts.GameStore provider);

	void viewMoreGames(Context context);

	void onPause(Context ctx);

	void onResume(Context ctx);

	void deinitializeBilling();

	int isMusicEnabled();

	void exit(Context context, TalraTorExitCallback callback);

	void setBillingPoints(HashMap<String, BillingPoint> billingPoints);

	BillingPoint getBillingPoint(String index);
}
