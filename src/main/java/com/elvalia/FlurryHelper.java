/*
 * Wraps the Flurry analytics agent in static methods. init stores the context and turns on verbose
 * agent logging. flurryStart and flurryEnd bracket a session using that stored context. logEvent
 * and endEvent report events, optionally with parameters parsed from a JSON object string. Each
 * call also writes a line to the Android log under one shared tag.
 */
package com.elvalia;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FlurryHelper {
    private static final String TAG = "HSE";
    /**
     * Only init sets this, and flurryStart and flurryEnd read it, so init must run before either
     * of them or they pass null to the agent.
     */
    private static Context mContext;
    private static final String appKey = "YOUR_FLURRY_API_KEY";
	
	public static void init(Context c){
        mContext = c;
        FlurryAgent.init(mContext, appKey);
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setLogEvents(true);
        FlurryAgent.setLogLevel(Log.VERBOSE);
        Log.d(TAG, "flurry android init");
	}

    public static void flurryStart(){
        FlurryAgent.onStartSession(mContext, appKey);
        Log.d(TAG, "flurry android start");
    }

    public static void flurryEnd(){
        FlurryAgent.onEndSession(mContext);
        Log.d(TAG, "flurry android end");
    }

    public static void logEvent(String event, boolean Timed)
    {
        FlurryAgent.logEvent(event, Timed);
        Log.d(TAG, "flurry android event:" + event);
    }

    /**
     * Copies each top-level key of json and its value into a string map for Flurry. Any
     * JSONException, from parsing or from reading a value, is caught and logged, and then no event
     * is logged at all.
     */
    public static void logEvent(String event, String json, boolean Timed)
    {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Map<String, String> params = new HashMap<String, String>();

            Iterator<String> iter = jsonObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jsonObj.getString(key);
                params.put(key, value);
            }
            FlurryAgent.logEvent(event, params, Timed);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Ends a timed event begun by logEvent with Timed set to true, matched by the same event name.
     */
    public static void endEvent(String event){
        FlurryAgent.endTimedEvent(event);
        Log.d(TAG, "flurry android event end:" + event);
    }

    /**
     * Uses the same JSON-to-map copy as the three-argument logEvent. If that copy fails, the timed
     * event is left open.
     */
    public static void endEvent(String event, String json)
    {
        try {
            JSONObject jsonObj = new JSONObject(json);
            Map<String, String> params = new HashMap<String, String>();

            Iterator<String> iter = jsonObj.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = jsonObj.getString(key);
                params.put(key, value);
            }
            FlurryAgent.endTimedEvent(event, params);
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }
    }
}
