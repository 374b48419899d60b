/*
 * Static helpers for external storage: the storage root path with a trailing slash, whether
 * storage is mounted, and closing a stream through AppUtils.closeQuietly.
 */
package com.dordador.recommend;

import android.os.Environment;

import com.dordador.textimage.model.AppUtils;

import java.io.Closeable;

/**
 * 外部存储工具
 */
public final class StorageUtil {

    // 外部存储的根目录，以"/"结尾
    public static String getBasePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    // 外部存储是否已挂载
    public static boolean isStorageReady() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void closeQuietly(Closeable closeable) {
        AppUtils.closeQuietly(closeable);
    }
}
