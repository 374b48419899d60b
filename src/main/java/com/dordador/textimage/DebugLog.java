/*
 * Debug-level logging gate: a message reaches Log.d only while the static enabled flag is true.
 */
package com.dordador.textimage;

import android.util.Log;

public final class DebugLog {
    private static boolean enabled = true;

    public static void enableLogging() {
        enabled = true;
    }

    public static void log(final String tag, final String message) {
        if (enabled)
            Log.d(tag, message);
    }
}
