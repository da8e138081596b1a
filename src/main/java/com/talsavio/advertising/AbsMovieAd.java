package com.talsavio.advertising;

import android.app.Activity;

import com.talsavio.util.CmUtility;

/**
 * Base of the movie ads: m_pStatusEvent gets 1/0 when an ad can / can no longer be shown,
 * m_pFinishedEvent gets 1 when the ad was watched to the end and 0 otherwise.
 */
public abstract class AbsMovieAd
{
	protected Activity m_pActivity;
	protected boolean m_bfCanShow;
	protected boolean m_bfComplete;
	protected CmUtility.CommonEventListener m_pStatusEvent;
	protected CmUtility.CommonEventListener m_pFinishedEvent;

	public AbsMovieAd(Activity pActivity, String pAppId)
	{
		m_pActivity = pActivity;
		m_bfCanShow = false;
		m_bfComplete = false;
	}

	public void SetStatusEvent(CmUtility.CommonEventListener pListener)
	{
		m_pStatusEvent = pListener;
	}

	public boolean ShowWithCompletion(CmUtility.CommonEventListener pListener)
	{
		m_bfComplete = false;
		m_pFinishedEvent = pListener;
		return false;
	}
}
