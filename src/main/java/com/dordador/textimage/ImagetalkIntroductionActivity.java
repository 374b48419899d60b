/*
 * Offers a download of a companion APK and shows its progress both on screen and in a
 * notification. Clicking install hides the button, marks the download unfinished in shared
 * preferences, and posts a notification whose tap broadcasts the APK path. It then starts
 * ImagetalkDownloadThread, while the downloader listener and a handler created in onResume carry
 * progress back. The widgets, downloader and installing flag are static, so they outlive a single
 * activity instance and a new instance restores the progress layout from installing.
 */
package com.dordador.textimage;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.dordador.textimage.model.AppConfig;
import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.AppUtils;
import com.dordador.textimage.model.FileDownloader;

public class ImagetalkIntroductionActivity extends Activity
		implements View.OnClickListener {
	public static TextView installButton;
	public static LinearLayout installProgressLayout;
	public static TextView installProgressText;
	public static ProgressBar installProgressBar;
	TextView titleText;
	public static String downloadUrl = "https://d.vendor.example/italk/italk-latest-textimage.apk";
	public static FileDownloader downloader = null;
	public static long totalBytes;
	public static long downloadProgress;
	/**
	 * Set on the install click and never cleared in this class; onResume uses it to choose between
	 * the button and the progress layout.
	 */
	public static boolean installing = false;
	String apkPath = null;
	Handler handler = null;
	Notification notification = null;
	NotificationManager notificationManager = null;

	// Updates the download progress shown in the notification
	static void updateNotificationProgress(ImagetalkIntroductionActivity activity, int progress) {
		activity.notification.contentView.setProgressBar(R.id.app_download_progress, 100, progress, false);
		activity.notification.contentView.setTextViewText(R.id.app_download_progress_text,
				progress + "%");
		activity.notificationManager.notify(1989, activity.notification);
	}

	/**
	 * Writes to the same preferences file and key that the install receiver reads; while this is
	 * false, the receiver will not launch the installer.
	 */
	protected final void saveInstallFlag(boolean finished) {
		SharedPreferences.Editor editor = getSharedPreferences("com.dordador.textiamge", Context.MODE_PRIVATE).edit();
		editor.putBoolean("mypreferencesappfinishflag", finished);
		editor.commit();
	}

	public void onClick(View view) {
		if (view == installButton) {
			DebugLog.log("reminder", "ImagetalkIntroductionActivity mImagetalkinstall");
			installProgressLayout.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
			installing = true;
			saveInstallFlag(false);

			String title = getResources().getString(R.string.imagetalk_text);
			this.notification = new Notification(R.drawable.icon_download, title, System.currentTimeMillis());
			// Auto-cancel removes the notification once the user taps it.
			this.notification.flags |= Notification.FLAG_AUTO_CANCEL;
			this.notification.contentView = new RemoteViews(getPackageName(), R.layout.app_download_progress_layout);
			this.notification.contentView.setTextViewText(R.id.app_download_progress_titile, title);

			// The broadcast carries apkPath, which the receiver compares with its own
			// tmpDir/imagetalk.apk path before installing.
			Intent intent = new Intent("com.dordador.imagetalk.download");
			intent.putExtra("apppath", this.apkPath);
			// FLAG_UPDATE_CURRENT refreshes the extras of an existing pending intent with request
			// code 0 instead of keeping the old ones.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			this.notification.contentIntent = pendingIntent;
			this.notificationManager.notify(1989, this.notification);
			// Starts at 1% and shows one hundredth of the size as already downloaded; a totalBytes
			// of 5,000,000 shows 50,000 of 5,000,000, as formatted by AppUtils.
			installProgressBar.setProgress(1);
			installProgressText.setText(String.format(getBaseContext().getResources().getString(R.string.installing_text), AppUtils.formatFileSize(totalBytes / 100L), AppUtils.formatFileSize(totalBytes)));

			new ImagetalkDownloadThread(this).start();
		}
	}

	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagetalk_introduction);
		DebugLog.enableLogging();
		DebugLog.log("textimage", "ImagetalkIntroductionActivity onCreate");
		// Each onCreate replaces the static downloader and attaches this instance's listener.
		downloader = new FileDownloader(getBaseContext());
		this.notificationManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
		// The same path that InstallimagetalkReceiver expects to find in the broadcast.
		this.apkPath = AppConfig.tmpDir + "/" + "imagetalk.apk";
		installButton = (TextView) findViewById(R.id.imagetalk_install);
		this.titleText = ((TextView) findViewById(R.id.imagetalk_title));
		installProgressLayout = (LinearLayout) findViewById(R.id.imagetalk_install_linearlayout);
		installProgressText = (TextView) findViewById(R.id.imagetalk_install_progress_text);
		installProgressBar = (ProgressBar) findViewById(R.id.imagetalk_install_progress);
		installButton.setOnClickListener(this);
		downloader.setListener(new ImagetalkDownloadListener(this));
	}

	public void onResume() {
		super.onResume();
		DebugLog.log("reminder", "ImagetalkIntroductionActivity onResume");
		AppUtils.setTextViewBackground(AppSettings.pinkTheme, this.titleText);
		if (AppSettings.pinkTheme)
			installButton.setBackgroundResource(R.drawable.main_grid_style_pink);
		else {
			installButton.setBackgroundResource(R.drawable.main_grid_style);
		}
		if (installing) {
			installProgressLayout.setVisibility(View.VISIBLE);
			installButton.setVisibility(View.GONE);
		} else {
			installProgressLayout.setVisibility(View.GONE);
			installButton.setVisibility(View.VISIBLE);
		}
		// A new handler on each resume ties progress updates to the instance now in front.
		this.handler = new ImagetalkDownloadHandler(this);
	}
}
