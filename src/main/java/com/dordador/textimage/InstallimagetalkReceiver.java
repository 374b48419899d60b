/*
 * Handles the download notification's broadcast by opening the system package installer on the
 * downloaded APK. It does so only when the path matches the expected download location, the file
 * exists, and both the finished and MD5 flags in shared preferences are true.
 */
package com.dordador.textimage;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.dordador.textimage.model.AppConfig;
import com.dordador.textimage.model.AppSettings;

import java.io.File;

public class InstallimagetalkReceiver extends BroadcastReceiver
{
  public static String apkPath = null;

  public void onReceive(Context context, Intent intent)
  {
    apkPath = intent.getStringExtra("apppath");
    Log.v("textimage", "I am ReminderUpdataReceiver,I receive the messagepath:" + apkPath);
    File file = null;
    String downloadPath = AppConfig.tmpDir + "/" + "imagetalk.apk";
    // Absolute paths are compared, so the same file written another way still matches; any other
    // path leaves file null.
    if ((apkPath != null) && (new File(apkPath).getAbsolutePath().equals(new File(downloadPath).getAbsolutePath())))
      file = new File(apkPath);
    // Also refreshes the global AppSettings.md5Check from preferences as a side effect.
    AppSettings.md5Check = context.getSharedPreferences("com.dordador.textiamge", Context.MODE_PRIVATE).getBoolean("mypreferencemd5flag", false);
    // Launch the installer only when the download finished and passed the MD5 check
    if ((file != null) && (file.exists()) && (context.getSharedPreferences("com.dordador.textiamge", Context.MODE_PRIVATE).getBoolean("mypreferencesappfinishflag", false)) && (AppSettings.md5Check))
    {
      Intent installIntent = new Intent(Intent.ACTION_VIEW);
      installIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
      // NEW_TASK is needed because a receiver's context is not an activity.
      installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      context.startActivity(installIntent);
    }
  }
}
