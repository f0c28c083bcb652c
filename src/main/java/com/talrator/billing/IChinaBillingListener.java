package com.talrator.billing;

/**
 * Listener for billing results.
 */
public interface IChinaBillingListener {

	/**
	 * Also gets failed attempts, such as an undefined billing index.
	 */
	void onChinaBillingResult(BillingResult result);
}
