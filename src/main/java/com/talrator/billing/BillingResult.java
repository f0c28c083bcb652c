package com.talrator.billing;

/**
 * Information transfer object to keep result information in one place.
 *
 */
public class BillingResult {

	/**
	 * ChinaBillingPayCallback maps China Mobile's codes 0 to 3 onto these values. A new result
	 * keeps resultCode 0, which is NONE, until it is set.
	 */
	public static final int BILLING_RESULT_NONE = 0;
	public static final int BILLING_RESULT_SUCCESS = 1;
	public static final int BILLING_RESULT_FAILED = 2;
	public static final int BILLING_RESULT_CANCELLED = 3;

	private int resultCode;
	private String billingIndex;
	private Object returningObject;
	private int operator;
	private String code;
	private String desc;

	/**
	 * Result code value
	 */
	public int getResultCode() {
		return resultCode;
	}

	/**
	 * MySDK billing index
	 */
	public String getBillingIndex() {
		return billingIndex;
	}

	/**
	 * China Mobile specific returning object
	 */
	public Object getReturningObject() {
		return returningObject;
	}

	/**
	 * Operator value, if detected
	 */
	public int getOperator() {
		return operator;
	}

	/**
	 * China Mobile/Unicom's SMS billing code
	 */
	public String getCode() {
		return code;
	}

	/**
	 * China Mobile/Unicom's SMS billing description
	 */
	public String getDesc() {
		return desc;
	}

	/**
	 * The setters are protected so that only this package and subclasses fill in a result. Callers
	 * get read-only access.
	 */
	protected void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	protected void setBillingIndex(String billingIndex) {
		this.billingIndex = billingIndex;
	}

	protected void setReturningObject(Object returningObject) {
		this.returningObject = returningObject;
	}

	protected void setOperator(int operator) {
		this.operator = operator;
	}

	protected void setCode(String code) {
		this.code = code;
	}

	protected void setDesc(String desc) {
		this.desc = desc;
	}

	/**
	 * Returns BillingResult as a stringified object
	 */
	@Override
	public String toString() {
		return "BillingResult [resultCode=" + resultCode + ", billingIndex=" + billingIndex + ", returningObject="
				+ returningObject + ", operator=" + operator + ", code=" + code + ", desc=" + desc + "]";
	}

	/**
	 * Returns BillingResult as a stringified JSON object
	 */
	public String toJSON() {
		// Every value is written as a quoted string, numbers included. For example, resultCode 1
		// becomes "resultCode": "1", and a null desc becomes the text null inside quotes.
		return "{\"resultCode\": \"" + resultCode + "\"," + "\"billingIndex\": \"" + billingIndex + "\","
				+ "\"returningObject\": \"" + returningObject + "\"," + "\"operator\": \"" + operator + "\","
				+ "\"code\": \"" + code + "\"," + "\"desc\": \"" + desc + "\"}";
	}
}
