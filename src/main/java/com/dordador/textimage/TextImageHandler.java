/*
 * Main-thread dispatcher for TextImageActivity: worker threads post message codes here, and each
 * code is forwarded to the matching activity routine so that UI work runs on this handler's
 * thread.
 */
package com.dordador.textimage;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class TextImageHandler extends Handler {
    final TextImageActivity activity;

    TextImageHandler(final TextImageActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void handleMessage(final Message msg) {
        // 2000 redraws download progress, 1000 shows a network-error toast, 3000 creates the
        // download notification, and 7000 passes on update info from VersionCheckTask carried in
        // msg.obj. Other codes are ignored.
        switch (msg.what) {
        case 2000:
            TextImageActivity.updateDownloadProgress(this.activity,
                    (int) TextImageActivity.downloadProgress);
            break;
        case 1000:
            Toast.makeText(this.activity.getBaseContext(),
                    R.string.network_connection_occured_error, Toast.LENGTH_SHORT).show();
            break;
        case 3000:
            TextImageActivity.createDownloadNotification(this.activity,
                    (int) TextImageActivity.downloadProgress);
            break;
        case 7000:
            this.activity.onUpdateInfoReceived(msg);
        }

        super.handleMessage(msg);
    }
}
