/*
 * Update metadata for one app release, built from a JSON object by fromJson, the only way to
 * create one since the constructor is private.
 */
package com.dordador.textimage.model;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VersionInfo {
  public String displayName;
  public String platform;
  public String versionName;
  public int versionCode;
  public boolean mandatory;
  public String downloadUrl;
  public String[] changeLogs;
  public String md5;

  private VersionInfo(final String displayName, final String platform, final String versionName, final int versionCode,
      final boolean mandatory, final String downloadUrl, final String[] changeLogs, final String md5) {
    this.displayName = displayName;
    this.platform = platform;
    this.versionName = versionName;
    this.versionCode = versionCode;
    this.mandatory = mandatory;
    this.downloadUrl = downloadUrl;
    this.changeLogs = changeLogs;
    this.md5 = md5;
  }

  /**
   * Returns null for null input. Missing keys fall back to the opt defaults: an empty string for
   * text fields, 0 for version_code and false for mandatory_update.
   */
  public static VersionInfo fromJson(final JSONObject json) {
    if (json != null) {
      final String displayName = json.optString("display_name");
      final String platform = json.optString("platform");
      final String versionName = json.optString("version_name");
      final int versionCode = json.optInt("version_code");
      final boolean mandatory = json.optBoolean("mandatory_update");
      final String downloadUrl = json.optString("download_url");
      final JSONArray changeLogs = json.optJSONArray("change_logs");
      String[] changeLogsArray = null;
      // changeLogsArray stays null, never an empty array, when change_logs is absent, not an array
      // or empty; otherwise each entry is copied in order as text.
      if (changeLogs != null && changeLogs.length() > 0) {
        changeLogsArray = new String[changeLogs.length()];
        for (int index = 0; index < changeLogs.length(); index++) {
          changeLogsArray[index] = changeLogs.optString(index);
        }
      }
      final String md5 = json.optString("md5");
      return new VersionInfo(displayName, platform, versionName, versionCode, mandatory, downloadUrl, changeLogsArray, md5);
    }
    return null;
  }
}
