/*
 * Adapts the GameInterface operator SDK to IBillingWrapper: it starts and shuts down the SDK,
 * resolves a billing index to a BillingPoint and charges that point's mobile billing ID through
 * GameInterface.doBilling, and picks one of three exit flows from Settings. The billingPoints map
 * is replaced by setBillingPoints and read by doBilling and getBillingPoint. The pause and resume
 * hooks do nothing.
 */
package com.talrator.billing;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;

import com.talrator.common.Consts;
import com.talrator.common.Log;
import com.talrator.common.Settings;

import java.util.HashMap;

/**
 * Billing wrapper for China Mobile.
 *
 */
class BillingWrapperCMCC implements IBillingWrapper {

	/**
	 * Keyed by billing index; it starts empty, so doBilling before setBillingPoints reports a
	 * failed result instead of throwing.
	 */
	private HashMap<String, BillingPoint> billingPoints = new HashMap<String, BillingPoint>();

	@Override
	public void initializeApp(Activity activity) {

		Log.i("MySDK Billing Java", "Starting to initialize CMCC SDK.");

		// A failure is reported through ExceptionHandler with stack trace printing on and is not
		// rethrown, so the caller carries on.
		try {
			GameInterface.initializeApp(activity);

			Log.i("MySDK Billing Java", "CMCC SDK initialized");

		} catch (Exception ex) {

			Log.w("MySDK Billing Java", "CMCC SDK initialization failed.");
			ExceptionHandler
					.HandleException(BillingWrapperCMCC.class.getName(),
							"initializeApp", ex, true);
		}
	}

	@Override
	public void doBilling(Context context, String billingIndex,
			AbstractChinaBillingPayCallback payCallback) {
		// The short form defaults both useSMS and isRepeated to true.
		doBilling(context, true, true, billingIndex, payCallback);
	}

	@Override
	public void doBilling(Context context, boolean useSMS, boolean isRepeated,
			String billingIndex, AbstractChinaBillingPayCallback payCallback) {

		BillingPoint bp = billingPoints.get(billingIndex);

		// For an unknown index the SDK is never called; a FAILED result carrying the index and
		// error text goes straight to the callback, so callers handle both cases through one
		// result path.
		if (bp == null) {
			String error = "Billing Point '" + billingIndex + "' is null. Please check Billing Point definitions.";
			Log.e("MySDK Billing Java", error);

			BillingResult result = new BillingResult();
			result.setBillingIndex(billingIndex);
			result.setResultCode(BillingResult.BILLING_RESULT_FAILED);
			result.setDesc(error);
			payCallback.launchResultReceived(result);

		} else {
			Log.i("MySDK Billing Java", "Going to do China Mobile Billing with '" + billingIndex + "'");
			Log.i("MySDK Billing Java", bp.toString());

			// The point's mobile billing ID is charged, not the index. The object from getCallBack
			// is cast to GameInterface.IPayCallback, so the payCallback must produce that type; it
			// keeps the index so the result can carry it back.
			GameInterface.doBilling(context, useSMS, isRepeated,
					bp.getChinaMobileBillingId(), null, (GameInterface.IPayCallback)
					payCallback.getCallBack(billingIndex));
		}
	}

	@Override
	public void viewMoreGames(Context context, Consts.GameStore provider) {

		// Only the CMCC store is handled; any other store just logs a warning.
		switch(provider) {
		case CMCC:
			GameInterface.viewMoreGames(context);
			break;
		default:
			Log.w("MySDK Billing Java", "Calling viewMoreGames with unsupported Game Store " + provider.toString());
		}
	}

	@Override
	public void viewMoreGames(Context context) {
		viewMoreGames(context, Consts.GameStore.CMCC);
	}

	@Override
	public void onPause(Context ctx) {
	}

	@Override
	public void onResume(Context ctx) {
	}

	@Override
	public void deinitializeBilling() {
		GameInterface.exitApp();
	}

	@Override
	public int isMusicEnabled() {
		// China Mobile's "music on" value
		return 2;
	}

	@Override
	public void exit(Context context, final TalraTorExitCallback callback) {

		// A channel exit dialog takes precedence, then the SDK exit screen if Settings enables it,
		// then a local confirm dialog. In the first case the callback is not invoked here, and the
		// activity is finished only when the channel does not exit on deinit.
		if (Settings.Instance.getChannelSdk().hasExitDialog()) {
			
			// Skip deinitialization, channel does it themselves
			
			if (!Settings.Instance.getChannelSdk().exitOnDeinit()) {
				// Close current activity
				((Activity)context).finish();
			}
		} else if (Settings.Instance.showExitScreen()) {
			
			// No channel-specific exit dialog, but China Mobile's
			GameInterface.exit(context, getChinaMobileCallback(callback));
			
		} else {
			
			// Display a simple MySDK confirm dialog if no CMCC exit dialog nor channel-specific exit dialog exists
			
			try {
				// The cast needs context to be an Activity; a failed cast is caught below and only
				// logged.
				Activity activity = (Activity) context;
				StaticHelper.showMySDKExitConfirmDialog(activity, callback.getTalraTorCallback());
				
			} catch (Exception ex) {
				Log.w("MySDK Billing Java", "Unable to launch confirm exit dialog. Please make sure parameter 'context' is current Activity.");
				ex.printStackTrace();
			}
		}
	}

	@Override
	public void setBillingPoints(HashMap<String, BillingPoint> billingPoints) {
		// Keeps the caller's map itself, so later changes to it are seen here.
		this.billingPoints = billingPoints;
	}

	@Override
	public BillingPoint getBillingPoint(String index) {
		// A null or empty map gives null, the same as a missing key.
		if (billingPoints == null || billingPoints.size() < 1)
			return null;
		else
			return billingPoints.get(index);
	}

	private GameInterface.GameExitCallback getChinaMobileCallback(final TalraTorExitCallback callback) {

		return new GameInterface.GameExitCallback() {
			
			public void onConfirmExit() {

				// This callback is only built when the channel has no exit dialog, so in practice
				// exitOnDeinit alone decides whether the channel is deinitialized here, and that
				// happens before the caller is told.
				if (!Settings.Instance.getChannelSdk().hasExitDialog() 
						&& !Settings.Instance.getChannelSdk().exitOnDeinit()) {

					Settings.Instance.getChannelSdk().deinitializeChannel();
				}

				callback.launchOnConfirmExit();
			}

			public void onCancelExit() {
				callback.launchOnCancelExit();
			}
		};
	}
}
