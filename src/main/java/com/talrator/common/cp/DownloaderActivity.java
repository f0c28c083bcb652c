/*
 * Downloads a cross-promoted APK from the static download URL and hands it to the system
 * installer. onCreate builds a black full-screen layout with a centred image, a horizontal
 * progress bar and a cancel button, then starts a DownloadApk task that streams the file into the
 * app's external downloads folder and reports progress as percentages. On success it posts a
 * download-result log and opens the installer. On newer platforms the installer result comes back
 * through onActivityResult, which sends an install log, writes a JSON notification file to
 * external storage and offers to launch the new app. Any failure ends in an error dialog whose OK
 * button closes the activity.
 */
package com.talrator.common.cp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.talrator.common.ExceptionHandler;
import com.talrator.common.HttpCaller;
import com.talrator.common.Log;
import com.talrator.common.Settings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DownloaderActivity extends Activity {
	private ImageView myImage;
	private ProgressBar progressBar1;
	private RelativeLayout myLayout;
	/**
	 * Kept after onCreate so the cancel button can stop the task, and so later methods can read
	 * its file and cross-promotion ID; it is still null if onCreate returned early.
	 */
	private DownloadApk downloader;
	private Button btnCancel;
	/**
	 * Static, so the caller has to set it before starting this activity; a null or empty value
	 * stops onCreate before any view is built.
	 */
	public static String downloadUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.i("MySDK Cross-Promotion", "Entered Downloader Activity.");

		// Returns before setContentView, so the error dialog appears over an activity with no
		// content of its own.
		if (downloadUrl == null || downloadUrl.equals("")) {
			showUpdateError();
			return;
		}

		// Setup my transparent image
		myImage = new ImageView(this);
		// getIdentifier returns 0 when no drawable of that name exists in the host app's package.
		int r = getResources().getIdentifier("my_transparent", "drawable",
				getPackageName());
		myImage.setImageResource(r);
		RelativeLayout.LayoutParams layoutImage = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutImage.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

		// A 0dp margin gives 0px at any density, so the image keeps no margin around its centred
		// position.
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				0, getResources().getDisplayMetrics());
		layoutImage.setMargins(px, px, px, px);
		myImage.setLayoutParams(layoutImage);

		// Setup my progress bar
		progressBar1 = new ProgressBar(this, null,
				android.R.attr.progressBarStyleHorizontal);

		RelativeLayout.LayoutParams layoutProgress = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		layoutProgress.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutProgress.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

		// 10dp converted to pixels for the current density, e.g. 20px at a density of 2.0.
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());
		layoutProgress.bottomMargin = px;
		layoutProgress.leftMargin = px;
		layoutProgress.rightMargin = px;

		progressBar1.setLayoutParams(layoutProgress);

		myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		myLayout.setLayoutParams(layoutParams);

		myLayout.setBackgroundColor(Color.BLACK);

		myLayout.addView(myImage);
		myLayout.addView(progressBar1);

		setContentView(myLayout);

		// Setup my cancel button
		btnCancel = new Button(this);
		btnCancel.setText(Settings.Instance.getLocalisedTexts().get("dialog_cancel"));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// cancel(true) may interrupt the download thread; finish() closes the screen
				// either way.
				if (downloader != null)
					downloader.cancel(true);

				finish();
			}
		});
		RelativeLayout.LayoutParams layoutBtnCancel = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutBtnCancel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutBtnCancel.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
				getResources().getDisplayMetrics());

		// The 40dp bottom margin lifts the button above the progress bar, which sits 10dp from the
		// bottom of the same layout.
		int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				40, getResources().getDisplayMetrics());
		layoutBtnCancel.leftMargin = px;
		layoutBtnCancel.bottomMargin = px2;

		btnCancel.setLayoutParams(layoutBtnCancel);
		myLayout.addView(btnCancel);

		// The task's constructor picks the target file, so the file name is fixed before execute
		// starts the background download.
		downloader = new DownloadApk(Settings.Instance.getCrosspromo().getId());
		downloader.execute(downloadUrl);
	}

	/**
	 * Called from the UI thread and from the download thread, so the dialog is posted with
	 * runOnUiThread; OK finishes the activity.
	 */
	protected void showUpdateError() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// OK button clicked
					finish();
					break;
				}
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(Settings.Instance.getLocalisedTexts().get("download_error_dialog_title"));
		builder.setMessage(Settings.Instance.getLocalisedTexts().get("download_error_dialog_text"))
				.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_ok"),
						dialogClickListener);

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				builder.show();
			}
		};

		this.runOnUiThread(runnable);
	}

	/**
	 * Saves the json to a json file in sdcard/mysdk/install/[PACKAGE NAME].log
	 */
	protected void writeInstallationNotificationFile(
			Map<String, String> installationNotifDatas) {
		try {
			// Write installation log to SD card
			String folder = Environment.getExternalStorageDirectory()
					+ File.separator + "mysdk" + File.separator + "install";

			File folderObj = new File(folder);
			folderObj.mkdirs();

			// The package name comes from the downloaded archive itself, so the log file is named
			// after the promoted app, e.g. a package com.example.game gives com.example.game.log.
			String packageName = getPackageManager()
					.getPackageArchiveInfo(downloader.file.getPath(),
							PackageManager.GET_META_DATA).packageName;
			File installDataFile = new File(folderObj, packageName + ".log");

			FileOutputStream fileOutputStream = new FileOutputStream(
					installDataFile);
			PrintWriter outputWriter = new PrintWriter(fileOutputStream);

			Gson gson = new GsonBuilder().create();
			// Serialises the whole map as one JSON object on a single line of the file.
			String json = gson.toJson(installationNotifDatas, Map.class);

			outputWriter.println(json);
			outputWriter.flush();
			outputWriter.close();

			Log.i("MySDK Cross-Promotion",
					"Saved installation notification file to "
							+ packageName);
		} catch (Exception ex) {
			Log.e("MySDK Cross-Promotion",
					"Error when saving installation notification file");
			ExceptionHandler.HandleException(
					DownloaderActivity.class.getName(),
					"writeInstallationNotificationFile", ex, true);
		}
	}

	/**
	 * Checks if at least one of the cross-promotion packages is installed.
	 */
	private boolean isAppInstalled(String[] packageNames) {
		PackageManager pm = getPackageManager();
		boolean installed = false;

		Log.i("MySDK Cross-Promotion",
				"Checking if cross-promo packages are installed.");

		// Returns true at the first package that PackageManager finds; NameNotFoundException means
		// that one is absent, and an empty array gives false.
		for (String packageName : packageNames) {
			try {

				Log.i("MySDK Cross-Promotion", "Checking if package " + packageName
						+ " is installed...");

				pm.getPackageInfo(packageName, 0);
				installed = true;
				Log.i("MySDK Cross-Promotion", "Cross-promo package " + packageName
						+ " is installed.");
				return installed;
			} catch (PackageManager.NameNotFoundException e) {
				Log.i("MySDK Cross-Promotion", "Cross-promo package " + packageName
						+ " is not installed.");
			}
		}

		return installed;
	}

	/**
	 * Notifies the user that installation has finished. Prompt the user if
	 * he/she wants to start the newly installed game.
	 */
	private void showInstallFinishedDialog() {
		// Reads the package name from the downloaded APK so the dialog can launch and show the
		// icon of the app that was installed.
		final String pkg = getPackageManager().getPackageArchiveInfo(
				downloader.file.getPath(), PackageManager.GET_META_DATA).packageName;

		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this,
				android.R.style.Theme_Holo_Dialog));

		builder.setPositiveButton(Settings.Instance.getLocalisedTexts().get("dialog_yes"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							// Any exception while getting the launch intent or starting it is
							// logged and handed to ExceptionHandler, and the dialog is still
							// dismissed afterwards.
							Intent toGame = getPackageManager()
									.getLaunchIntentForPackage(pkg);
							startActivity(toGame);
						} catch (Exception e) {
							Log.e("MySDK Cross-Promotion",
									"Failed to launch installed game.");
							ExceptionHandler.HandleException(
									DownloaderActivity.class.getName(),
									"showInstallFinishedDialog", e, true);
						}
						dialog.dismiss();
					}
				});

		builder.setNegativeButton(Settings.Instance.getLocalisedTexts().get("dialog_no"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		final String message = Settings.Instance.getLocalisedTexts().get("cp_apk_install_success_dialog_text");
		builder.setTitle(Settings.Instance.getLocalisedTexts()
				.get("cp_apk_install_success_dialog_title"));
		builder.setMessage(message);

		try {
			// If the icon cannot be loaded the exception is ignored and the dialog is shown
			// without an icon.
			builder.setIcon(getPackageManager().getApplicationIcon(pkg));
		} catch (Exception ex) {
		}

		final AlertDialog dialog = builder.create();

		dialog.setCanceledOnTouchOutside(false);

		// Both the Yes and No buttons dismiss the dialog, so either choice finishes this activity
		// through this listener.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				dialog.show();
			}
		};

		this.runOnUiThread(runnable);
	}

	class DownloadApk extends AsyncTask<String, String, String> {

		private int crossPromoID;
		private String downloadUrl;
		private File file;

		/**
		 * The target is the app-specific external downloads folder; the app ID plus a random UUID
		 * gives each download its own .apk name.
		 */
		public DownloadApk(int crossPromoID) {
			this.crossPromoID = crossPromoID;
			file = new File(
					getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
					Settings.Instance.getAppID() + UUID.randomUUID().toString()
							+ ".apk");
		}

		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				downloadUrl = f_url[0];
				URL url = new URL(f_url[0]);
				// The first connection only supplies the content length, which is -1 when the
				// server does not send one; the bytes are read from a fresh stream opened with
				// openStream.
				URLConnection conection = url.openConnection();
				conection.connect();
				// getting file length
				int lenghtOfFile = conection.getContentLength();

				// input stream to read file - with 8k buffer
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream to write file
				OutputStream output = new FileOutputStream(file);

				byte data[] = new byte[1024];

				long total = 0;

				// Progress is published only when the length is known, e.g. 512 of 2048 bytes
				// gives 25, which matches the progress bar's default maximum of 100.
				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					// After this onProgressUpdate will be called
					if (lenghtOfFile > 0)
						publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("MySDK Cross-Promotion", "Problems when downloading apk.");
				// Deleting the partial file makes onPostExecute take its missing-file branch, so a
				// failed download shows the error dialog a second time.
				file.delete();
				ExceptionHandler.HandleException(DownloadApk.class.getName(),
						"doInBackground", e, true);
				showUpdateError();
			}

			return null;
		}

		/**
		 * Updating progress bar
		 * */
		protected void onProgressUpdate(String... progress) {
			// setting progress percentage
			progressBar1.setProgress(Integer.parseInt(progress[0]));
		}

		/**
		 * After completing background task, logs the result and starts the
		 * installation of the downloaded apk
		 * **/
		@Override
		protected void onPostExecute(String file_url) {
			// A completed download leaves the file in place; a failed one has deleted it or never
			// created it.
			if (file.exists()) {
				Log.i("MySDK Cross-Promotion",
						"Apk download completed. " + file.getAbsolutePath());

				try {
					String json = Settings.Instance
							.getApkDownloadSuccessResultJSON(downloadUrl, "1",
									crossPromoID + "");
					String logUri = Settings.Instance.getDownloadResultURL();

					// Runs as a separate task, so a slow or failing log request does not hold up
					// the installer intent.
					new LogMessageSender().execute(json, logUri);

					Intent intent = new Intent(Intent.ACTION_VIEW);

					// Before API 14 there is no install result, so the notification file is
					// written right away and the activity finishes without waiting.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

						writeInstallationNotificationFile();

						finish();
					} else {
						intent.setData(Uri.fromFile(file));

						intent.setAction(Intent.ACTION_INSTALL_PACKAGE);
						intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
						// Request code 200 is the one onActivityResult handles;
						// EXTRA_RETURN_RESULT asks the installer to report whether the install
						// succeeded.
						startActivityForResult(intent, 200);
					}
				} catch (Exception ex) {
					Log.e("MySDK Cross-Promotion",
							"Error when launching update install Intent/Activity");
					ExceptionHandler.HandleException(
							DownloadApk.class.getName(), "onPostExecute", ex,
							true);
					showUpdateError();
				}
			} else {
				Log.w("MySDK Cross-Promotion",
						"No update apk found. Apk path is "
								+ file.getAbsolutePath());
				showUpdateError();
			}
		}

		class LogMessageSender extends AsyncTask<String, Void, Void> {
			private Exception e = null;

			@Override
			protected Void doInBackground(String... params) {
				try {
					// Expects exactly two parameters, in this order: the JSON body and the URL it
					// is sent to.
					String jsonStr = params[0];
					String uri = params[1];
					Log.i("MySDK Cross-Promotion",
							"Sending download result log data to: " + uri);
					Log.i("MySDK Cross-Promotion", "Download result log data: "
							+ jsonStr);
					HttpCaller.makeRequest(uri, jsonStr);
					Log.i("MySDK Cross-Promotion", "Download result log data sent");
				} catch (Exception ex) {
					// The failure is kept in a field and also logged and passed to
					// ExceptionHandler.
					this.e = ex;
					Log.e("MySDK Cross-Promotion",
							"Failure sending download result JSON");
					ExceptionHandler.HandleException(
							LogMessageSender.class.getName(), "doInBackground",
							ex, true);
				}

				return null;
			}
		}
	}

	private void sendCrossPromoInstallLog() {
		try {
			// Uses the shared LogMessageSender with a label, sending the install-log JSON for this
			// cross-promotion ID to the install-log URL.
			new com.talrator.common.LogMessageSender("Cross Promo Install log")
					.execute(Settings.Instance.getInstallLogJSON(""
							+ downloader.crossPromoID), Settings.Instance
							.getApkInstallLogURL());
		} catch (Exception ex) {
			Log.e("MySDK Cross-Promotion",
					"Failed to send Cross Promo install log");
			ExceptionHandler.HandleException(
					this.getClass().getName(), "sendCrossPromoInstallLog", ex,
					true);
		}
	}

	private void writeInstallationNotificationFile() {
		try {
			HashMap<String, String> installationNotifDatas = new HashMap<String, String>();

			// Save additional log data
			installationNotifDatas.put("crosspromo_id", downloader.crossPromoID
					+ "");
			installationNotifDatas.put("source_installation_long",
					Settings.Instance.getInstallationID());
			// Local device time, e.g. 2 seconds past 14:05 on a given day is written as its date
			// followed by 14:05:02.
			installationNotifDatas.put("install_time", (new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss").format(new Date())));
			// Written as "false" at this point, even when the installer has reported success.
			installationNotifDatas.put("installed", "false");

			// Write installation log to SD card
			writeInstallationNotificationFile(installationNotifDatas);
		} catch (Exception ex) {
			Log.e("MySDK Cross-Promotion",
					"Error when saving installation notification file");
			ExceptionHandler.HandleException(DownloadApk.class.getName(),
					"onPostExecute", ex, true);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request 200 is handled; a result other than RESULT_OK closes the activity without
		// logging or showing the dialog.
		switch (requestCode) {
		case 200:
			if (resultCode == Activity.RESULT_OK) {
				sendCrossPromoInstallLog();
				writeInstallationNotificationFile();
				showInstallFinishedDialog();
			} else {
				finish();
			}
			break;
		}

		// Check if any cross-promo package is installed
		isAppInstalled(Settings.Instance.getCrosspromo().getPackage_names());
	}
}
