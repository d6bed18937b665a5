/*
 * Shares image or video bytes with one client app chosen by an integer code. shareImageTo and
 * shareVideoTo write the bytes to a timestamped file in a "share" folder on external storage. They
 * then take the target package's launch intent, attach the file as a stream with the text, and
 * start it for a result. If any step fails, a dialog offers to open that package's store page. One
 * instance is cached and is rebuilt whenever a different Activity is passed in.
 */
package com.common.android.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.common.android.utils.TLog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Share {
	private static final String TAG = "Share";

	// client apps code
	public static final int SHARE_APP_CODE_INSTAGRAM = 1;
	public static final int SHARE_APP_CODE_TWITTER = 3;
	public static final int SHARE_APP_CODE_PINTEREST = 5;
	public static final int SHARE_APP_CODE_EMAIL = 4;
	public static final int SHARE_APP_CODE_MESSAGES = 6;

	private Activity mActivity;

	/**
	 * Holds the instance for the last Activity passed to getInstance.
	 */
	private static Share instance;

	// singleton
	private Share(Activity activity) {
		if (activity == null || !(activity instanceof Activity)) {
			throw new IllegalArgumentException("Share initalization needs activity.");
		}
		mActivity = activity;
	}

	public static Share getInstance(Activity activity) {
		// Compares by reference: getInstance(a) twice returns one object, but a, then b, then a
		// builds three objects.
		if (instance == null || instance.mActivity != activity) {
			instance = new Share(activity);
		}
		return instance;
	}

	/**
	 * A false result from the start method makes this show the install dialog. That result can
	 * come from an unknown code, an app that is not installed, a file that could not be written or
	 * a missing activity.
	 */
	public void shareImageTo(int appCode, byte[] bytedata, String content, String subject) {
		// invoke client apps
		if (!startImageShareActivity(appCode, bytedata, content, subject)) {
			// needs installation
			showSetupClintDlg(appCode);
		}
	}

	public void shareVideoTo(int appCode, byte[] bytedata, String content, String subject) {
		// invoke client apps
		if (!startVideoShareActivity(appCode, bytedata, content, subject)) {
			// needs installation
			showSetupClintDlg(appCode);
		}
	}

	// started with request code 161
	private boolean startVideoShareActivity(int appCode, byte[] bytedata, String content, String subject) {
		// The package check and launch-intent lookup come before the file is written, so no file
		// is created for an app that is not installed. Request code 161 comes back in the
		// Activity's onActivityResult.
		String pkg = getShareAppsPkg(appCode);
		if (pkg == null) {
			return false;
		}
		// The PackageManager returns null here when the package is not installed or has no
		// launcher activity.
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			return false;
		}
		intent.setType("video/*");
		// create file
		File file = createShareFile("/share", "mp4", bytedata);
		if (file != null) {
			Uri videoUri = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, videoUri);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			// additional configuration per client app
			if (appCode == SHARE_APP_CODE_EMAIL) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			intent.setPackage(getShareAppsPkg(appCode));

			try {
				mActivity.startActivityForResult(intent, 161);
				return true;
			} catch (ActivityNotFoundException e) {
				TLog.e(TAG, "Activtiy not found, appCode = " + appCode);
			}
		}
		return false;
	}

	// started with request code 161
	private boolean startImageShareActivity(int appCode, byte[] bytedata, String content, String subject) {
		// Follows the same steps as the video path, but uses the image MIME type and a jpg file.
		String pkg = getShareAppsPkg(appCode);
		if (pkg == null) {
			return false;
		}
		Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(pkg);
		if (intent == null) {
			return false;
		}
		intent.setType("image/*");
		// create file
		File file = createShareFile("/share", "jpg", bytedata);// bytedata -> externalpath/share/yyyyMMddHHmmss.jpg
		if (file != null) {
			Uri imageUri = Uri.fromFile(file);
			intent.putExtra(Intent.EXTRA_STREAM, imageUri);
			intent.putExtra(Intent.EXTRA_TEXT, content);
			// additional configuration per client app
			if (appCode == SHARE_APP_CODE_EMAIL) {
				intent.putExtra(Intent.EXTRA_SUBJECT, subject);
			}

			intent.setPackage(getShareAppsPkg(appCode));

			try {
				mActivity.startActivityForResult(intent, 161);
				return true;
			} catch (ActivityNotFoundException e) {
				TLog.e(TAG, "Activtiy not found, appCode = " + appCode);
			}
		}
		return false;
	}

	private void showSetupClintDlg(final int appCode) {
		// Posting to the UI thread lets callers on any thread show the dialog.
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new AlertDialog.Builder(mActivity).setMessage("No Client App detected. Go to download now?").setPositiveButton("Yes, Get it", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The market scheme opens the store listing for the package mapped from
						// appCode.
						Uri uri = Uri.parse("market://details?id=" + getShareAppsPkg(appCode));
						Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
						try {
							mActivity.startActivity(goToMarket);
						} catch (ActivityNotFoundException e) {
							// client app page not found.
						}
					}

				}).setNegativeButton("No, thanks", null).show();
			}
		});
	}

	private File createShareFile(String directory, String extension, byte[] bytedata) {
		// Returns null when any step fails, including flush or close. The caller then treats a
		// partly written file as a failed share.
		File file = null;
		BufferedOutputStream bos = null;
		try {
			File extFile = Environment.getExternalStorageDirectory(); // externalpath
			File newFolder = new File(extFile.getAbsolutePath() + directory); // externalpath/directory
			// mkdirs success is not checked; a missing folder surfaces when the stream is opened,
			// and null is returned.
			if (!newFolder.exists()) {
				newFolder.mkdirs();
			}

			// The name has one-second resolution. Two shares with the same extension in one second
			// reuse the name, and FileOutputStream truncates the earlier file.
			String name = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + "." + extension;

			file = new File(newFolder, name); // externalpath/directory/yyyyMMddHHmmss.extension
			FileOutputStream os = new FileOutputStream(file);
			bos = new BufferedOutputStream(os);
			// Null bytedata throws here; the catch turns that into a null result.
			bos.write(bytedata);

		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				if (bos != null) {
					bos.flush();
					bos.close();
				}
			} catch (Exception e2) {
				file = null;
			}
		}
		return file;
	}
	

	private String getShareAppsPkg(int appCode) {
		// Maps the five share codes to package names. Any other code, such as 2, gives null, which
		// makes both start methods return false.
		switch (appCode) {
		case SHARE_APP_CODE_INSTAGRAM:
			return "com.instagram.android";
		case SHARE_APP_CODE_TWITTER:
			return "com.twitter.android";
		case SHARE_APP_CODE_PINTEREST:
			return "com.pinterest";
		case SHARE_APP_CODE_EMAIL:
			return "com.google.android.gm";
		case SHARE_APP_CODE_MESSAGES:
			return "com.google.android.apps.messaging";
		}

		return null;
	}

	private static final String GP_STORE_EMAIL = "";
	private static final String GP_STORE_INSTAGRAM = "";
	private static final String GP_STORE_MESSAGES = "";
	private static final String GP_STORE_PINTEREST = "";
	private static final String GP_STORE_TWITTER = "";

	private static final String AMZ_STORE_EMAIL = "";
	private static final String AMZ_STORE_INSTAGRAM = "";
	private static final String AMZ_STORE_MESSAGES = "";
	private static final String AMZ_STORE_PINTEREST = "";
	private static final String AMZ_STORE_TWITTER = "";

}
