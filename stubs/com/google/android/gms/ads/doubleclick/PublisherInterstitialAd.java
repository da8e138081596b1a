package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for Google Mobile Ads' DFP interstitial: no network. A load gets an ad only when a test
 * handed a fill for the ad unit id (handFill), else it fails with no fill (3); like the SDK it calls
 * back on the main Looper, to the listener set by then. Closing the shown ad and leaving the app
 * through it are the user's part (close, leaveApplication).
 */
public class PublisherInterstitialAd {

	private static final int ERROR_CODE_NO_FILL = 3;

	private static final Set<String> sFills = new HashSet<>();
	private static PublisherInterstitialAd sShown;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded;

	/** Test hook: the next load for this ad unit id gets an ad. */
	public static void handFill(String pAdUnitId) {
		sFills.add(pAdUnitId);
	}

	/** Test hook: the ad on screen, or null. */
	public static PublisherInterstitialAd getShown() {
		return sShown;
	}

	public PublisherInterstitialAd(Context pContext) {
	}

	public void setAdUnitId(String pAdUnitId) {
		mAdUnitId = pAdUnitId;
	}

	public void setAdListener(AdListener pListener) {
		mListener = pListener;
	}

	public void loadAd(PublisherAdRequest pRequest) {
		final boolean bFill = sFills.remove(mAdUnitId);
		mHandler.post(() -> {
			mLoaded = bFill;
			if (mListener == null) return;
			if (bFill) mListener.onAdLoaded();
			else mListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
		});
	}

	public void show() {
		if (!mLoaded) return;
		mLoaded = false;
		sShown = this;
		mHandler.post(() -> { if (mListener != null) mListener.onAdOpened(); });
	}

	/** Test hook, the user's part: closes the shown ad. */
	public void close() {
		sShown = null;
		mHandler.post(() -> { if (mListener != null) mListener.onAdClosed(); });
	}

	/** Test hook, the user's part: leaves the app through the shown ad. */
	public void leaveApplication() {
		mHandler.post(() -> { if (mListener != null) mListener.onAdLeftApplication(); });
	}
}
