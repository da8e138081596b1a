/*
 * Controls one ad slot: it holds the slot's config, asks the XML controller for successive pages
 * of the ad list, and sends impressions. requestDataList sets the banner type before each request,
 * getAddAdDataList then reads what that request added, and resetDataList starts again from the
 * first page. Each impression goes out on its own daemon thread, and failures are only logged.
 */
package net.talterel.sdk;

import java.util.ArrayList;

import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.http.AdcHttpClient;
import net.talterel.sdk.http.AdcHttpGet;
import net.talterel.sdk.listener.AdcXMLRequestListener;
import net.talterel.sdk.util.AdcLog;
import net.talterel.sdk.xml.AdcXMLController;

import org.apache.http.util.EntityUtils;

/**
 * 広告1枠分の制御(設定、広告リストの取得、インプレッション送信)
 * メインスレッドから使う
 */
public class AdcController {

	/** 追加設定の種別(現在はDEFAULTのみ) */
	public enum OptionalPropertiesType {
		DEFAULT
	}

	/** 広告リストを要求するバナー種別 */
	public enum AdcBannerReqeustType {
		ADC_BRT_BANNER,
		ADC_BRT_RECTANGLE_BANNER
	}

	private final AdcConfig config;
	private final AdcXMLController xmlController;
	/** 広告リストの"wall"にあったインプレッションURL(最初の1回だけ設定) */
	private String wallImpUrl;

	public AdcController(OptionalPropertiesType type, AdcConfig config) {
		// A null config is replaced by defaults, so getConfig never returns null.
		this.config = (config == null) ? new AdcConfig() : config;
		// The XML controller receives this controller when it is created.
		this.xmlController = new AdcXMLController(this);
	}

	public AdcXMLController getXmlController() {
		return xmlController;
	}

	public AdcConfig getConfig() {
		return config;
	}

	/** 次のページの広告リストを要求する(結果は{@link AdcXMLController#request}) */
	public void requestDataList(AdcBannerReqeustType type, AdcXMLRequestListener listener) {
		xmlController.setBannerType(type);
		xmlController.request(listener);
	}

	/** 直前のリクエストで追加された広告 */
	public ArrayList<AdcAdData> getAddAdDataList() {
		return xmlController.getAdDataList();
	}

	/** 1ページ目からやり直す(取得中の応答は捨てる) */
	public void resetDataList() {
		xmlController.reset();
	}

	/** インプレッション送信(バックグラウンド、結果は見ない) */
	public void sendImpression(final AdcAdData data) {
		final String url = data.getImpUrl();
		// An ad without an impression URL sends nothing and starts no thread.
		if (url == null || url.length() == 0) {
			return;
		}
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				AdcHttpClient client = new AdcHttpClient();
				try {
					// The response body is read to the end, and the connection manager is shut
					// down in finally, so each send leaves no open connection.
					EntityUtils.consume(client.execute(new AdcHttpGet(url, config)).getEntity());
					AdcLog.verbose("imp:" + data.getArticleId());
				} catch (Exception e) {
					AdcLog.error("imp send error:" + url + " " + e);
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
		}, "AdcImpression");
		// A daemon thread does not keep the JVM alive.
		thread.setDaemon(true);
		thread.start();
	}

	public String getWallImpUrl() {
		return wallImpUrl;
	}

	public void setWallImpUrl(String wallImpUrl) {
		this.wallImpUrl = wallImpUrl;
	}
}
