package com.talrator.billing;

/**
 * Information transfer object to keep billing information in one place.
 *
 */
public class BillingPoint {

	/**
	 * Only the China Mobile ID is passed to the operator SDK by BillingWrapperCMCC.doBilling.
	 */
	private String ChinaMobileBillingId;
	private String ChinaUnicomBillingId;
	private String ChinaTelecomBillingId;
	/**
	 * This class stores price, amount and discount exactly as given and never parses or validates
	 * them.
	 */
	private String price;
	private String amount;
	private String amount_string;
	private String normal_discount;
	private String billing;
	private boolean enabled;

	/**
	 * These four flags back the one-shot "error shown" checks below. Each starts false, so the
	 * first check of each kind reports "not yet shown".
	 */
	private boolean getPriceForBillingIndexErrorShown;
	private boolean isBillingIndexEnabledErrorShown;
	private boolean getAmountForBillingIndexErrorShown;
	private boolean getAmountStringForBillingIndexErrorShown;

	/**
	 * China Mobile's billing ID
	 */
	public String getChinaMobileBillingId() {
		return ChinaMobileBillingId;
	}

	public void setChinaMobileBillingId(String chinaMobileBillingId) {
		ChinaMobileBillingId = chinaMobileBillingId;
	}

	/**
	 * China Unicom's billing ID
	 */
	public String getChinaUnicomBillingId() {
		return ChinaUnicomBillingId;
	}

	public void setChinaUnicomBillingId(String chinaUnicomBillingId) {
		ChinaUnicomBillingId = chinaUnicomBillingId;
	}

	/**
	 * China Telecom's billing ID
	 */
	public String getChinaTelecomBillingId() {
		return ChinaTelecomBillingId;
	}

	public void setChinaTelecomBillingId(String chinaTelecomBillingId) {
		ChinaTelecomBillingId = chinaTelecomBillingId;
	}

	/**
	 * Price of billable content
	 */
	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	/**
	 * Virtual currency amount
	 */
	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	/**
	 * Localizable string for amount
	 */
	public String getAmount_string() {
		return amount_string;
	}

	public void setAmount_string(String amount_string) {
		this.amount_string = amount_string;
	}

	/**
	 * Normal discounted virtual currency amount
	 */
	public String getNormal_discount() {
		return normal_discount;
	}

	public void setNormal_discount(String normal_discount) {
		this.normal_discount = normal_discount;
	}

	/**
	 * Enabled boolean
	 */
	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getBilling() {
		return billing;
	}

	public void setBilling(String billing) {
		this.billing = billing;
	}

	/**
	 * Stringifies this BillingPoint
	 */
	@Override
	public String toString() {
		// The billing field is not included in this output.
		return "BillingPoint [Enabled=" + enabled + ", ChinaMobileBillingId=" + ChinaMobileBillingId
				+ ", ChinaUnicomBillingId=" + ChinaUnicomBillingId + ", ChinaTelecomBillingId=" + ChinaTelecomBillingId
				+ ", price=" + price + ", amount=" + amount + ", amount_string=" + amount_string + ", normal_discount="
				+ normal_discount + "]";
	}

	/**
	 * Returns true if error was already shown
	 */
	public boolean isGetPriceForBillingIndexErrorShown() {
		// This is a test-and-set. The first call returns false and sets the flag, and every later
		// call returns true, so a given error is reported once per BillingPoint. Calling it
		// changes state, so it cannot be used as a plain read.
		if (!getPriceForBillingIndexErrorShown) {
			getPriceForBillingIndexErrorShown = true;
			return false;
		} else
			return true;
	}

	/**
	 * Returns true if error was already shown
	 */
	public boolean isIsBillingIndexEnabledErrorShown() {
		if (!isBillingIndexEnabledErrorShown) {
			isBillingIndexEnabledErrorShown = true;
			return false;
		} else
			return true;
	}

	/**
	 * Returns true if error was already shown
	 */
	public boolean isGetAmountForBillingIndexErrorShown() {
		if (!getAmountForBillingIndexErrorShown) {
			getAmountForBillingIndexErrorShown = true;
			return false;
		} else
			return true;
	}

	/**
	 * Returns true if error was already shown
	 */
	public boolean isGetAmountStringForBillingIndexErrorShown() {
		if (!getAmountStringForBillingIndexErrorShown) {
			getAmountStringForBillingIndexErrorShown = true;
			return false;
		} else
			return true;
	}
}
