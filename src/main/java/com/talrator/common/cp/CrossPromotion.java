package com.talrator.common.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talrator.common.ExceptionHandler;
import com.talrator.common.HttpCaller;
import com.talrator.common.Log;
import com.talrator.common.MyPhoneInfo;
import com.talrator.common.Settings;
import com.talrator.common.SettingsData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Class that contains logic of showing cross promotion to user. 
 */
public class CrossPromotion {
	
	/**Request code for Cross-Promotion Activity 1*/
    static final int CROSS_PROMOTION_ACTIVITY_1 = 1;
    /**Error code: Not all files exists yet on phone*/
    public final static int ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE = 1;
    /**Error code: Unknown Cross-Promotion type*/
    public final static int ERROR_CODE_UNKNOWN_CROSS_PROMOTION_TYPE = 2;
    /**Error code: Error occured from Cross-Promotion Activity*/
    public final static int ERROR_CODE_ERROR_FROM_ACTIVITY = 3;
    /**Error code: Cross-Promotion is not loaded*/
    public final static int ERROR_CODE_CROSS_PROMOTION_NOT_LOADED = 4;
    /**Error code: Cross-Promotion is in invalid format*/
    public final static int ERROR_CODE_INVALID_CROSS_PROMOTION_FORMAT = 5;

    /**Margin between image 1 -view and screen edge in image-only dialog*/
    private final static float MARGIN_IMAGE_ONLY_DIALOG = 100;
    
    /**True while every checked Cross-Promotion file is up to date*/
    private boolean allValid = true;
    /**True while every checked Cross-Promotion file exists on phone*/
    private boolean allExists = true;
    
    /**Callback that will be notified with the cross-promotion result*/
    private ICrossPromotionDialogCallback callback = null;
    
    private Activity activity = null;
    private PackageManager pm = null;
    /** 
     * Shows the next possible cross-promotion or offers to launch installed games that have not been launched yet.
     * Notifies the callback with onOK(), onCancel() or onError().
     */
    public CrossPromotion(Activity activity, ICrossPromotionDialogCallback callback) {
    	Log.i("MySDK Cross-Promotion", "Cross-Promotion called with callback.");
    	    	
    	this.activity = activity;
    	this.callback = callback;
    	
		pm = activity.getPackageManager();

    	if(Settings.Instance.getCrosspromo() == null) {
    		// Is there games which have not been launched?
    		String[] packageNames = getNonLaunchedGames();
    		if(packageNames.length > 0) {
    			// There may be more than one game to be prompted but we show only the first one we found
    			if(isAppInstalled(new String[]{packageNames[0]})) {
    				// The game is installed
    				showGameNotLaunchedDialog(packageNames[0]); // This call the callback.onOK() on dialog dismiss 
    			} else {
    				// Game is not installed
    				this.callback.onError(CrossPromotion.ERROR_CODE_CROSS_PROMOTION_NOT_LOADED);
    			}
    		} else {
    			// There is no cross-promotions to be shown and there is no games to be prompted
    			this.callback.onError(CrossPromotion.ERROR_CODE_CROSS_PROMOTION_NOT_LOADED);
    		}
    		
    	} else {
	    	// One preferences file per app ID holds three keys per promotion:
	    	// crosspromotion_id_<id> counts calls since the last showing,
	    	// crosspromotion_image_<id> holds the local path, and crosspromotion_image_<id>_time
	    	// holds the download time.
	    	SharedPreferences prefs = activity.getSharedPreferences("com.talrator." + Settings.Instance.getAppID(), Context.MODE_PRIVATE);
	    	// Are we allowed to show cross-promotion?
			if(!okToShowCrossPromo())
			{
				// On a refused call the counter goes up by one and the caller gets onCancel().
				int noShows = prefs.getInt("crosspromotion_id_" + Settings.Instance.getCrosspromo().getId(), 0);
		    	SharedPreferences.Editor editor = prefs.edit();
		    	editor.putInt("crosspromotion_id_" + Settings.Instance.getCrosspromo().getId(), ++noShows);
		    	editor.commit();
		    	this.callback.onCancel(); // We are not allowed to show cross-promotions 
			} else {
				if(Settings.Instance.getCrosspromo().getPackage_names() != null)
				{
					if(isAppInstalled(Settings.Instance.getCrosspromo().getPackage_names())){
						// The cross-promo app is already installed. So we start a new game which have not been launched
						String[] packageNames = getNonLaunchedGames();
			    		if(packageNames.length > 0) {
			    			// There may be more than one game to be prompted but we show only the first one we found
			    			if(isAppInstalled(new String[]{packageNames[0]})) {
			    				// The game is installed
			    				showGameNotLaunchedDialog(packageNames[0]); // This call the callback.onOK() on dialog dismiss 
			    			}
			    		} else {
			    			// There is no cross-promotions to be shown and there is no games to be prompted
			    			this.callback.onCancel();
			    		}
					} else {
						// The cross-promo app is not installed. So we should show cross-promo if it's ready
						boolean filesOK = checkCrossPromotionFiles(false);
				    	// Only existence is required here. An outdated image is still shown, since
				    	// passing false starts no download.
				    	if(!filesOK) {
				    		callback.onError(CrossPromotion.ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
				    	} else {
					    	// The counter is written before the type is dispatched. An unknown
					    	// type or a bitmap that fails to load therefore still starts a new run
					    	// of refused calls.
					    	SharedPreferences.Editor editor = prefs.edit();
					    	// Reset counter for how much times user has seen this Cross-Promotion
					    	editor.putInt("crosspromotion_id_" + Settings.Instance.getCrosspromo().getId(), 1);
					    	editor.commit();
					    	switch (Settings.Instance.getCrosspromo().getType()) {
								case 1: // Image only
									Log.i("MySDK Cross-Promotion", "Building View for Cross-Promotion Type 1.");
									try {
										// Now open the Cross-Promotion Dialog for type 1.
										SettingsData.Image image = Settings.Instance.getCrosspromo().getImages()[0];
										String locationOnPhone = prefs.getString("crosspromotion_image_" + image.getId(), "");
										File file = new File(locationOnPhone); 
										// The bitmap is decoded on the calling thread. Only the
										// dialog is built on the UI thread.
										final Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(file));
										activity.runOnUiThread(new Runnable() {
									    	@Override
									    	public void run() {
									    		showImageOnlyDialog(bm);
									    	}
									    });
									} catch (FileNotFoundException e) {
										Log.e("MySDK Cross-Promotion", e.getLocalizedMessage());
										ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
										callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
									} catch (IOException e) {
										Log.e("MySDK Cross-Promotion", e.getLocalizedMessage());
										ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
										callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
									}
								break;
								
								case 2: // Image with two buttons
									
									Log.i("MySDK Cross-Promotion", "Building View for Cross-Promotion Type 2.");
									
									try {
										SettingsData.Button[] buttons = Settings.Instance.getCrosspromo().getButtons();
										SettingsData.Image[] images = Settings.Instance.getCrosspromo().getImages();
										
										// Type 2 needs at least two buttons and one image. Only
										// the first two buttons and the first image are used, and
										// any extra ones are ignored.
										if(buttons !=null && buttons.length >= 2 && images != null && images.length >= 1) {
											// Now open the Cross-Promotion Dialog for type 2.
											SettingsData.Image image = images[0];
											String locationOnPhone = prefs.getString("crosspromotion_image_" + image.getId(), "");
											File file = new File(locationOnPhone); 
											final Bitmap bm = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), Uri.fromFile(file));
											final SettingsData.Button btn1 = buttons[0];
											final SettingsData.Button btn2 = buttons[1];
											activity.runOnUiThread(new Runnable() {
										    	@Override
										    	public void run() {
										    		showImageTwoButtonsDialog(bm,btn1,btn2);
										    	}
										    });
										} else {
											// We have a Cross-Promotion type 2, but there is not the right number of buttons or/and images
											callback.onError(ERROR_CODE_INVALID_CROSS_PROMOTION_FORMAT);
										}
									} catch (FileNotFoundException e) {
										Log.e("MySDK Cross-Promotion", e.getLocalizedMessage());
										ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
										callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
									} catch (IOException e) {
										Log.e("MySDK Cross-Promotion", e.getLocalizedMessage());
										ExceptionHandler.HandleException(CrossPromotion.class.getName(), "CrossPromotion", e, false);
										callback.onError(ERROR_CODE_NOT_ALL_FILES_EXISTS_ON_PHONE);
									}
								break;
								
								default:
									callback.onError(ERROR_CODE_UNKNOWN_CROSS_PROMOTION_TYPE);
								break;
					    	}
				    	}
					}				
				} else {
					// The cross-promotion.package_names was null, so no need to check is there installed games-apps
					// Is there games which have not been launched?
		    		String[] packageNames = getNonLaunchedGames();
		    		if(packageNames.length > 0) {
		    			// There may be more than one game to be prompted but we show only the first one we found
		    			if(isAppInstalled(new String[]{packageNames[0]})) {
		    				// The game is installed
		    				showGameNotLaunchedDialog(packageNames[0]); // This call the callback.onOK() on dialog dismiss 
		    			} else {
		    				this.callback.onOK();
		    			}
		    		} else {
		    			// There is no cross-promotions to be shown and there is no games to be prompted
		    			this.callback.onCancel();
		    		}
				}
			}
    	}
    	
	}

	/**
     * Checks the Cross-Promotion files and downloads missing or outdated ones,
     * unless the promoted app is already installed. No callback is notified.
     */
    public CrossPromotion(Activity activity) {
    	Log.i("MySDK Cross-Promotion", "Cross-Promotion called without callback.");
		this.activity = activity;

		pm = activity.getPackageManager();

	    // With package_names null there is nothing to test, so the files are checked and
	    // downloaded. This constructor never shows a dialog, so the null callback is never
	    // reached.
	    if(Settings.Instance.getCrosspromo() != null && (Settings.Instance.getCrosspromo().getPackage_names() == null || !isAppInstalled(Settings.Instance.getCrosspromo().getPackage_names())))
		{
	    	checkCrossPromotionFiles(true);
		}
    }
    
    /**
     * This method will show the "Game not launched"-dialog with correct locale.
     * This command will be also put in end of the Looper thread - meaning that it will be shown AFTER any executed dialogs.  
     * @param packageName The package name of the not launched game.
     */
    protected void showGameNotLaunchedDialog(final String packageName) {
    	
		try{
			
	    	final String pkg = packageName;
	    	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    	builder.setTitle(pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)));
	    	builder.setIcon(pm.getApplicationIcon(packageName));
	    	builder.setMessage(Settings.Instance.getLocalisedTexts().get("cp_apk_launch_dialog_text"));
	    	builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_yes"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					Intent game = pm.getLaunchIntentForPackage(pkg);
                	activity.startActivity(game);
                	di.dismiss();
				}
			});
	    	builder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("dialog_no"), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface di, int which) {
					// Do nothing except close the dialog
                	di.dismiss();
				}
			});
			
	    	final AlertDialog dialog = builder.create();
	    	// This fires for both buttons and for any other dismissal, so callback.onOK() is
	    	// reported whether or not the game was started.
	    	dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					Log.i("MySDK Cross-Promotion", "Dismiss Cross-Promotion PopUp");
	    			callback.onOK();
				}
			});
	    	
	    	Runnable runnable = new Runnable()
			{
		    	@Override
		    	public void run()
		    	{
		    		dialog.show();
		    	}
		    };
		    activity.runOnUiThread(runnable);
	    	
		} catch (Exception e) {}
		    
    }
    
    /**
     * This method will show the image only -dialog.
     * This command will be also put in end of the Looper thread - meaning that it will be shown AFTER any executed dialogs.
     */
    protected void showImageOnlyDialog(final Bitmap bm) {
    	
    	RelativeLayout layout = new RelativeLayout(activity);
    	RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		
		layout.setBackgroundColor(Color.BLACK);
		layout.getBackground().setAlpha(200);
		layout.setLayoutParams(params);
		
		final DynamicImageView image = new DynamicImageView(activity);
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// 100 dp in pixels for this screen, for example 300 px on each side at density 3.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MARGIN_IMAGE_ONLY_DIALOG, activity.getResources().getDisplayMetrics());
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		params2.leftMargin = px;
		params2.rightMargin = px;
		image.setLayoutParams(params2);
		image.setAdjustViewBounds(true);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setImageBitmap(bm);
		
    	final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	ColorDrawable back = new ColorDrawable(Color.BLACK);
		back.setAlpha(10); 
		dialog.getWindow().setBackgroundDrawable(back);
	    dialog.setContentView(layout);
	    
	    dialog.setOnDismissListener(new OnDismissListener() {
	    	
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("MySDK Cross-Promotion", "Dismiss Cross-Promotion PopUp");
				callback.onOK();
			}
		});
	    
	    image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	    layout.addView(image);
        
        // Ensure that the dialog is created inside the Looper thread.
	    Runnable runnable = new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{
	    		dialog.show();
	    	}
	    };
	    activity.runOnUiThread(runnable);
    }
    /**
     * This method will show the image with two buttons -dialog.
     * This command will be also put in end of the Looper thread - meaning that it will be shown AFTER any executed dialogs.
     */
    protected void showImageTwoButtonsDialog(final Bitmap bm, final SettingsData.Button btnPositive, final SettingsData.Button btnNegative) {
    	
    	LinearLayout layout = new LinearLayout(activity);
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    	
		Display display = ((WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE)).getDefaultDisplay();
		int buttonHeight = 65;
		// 10% of the screen width, used only in the padding formula below.
		int extraPadding = (int)(display.getWidth()*0.1);
		float scale = activity.getResources().getDisplayMetrics().density;
        // 65 dp in pixels, rounded to the nearest pixel, for example 195 at density 3.
        int buttonHeightPx = (int) (buttonHeight * scale + 0.5f);
        // Height the image would have at full screen width, minus the screen height. It is
        // negative when the image already fits.
        float bmOverflow = display.getWidth()*(bm.getHeight()/(float)bm.getWidth()) - display.getHeight();
        float ratio = bm.getWidth()/ (float) bm.getHeight();
        // The first term is the side padding that narrows the image until the image and the button
        // row fit the screen height: (W - 2p)/ratio + buttonH <= H gives p >= ratio*(overflow +
        // buttonH)/2. The second term widens the padding for images wider than tall and reduces it
        // for taller ones. Example: on a 1080x1920 screen at density 3 with a 1080x2160 image,
        // buttonHeightPx is 195, overflow 240, ratio 0.5 and extraPadding 108, so padding =
        // 435*0.5/2 + 108*(-0.5) = 54.
        int padding = (int)((buttonHeightPx + bmOverflow)*ratio/2 + extraPadding*(ratio-1));
        padding = padding > 0 ? padding : 0;
        
		layout.setPadding(padding,0, padding, 0);
		
		layout.setGravity(Gravity.CENTER);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		
		ImageView image = new DynamicImageView(activity);
		LinearLayout.LayoutParams imgparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		image.setLayoutParams(imgparams);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		image.setAdjustViewBounds(true);
		image.setImageBitmap(bm);
		
		layout.addView(image);
		
		LinearLayout btnlayout = new LinearLayout(activity);
		LinearLayout.LayoutParams btnlayoutparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, buttonHeightPx);
		btnlayout.setLayoutParams(btnlayoutparams);
		
		layout.addView(btnlayout);
	    
		final Button dialogBtnPositive = new Button(activity);
		final Button dialogBtnNegative = new Button(activity);
		LinearLayout.LayoutParams btnparams = new LinearLayout.LayoutParams(0,ViewGroup.LayoutParams.MATCH_PARENT);
		btnparams.weight = 1;
		dialogBtnPositive.setLayoutParams(btnparams);
		dialogBtnNegative.setLayoutParams(btnparams);
		
		dialogBtnPositive.setText(btnPositive.getText());
		dialogBtnNegative.setText(btnNegative.getText());
		
		// The button with the lower location value is added first, on the left, since the row is
		// horizontal by default. When the values are equal, the negative button comes first.
		boolean flip = btnPositive.getLocation() > btnNegative.getLocation();

		btnlayout.addView(flip ? dialogBtnPositive : dialogBtnNegative);
		btnlayout.addView(flip ? dialogBtnNegative : dialogBtnPositive);
		
		final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	ColorDrawable back = new ColorDrawable(Color.BLACK);
		back.setAlpha(200); 
		dialog.getWindow().setBackgroundDrawable(back);
		dialog.setContentView(layout);
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				Log.i("MySDK Cross-Promotion", "Dismiss Cross-Promotion PopUp");
				callback.onOK();
			}
		});
		
		final Uri uri1 = btnPositive.getUrl() != null ? Uri.parse(btnPositive.getUrl()) : null;
		dialogBtnPositive.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Boolean.TRUE.equals(btnPositive.getIs_tracked())) {
					String json = Settings.Instance.getButtonClickJSON(btnPositive);
					String logUri = Settings.Instance.getButtonPressURL();
					// The click is reported in the background and not awaited. A failure is only
					// logged and passed to ExceptionHandler, and the dialog still closes.
					new LogMessageSender().execute(json,logUri);
				}
				if(uri1!=null)
				{
					if(btnPositive.getType() == 3) {
						// Download the file and launch it
						DownloaderActivity.downloadUrl = btnPositive.getUrl();
						Runnable runnable = new Runnable() {
						    @Override
						    public void run() {
						    	Intent i = new Intent(activity, DownloaderActivity.class);
								activity.startActivity(i);
						    }
						};
						activity.runOnUiThread(runnable);
					} else {
						// Open the given link in external browser
						Intent intent = new Intent(Intent.ACTION_VIEW, uri1);
						// The activity is started only when some activity resolves the intent.
						// This avoids ActivityNotFoundException for a link no installed app can
						// open.
						if (intent.resolveActivity(pm) != null)
						{
							activity.startActivity(intent);
						}					
					}
				}
				// The dialog is dismissed after every click, with or without a URL, which fires
				// the dismiss listener and so callback.onOK().
				dialog.dismiss();
			}
		});
		
		final Uri uri2 = btnNegative.getUrl() != null ? Uri.parse(btnNegative.getUrl()) : null;
		dialogBtnNegative.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Boolean.TRUE.equals(btnNegative.getIs_tracked())) {
					String json = Settings.Instance.getButtonClickJSON(btnNegative);
					String logUri = Settings.Instance.getButtonPressURL();
					new LogMessageSender().execute(json,logUri);
				}
				if(uri2!=null)
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, uri2);
					if (intent.resolveActivity(pm) != null)
					{
						activity.startActivity(intent);
					}
				}
				dialog.dismiss();
			}
		});
		
		// Taps on the dimmed area around the image close the dialog. The image's own listener
		// keeps taps on the image from reaching this one.
		layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Consume clicks on the image so that the dialog stays open
			}
		});
        
        // Ensure that the dialog is created inside the Looper thread.
	    Runnable runnable = new Runnable()
	    {
	    	@Override
	    	public void run()
	    	{
	    		dialog.show();
	    	}
	    };
	    activity.runOnUiThread(runnable);
    }
    
	/**
	 * Sends a button-click report. The parameters are the JSON body first and the target URL
	 * second.
	 */
	class LogMessageSender extends AsyncTask<String, Void, Void> {
		private Exception exception = null;
		@Override
		protected Void doInBackground(String... parameters) {			
			try {
				String jsonStr = parameters[0];
				String uri = parameters[1];
				Log.i("MySDK Cross-Promotion", "Send Crosspromotion Buttonclick Data: " + jsonStr);
				HttpCaller.makeRequest(uri,jsonStr);
				Log.i("MySDK Cross-Promotion", "Crosspromotion Buttonclick Data sent");
			} catch (Exception e) {
				exception = e;
				Log.e("MySDK Cross-Promotion", "FAILURE sending Crosspromotion JSON!");
				ExceptionHandler.HandleException(LogMessageSender.class.getName(), "doInBackground", e, true);
			}
			return null;
		}
		protected void onPostExecute() {};
	}
    
    /**
     * Checks if Cross-Promotion attachment files exists on phone
     * @return True if all needed files exists.
     */
    public boolean checkCrossPromotionFiles(boolean downloadIfNeeded)
    {
    	boolean result = false;
    	if(Settings.Instance == null || Settings.Instance.getCrosspromo() == null)
    	{
    		Log.w("MySDK Cross-Promotion", "Cross-Promotion data was not found.");
    	} else {
    		Log.i("MySDK Cross-Promotion", "Cross-Promotion data was found.");
    		// Loop through images to be checked for integrity
    		for(SettingsData.Image image : Settings.Instance.getCrosspromo().getImages()) {
    			Log.i("MySDK Cross-Promotion", "Checking Cross-Promotion file " + image);
	    		SharedPreferences prefs = this.activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
	    		String locationOnPhone = prefs.getString("crosspromotion_image_"+image.getId(), "");
	    		Log.i("MySDK Cross-Promotion", "Cross-Promotion file " + image.getId() + " location on phone (1): '" + locationOnPhone +"'");
	    		boolean exists = imageExists(locationOnPhone);
	    		// The lookup order is the stored path first, then a copy of the bundled asset,
	    		// then a download if allowed. The download runs asynchronously, so this call still
	    		// reports the file as missing.
	    		if(!exists) {
	    			Log.i("MySDK Cross-Promotion", "Checking Cross-Promotion file " + image.getId() + " does not exists on device. (1)");
	    			checkInGameImage(image);
	    			// Check again if file exists
	    			locationOnPhone = prefs.getString("crosspromotion_image_"+image.getId(), "");
	    			Log.i("MySDK Cross-Promotion", "Cross-Promotion file " + image.getId() + " location on phone (2): '" + locationOnPhone +"'");
	    			exists = imageExists(locationOnPhone);
	    		}
	    		if(!exists) {
	    			Log.w("MySDK Cross-Promotion", "Checking Cross-Promotion file " + image.getId() + " does not exists on device. (2)");
	    			// These fields start true and are only ever set to false. On one instance, a
	    			// file found missing in an earlier call keeps later calls returning false.
	    			allExists = false;
	    			allValid = false;
					if(downloadIfNeeded)
						startDownload(image);
	    		} else {
	    			Log.i("MySDK Cross-Promotion", "Checking Cross-Promotion file " + image.getId() + " exists on device.");
	    			// Check if image local file is older than server file
	    			if(!isImageNewestVersion(image))
	    			{
	    				allValid = false;
						if(downloadIfNeeded)
							startDownload(image);
	    			}
	    		}
    		}
			Log.i("MySDK Cross-Promotion", "All Cross-Promotion files found from device: " + allExists);
			Log.i("MySDK Cross-Promotion", "All Cross-Promotion files are up to date: " + allValid);
			result = allExists;
    	}
    	return result;
    }
    private boolean isImageNewestVersion(SettingsData.Image image) {
		SharedPreferences prefs = this.activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
		String downloadTime = prefs.getString("crosspromotion_image_"+image.getId() + "_time", "");
		long downloaded = 0;
		// An empty time stays 0, which is outdated for any positive update date.
		if(downloadTime.length() > 0)
		{
			try{
				downloaded = Long.parseLong(downloadTime);
			} catch (Exception e) {
				ExceptionHandler.HandleException(CrossPromotion.class.getName(), "isImageNewestVersion", e, false);
			}
		}
		Log.i("MySDK Cross-Promotion", "Check Image Is Newest Version is going to return " + (downloaded >= image.getUpdate_date()) + " ("+downloaded+" >= "+image.getUpdate_date()+")");
		// The stored time comes from System.currentTimeMillis(), so getUpdate_date() is compared
		// as milliseconds since the epoch. Example: a download time of 0 against an update date of
		// 1000 returns false.
		return downloaded >= image.getUpdate_date();
	}
    private void startDownload(SettingsData.Image image) {
    	// Check if it's ok to download, to prevent unwanted traffic
    	if(!MyPhoneInfo.hasFastInternetConnection(activity)) {
    		Log.w("MySDK Common Java", "Not going to download Cross-Promotion file " + image.getId() + ": Internet connection is not 'fast'.");
    	} else {
    		Log.i("MySDK Cross-Promotion", "Start downloading Cross-Promotion file " + image.getId());
			new DownloadImage("crosspromotion_image_"+image.getId(), "crosspromotion_image_"+image.getId() + "_time").execute(image);
		}
	}
	/**
     * Checks if the Cross-Promotion has in-game-image that can be loaded to device.
     * @return True if file was copied.
     */
    public boolean checkInGameImage(SettingsData.Image image)
    {
    	boolean result = false;
		Log.i("MySDK Cross-Promotion", "Checking local file " + image.getIn_app_image_name());
    	if(image.getIn_app_image_name() == null || image.getIn_app_image_name().length() <= 0)
    	{
    		// Do nothing
    	} else {    		
    		// Copy in-game assets image to file system
    		String filename = UUID.randomUUID().toString() + ".png";
    		// Each copy gets a new random name in the app's private files directory, so it never
    		// collides with a downloaded file.
    		File path = activity.getFilesDir();
    		File file = new File(path, filename);
    		AssetManager assetManager = activity.getAssets();

    		try {
				assetManager.list("");
				// Create the new file
				InputStream input = assetManager.open(image.getIn_app_image_name());
		        OutputStream output = new FileOutputStream(file);
		        // Do the copy
		        byte[] buffer = new byte[1024];
		        int len;
		        while((len = input.read(buffer)) != -1){
		          output.write(buffer, 0, len);
		        }
		        // Close file-streams
		        output.flush();
		        output.close();
		        input.close();
			} catch (IOException e) {
				// After a failed copy the preferences are left unchanged, so the image stays
				// missing.
				return result;
			}

			Log.i("MySDK Cross-Promotion", "Local file path is " + file.getAbsolutePath());

			// Insert image path to saved settings
			SharedPreferences prefs = this.activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
	    	SharedPreferences.Editor editor = prefs.edit();
	    	editor.putString("crosspromotion_image_"+image.getId(), file.getAbsolutePath());
	    	// The value "0" marks the bundled copy as older than any server version whose update
	    	// date is above 0. The next check with downloading enabled then replaces it.
	    	editor.putString("crosspromotion_image_"+image.getId()+"_time", "0");
	    	editor.commit();
	    	
		    result = true;
    	}
    	return result;
    }
    
    /**
     * Checks if the image exists on phone
     * @param location Location of the file where it's located on phone
     * @return True if the file exists, else returns false
     */
    public boolean imageExists(String location)
    {
    	boolean exists = false;
    	// A null or empty location counts as missing without touching the file system.
    	if(location != null && location.length() > 0)
    	{
    		File file = new File(location);
    		exists = file.exists();
    	}
    	return exists;
    }
    
    /**
    *  Downloads the file
    */
	class DownloadImage extends AsyncTask<SettingsData.Image, String, String> {
		private String locationKey = null;
		private String downloadDateKey = null;
		/**
		 * Each task gets a fresh file name, so a partial download never overwrites the file the
		 * preferences still point to. The swap happens only in onPostExecute.
		 */
		private String filename = UUID.randomUUID().toString() + ".png";
		private String prevProgress = "";
		
		public DownloadImage(String locationKey, String downloadDateKey) {
			this.locationKey = locationKey;
			this.downloadDateKey = downloadDateKey;
		}
		
	    @Override
	    protected String doInBackground(SettingsData.Image... params) {
	        int count;
	        try {
	        	Log.i("MySDK Cross-Promotion", "Starting to download file " + params[0].getId() + " with save name " + filename);
	            URL url = new URL(params[0].getUrl());
	            URLConnection conection = url.openConnection();
	            conection.connect();
	            int lenghtOfFile = conection.getContentLength();

	            // Data is read through a second connection opened by openStream(). The content
	            // length comes from the connection opened above.
	            InputStream input = new BufferedInputStream(url.openStream(), 8192);
	            File path = activity.getFilesDir();
	    		File file = new File(path, filename);
	            OutputStream output = new FileOutputStream(file);

	            byte data[] = new byte[1024];

	            long total = 0;

	            while ((count = input.read(data)) != -1) {
	                total += count;
	                if(lenghtOfFile > 0)
	                	publishProgress(""+(int)((total*100)/lenghtOfFile));	                
	                output.write(data, 0, count);
	            }
	            output.flush();
	            output.close();
	            input.close();
	        } catch (Exception e) {
	        	Log.e("MySDK Cross-Promotion", "Problems downloading crosspromotion image from location '" + params[0].getUrl() + "'");
	        	// Removing the partial file makes onPostExecute find nothing, so the stored
	        	// location and time keep pointing at the previous image.
	        	new File(activity.getFilesDir(), filename).delete();
	        	ExceptionHandler.HandleException(DownloadImage.class.getName(), "doInBackground", e, true);
	        }
	        return null;
	    }
	    protected void onProgressUpdate(String... progress) {
	    	// Show log only every 10 percent
	    	if(!progress[0].equals(prevProgress) && progress[0].endsWith("0"))
	    	{
	    		Log.i("MySDK Cross-Promotion", filename + " downloaded " + progress[0]+"%");
	    		prevProgress = progress[0];
	    	}
	    }
	   
	    @Override
	    protected void onPostExecute(String file_url) {
			try{
	    		File path = activity.getFilesDir();
	    		File file = new File(path, filename);
	    		if(file.exists())
	    		{
	    			// Delete old image file
	    			SharedPreferences prefs = CrossPromotion.this.activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
					// The previous file is deleted before the new path is stored, and this also
					// removes an asset copy made by checkInGameImage. An empty location gives a
					// File that does not exist, so nothing is deleted.
					String locationOnPhone = prefs.getString(this.locationKey, "");
					File oldFile = new File(locationOnPhone);
					if(oldFile.exists() && oldFile.isFile())
						oldFile.delete();
					// Save the new file 
			    	SharedPreferences.Editor editor = prefs.edit();
			    	editor.putString(this.locationKey, file.getAbsolutePath());
			    	// A later isImageNewestVersion compares this value with the image's update
			    	// date.
			    	editor.putString(this.downloadDateKey, ""+System.currentTimeMillis());
			    	editor.commit();
		    		Log.i("MySDK Cross-Promotion", "Cross-Promotion file updated.");
	    		} else {
	    			Log.w("MySDK Cross-Promotion", "No downloaded Cross-Promotion file found. File path is " + file.getAbsolutePath());
	    			ExceptionHandler.HandleException(DownloadImage.class.getName(), "onPostExecute", new FileNotFoundException("No downloaded Cross-Promotion file found. File path is " + file.getAbsolutePath()), false);
	    		}
			} catch (Exception e) {
				Log.e("MySDK Cross-Promotion", "Error when showing update image.");
				ExceptionHandler.HandleException(DownloadImage.class.getName(), "onPostExecute", e, true);
			}
	    }
	}
    
	// Returns the package names of installed games that have a .log file in the install folder.
	// Log files of games that are no longer installed are deleted.
    private String[] getNonLaunchedGames() {

    	ArrayList<String> games = new ArrayList<String>();
    	
    	File folder = new File(Environment.getExternalStorageDirectory() + File.separator + "mysdk" + File.separator + "install");
        // listFiles() returns null when the folder does not exist or cannot be read, which yields
        // an empty array. Its order is unspecified, so the "first" game that callers pick is not
        // fixed.
        File[] files = folder.listFiles();
        
        if(files != null) {
        	
            for(File f : files) {
					String name = f.getName();
					if(name.endsWith(".log")) {
						// The file name minus its ".log" suffix is taken as a package name, so
						// "a.b.log" gives "a.b".
						String pkg = name.substring(0, name.lastIndexOf(".log"));
						// Log files are removed when their package is no longer installed, so only
						// installed packages are returned.
						if(!isAppInstalled(new String[]{pkg})) {
							f.delete();
						} else {
							
							games.add(pkg);
	
						}
					}
            }
        }
    	return games.toArray(new String[0]);
    }
    
    private boolean isAppInstalled(String[] packageNames)
    {
    	Log.i("MySDK Cross-Promotion", "Checking if cross-promotion app is already installed");
    	boolean isInstalled = false;
    	// Returns true as soon as any one of the names is installed. An empty array gives false.
    	for(String pkg : packageNames) {
	        try {
	            pm.getPackageInfo(pkg, 0);
	            Log.i("MySDK Cross-Promotion", "Cross-promotion app already installed.");
	            isInstalled = true;
	            break;
	        } catch (PackageManager.NameNotFoundException e) {
	            isInstalled = false;
	        }
    	}
        return isInstalled;
    }
    private boolean okToShowCrossPromo() {
    	boolean ok = false;
    	SharedPreferences prefs = this.activity.getSharedPreferences("com.talrator."+Settings.Instance.getAppID(), Context.MODE_PRIVATE);
    	int noShows = prefs.getInt("crosspromotion_id_" + Settings.Instance.getCrosspromo().getId(), 0);
    	Log.i("MySDK Cross-Promotion", "Exits after last time showed cross-promotion: " + noShows);
		Log.i("MySDK Cross-Promotion", "Interval between cross-promotions: " + Settings.Instance.getCrosspromo().getInterval());
    	// The counter counts calls since the last showing. A showing stores 1 and every refused
    	// call adds 1. With an interval of 3, the three calls after a showing see 1, 2 and 3 and
    	// are refused, and the fourth sees 4 > 3 and is allowed. A missing counter reads as 0, so
    	// the first showing is allowed at once.
    	if(noShows > Settings.Instance.getCrosspromo().getInterval())
		{
    		// This reset only changes the local value. The stored counter stays above the interval
    		// until a showing writes 1, so a showing that fails on missing files is tried again on
    		// the next call.
    		noShows = 0;
		}
		if(noShows <= 0)
		{
			ok = true;
		}
		return ok;
    }
}
