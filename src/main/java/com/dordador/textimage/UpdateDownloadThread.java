/*
 * Downloads the update package on a background thread when the device is out of airplane mode and
 * has a network, and only if both the download URL and the target path are set. When offline, or
 * when anything throws, it sends message 1000 to the activity's handler; a missing URL or path
 * sends nothing.
 */
package com.dordador.textimage;

import com.dordador.textimage.model.HttpHelper;

final class UpdateDownloadThread extends Thread {
    final TextImageActivity activity;

    UpdateDownloadThread(final TextImageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            if ((!HttpHelper.isAirplaneModeOn(this.activity.getBaseContext()))
                    && (HttpHelper.isNetworkAvailable(this.activity
                            .getBaseContext()))) {
                if ((this.activity.appUpdateInfo.downloadUrl != null)
                        && (TextImageActivity.downloadPath != null)) {
                    this.activity.updateDownloader.download(
                            this.activity.appUpdateInfo.downloadUrl,
                            TextImageActivity.downloadPath);
                }
            } else {
                this.activity.handler.sendEmptyMessage(1000);
            }
        } catch (Exception e) {
            this.activity.handler.sendEmptyMessage(1000);
        }
    }
}
