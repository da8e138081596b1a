/*
 * Sends debug and error lines to the platform log under one fixed tag; String.valueOf turns a null
 * message into "null".
 */
package com.talsavio.util;

import android.util.Log;

/**
 * Writes the app's log lines under one tag.
 */
public class LogWrapper
{
	static private final String TAG = "talsavio";

	static public void logDebug(String pMsg)
	{
		Log.d(TAG, String.valueOf(pMsg));
	}

	static public void logError(String pMsg)
	{
		Log.e(TAG, String.valueOf(pMsg));
	}

	static public void logError(String pMsg, Exception pEx)
	{
		Log.e(TAG, String.valueOf(pMsg), pEx);
	}
}
