/*
 * Download callbacks for the install package. They store the size and percentage in the activity's
 * static fields and post code 2000 or 1000 to its handler for the UI work. On completion they mark
 * the install as done, set a preference flag and open the system package installer on the saved
 * file.
 */
package com.dordador.textimage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dordador.textimage.model.DownloadListener;

import java.io.File;

final class ImagetalkDownloadListener implements DownloadListener {
    final ImagetalkIntroductionActivity activity;

    ImagetalkDownloadListener(final ImagetalkIntroductionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStart(final long totalSize) {
        ImagetalkIntroductionActivity.totalBytes = totalSize;
    }

    @Override
    public final void onProgress(final int percent) {
        // The bar is set directly here, while the percentage is also stored for the handler, which
        // turns it into notification and text updates.
        ImagetalkIntroductionActivity.installProgressBar
                .setProgress(percent);
        ImagetalkIntroductionActivity.downloadProgress = percent;
        this.activity.handler.sendEmptyMessage(2000);
    }

    @Override
    public final void onComplete() {
        DebugLog.log("reminder",
                "Finish download. You can do something.");
        ImagetalkIntroductionActivity.installing = false;
        this.activity.saveInstallFlag(true);

        File downloadedFile = new File(this.activity.apkPath);
        // Stores the boolean in the private preferences file; commit writes it synchronously
        // before the installer is launched.
        SharedPreferences preferences = this.activity.getSharedPreferences(
                "com.dordador.textiamge", Context.MODE_PRIVATE);
        SharedPreferences.Editor preferenceEditor = preferences.edit();
        preferenceEditor.putBoolean("mypreferencemd5flag", true);
        preferenceEditor.commit();
        // If the file is missing, only the flags above are set and the activity stays open.
        if (downloadedFile.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + this.activity.apkPath),
                    "application/vnd.android.package-archive");
            this.activity.startActivity(intent);
            this.activity.finish();
        }
    }

    @Override
    public final void onError() {
        // The error is posted only while the static progress bar is non-null.
        if (ImagetalkIntroductionActivity.installProgressBar != null)
            this.activity.handler.sendEmptyMessage(1000);
    }
}
