/*
 * Pages through the ad list for one AdcController. request() builds the page URL on the calling
 * thread, runs AdcJSONRequest.parse on a daemon thread, and posts the outcome to the main looper.
 * There the state is updated and the listener is called. The page number, the latest list and the
 * request object are meant to be touched only on the main thread. A generation counter lets
 * reset() discard responses still in flight.
 */
package net.talterel.sdk.xml;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import net.talterel.sdk.AdcController;
import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcAdData;
import net.talterel.sdk.exception.AdcXMLRequestTimeoutExcepsion;
import net.talterel.sdk.listener.AdcNetworkNotifyListener;
import net.talterel.sdk.listener.AdcXMLRequestListener;
import net.talterel.sdk.util.AdcUtils;

/**
 * 広告リストのページ送りと取得: {@link AdcJSONRequest}を別スレッドで動かし、結果をメインスレッドで返す
 * メインスレッドから使う
 */
public final class AdcXMLController {

	private final AdcController ctrl;
	/**
	 * Delivers results on the main looper whichever thread created the controller.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/** 返却済み記事IDと読み込み数を持つ、reset()(1ページ目からの巡回)ごとに作り直す */
	private AdcJSONRequest jsonRequest;
	private AdcController.AdcBannerReqeustType bannerType = AdcController.AdcBannerReqeustType.ADC_BRT_BANNER;
	private ArrayList<AdcAdData> adDataList = new ArrayList<AdcAdData>();
	/** 次に要求するページ(空でない応答で進む) */
	private int page = 1;
	/** reset()前に出したリクエストの応答を捨てるための世代 */
	private int generation = 0;

	public AdcXMLController(AdcController ctrl) {
		this.ctrl = ctrl;
		this.jsonRequest = new AdcJSONRequest(ctrl);
	}

	public AdcController.AdcBannerReqeustType getBannerType() {
		return bannerType;
	}

	public void setBannerType(AdcController.AdcBannerReqeustType bannerType) {
		this.bannerType = bannerType;
	}

	/** 直前の応答で追加された広告 */
	public ArrayList<AdcAdData> getAdDataList() {
		return adDataList;
	}

	/** 1ページ目に戻し(返却済みの記事も再び受け取る)、取得中の応答を捨てる */
	public void reset() {
		// Bumping the generation makes responses to earlier requests no-ops when they arrive.
		generation++;
		jsonRequest = new AdcJSONRequest(ctrl);
		page = 1;
		adDataList = new ArrayList<AdcAdData>();
	}

	/**
	 * 次のページを取得する: 成功(空も)→Succeful、タイムアウト→Timeout、名前解決・接続の失敗→
	 * onAdcRequestNotReachableStatusError(listenerがAdcNetworkNotifyListenerなら)、その他→Error
	 */
	public void request(final AdcXMLRequestListener listener) {
		// These values are captured at call time, so a reset() during the request leaves this
		// thread with the old generation, page and request object.
		final int gen = generation;
		final int reqPage = page;
		final AdcJSONRequest req = jsonRequest;
		final String url = buildUrl(reqPage);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<AdcAdData> list = null;
				Exception error = null;
				try {
					// parse may block, and here it does so off the main thread.
					list = req.parse(url);
				} catch (Exception e) {
					error = e;
				}
				final ArrayList<AdcAdData> result = list;
				final Exception e = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A stale result from before a reset() is dropped without calling the
						// listener.
						if (gen != generation) {
							return;
						} else if (result != null) {
							adDataList = result;
							// For example, page 3 with five ads moves to page 4. An empty page 3
							// stays at 3, so the next request asks for page 3 again.
							page = result.isEmpty() ? reqPage : reqPage + 1;
							listener.onAdcXMLRequestSucceful();
						} else if (e instanceof AdcXMLRequestTimeoutExcepsion || causedBy(e, InterruptedIOException.class)) {
							listener.onAdcXMLRequestTimeout(e);
						} else if (listener instanceof AdcNetworkNotifyListener && causedBy(e, UnknownHostException.class, ConnectException.class, NoRouteToHostException.class)) {
							((AdcNetworkNotifyListener) listener).onAdcRequestNotReachableStatusError();
						} else {
							listener.onAdcXMLRequestError(e);
						}
					}
				});
			}
		}, "AdcXMLRequest");
		thread.setDaemon(true);
		thread.start();
	}

	private static boolean causedBy(Throwable e, Class<?>... types) {
		// Walks the cause chain, so an exception that wraps an UnknownHostException still matches.
		for (Throwable t = e; t != null; t = t.getCause()) {
			for (Class<?> type : types) {
				if (type.isInstance(t)) {
					return true;
				}
			}
		}
		return false;
	}

	private String buildUrl(int reqPage) {
		// For example, page 2 gives ?media_id=…&banner_type=banner&page=2&count=…&euid=…, and any
		// banner type other than the rectangle sends banner. Runs on the caller's thread,
		// including getEuid's SharedPreferences access.
		AdcConfig config = ctrl.getConfig();
		return Uri.parse(config.getAdListUrl()).buildUpon()
				.appendQueryParameter("media_id", AdcUtils.getAppMediaId(config))
				.appendQueryParameter("banner_type", (bannerType == AdcController.AdcBannerReqeustType.ADC_BRT_RECTANGLE_BANNER) ? "rectangle" : "banner")
				.appendQueryParameter("page", String.valueOf(reqPage))
				.appendQueryParameter("count", String.valueOf(AdcUtils.getAppListCount(config)))
				.appendQueryParameter("euid", AdcUtils.getEuid())
				.build().toString();
	}
}
