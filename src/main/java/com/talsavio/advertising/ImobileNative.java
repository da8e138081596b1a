/*
 * Shows an i-mobile native ad inside an inflated layout holding an image view and a text view. The
 * constructor inflates the layout into this view and registers the spot. Start then asks the SDK
 * for native ad data, fills in the title at once and the image when its bitmap arrives. isLoaded
 * reports true only after that image callback has run, so callers polling it wait for the picture,
 * not just the title.
 */
package com.talsavio.advertising;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talsavio.skouthouchi.R;

import java.util.Iterator;
import java.util.List;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdListener;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

public class ImobileNative extends RelativeLayout {

	/**
	 * Becomes true only in the image callback and is never set back to false.
	 */
	protected boolean m_bfLoaded;
	protected Activity m_pActivity;
	protected RelativeLayout m_pAdView;
	protected ImageView m_pAdImage;
	protected TextView m_pAdText;
	protected String m_pSpotId;

	public ImobileNative(Activity pActivity, String pPartnnerId, String pMediaId, String pSpotId)
	{
		super(pActivity);
		m_pActivity = pActivity;
		m_pSpotId = pSpotId;

		m_bfLoaded = false;

		LayoutInflater pInflater = (LayoutInflater) m_pActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View pLayout = pInflater.inflate(R.layout.imobilenative, this);

		m_pAdView = (RelativeLayout) pLayout.findViewById(R.id.nativeadview);
		m_pAdImage = (ImageView) pLayout.findViewById(R.id.nativeadimage);
		m_pAdText = (TextView) pLayout.findViewById(R.id.nativeadtext);
		ImobileSdkAd.registerSpotInline(m_pActivity, pPartnnerId, pMediaId, pSpotId);
	}

	public void Start()
	{
		ImobileSdkAd.start(m_pSpotId);
		ImobileSdkAd.getNativeAdData(m_pActivity, m_pSpotId, new ImobileSdkAdListener() {
			@Override
			public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeAdData> adDataList) {
				Iterator<ImobileSdkAdsNativeAdData> it = adDataList.iterator();
				// Only the first ad in the list is used; an empty list leaves the view blank and
				// m_bfLoaded false.
				if(it.hasNext()) {
					final ImobileSdkAdsNativeAdData pAdData = it.next();
					m_pAdText.setText(pAdData.getTitle());
					pAdData.getAdImage(m_pActivity, new ImobileSdkAdListener() {
						@Override
						public void onNativeAdImageReciveCompleted(Bitmap image) {
							m_pAdImage.setImageBitmap(image);
							m_bfLoaded = true;
						}
					});
					pAdData.setClickEvent(m_pAdView);
				}
			}
		});
	}

	public boolean isLoaded()
	{
		return m_bfLoaded;
	}
}
