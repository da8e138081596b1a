/*
 * Adapts a DFP publisher interstitial to the mobile ads mediation custom-event interface. The
 * request call builds and loads an ad for the unit id passed as the server parameter, and an
 * AdListener relays each ad event to the mediation listener. showInterstitial then displays the ad
 * held in the shared field, so it depends on a prior request.
 */
package com.talsavio.advertising;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public class DfpInterstitial implements CustomEventInterstitial {

	/**
	 * Set by each request and cleared by onDestroy; showInterstitial uses whatever instance the
	 * latest request created.
	 */
	private PublisherInterstitialAd m_pDfpInterstitial;

	@Override
	public void onDestroy()
	{
		m_pDfpInterstitial = null;
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void requestInterstitialAd(Context pContext, final CustomEventInterstitialListener pListener, String pParam, MediationAdRequest pMediationAdRequest, Bundle pCustomEventExtras)
	{
		Log.v("requestInterstitialAd","+++++ param=" + pParam);
		m_pDfpInterstitial = new PublisherInterstitialAd(pContext);
		m_pDfpInterstitial.setAdUnitId(pParam);
		// The request is built with no targeting, so the mediation request and custom event extras
		// are not passed on to DFP.
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		m_pDfpInterstitial.loadAd(adRequest);
		m_pDfpInterstitial.setAdListener(
			new AdListener()
			{
				@Override
				public void onAdClosed()
				{
					pListener.onAdClosed();
				}

				@Override
				public void onAdFailedToLoad(int errorCode)
				{
					pListener.onAdFailedToLoad(errorCode);
				}

				public void onAdLeftApplication()
				{
					pListener.onAdLeftApplication();
				}

				@Override
				public void onAdOpened()
				{
					// Opening the interstitial is reported as a click as well
					pListener.onAdClicked();
					pListener.onAdOpened();
					Log.v("AdMobDFPInterstitial", "+++++ onAdOpened");
				}

				@Override
				public void onAdLoaded()
				{
					pListener.onAdLoaded();
				}
			}
		);
	}

	@Override
	public void showInterstitial()
	{
		m_pDfpInterstitial.show();
	}

}
