/*
 * Each call only writes a log line; context arguments go unused.
 */
package com.flurry.android;

// Stand-in for the Flurry analytics agent: sends nothing, logs each session and event with
// android.util.Log under the tag "FlurryAgent".

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}
}
