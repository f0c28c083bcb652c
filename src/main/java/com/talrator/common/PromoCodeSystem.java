/*
 * Lets a user enter a promo code, checks it first against codes recorded as used on the device and
 * then against a server, and reports a PromoCodeResult through a callback. Codes marked as used
 * are kept in memory, appended with a semicolon after each to a private app file, and sent to the
 * server in an activation request. The useDefaultDialog flag is shared with the background check
 * task and decides whether localized message dialogs appear; each result path clears it after
 * calling back. The static Unity entry points wrap the callback so that results reach a Unity game
 * object as JSON strings.
 */
package com.talrator.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;

public class PromoCodeSystem {
	/**
	 * These tags are the values a result carries in error_message, and getLocalisedText maps them
	 * to keys for localized dialog texts.
	 */
	public static String ERROR_TAG_EMPTY_CODE = "empty";
	public static String ERROR_TAG_INVALID = "invalid";
	public static String ERROR_TAG_ALREADY_USED = "used";
	public static String ERROR_TAG_PROMO_OVER = "over";
	public static String ERROR_TAG_MAX_USES_REACHED = "maxreached";
	public static String ERROR_TAG_LOCAL_CHECK_FAIL = "localfail";
	public static String ERROR_TAG_CHECK_FAIL = "fail";
	public static String ERROR_TAG_CANCELLED = "cancel";
	
	
	/**
	 * Receives the outcome of a check. Each local failure path in checkPromoCode, and each server
	 * result or cancellation in the check task, calls it once.
	 */
	public interface PromoCodeCallback {
		void onResultReceived(PromoCodeResult result);
	}
	
	private Activity mAct;
	/**
	 * Holds the callback passed most recently, because the background task reads it later to
	 * deliver the result.
	 */
	private PromoCodeCallback callback;
	/**
	 * Holds codes this instance marked as used; isCodeUsedLocally looks here before reading the
	 * file.
	 */
	private ArrayList<String> usedCodes;
	/**
	 * Names a file in the app's files directory that holds codes joined by ";", e.g. "A;B;".
	 */
	private final String usedCodesFileName = "usedpromocodes";
	/**
	 * When true, errors, progress and success are shown in dialogs; every result path sets it back
	 * to false.
	 */
	private boolean useDefaultDialog = false;
	
	/**
	 * Only turns dialogs on; the Activity and the in-memory list stay unset.
	 */
	public PromoCodeSystem()
	{
		useDefaultDialog = true;
	}
	
	/**
	 * Dialogs stay off until showDefaultDialog turns them on.
	 */
	public PromoCodeSystem(Activity act)
	{
		mAct = act;
		usedCodes = new ArrayList<String>();
	}
	
	/**
	 * Stores the callback and turns dialogs on before building the input dialog, so the check
	 * started by its OK button shows its outcome to the user.
	 */
	public void showDefaultDialog(PromoCodeCallback callback) {
		this.callback = callback;
		useDefaultDialog = true;
		showTextInputDialog();
		
	}
	
	/**
	 * Static entry for Unity. A Context that is not an Activity gets an immediate fixed error JSON
	 * with "bad_activity"; otherwise each result is turned into JSON with toJSON and sent to the
	 * named game object and method.
	 */
	public static void showDefaultDialogUnity(Context context, final String gameObject, final String unityCallback) {
		Log.i("MySDK Common Java", "PromoCodeSystem.showDefaultDialogUnity() called.");
		final Activity act = context instanceof Activity ? (Activity) context : null;
		if (act == null)
		{
			Log.e("MySDK Common Java", "PromoCodeSystem.showDefaultDialogUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
			UnityPlayer.UnitySendMessage(gameObject, unityCallback, "{\"promo_code\":\"null\",\"error_message\":\"bad_activity\",\"rewards\":[]}");
		}
		else
		{
			PromoCodeCallback callback = new PromoCodeCallback() {
				@Override
				public void onResultReceived(final PromoCodeResult result) {
					if (act != null)
					{
						act.runOnUiThread(new Runnable(){
							public void run(){
								UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON());
							}
						});
					}
					else
					{
						UnityPlayer.UnitySendMessage(gameObject, unityCallback, result.toJSON());
					}
					
				}
			};
			// Each call builds a new instance with an empty in-memory list, so an earlier use of a
			// code is found only through the file.
			PromoCodeSystem pcs = new PromoCodeSystem(act);
			Log.i("MySDK Common Java", "Opening Promo Code dialog from Unity specific method.");
			pcs.showDefaultDialog(callback);
		}
	}
	
	/**
	 * Static Unity entry that records a code as used through a new instance; a Context that is not
	 * an Activity is only logged.
	 */
	public static void setPromoCodeUsedUnity(Context context, String promocode) {
		final Activity act = context instanceof Activity ? (Activity) context : null;
		if (act == null)
		{
			Log.e("MySDK Common Java", "PromoCodeSystem.setPromoCodeUsedUnity(): Could not convert Context to Activity. Make sure first parameter is Activity.");
		}
		else
		{
			PromoCodeSystem pcs = new PromoCodeSystem(act);
			pcs.setPromoCodeUsed(promocode);
		}
	}
	
	// WARNING: RUNS IN CALLING THREAD!!!
	public void checkPromoCode(String promocode, PromoCodeCallback callback) {
		Log.i("MySDK Common Java", "Checking promo code: " + promocode);
		this.callback = callback;
		// A null or zero-length code skips both checks and reports the empty tag.
		if (promocode != null && promocode != "" && promocode.length() != 0)
		{
			try {
				// The local check runs before any network call, so a code found here is rejected
				// as already used without contacting the server.
				if (isCodeUsedLocally(promocode))
				{
					PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_ALREADY_USED);
					if (useDefaultDialog)
					{
						this.showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
					}
					callback.onResultReceived(result);
					// Clearing the flag means a later check on this instance shows no dialogs
					// unless showDefaultDialog turns them on again.
					this.useDefaultDialog = false;
					return;
				}
			} catch (Exception e) {
				PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_LOCAL_CHECK_FAIL);
				if (useDefaultDialog)
				{
					this.showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
				}
				callback.onResultReceived(result);
				this.useDefaultDialog = false;
				return;
			} 
			// The server check runs in a background task; its result arrives later through
			// onPostExecute or onCancelled. The argument order, JSON body then URL, matches
			// params[0] and params[1].
			new PromoCodeCheckSender().execute(Settings.Instance.getPromoCodeJSON(promocode, false), Settings.Instance.getPromoCodeURL());
		}
		else
		{
			PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_EMPTY_CODE);
			if (useDefaultDialog)
			{
				this.showMessage(getLocalisedText("promocode_dialog_error_title"), getLocalisedText(result.getError_message()));
			}
			callback.onResultReceived(result);
			this.useDefaultDialog = false;
		}
	}
	
	/**
	 * Adds the code to memory, appends it to the file and then sends the activation request. File
	 * errors are only printed, so the request is still sent.
	 */
	public void setPromoCodeUsed(String promocode) {
		usedCodes.add(promocode);
		Log.i("MySDK Common Java", "PROMOCODE TO SAVE TO FILE: " + promocode);
		try {
			File usedFile = new File(mAct.getFilesDir() + "/" + usedCodesFileName);
			if (!usedFile.exists())
			{
				usedFile.createNewFile();
			}
			// MODE_APPEND keeps earlier codes: a file holding "A;" becomes "A;B;" after "B" is
			// saved.
			FileOutputStream fos = mAct.openFileOutput(usedCodesFileName, Context.MODE_APPEND);
			fos.write((promocode + ";").getBytes());
			fos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		new PromoCodeActivationSender().execute(Settings.Instance.getPromoCodeJSON(promocode, true), Settings.Instance.getPromoCodeURL());
	}
	
	/**
	 * Maps a result tag to a localized text key. The local-fail and fail tags share one text,
	 * "success" also counts as a tag, and any other tag such as "dialog_ok" is used directly as a
	 * key.
	 */
	public String getLocalisedText(String textTag)
	{
		HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
		if (textTag.equals(ERROR_TAG_EMPTY_CODE))
		{
			return texts.get("promocode_dialog_error_empty_text");
		}
		else if (textTag.equals(ERROR_TAG_INVALID))
		{
			return texts.get("promocode_dialog_error_invalid_text");
		}
		else if (textTag.equals(ERROR_TAG_ALREADY_USED))
		{
			return texts.get("promocode_dialog_error_used_text");
		}
		else if (textTag.equals(ERROR_TAG_PROMO_OVER))
		{
			return texts.get("promocode_dialog_error_promoover_text");
		}
		else if (textTag.equals(ERROR_TAG_MAX_USES_REACHED))
		{
			return texts.get("promocode_dialog_error_maxreached_text");
		}
		else if (textTag.equals(ERROR_TAG_LOCAL_CHECK_FAIL))
		{
			return texts.get("promocode_dialog_error_checkfail_text");
		}
		else if (textTag.equals(ERROR_TAG_CHECK_FAIL))
		{
			return texts.get("promocode_dialog_error_checkfail_text");
		}
		else if (textTag.equals(ERROR_TAG_CANCELLED))
		{
			return texts.get("promocode_dialog_cancel_text");
		}
		else if (textTag.equals("success"))
		{
			return texts.get("promocode_dialog_success_text");
		}
		else
		{
			return texts.get(textTag);
		}
	}
	
	/**
	 * OK passes the typed text and the stored callback to checkPromoCode; Cancel only closes the
	 * dialog, and the callback is not called.
	 */
	private void showTextInputDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		HashMap<String, String> texts = Settings.Instance.getLocalisedTexts();
		// Set up the title.
		builder.setTitle(texts.get("promocode_dialog_title"));
		// Create and set EditText.
		final EditText input = new EditText(mAct);
		input.setInputType(InputType.TYPE_CLASS_TEXT);
		input.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(input);
		
		// Set up the buttons.
		builder.setPositiveButton(texts.get("dialog_ok"), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	checkPromoCode(input.getText().toString(), callback);
		    }
		});
		builder.setNegativeButton(texts.get("dialog_cancel"), new DialogInterface.OnClickListener() {
		    @Override 
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.cancel();
		    }
		});

		//Show the Alert Dialog box
		mAct.runOnUiThread(new Runnable() {
	    @Override
	    public void run() {
	    	// Creating and showing the dialog inside runOnUiThread lets this method be called from
	    	// a thread other than the UI thread.
	    	AlertDialog dialog = builder.create();
	    	dialog.show(); 
	    }});
	}
	
	/**
	 * Looks in memory first, then reads the whole file on every call. A read failure is rethrown
	 * wrapped, which checkPromoCode turns into the local-fail tag.
	 */
	private boolean isCodeUsedLocally(String promocode) throws Exception {
		if (this.usedCodes.contains(promocode))
		{
			return true;
		}
		else
		{
			try {
				List<String> readFile = this.readUsedCodeFile();
				Log.i("MySDK Common Java", "Printing all codes from file...");
				for (String code : readFile)
				{
					Log.i("MySDK Common Java", "'" + code + "'");
				}
				Log.i("MySDK Common Java", "Does codes from file contain code '" + promocode + "'? " + readFile.contains(promocode));
				// Matching is exact on the split pieces: with the file "A;B;", "A" is found but
				// "a" or "A " is not.
				return readFile.contains(promocode);
			} catch (Exception ex) {
				ex.printStackTrace();
				throw new Exception(ex);
			}
		}
	}
	
	private List<String> readUsedCodeFile() throws Exception {
		String data = "";
		try {
			File usedFile = new File(mAct.getFilesDir() + "/" + usedCodesFileName);
			Log.i("MySDK Common Java", usedFile.getAbsolutePath());
			if (!usedFile.exists())
			{
				// Creating a missing file lets a first read return no codes instead of failing.
				usedFile.createNewFile();
			}
			FileInputStream fis = mAct.openFileInput(usedCodesFileName);			
			int content;
			while ((content = fis.read()) != -1) {
				data += (char)content;
			}
			fis.close();
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new Exception(ex);
		}
		Log.i("MySDK Common Java", "Codes in the used code file: " + data);
		// For "A;B;", split gives [A, B]; the trailing empty piece is dropped.
		return Arrays.asList(data.split(";"));
	}
	
	/**
	 * Shows a dialog with one OK button that only dismisses it; no result is reported from here.
	 */
	private void showMessage(String title, String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
		builder.setTitle(title);
		TextView tv = new TextView(mAct);
		tv.setText(message);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		builder.setView(tv);
		builder.setPositiveButton(getLocalisedText("dialog_ok"), new DialogInterface.OnClickListener(){ 
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			} 
		});
		builder.show();
	}
	
	/**
	 * Runs the server check off the UI thread. In dialog mode a progress dialog shows while the
	 * check runs, and its Cancel button calls cancel(true), so the task ends in onCancelled
	 * instead of onPostExecute.
	 */
	private class PromoCodeCheckSender extends AsyncTask<String, Void, PromoCodeResult> {
		private AlertDialog progressDialog;
		private Exception exception = null;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (useDefaultDialog)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(mAct);
				builder.setTitle(getLocalisedText("promocode_dialog_activating_title"));
				ProgressBar mProgress = new ProgressBar(mAct);
				mProgress.setIndeterminate(true);
				builder.setView(mProgress);
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dlg, int which) {
						PromoCodeCheckSender.this.cancel(true);
					}
				});
				progressDialog =  builder.show();
			}
		}
		
	    protected PromoCodeResult doInBackground(String... params) {
	    	// The result starts with the cancel tag. If the request throws, this result is
	    	// returned and onPostExecute treats it as a failure with the cancel text, since it has
	    	// no rewards.
	    	PromoCodeResult presult = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED);
	    	try {
		        String jsonData = params[0];
				String url = params[1];
				
				Log.i("MySDK Common Java","Promo Code json: " + jsonData);
				Log.i("MySDK Common Java","Promo Code uri: "  + url);
				HttpResponse response = HttpCaller.makeRequest(url, jsonData);
				
				// A task cancelled while the request ran returns without reading the response
				// body.
				if (this.isCancelled())
				{
					return presult;
				}
				
				BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent(), "UTF-8"));
			    StringBuilder builder = new StringBuilder();
			    String line = null;
			    while ((line = reader.readLine()) != null) {
			        builder.append(line).append("\n");
			    }
			    reader.close();
			    
			    String responseText = builder.toString();
			    
			    Log.i("MySDK Common Java", "Promo Code JSON received from server: " + responseText);
			    Gson gson = new Gson();
			    // Gson fills rewards, error_message and promo_code by field name. An empty body
			    // gives null, which onPostExecute turns into the fail tag.
			    presult = gson.fromJson(responseText, PromoCodeResult.class);				
			} catch (Exception ex) {
				exception = ex;
				Log.e("MySDK Common Java", "FAILURE receiving Promo Code JSON!");
				ExceptionHandler.HandleException(PromoCodeCheckSender.class.getName(), "doInBackground", ex , true);
			}
	    	return presult;
	    }
	    
	    /**
	     * Builds a fresh cancel result, because no result from doInBackground is given here.
	     */
	    protected void onCancelled() {
	    	if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			PromoCodeResult result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CANCELLED);
			if (useDefaultDialog)
			{
				showMessage(getLocalisedText("promocode_dialog_title"), getLocalisedText(result.getError_message()));
			}
			callback.onResultReceived(result);
			useDefaultDialog = false;
	    }

		@Override
		protected void onCancelled(PromoCodeResult result) {
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			
			result.setError_message(ERROR_TAG_CANCELLED);
			if (useDefaultDialog)
			{
				showMessage(getLocalisedText("promocode_dialog_title"), getLocalisedText(result.getError_message()));
			}
			callback.onResultReceived(result);
			useDefaultDialog = false;
		}

	    protected void onPostExecute(PromoCodeResult result) {
	    	super.onPostExecute(result);
			if (progressDialog != null)
			{
				progressDialog.dismiss();
			}
			if (result == null)
			{
				result = new PromoCodeResult(new PromoCodeResult.Reward[0], ERROR_TAG_CHECK_FAIL);
			}
			
			boolean success = true;
			// An empty or null error is a success. With an error, the reward count decides:
			// {"error_message":"used","rewards":[]} fails with the used text, while the same error
			// with one reward still succeeds.
			if ((result.getError_message() != null && !result.getError_message().isEmpty()))
			{
				// There is an error
				if (result.getRewards().length <= 0)
				{
					success = false;
				}
				// An error message with at least 1 reward still counts as a success.
			}
			
			if (useDefaultDialog)
			{
				showMessage((success ? getLocalisedText("promocode_dialog_success_title") : getLocalisedText("promocode_dialog_error_title")), (success ? getLocalisedText("success") : getLocalisedText(result.getError_message())));
			}
			callback.onResultReceived(result);
			useDefaultDialog = false;
		}
	}
	
	/**
	 * Built directly with a tag for local outcomes, or filled by Gson from the server reply.
	 */
	public class PromoCodeResult {
		Reward[] rewards = null;
		String error_message;
		String promo_code;
		
		public PromoCodeResult(Reward[] rewards, String error_message) {
			this.rewards = rewards;
			this.error_message = error_message;
		}
		
		public Reward[] getRewards() {
			// Missing rewards in a parsed reply come back as an empty array, so callers can loop
			// over the rewards without a null check.
			return rewards == null ? new Reward[0] : rewards;
		}
		public void setRewards(Reward[] rewards) {
			this.rewards = rewards;
		}
		
		public String getError_message() {
			return error_message;
		}
		public void setError_message(String error_message) {
			this.error_message = error_message;
		}
		
		public String getPromo_code() {
			return promo_code;
		}
		
		public void setPromo_code(String promo_code) {
			this.promo_code = promo_code;
		}

		@Override
		public String toString()
		{
			String s = "Promo code: " + promo_code + " Rewards: [";
			for (Reward r : rewards)
			{
				s += r.toString() + ",";
			}
			s += "] error_message: ";
			s += error_message;
			return s;
		}
		
		// Used by the PromoCodeSystem.showDefaultDialogUnity() method
		public String toJSON() {
			// A null promo_code becomes the string "null" through the concatenation, and a null
			// error becomes "". Gson escapes each string, e.g.
			// {"promo_code":"ABC","error_message":"","rewards":[{"type":"coins", "value":"100"}]}.
			return "{\"promo_code\":" + new Gson().toJson("" + promo_code) + ",\"error_message\":" + new Gson().toJson(error_message == null ? "" : error_message) + ",\"rewards\":[" + getRewardUnityString() + "]}";
		}
		
		/**
		 * Joins each reward's JSON with commas; the result is empty when there are no rewards.
		 */
		public String getRewardUnityString() {
			StringBuffer sb = new StringBuffer();
			for (Reward r: this.getRewards())
			{
				if (sb.length() > 0)
				{
					sb.append(",");
				}
				sb.append(r.toJSON());
			}
			
			return sb.toString();
		}

		/**
		 * Keeps the amount as the string given in the server JSON; getAmount converts it on each
		 * read.
		 */
		public class Reward {
			String type;
			String amount;
			
			public Reward(String type, String amount) {
				super();
				this.type = type;
				this.amount = amount;
			}

			public String getType() {
				return type;
			}
			public void setType(String type) {
				this.type = type;
			}
			/**
			 * A null or non-numeric amount gives 0: "100" gives 100, while "abc" gives 0.
			 */
			public int getAmount() {
				int amountInt = 0;
				try {
					amountInt = Integer.parseInt(amount);
				} catch (Exception ex) {
					// Nothing to do. 0 is enough.
				}
				
				return amountInt;
			}
			public void setAmount(int amount) {
				this.amount = amount + "";
			}

			public String toString()
			{
				return type + ", " + amount;
			}
			
			public String toJSON() {
				// Writes the amount under the key "value", always as a string, e.g. "value":"100".
				return "{\"type\":" + new Gson().toJson("" + type) + ", \"value\":" + new Gson().toJson("" + amount) + "}";
			}
		}
	}
	
	/**
	 * Sends the activation request and ignores the response; no callback is made, and failures go
	 * to ExceptionHandler.
	 */
	public class PromoCodeActivationSender extends AsyncTask <String, Void, Void> {
		private Exception exception = null;

	    protected Void doInBackground(String... params) {
	    	try {
	    		String jsonData = params[0];
				String url = params[1];
				Log.i("MySDK Common Java","Promo Code json: " + jsonData);
				Log.i("MySDK Common Java","Promo Code uri: "  + url);
				HttpCaller.makeRequest(url, jsonData);
	    	} catch (Exception ex) {
	    		exception = ex;
	    		Log.e("MySDK Common Java", "FAILURE sending Promo Code activation JSON!");
	    		ExceptionHandler.HandleException(PromoCodeActivationSender.class.getName(), "doInBackground", ex , true);
	    	}
	    	return null;
	    }
	}
}
