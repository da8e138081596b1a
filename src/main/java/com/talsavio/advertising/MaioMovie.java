/*
 * Wraps the maio video SDK behind the AbsMovieAd interface. The constructor initializes the SDK
 * only for a non-null, non-empty app id, and its listener turns SDK callbacks into the base
 * class's status and finished events. ShowWithCompletion plays a video only when the SDK reports
 * one is ready, and returns false otherwise.
 */
package com.talsavio.advertising;

import android.app.Activity;

import com.talsavio.util.CmUtility;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;

public class MaioMovie extends AbsMovieAd
{
	public MaioMovie(Activity pActivity, String pAppId)
	{
		super(pActivity, pAppId);
		if (pAppId != null && pAppId.length() > 0) {
			MaioAds.init(
				m_pActivity,
				pAppId,
				new MaioAdsListener() {
					@Override
					public void onInitialized() {}
					@Override
					public void onChangedCanShow(String zoneId, boolean newValue) {
						m_bfCanShow = newValue;
						// The status event code is 1 when an ad becomes showable and 0 when it
						// does not.
						if (m_pStatusEvent != null) m_pStatusEvent.onEvent(m_bfCanShow ? 1 : 0, null);
					}
					@Override
					public void onOpenAd(String zoneId) {}
					@Override
					public void onStartedAd(String zoneId) {}
					@Override
					public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
						m_bfComplete = !skipped;
					}
					@Override
					public void onClosedAd(String zoneId) {
						// Reports 1 only if the last onFinishedAd saw the video not skipped;
						// onFailed reports the same flag.
						if (m_pFinishedEvent != null) m_pFinishedEvent.onEvent(m_bfComplete ? 1 : 0, null);
					}
					@Override
					public void onClickedAd(String zoneId) {}
					@Override
					public void onFailed(FailNotificationReason reason, String zoneId) {
						if (m_pFinishedEvent != null) m_pFinishedEvent.onEvent(m_bfComplete ? 1 : 0, null);
					}
				}
			);
		}
	}

	@Override
	public boolean ShowWithCompletion(final CmUtility.CommonEventListener pListener)
	{
		super.ShowWithCompletion(pListener);
		boolean bResult = false;
		if (MaioAds.canShow()) {
			MaioAds.show();
			bResult = true;
		}
		return bResult;
	}
}
