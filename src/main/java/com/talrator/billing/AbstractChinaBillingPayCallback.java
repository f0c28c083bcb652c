package com.talrator.billing;

import com.talrator.common.LogMessageSender;
import com.talrator.common.Settings;

/**
 * Base of the operator SDK's pay callbacks: hands the result to the listener and reports it.
 */
public abstract class AbstractChinaBillingPayCallback {

	private IChinaBillingListener listener;

	public AbstractChinaBillingPayCallback(IChinaBillingListener listener) {
		this.listener = listener;
	}

	/**
	 * @return the operator SDK's callback object for the billing index
	 */
	public abstract Object getCallBack(String billingIndex);

	/**
	 * The listener gets the result before the report is built and sent, so a failure in the report
	 * comes after the game already has its result.
	 */
	protected void launchResultReceived(BillingResult result) {
		listener.onChinaBillingResult(result);
		new LogMessageSender("Billing result").execute(Settings.Instance.getBillingResultJSON(result),
				Settings.Instance.getBillingResultURL());
	}
}
