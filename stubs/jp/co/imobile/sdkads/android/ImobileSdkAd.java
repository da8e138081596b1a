package jp.co.imobile.sdkads.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the i-mobile SDK's entry point: no network. A registered spot gets the native ads
 * a test handed it (handNativeAds), delivered once on the main Looper; else no fill, and nothing
 * is delivered.
 */
public final class ImobileSdkAd {

	private static final Set<String> sSpots = new HashSet<>();
	private static final Map<String, List<ImobileSdkAdsNativeAdData>> sAds = new HashMap<>();

	/** Test hook: the next native ad request for this spot gets these ads. */
	public static void handNativeAds(String pSpotId, List<ImobileSdkAdsNativeAdData> pAds) {
		sAds.put(pSpotId, pAds);
	}

	public static void registerSpotInline(Activity pActivity, String pPartnerId, String pMediaId, String pSpotId) {
		sSpots.add(pSpotId);
	}

	public static void start(String pSpotId) {
	}

	public static void getNativeAdData(Activity pActivity, String pSpotId, final ImobileSdkAdListener pListener) {
		final List<ImobileSdkAdsNativeAdData> pAds = sSpots.contains(pSpotId) ? sAds.remove(pSpotId) : null;
		if (pAds != null) new Handler(Looper.getMainLooper()).post(() -> pListener.onNativeAdDataReciveCompleted(pAds));
	}
}
