package com.talrator.billing;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.talrator.channels.AbstractChannel;
import com.talrator.channels.Channel;
import com.talrator.common.Consts;
import com.talrator.common.Settings;
import com.talrator.common.ThirdpresenceInterstitial;
import com.talrator.services.utils;
import com.unity3d.player.UnityPlayer;

/**
 * Main class to access billing functionality
 *
 */
public class MyBilling {

	/**
	 * Both fields are set only by applicationHeater. Every method below dereferences them, so
	 * calling any of them first throws a NullPointerException.
	 */
	static AbstractBiller biller;
	private static AbstractChannel channel;

	/**
	 * Creates and prepares Channel and Biller from the application
	 * 
	 * @param app
	 */
	public static void applicationHeater(Application app) {

		// Each call creates a fresh channel and biller. The channel is prepared before the biller.
		biller = new Biller();
		channel = new Channel();
		
		channel.applicationHeater(app);
		biller.applicationHeater(app);
	}

	/**
	 * Initialises Channel and Biller from the activity
	 * 
	 * @param activity
	 * @throws NullPointerException if applicationHeater method was not called before this method
	 */
	public static void initializeApp(Activity activity) {

		// Fails early with a clear message instead of a NullPointerException deeper in the call.
		if (channel == null || biller == null) {
			throw new NullPointerException(
					"Channel and/or Biller is not properly initialized. Does the application class properly extend MySDKApplication?");
		}

		// The channel and activity are stored in Settings before either one is initialised. The
		// biller is registered in Settings only after its own initialisation has run.
		Settings.Instance.setChannelSdk(channel);
		Settings.Instance.setGameMainActivity(activity);
		// The interstitial video listener is created only when video ads are activated.
		if (Settings.Instance.isThirdpresenceVideoAdsActivated()) {
			Settings.Instance.setVideoListener(new ThirdpresenceInterstitial(activity));
		}
		channel.initializeChannel(activity);
		biller.initialiseFromActivity(activity);

		Settings.Instance.setBiller(biller);
	}

	/**
	 * Do billing of item.
	 * 
	 * Callback will contain payment result.
	 * 
	 * @param context Required parameter for China Mobile
	 * @param billingIndex
	 * @param payCallback
	 */
	public static void doBilling(Context context, String billingIndex,
			ChinaBillingPayCallback payCallback) {

		// Accepts only the concrete China Mobile callback, although the biller takes the abstract
		// type.
		biller.doBilling(context, billingIndex, payCallback);
	}
	
	// *************************************************************************
	// *************************** Billing properties **************************
	// *************************************************************************
	
	/**
	 * @param billingIndex
	 * 
	 * @return true if item can currently be billed
	 */
	public static boolean isBillingIndexEnabled(String billingIndex) {
		return biller.isBillingIndexEnabled(billingIndex);
	}
	
	/**
	 * @param billingIndex
	 * 
	 * @return price for billing item
	 */
	public static String getPriceForBillingIndex(String billingIndex) {
		return biller.getPriceForBillingIndex(billingIndex);
	}
	
	/**
	 * 
	 * @param billingIndex
	 * 
	 * @return virtual currency amount
	 */
	public static int getAmountForBillingIndex(String billingIndex) {
		return biller.getAmountForBillingIndex(billingIndex);
	}
	
	/**
	 * 
	 * @param billingIndex
	 * 
	 * @return NormalDiscount for billing item
	 */
	public static String getNormalDiscountForBillingIndex(String billingIndex) {
		return biller.getNormalDiscountForBillingIndex(billingIndex);
	}
	
	// *************************************************************************
	// *************************** IAP Gift properties *************************
	// *************************************************************************
	
	/**
	 * @param billingIndex
	 * 
	 * @return Gift IAP count
	 */
	public static int getIAPGiftAmountForBillingIndex(String billingIndex) {
		return biller.getIAPGiftAmountForBillingIndex(billingIndex);
	}
	
	/**
	 * @param billingIndex
	 * 
	 * @return Is gift IAP enabled
	 */
	public static boolean isIAPGiftEnabledForBillingIndex(String billingIndex) {
		return biller.isIAPGiftEnabledForBillingIndex(billingIndex);
	}
	
	/**
	 * @param billingIndex
	 * 
	 * @return String an iapGift text
	 */
	public static String getIAPGiftText(String billingIndex) {
		return biller.getIAPGiftText(billingIndex);
	}	
	
	/**
	 * @param billingIndex
	 * 
	 * @return long Time remaining for gift offer
	 */
	public static long getIAPGiftRemainingTimeForBillingIndex(String billingIndex) {
		return biller.getIAPGiftRemainingTimeForBillingIndex(billingIndex);
	}

	/**
	 * @param billingIndex
	 * 
	 * @return Get information if dialog is being started for this particular index
	 */
	public static boolean isIAPGiftDialogShownForBillingIndex(String billingIndex) {
		return biller.isIAPGiftDialogShownForBillingIndex(billingIndex);
	}

	/**
	 * Marks whether the gift dialog has been shown for this index
	 * 
	 * @param billingIndex
	 * @param giftDialogShown
	 */
	public static void setIAPGiftDialogShownForBillingIndex(String billingIndex, boolean giftDialogShown) {
		biller.setIAPGiftDialogShownForBillingIndex(billingIndex, giftDialogShown);
	}
	
	
	// *************************************************************************
	// *************************** Music properties ****************************
	// *************************************************************************
	
	/**
	 * Returns if in-game music is enabled or disabled.
	 * 
	 * @return music state value of the biller
	 */
	public static int isMusicEnabled() {
		return biller.isMusicEnabled();
	}
	
	// *************************************************************************
	
	// *************************************************************************
	// *************************** Exit functionality **************************
	// *************************************************************************
	
	/**
	 * Launch exit dialog
	 * 
	 * Deinitializes the channel first if it has its own exit dialog.
	 * 
	 * @param context
	 * @param callback
	 */
	public static void exit(Context context, TalraTorExitCallback callback) {
		
		// A channel with its own exit dialog is deinitialised before the biller's exit runs. The
		// China Mobile wrapper then does no deinitialisation of its own on that path.
		if (channel.hasExitDialog()) {
			channel.deinitializeChannel();
		}
		
		biller.exit(context, callback);
	}
	
	// *************************************************************************

	/**
	 * Display more games listing
	 * 
	 * @param context
	 */
	public static void viewMoreGames(Context context) {
		biller.viewMoreGames(context);
	}
	
	/**
	 * Display more games from the given game store.
	 * 
	 * @param context
	 * @param store The game store
	 */
	public static void viewMoreGames(Context context, Consts.GameStore store) {
		
		biller.viewMoreGames(context, store);
	}
	
	// *************************************************************************

	// *************************************************************************
	// *************************** Cycle events ********************************
	// *************************************************************************

	public static void onPause(Context ctx) {
		// Lifecycle event codes: 1 create, 2 start, 3 restart, 4 resume, 5 pause, 6 stop, 7
		// destroy, 8 new intent, 9 activity result. Biller and channel receive the same code,
		// biller first.
		biller.onActivityLifeCycle(5,ctx);
		channel.onActivityLifeCycle(5);
	}

	public static void onResume(Context ctx) {
		biller.onActivityLifeCycle(4,ctx);
		channel.onActivityLifeCycle(4);
	}

	public static void onCreate(Context ctx) {
		biller.onActivityLifeCycle(1,ctx);
		channel.onActivityLifeCycle(1);
	}

	public static void onDestroy(Context ctx) {
		biller.onActivityLifeCycle(7,ctx);
		channel.onActivityLifeCycle(7);
	}
	
	public static void onNewIntent(Intent it) {
		// Here the Intent is passed in place of a Context.
		biller.onActivityLifeCycle(8,it);
		channel.onActivityLifeCycle(8,it);
	}

	public static void onStart(Context ctx) {
		biller.onActivityLifeCycle(2,ctx);
		channel.onActivityLifeCycle(2);
	}

	public static void onRestart(Context ctx) {
		biller.onActivityLifeCycle(3,ctx);
		channel.onActivityLifeCycle(3);
	}

	public static void onStop(Context ctx) {
		biller.onActivityLifeCycle(6,ctx);
		channel.onActivityLifeCycle(6);
	}
	
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the channel receives activity results; the biller is not told.
		channel.onActivityLifeCycle(9,data,requestCode, resultCode);
	}

	// *************************************************************************

	
	// *************************************************************************
	// ************************  Unity API Methods *****************************
	//*************************************************************************

	/**
	 * Unity counterpart of -->doBilling(Context context, String billingIndex,
			ChinaBillingPayCallback payCallback)<--
	 * 	the result is sent to the given Unity game object as JSON
	 */
	public static void doBillingUnity(final Context context, String billingIndex,
			final String gameObject, final String callback) {

		// The billing result is forwarded to Unity as the JSON from BillingResult.toJSON, sent to
		// the named game object and method.
		IChinaBillingListener listener = new IChinaBillingListener() {

			@Override
			public void onChinaBillingResult(final BillingResult result) {

				// Only a null context reaches the direct send below. Any context that is not an
				// Activity fails this cast.
				Activity act = (Activity) context;

				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
						}
					});				
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, result.toJSON());
				}
			}

		};

		// This is the same billing flow as doBilling, with the result delivered to Unity instead
		// of to a Java listener.
		ChinaBillingPayCallback payCallback = new ChinaBillingPayCallback(listener);

		biller.doBilling(context, billingIndex, payCallback);
	}

	/**
	 * Unity counterpart of -->exit(Context context, TalraTorExitCallback callback)<--
	 * 	sends "1" on confirm and "0" on cancel to the given Unity game object
	 * 
	 */
	public static void exitUnity(final Context context,
			final String gameObject, final String callback) {

		// Unity receives "1" on confirm and "0" on cancel. The same context rules as in
		// doBillingUnity apply.
		ITalraTorExitCallbackListener listener = new ITalraTorExitCallbackListener() {

			@Override
			public void onConfirmExit() {
				Activity act = (Activity) context;

				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, "1");
						}
					});				

				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "1");
				}
			}

			@Override
			public void onCancelExit() {
				Activity act = (Activity) context;

				if (act != null) {
					act.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							UnityPlayer.UnitySendMessage(gameObject, callback, "0");
						}
					});				
				} else {
					UnityPlayer.UnitySendMessage(gameObject, callback, "0");
				}

			}

		};

		TalraTorExitCallback exitCallback = new TalraTorExitCallback(listener);

		// Goes through exit, so a channel with its own exit dialog is deinitialised first here
		// too.
		exit(context, exitCallback);
	}


	/**
	 * Passes the pause game event to the biller and the channel
	 */
	public static void onGameEventPauseGame() {
		// Pause is game event code 1 for both the biller and the channel.
		biller.onGameEvent(1);
		channel.onGameEvent(1);
	}

	/**
	 * Check from China Mobile, if game has passed all criteria for channel
	 * -app testing
	 */
	public static boolean isCMCCTestingPassed() {
		return Settings.Instance.isCMCCTestingPassed();
	}

	/**
	 * Returns the detected operator as a string
	 */
	public static String getOperatorID() {
		return Settings.Instance.getOperator().toString();
	}
	
	// *************************************************************************
	// *************************** Social API Methods **************************
	// *************************************************************************
	
	/**
	 * Returns whether the channel shows a logout button
	 */
	public static boolean isShowLogoutButton() {

		return channel.isShowLogoutButton();
	}

	/**
	 * Do logout from channel login service.
	 */
	public static void doLogout() {
		channel.doLogout();
	}
	
	public static void doLogout(Context context) {
		// The context must be an Activity, or this cast fails.
		channel.doLogout((Activity)context);
	}

	/**
	 * Shares snapshot with channel's implemented functionality.
	 * 
	 * @param ctx Current Activity
	 * @param imageAbsolutePath RGBA Bottom-up PNG, 16/32 bit.
	 */
	public static void SharePictureAndText(Context ctx, String desc, String imageAbsolutePath) {
		
		// Falls back to the generic share utility when the channel has no share API.
		if (channel.hasShareAPI()) {
			channel.SharePictureAndText(ctx, desc, imageAbsolutePath);
		} else {
			utils.SharePictureAndText(ctx, desc, imageAbsolutePath);
		}
	}
	
	// *************************************************************************

	// *************************************************************************
	// ************************** User info Methods ****************************
	//*************************************************************************

	/**
	 * Returns current user info from the channel
	 */
	public static String getCurrentUserInfo() {
		return channel.getCurrentUserInfo();
	}
	//*************************************************************************

}
