/*
 * Provides static helpers over the private "ADC_CONVERSION" preferences, keyed by media ID and
 * article ID joined by a colon; for example, "m1" and "42" give "m1:42". isSendedConversionData
 * reads a missing entry as SAVED, so only an entry holding SENDED counts as sent.
 * isSavedConversionData checks only that the key exists.
 */
package net.talterel.sdk.conversion;

import android.content.Context;
import android.content.SharedPreferences;

import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.util.AdcUtils;

/**
 * 成果(インストール)通知の対象となる広告の記録
 * 媒体ID+記事IDごとに 0:記録済み 1:通知済み を "ADC_CONVERSION" に保存する
 */
public final class AdcConversionController {

	private static final int SAVED = 0;
	private static final int SENDED = 1;

	private AdcConversionController() {
	}

	/** 成果通知済みか */
	public static boolean isSendedConversionData(AdcAdData data, AdcConfig config) {
		return prefs().getInt(key(data, config), SAVED) == SENDED;
	}

	/** 記録済みか */
	public static boolean isSavedConversionData(AdcAdData data, AdcConfig config) {
		return prefs().contains(key(data, config));
	}

	/** 未通知として記録する */
	public static void saveConversionData(AdcAdData data, AdcConfig config) {
		// commit writes synchronously, and saving again overwrites a SENDED entry with SAVED.
		prefs().edit().putInt(key(data, config), SAVED).commit();
	}

	private static SharedPreferences prefs() {
		return AdcUtils.getContext().getSharedPreferences("ADC_CONVERSION", Context.MODE_PRIVATE);
	}

	private static String key(AdcAdData data, AdcConfig config) {
		return AdcUtils.getAppMediaId(config) + ":" + data.getArticleId();
	}
}
