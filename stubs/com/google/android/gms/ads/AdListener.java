package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdListener: the ad callbacks, each empty by default.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int iErrorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdLeftApplication() {
	}

	public void onAdClosed() {
	}
}
