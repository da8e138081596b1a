package net.talterel.sdk.listener;

import net.talterel.sdk.banner.AdcBanner;
import net.talterel.sdk.data.AdcBannerData;

/**
 * バナー広告の受信イベント(メインスレッドで呼ばれる)
 */
public interface AdcBannerListener {

	/** load()後、最初のバナーを受信した */
	void onAdcBannerDidFinishLoad(AdcBannerData data);

	/** 2件目以降のバナーを受信した */
	void onAdcBannerDidReceiveAd(AdcBannerData data);

	/** バナーを受信できなかった */
	void onAdcBannerDidFailReceiveAd(AdcBanner.BannerFailResult result);
}
