/*
 * Decides whether to show a new-version dialog for a server update entry and sends the user to the
 * Google Play listing. The decision uses the dismissed-version and forced-update state kept in
 * SettingsUtil. downloadNewVersion skips a non-forced version the user already dismissed.
 * Cancelling or tapping outside the dialog records that version as ignored, and for a forced
 * update it also saves the entry. A second path uses DownloadManager: downloadApk registers
 * DownLoadCompleteReceiver and queues the APK, and the receiver calls installApk when the download
 * with the matching id finishes. The cancelled flag stops the dialog and the install.
 */
package com.lanvevan.tracker.utils;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.lanvevan.tracker.R;
import com.lanvevan.tracker.common.Constants;
import com.lanvevan.tracker.common.ShareData;
import com.lanvevan.tracker.model.AppUpdataEntry;
import com.lanvevan.tracker.views.dialog.VersionDialog;

import java.io.File;
import java.util.List;

public class VersionUtils  {
	private static final String TAG = "VersionUtils";
	private Context mContext;
	private String mUrlString;
	private long mDownloadId;
	private DownLoadCompleteReceiver receiver;
	private String mPath;
	/**
	 * Checked when downloadNewVersion starts, in the receiver and in installApk; once set, neither
	 * the dialog nor the install runs.
	 */
	private boolean isCancelled = false;
	private List<String> mDetails;

	public VersionUtils(Context context,String urlString,List<String> details) {
		mContext = context;
		mUrlString = urlString;
		mDetails = details;
		// A single receiver instance is created here, so the object registered in downloadApk is
		// the same one unregistered in onReceive.
		receiver = new DownLoadCompleteReceiver();
	}

	public void downloadNewVersion(final AppUpdataEntry updataEntry) {
		if (mContext == null) {
			return;
		}
		if (isCancelled) return;
		final ShareData shareData = new ShareData(mContext);
		// Without a record there is no update to offer, so only the saved forced-update info is
		// cleared.
		if (updataEntry == null || updataEntry.getRecord() == null) {
			SettingsUtil.setForceUpdateVersionInfo(shareData, null);
			return;
		}
		// Only the value 1 counts as a forced update.
		boolean forceUpdate = updataEntry.getRecord().getForceupdate() == 1;
		if (!forceUpdate) {
			String ignoredVersion = SettingsUtil.getIgnoredNewVersion(shareData);
			String newVersion = updataEntry.getRecord().getVersion();
			// A version the user already dismissed returns without a dialog. Otherwise the ignored
			// marker is reset to "", so an earlier dismissal no longer matches.
			if (newVersion.equals(ignoredVersion)) {
				Log.i(TAG, "User already ignored version:" + ignoredVersion);
				return;
			} else {
				SettingsUtil.setIgnoredNewVersion(shareData, "");
			}
		} else {
			SettingsUtil.setForceUpdateVersionInfo(shareData, null);
		}
		// Check if ForceVersion lower than update information from server, if yes, reset it.
		AppUpdataEntry forceUpdateVersionInfo = SettingsUtil.getForceUpdateVersionInfo(shareData);
		// The comparison is lexicographic on strings. For example, "1.10".compareTo("1.9") is
		// negative, because '1' sorts before '9'.
		if (forceUpdateVersionInfo != null &&
				forceUpdateVersionInfo.getRecord().getVersion().compareTo(updataEntry.getRecord().getVersion()) < 0) {
			SettingsUtil.setForceUpdateVersionInfo(shareData, null);
		}

		final VersionDialog dialog = new VersionDialog(mContext);
		dialog.setTitle(mContext.getString(R.string.newVersion))
				.setRightBtnText(mContext.getString(R.string.updateNow))
				.setContent(mDetails);
		dialog.setForceUpdate(forceUpdate);
		// For a forced update the left button is removed, so the only dialog button left is the
		// one labelled with updateNow.
		if (forceUpdate) {
			dialog.setLeftBtnGone();
		}
		dialog.setmDialogLisTener(new VersionDialog.CustomDialogLisTener() {
			@Override
			public void onClick(int which) {
				// Done opens the store listing. Cancelling or tapping outside the dialog marks
				// this version as ignored, and for a forced update it also saves the entry so
				// getForceUpdateVersionInfo can report it later.
				if (which == Constants.DialogOperationDone) {
					toGooglePlay();
				} else if (which == Constants.DialogOperationClickSpace || which == Constants.DialogOperationCancel) {
					SettingsUtil.setIgnoredNewVersion(shareData, updataEntry.getRecord().getVersion());
					if (forceUpdate) {
						SettingsUtil.setForceUpdateVersionInfo(shareData, updataEntry);
					}
				}
			}
		});
		dialog.showDialog();
	}

	/**
	 * Opens the Play listing for this app's own package. When no app can handle the link, a toast
	 * is shown instead, and an ActivityNotFoundException is only logged.
	 */
	public void toGooglePlay() {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + mContext.getPackageName()));
			if (intent.resolveActivity(mContext.getPackageManager()) != null) {
				mContext.startActivity(intent);
			} else {
				Toast.makeText(mContext, mContext.getString(R.string.googleplayUpdateTips), Toast.LENGTH_LONG).show();
			}
		       
			
		} catch (ActivityNotFoundException anfe) {
			Log.e(TAG, "GoogleMarket Intent not found");
		}
	}

	/**
	 * Registers the completion receiver before queueing the download, so the broadcast cannot
	 * arrive while nothing is listening. The download runs only on Wi-Fi and not while roaming.
	 * The file name is the current time in milliseconds followed by myApp.apk, which gives each
	 * download its own name, and the queued id is kept so the receiver can match it.
	 */
	private void downloadApk() {
		mContext.registerReceiver(receiver, new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		DownloadManager.Request request = new DownloadManager.Request(
				Uri.parse(mUrlString));
		request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
		request.setTitle(mContext.getString(R.string.it_app_name));
		request.setDescription("downloading...");
		request.setAllowedOverRoaming(false);
		mPath = System.currentTimeMillis() + "myApp.apk";
		//存储下载文件的目录
		request.setDestinationInExternalPublicDir(
				Environment.DIRECTORY_DOWNLOADS, mPath);

		DownloadManager manager = (DownloadManager) mContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		mDownloadId = manager.enqueue(request);
	}

	/**
	 * Relies on mPath, which downloadApk sets, so it must run after a download has been queued.
	 * The new task flag lets the context start the activity even when it is not an Activity.
	 */
	private void installApk() {
		if (isCancelled) return;
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ "/download/" + mPath)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public boolean isCancelled() {
		return isCancelled;
	}

	public void setCancelled(boolean isCancelled) {
		this.isCancelled = isCancelled;
	}

	private class DownLoadCompleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts for other downloads are ignored by comparing the download id. The
			// receiver is unregistered only on a match, so it keeps listening until its own
			// download finishes.
			if (intent.getAction().equals(
					DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				long reference = intent.getLongExtra(
						DownloadManager.EXTRA_DOWNLOAD_ID, -1);
				if (isCancelled) return;
				if (mDownloadId == reference) {
					mContext.unregisterReceiver(receiver);
					installApk();

				}
			}
		}

	}
}
