/*
 * Builds a GET whose connect and read timeouts are both 10 seconds and whose User-Agent names the
 * device's Android release.
 */
package net.talterel.sdk.http;

import android.os.Build;

import net.talterel.sdk.config.AdcConfig;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;

/**
 * SDKのGETリクエスト(タイムアウトとUser-Agentを設定済み)
 */
public class AdcHttpGet extends HttpGet {

	/** 接続・応答待ちのタイムアウト(ミリ秒) */
	private static final int TIMEOUT_MS = 10000;

	/**
	 * @param url リクエストURL
	 * @param config 設定(nullも可、現在はリクエストに影響しない)
	 */
	public AdcHttpGet(String url, AdcConfig config) {
		super(url);
		HttpConnectionParams.setConnectionTimeout(getParams(), TIMEOUT_MS);
		// The socket timeout bounds each wait for incoming data, not the total time of the
		// download.
		HttpConnectionParams.setSoTimeout(getParams(), TIMEOUT_MS);
		setHeader("User-Agent", "AdcSDK (Android " + Build.VERSION.RELEASE + ")");
	}
}
