/*
 * Forwards every billing, exit, more-games and lifecycle call to the IBillingWrapper in the
 * protected billing field, which setActualBilling must set before any method that uses it runs,
 * because none of them check it for null. Billing point queries ask the wrapper for the point and
 * fall back to false, null or 0 when the index is unknown. IAP gift queries read the map returned
 * by Settings.Instance.getIAPGiftDatas(), keyed by billing index, and fall back to the same
 * neutral values. Server switches change the wrapper's own BillingPoint objects in place, so later
 * queries see the new state.
 */
package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.common.Consts;
import com.talrator.common.Log;
import com.talrator.common.Settings;
import com.talrator.common.SettingsData;

/**
 * Base of the billers: passes billing to the operator wrapper and answers the billing point and IAP gift queries.
 */
public abstract class AbstractBiller extends TalraTorBilling {

	/**
	 * Shared with subclasses, which both set it and fill it, as Biller does with setBillingPoints.
	 */
	protected IBillingWrapper billing;

	/**
	 * Prepares the biller from the application: its wrapper and billing points.
	 */
	public abstract void applicationHeater(Application app);

	@Override
	public void setActualBilling(IBillingWrapper billing) {
		this.billing = billing;
	}

	public void initialiseFromActivity(Activity activity) {
		billing.initializeApp(activity);
	}

	public void doBilling(Context context, String billingIndex, AbstractChinaBillingPayCallback payCallback) {
		billing.doBilling(context, billingIndex, payCallback);
	}

	/**
	 * Logs an error on every call with an unknown index, so each public query that misses logs
	 * once per call.
	 */
	private BillingPoint getBillingPoint(String billingIndex) {
		BillingPoint bp = billing.getBillingPoint(billingIndex);
		if (bp == null) {
			Log.e("MySDK Billing Java", "Billing Point '" + billingIndex + "' is not defined.");
		}
		return bp;
	}

	public boolean isBillingIndexEnabled(String billingIndex) {
		BillingPoint bp = getBillingPoint(billingIndex);
		return bp != null && bp.isEnabled();
	}

	public String getPriceForBillingIndex(String billingIndex) {
		BillingPoint bp = getBillingPoint(billingIndex);
		return bp == null ? null : bp.getPrice();
	}

	public int getAmountForBillingIndex(String billingIndex) {
		BillingPoint bp = getBillingPoint(billingIndex);
		if (bp == null) {
			return 0;
		}
		// A non-numeric amount, for example "lots", returns 0 instead of throwing; the error is
		// logged only while the point's isGetAmountForBillingIndexErrorShown returns false.
		try {
			return Integer.parseInt(bp.getAmount());
		} catch (NumberFormatException ex) {
			if (!bp.isGetAmountForBillingIndexErrorShown()) {
				Log.e("MySDK Billing Java", "Amount '" + bp.getAmount() + "' of Billing Point '" + billingIndex + "' is not a number.");
			}
			return 0;
		}
	}

	public String getNormalDiscountForBillingIndex(String billingIndex) {
		BillingPoint bp = getBillingPoint(billingIndex);
		return bp == null ? null : bp.getNormal_discount();
	}

	/**
	 * The gift map lives in Settings, not in the wrapper, so these queries work without a wrapper
	 * and do not log a miss.
	 */
	private IAPGiftData getIAPGift(String billingIndex) {
		return Settings.Instance.getIAPGiftDatas().get(billingIndex);
	}

	public int getIAPGiftAmountForBillingIndex(String billingIndex) {
		IAPGiftData gift = getIAPGift(billingIndex);
		try {
			// A missing gift and a non-numeric gift amount both give 0, so callers cannot tell
			// them apart.
			return gift == null ? 0 : Integer.parseInt(gift.getGiftAmount());
		} catch (NumberFormatException ex) {
			return 0;
		}
	}

	public boolean isIAPGiftEnabledForBillingIndex(String billingIndex) {
		IAPGiftData gift = getIAPGift(billingIndex);
		return gift != null && gift.isGiftEnabled();
	}

	public String getIAPGiftText(String billingIndex) {
		IAPGiftData gift = getIAPGift(billingIndex);
		return gift == null ? null : gift.getGiftText();
	}

	public long getIAPGiftRemainingTimeForBillingIndex(String billingIndex) {
		IAPGiftData gift = getIAPGift(billingIndex);
		return gift == null ? 0 : gift.getRemainingTime();
	}

	public boolean isIAPGiftDialogShownForBillingIndex(String billingIndex) {
		IAPGiftData gift = getIAPGift(billingIndex);
		return gift != null && gift.isGiftDialogShown();
	}

	/**
	 * An unknown index is ignored, so the flag can only be set for gifts already in the Settings
	 * map.
	 */
	public void setIAPGiftDialogShownForBillingIndex(String billingIndex, boolean giftDialogShown) {
		IAPGiftData gift = getIAPGift(billingIndex);
		if (gift != null) {
			gift.setGiftDialogShown(giftDialogShown);
		}
	}

	public int isMusicEnabled() {
		return billing.isMusicEnabled();
	}

	public void exit(Context context, TalraTorExitCallback callback) {
		billing.exit(context, callback);
	}

	public void viewMoreGames(Context context) {
		billing.viewMoreGames(context);
	}

	public void viewMoreGames(Context context, Consts.GameStore store) {
		billing.viewMoreGames(context, store);
	}

	/**
	 * Activity life cycle: 4 resume, 5 pause, 7 destroy.
	 */
	public void onActivityLifeCycle(int lc, Context ctx) {
		// Codes other than 4, 5 and 7 fall to the default branch and do nothing.
		switch (lc) {
		case 4:
			billing.onResume(ctx);
			break;
		case 5:
			billing.onPause(ctx);
			break;
		case 7:
			billing.deinitializeBilling();
			break;
		default:
			break;
		}
	}

	public void onActivityLifeCycle(int lc, Intent intent) {
	}

	public void onGameEvent(int gameEvent) {
	}

	/**
	 * Switches the billing point named by the server on or off.
	 */
	public void UpdateBillingPoint(SettingsData.BillingPoint serverPoint) {
		// Asks the wrapper directly rather than going through getBillingPoint, so a server point
		// with no local counterpart is skipped without an error log.
		BillingPoint bp = billing.getBillingPoint(serverPoint.getName());
		if (bp != null) {
			bp.setEnabled(serverPoint.isEnabled());
		}
	}
}
