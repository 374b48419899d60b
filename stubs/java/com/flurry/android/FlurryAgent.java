/*
 * Stand-in for the Flurry analytics SDK, which no registry reachable here serves. It holds only the
 * four calls the app makes and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
	}

	public static void setLogEvents(boolean logEvents) {
	}
}
