/*
 * Starts the install download on its own thread and reports any failure to start or finish through
 * handler code 1000.
 */
package com.dordador.textimage;

import com.dordador.textimage.model.HttpHelper;

final class ImagetalkDownloadThread extends Thread {
    final ImagetalkIntroductionActivity activity;

    ImagetalkDownloadThread(final ImagetalkIntroductionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // Downloads only when airplane mode is off and a network is available; otherwise code
            // 1000 restores the install button straight away.
            if ((!HttpHelper.isAirplaneModeOn(this.activity.getBaseContext()))
                    && (HttpHelper.isNetworkAvailable(this.activity
                            .getBaseContext()))) {
                ImagetalkIntroductionActivity.downloader
                        .download(ImagetalkIntroductionActivity.downloadUrl,
                                this.activity.apkPath);
            } else {
                this.activity.handler.sendEmptyMessage(1000);
            }
        } catch (Exception e) {
            this.activity.handler.sendEmptyMessage(1000);
        }
    }
}
