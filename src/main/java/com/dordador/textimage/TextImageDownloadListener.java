/*
 * Callbacks for the update download in TextImageActivity. The size and percentage go into the
 * activity's static fields, and code 2000 asks its handler to redraw the progress, while errors
 * post 1000. On completion the saved file is checked for existence and its MD5 result, and then
 * either a failure toast is shown or the installer is launched. The activity is finished in both
 * cases.
 */
package com.dordador.textimage;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dordador.textimage.model.AppSettings;
import com.dordador.textimage.model.DownloadListener;

import java.io.File;

final class TextImageDownloadListener implements DownloadListener {
    final TextImageActivity activity;

    TextImageDownloadListener(final TextImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(final long totalSize) {
        TextImageActivity.downloadTotalSize = totalSize;
    }

    @Override
    public final void onProgress(final int percent) {
        TextImageActivity.downloadProgress = percent;
        this.activity.handler.sendEmptyMessage(2000);
    }

    @Override
    public final void onComplete() {
        DebugLog.log("textimage",
                "Finish download. You can do something.");
        // A final 2000 redraws the progress before the activity finishes.
        this.activity.handler.sendEmptyMessage(2000);
        this.activity.setAppFinished(true);
        this.activity.saveUpdateCheckDay();
        File downloadedFile = new File(TextImageActivity.downloadPath);
        // The file is verified before the existence and md5Verified check below.
        this.activity.verifyDownloadedApk(downloadedFile);
        if ((!(downloadedFile.exists())) || (!AppSettings.md5Verified)) {
            // onComplete runs on the download thread, and a toast needs the main thread.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity.getBaseContext(),
                            activity.getResources()
                                    .getString(R.string.download_failed), Toast.LENGTH_SHORT).show();
                }
            });
            this.activity.finish();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setDataAndType(
                    Uri.parse("file://" + TextImageActivity.downloadPath),
                    "application/vnd.android.package-archive");
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    @Override
    public final void onError() {
        // Handler code 1000 shows a network-error toast.
        this.activity.handler.sendEmptyMessage(1000);
    }
}
