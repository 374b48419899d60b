/*
 * Starts the update download when the user confirms. It posts a progress notification under ID
 * 1989, marks the app as not finished and runs UpdateDownloadThread. It reads appUpdateInfo and
 * the static downloadPath, so onUpdateInfoReceived must have set both first. The dialog and button
 * arguments are unused, which lets onUpdateConfirmed call it with null.
 */
package com.dordador.textimage;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RemoteViews;

final class UpdateConfirmListener implements DialogInterface.OnClickListener {
	
	final TextImageActivity activity;
	
	UpdateConfirmListener(TextImageActivity activity)
	{
		this.activity = activity;
	}
	
	public void onClick(DialogInterface dialog, int which) {
    	CharSequence title = activity.getResources().getString(R.string.updata_notification_prompt, activity.appUpdateInfo.displayName + activity.appUpdateInfo.versionName);  
        activity.downloadNotification = new Notification(R.drawable.icon_download, title,  
                System.currentTimeMillis());  
        // Auto-cancel removes the notification once it is tapped. The tap broadcasts the download
        // action with downloadPath under apppath, and FLAG_UPDATE_CURRENT refreshes that extra on
        // an existing pending intent.
        activity.downloadNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        activity.downloadNotification.contentView = new RemoteViews(activity.getPackageName(), R.layout.app_download_progress_layout);
        activity.downloadNotification.contentView.setTextViewText(R.id.app_download_progress_titile, title);
        Intent appDownFinishIntent = new Intent("com.dordador.imagetalk.download");
        appDownFinishIntent.putExtra("apppath", TextImageActivity.downloadPath);
        PendingIntent pendingDownIntent = PendingIntent.getBroadcast(activity, 0, appDownFinishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        activity.downloadNotification.contentIntent = pendingDownIntent;
        activity.downloadNotificationManager.notify(1989, activity.downloadNotification);
        activity.setAppFinished(false);
        UpdateDownloadThread downloadThread = new UpdateDownloadThread(activity);
        downloadThread.start();
	}
	
}
