/*
 * Main-thread handler for the install download on ImagetalkIntroductionActivity. The download
 * thread and listener post message codes here, and it updates the activity's static progress
 * views, notification and installing flag.
 */
package com.dordador.textimage;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.dordador.textimage.model.AppUtils;

final class ImagetalkDownloadHandler extends Handler {
    final ImagetalkIntroductionActivity activity;

    ImagetalkDownloadHandler(final ImagetalkIntroductionActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        switch (msg.what) {
        // Code 2000 reports progress: it refreshes the notification and the installing text
        // showing bytes done of the total.
        case 2000:
            ImagetalkIntroductionActivity.updateNotificationProgress(this.activity,
                    (int) ImagetalkIntroductionActivity.downloadProgress);
            // Bytes done are estimated from the stored percentage; for example a total of
            // 2,000,000 bytes at 25 gives 500,000.
            ImagetalkIntroductionActivity.installProgressText
                    .setText(String.format(this.activity.getResources()
                            .getString(R.string.installing_text),
                            AppUtils
                                    .formatFileSize((ImagetalkIntroductionActivity.totalBytes * ImagetalkIntroductionActivity.downloadProgress) / 100L),
                            AppUtils
                                    .formatFileSize(ImagetalkIntroductionActivity.totalBytes)));
            break;
        // Code 1000 reports a failure: it clears the installing flag, shows the install button
        // again, hides the progress layout and shows a network-error toast.
        case 1000:
            ImagetalkIntroductionActivity.installing = false;
            ImagetalkIntroductionActivity.installButton.setVisibility(View.VISIBLE);
            ImagetalkIntroductionActivity.installProgressLayout.setVisibility(View.GONE);
            Toast.makeText(this.activity,
                    R.string.network_connection_occured_error, Toast.LENGTH_SHORT).show();
        }

        super.handleMessage(msg);
    }
}
