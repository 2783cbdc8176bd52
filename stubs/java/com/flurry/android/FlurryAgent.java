package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the Flurry analytics SDK (FlurryAgent): it sends nothing and keeps, in calls, one
 * line for each session and event call it gets.
 */
public class FlurryAgent {
	public static final List<String> calls = new ArrayList<String>();

	public static void init(Context context, String key) {
		calls.add("init");
	}

	public static void setLogEnabled(boolean enabled) {
	}

	public static void setLogEvents(boolean enabled) {
	}

	public static void setLogLevel(int level) {
	}

	public static void onStartSession(Context context, String key) {
		calls.add("start");
	}

	public static void onEndSession(Context context) {
		calls.add("end");
	}

	public static void logEvent(String event, boolean timed) {
		calls.add("event " + event + " " + timed);
	}

	public static void logEvent(String event, Map<String, String> params, boolean timed) {
		calls.add("event " + event + " " + new TreeMap<String, String>(params) + " " + timed);
	}

	public static void endTimedEvent(String event) {
		calls.add("endEvent " + event);
	}

	public static void endTimedEvent(String event, Map<String, String> params) {
		calls.add("endEvent " + event + " " + new TreeMap<String, String>(params));
	}
}
