package com.google.android.gms.ads.mediation.customevent;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdRequest;

/**
 * Stand-in for Google Mobile Ads' mediation custom event interstitial: what mediation calls on it.
 */
public interface CustomEventInterstitial {

	void requestInterstitialAd(Context pContext, CustomEventInterstitialListener pListener, String pServerParameter, MediationAdRequest pMediationAdRequest, Bundle pCustomEventExtras);

	void showInterstitial();

	void onDestroy();

	void onPause();

	void onResume();
}
