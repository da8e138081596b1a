/*
 * Fetches image bytes with a one-shot Apache HttpClient. Each call builds its own client and sends
 * an AdcHttpGet, so the 10-second timeouts and the User-Agent apply. It shuts the client down
 * before returning.
 */
package net.talterel.sdk.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import net.talterel.sdk.util.AdcLog;

/**
 * SDKのHTTPクライアント(使い終わったら getConnectionManager().shutdown())
 */
public class AdcHttpClient extends DefaultHttpClient {

	/** 画像の取得(呼び出したスレッドで通信)、HTTPステータスが200以外ならnull */
	public static byte[] getImageByte(String url) throws IOException {
		AdcHttpClient client = new AdcHttpClient();
		try {
			HttpResponse res = client.execute(new AdcHttpGet(url, null));
			if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				AdcLog.error("image HTTP Status code:" + res.getStatusLine().getStatusCode() + " " + url);
				// Draining the body releases the connection before null is returned for a non-200
				// status.
				EntityUtils.consume(res.getEntity());
				return null;
			}
			return EntityUtils.toByteArray(res.getEntity());
		} finally {
			// Runs on success, on a non-200 status and on an IOException alike, so no client
			// outlives the call.
			client.getConnectionManager().shutdown();
		}
	}
}
