/*
 * Gates Android log calls on the constant ADC_LOG_LEVEL. A message is written only when its level
 * is at or above that threshold, and every message uses one tag.
 */
package net.talterel.sdk.util;

import android.util.Log;

import net.talterel.sdk.AdcConstants;

/**
 * SDKのログ出力({@link AdcConstants#ADC_LOG_LEVEL}未満は出さない)
 */
public final class AdcLog implements AdcConstants {

	private static final String TAG = "AdcSDK";

	/** ログレベル */
	public enum LOG_LEVEL {
		VERBOSE(Log.VERBOSE),
		DEBUG(Log.DEBUG),
		ERROR(Log.ERROR);

		private final int level;

		LOG_LEVEL(int level) { this.level = level; }

		public int level() { return level; }
	}

	private AdcLog() {
	}

	public static void verbose(String msg) {
		// Log.VERBOSE is 2, DEBUG is 3 and ERROR is 6. With ADC_LOG_LEVEL at 3, verbose messages
		// are dropped while debug and error messages print.
		if (ADC_LOG_LEVEL <= LOG_LEVEL.VERBOSE.level()) Log.v(TAG, String.valueOf(msg));
	}

	public static void debug(String msg) {
		// String.valueOf prints a null message as the text null instead of passing null to Log.
		if (ADC_LOG_LEVEL <= LOG_LEVEL.DEBUG.level()) Log.d(TAG, String.valueOf(msg));
	}

	public static void error(String msg) {
		if (ADC_LOG_LEVEL <= LOG_LEVEL.ERROR.level()) Log.e(TAG, String.valueOf(msg));
	}

	public static void error(String msg, Throwable e) {
		if (ADC_LOG_LEVEL <= LOG_LEVEL.ERROR.level()) Log.e(TAG, String.valueOf(msg), e);
	}
}
