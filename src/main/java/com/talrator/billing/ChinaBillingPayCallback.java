/*
 * Turns GameInterface payment results into BillingResult objects and hands them to the listener
 * through the base class's launchResultReceived. Each getCallBack call makes a new callback bound
 * to the index it was given.
 */
package com.talrator.billing;

import cn.cmgame.billing.api.GameInterface;

import com.talrator.common.Log;

/**
 * Concrete callback implementation for China Mobile.
 *
 */
public class ChinaBillingPayCallback extends
		AbstractChinaBillingPayCallback {

	public ChinaBillingPayCallback(IChinaBillingListener listener) {
		super(listener);
	}

	@Override
	public GameInterface.IPayCallback getCallBack(final String billingIndex) {

		return new GameInterface.IPayCallback() {

			public void onResult(int code, String billingIndexCMCC,
					Object obj) {

				// Codes 0 to 3 map to the constants of the same value; any other code passes
				// through unchanged, so 5 stays 5.
				int resultCode = code;
				
				// Convert CMCC payment codes to universal codes
				
				if (code == 1) { 
					resultCode = BillingResult.BILLING_RESULT_SUCCESS;
					
				} else if (code == 3) { 
					resultCode = BillingResult.BILLING_RESULT_CANCELLED;
					
				} else if (code == 2) { 
					resultCode = BillingResult.BILLING_RESULT_FAILED;
					
				} else if (code == 0) { 
					resultCode = BillingResult.BILLING_RESULT_NONE;
				}

				BillingResult result = new BillingResult();
				result.setResultCode(resultCode);
				// The index comes from getCallBack's argument; the SDK's own second argument is
				// stored as code.
				result.setBillingIndex(billingIndex);
				result.setReturningObject(obj);
				result.setCode(billingIndexCMCC); // China Mobile billingIndex is actually paycode
				
				Log.i("MySDK Billing Java", "CMCC object toString(): " + obj.toString());
				Log.i("MySDK Billing Java", "CMCC result: " + result.toJSON());
				
				launchResultReceived(result);
			}
		};
	}
}
