package com.flurry.android;

import android.content.Context;

import java.util.Map;

// SKELETON: to be written
public class FlurryAgent {
	public static void onStartSession(Context context, String apiKey) {}
	public static void onEndSession(Context context) {}
	public static void logEvent(String eventId, Map<String, String> parameters) {}
}
