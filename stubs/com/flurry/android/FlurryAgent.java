package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the Flurry analytics SDK: sends nothing, logs each event under the tag
 * "FlurryAgent".
 */
public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static boolean sLogEnabled;

	public static void setLogEnabled(boolean bEnabled) {
		sLogEnabled = bEnabled;
	}

	public static void setUserId(String pUserId) {
		if (sLogEnabled) Log.d(TAG, "user " + pUserId);
	}

	public static void init(Context pContext, String pApiKey) {
		if (sLogEnabled) Log.d(TAG, "init " + pApiKey);
	}

	public static void logEvent(String pEvent, Map<String, String> pParams) {
		Log.i(TAG, pEvent + " " + pParams);
	}
}
