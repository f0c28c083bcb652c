package com.talrator.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.talrator.common.Log;
import com.talrator.common.Settings;

/**
 * Shows the MySDK exit confirmation dialog and passes the player's decision to the given callback.
 */
class StaticHelper {

	/**
	 * Builds a yes/no exit dialog that the player cannot cancel, and shows it on the UI thread, so
	 * any thread may call this. "No" calls onCancelExit. "Yes" calls onConfirmExit and then kills
	 * the process.
	 */
	public static void showMySDKExitConfirmDialog(Activity activity, final ITalraTorExitCallbackListener callback){		
	     final Activity act = activity;
	     // Set Dialog's onClickListener's action to called method
	     final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	         @Override    	
	         public void onClick(DialogInterface dialog, int which){     
	        	 
	     		// This is the same "MySDK" preferences file that ChannelSplash and Channel use for
	     		// DelayedLogin and DelayedFail.
	     		SharedPreferences sharedpreferences = act.getSharedPreferences("MySDK", Context.MODE_PRIVATE);
	     		SharedPreferences.Editor editor = sharedpreferences.edit();
	            switch (which){
	            case DialogInterface.BUTTON_NEUTRAL: { 
	            	Log.i("MySDK Billing Java", "Player want to logout.");
	            	dialog.dismiss(); // Before returning to the main menu, dismiss the active dialog   	             	                 
	            	
	            	// Only a channel that relies on this dialog (hasExitDialog false) and does not
	            	// exit on deinit is deinitialized here. Any other channel is left untouched.
	            	if (Settings.Instance.getChannelSdk() != null && !Settings.Instance.getChannelSdk().hasExitDialog() && (!Settings.Instance.getChannelSdk().exitOnDeinit()))
	    	        {
	    	        	Settings.Instance.getChannelSdk().deinitializeChannel();
	    	        }
	            	
	            	// Logout entry
	            	editor.putString("LOGOUT", "1");
	            	// commit() writes synchronously, so LOGOUT is stored before the activity
	            	// finishes.
	            	editor.commit();
	    			
	            	act.finish();
	            	break;
	            	} // BUTTON_NEUTRAL end;
	            case DialogInterface.BUTTON_NEGATIVE:
	            	Log.i("MySDK Billing Java", "Player doesn't want to exit.");
	            	callback.onCancelExit();
	            	break;
	            	//BUTTON_NEGATIVE end.
	            case DialogInterface.BUTTON_POSITIVE: {
	            	 Log.i("MySDK Billing Java", "Player wants to exit.");
	                 dialog.dismiss(); // Before returning to the main menu, dismiss the active dialog   	             	                 
	              	                 
	                 // Same channel rule as the logout branch: deinitialize only when the channel
	                 // shows no exit dialog of its own and does not exit on deinit.
	                 if (Settings.Instance.getChannelSdk() != null && !Settings.Instance.getChannelSdk().hasExitDialog() && (!Settings.Instance.getChannelSdk().exitOnDeinit()))
	         	     {
	         	        	Settings.Instance.getChannelSdk().deinitializeChannel();
	         	     }
	                 
	                 // Logout entry
	                 editor.putString("LOGOUT", "0");
	                 // This must be the synchronous commit(). An apply() could still be pending
	                 // when the process is killed a few lines below.
	                 editor.commit();
	                              	
	                 // The callback runs before the process is killed, so any work it needs must
	                 // finish inside this call.
	                 callback.onConfirmExit();	                 
	                 android.os.Process.killProcess(android.os.Process.myPid()); 
	                 break;
	            } // BUTTON_POSITIVE end.

	            default:
	                 	break;
	            }
	            }
	        };
	 
	    // Set Dialog's attributes
	        //Dialog showing exit prompt while leaving the game. [Start making the dialog]
		    final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    builder.setTitle(Settings.Instance.getLocalisedTexts().get("exit_dialog_title"));
		    builder.setMessage(Settings.Instance.getLocalisedTexts().get("exit_dialog_text"));
		    builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_yes"), dialogClickListener);
		    builder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("dialog_no"), dialogClickListener);		    

		    builder.setCancelable(false); //Dialog will not be canceled until one of the settings is clicked (hitting back button etc.)
		    //Dialog showing exit prompt [end.]
	    
	    Runnable runnable = new Runnable() {
	    	@Override
	    	public void run() 
	    	  {	    
	    			builder.show();
	    		}
	    	}; //runnable end
	    	
	    	// AlertDialog.show() must run on the UI thread.
	    	activity.runOnUiThread(runnable);
	    }
}
