package net.talterel.sdk;

import android.util.Log;

/**
 * SDK共通の定数
 */
public interface AdcConstants {

	/** この値以上のレベルのログだけを出力する({@link net.talterel.sdk.util.AdcLog.LOG_LEVEL#level()}と比較) */
	static final int ADC_LOG_LEVEL = Log.ERROR;
}
