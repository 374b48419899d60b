/*
 * Returns String.valueOf of the channel entry, so a missing key yields the text "null"; no
 * meta-data at all, or a failed package lookup, gives "unknown".
 */
package com.dordador.textimage.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/** 读取清单文件中meta-data "channel" 给出的发布渠道 */
public final class ChannelUtils {

	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				return String.valueOf(info.metaData.get("channel"));
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "unknown";
	}
}
