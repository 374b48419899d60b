/*
 * Downloads the pending app at the activity's downloadIndex. It labels the notification with that
 * app's name and queue position. It then calls FileDownloader.downloadFile on the same thread,
 * saving under a name built from the current time in milliseconds. Progress and completion go to a
 * DownloadCallback set as the listener, and any exception becomes message 1 (failure) on the
 * activity's handler.
 */
package com.dordador.recommend;

import com.dordador.textimage.R;

final class DownloadTask implements Runnable {
    String fileName;
    private FileDownloader downloader;
    final AppRecommendActivity activity;

    DownloadTask(AppRecommendActivity activity) {
        this.activity = activity;
        downloader = new FileDownloader(activity);
        fileName = null;
    }

    /**
     * The label is written both to the notification and to the static downloadingAppName so
     * onClick can redraw it later; index 0 of three shows "(1/3)".
     */
    final void startDownload(int index) {
        fileName = System.currentTimeMillis() + ".apk";
        activity.notification.contentView.setTextViewText(
                R.id.download_name,
                activity.getResources().getString(
                        R.string.notification_downloading_name)
                        + ((AppItem) AppRecommendActivity.pendingApps.get(index)).getName());
        AppRecommendActivity.downloadingAppName = activity.getResources().getString(
                R.string.notification_downloading_name)
                + ((AppItem) AppRecommendActivity.pendingApps.get(index)).getName();
        activity.notification.contentView.setTextViewText(
                R.id.download_order,
                "(" + (activity.downloadIndex + 1) + "/"
                        + AppRecommendActivity.pendingApps.size() + ")");
        activity.notification.contentView.setProgressBar(R.id.download_progress,
                100, 0, false);
        activity.updateNotification();
        downloader
                .downloadFile(
                        ((AppItem) AppRecommendActivity.pendingApps.get(index)).getDownloadUrl(),
                        "dordador/recommendDownLoad/", fileName);
        AppRecommendActivity.isDownloading = true;
    }

    @Override
    public final synchronized void run() {
        try {
            downloader.setListener(new DownloadCallback(this));
            // With an empty queue it returns without sending any message.
            if (AppRecommendActivity.pendingApps.size() != 0) {
                startDownload(activity.downloadIndex);
            }
        } catch (Exception ex) {
            activity.handler.obtainMessage(1).sendToTarget();
        }
    }
}
