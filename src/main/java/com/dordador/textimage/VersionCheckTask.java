/*
 * Asks the update server whether a newer build exists and, if one does, hands the parsed
 * VersionInfo to TextImageActivity's handler as message 7000. The activity shows the update prompt
 * from that message on the handler's thread.
 */
package com.dordador.textimage;

import android.os.Message;
import android.util.Log;

import com.dordador.textimage.model.AppConfig;
import com.dordador.textimage.model.HttpHelper;
import com.dordador.textimage.model.AppUtils;
import com.dordador.textimage.model.NetworkException;
import com.dordador.textimage.model.VersionInfo;

import org.json.JSONObject;

final class VersionCheckTask implements Runnable {
    final TextImageActivity activity;

    VersionCheckTask(final TextImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            int versionCode = AppUtils.getVersionCode(this.activity
                    .getBaseContext());
            Log.d("textimage", "VersionCode: " + versionCode);
            // The query carries the platform, the package name and the installed version code; for
            // example, version 12 ends the URL with version_code=12.
            String url = AppConfig.baseUrl
                    + "/app_update?platform=android&app_name=" + "com.dordador.textimage"
                    + "&version_code=" + versionCode;
            JSONObject json = HttpHelper.requestJson(
                    this.activity.getBaseContext(), url);

            // A null reply, or the status up-to-dated, ends the check with nothing sent.
            if ((json != null) && (!"up-to-dated".equals(json.optString("status")))) {
                VersionInfo versionInfo = VersionInfo.fromJson(json);

                // Only a strictly higher server code counts: with 12 installed, 13 goes ahead and
                // 12 does not.
                if ((versionInfo != null)
                        && (versionInfo.versionCode > versionCode)) {
                    // The MD5 flag is cleared before the handler is told about the new version.
                    TextImageActivity.clearMd5Flag(this.activity);
                    Message message = Message.obtain(this.activity.handler,
                            7000);
                    message.obj = versionInfo;
                    this.activity.handler.sendMessage(message);
                }
            }
        } catch (NetworkException e) {
            e.printStackTrace();
        }
    }
}
