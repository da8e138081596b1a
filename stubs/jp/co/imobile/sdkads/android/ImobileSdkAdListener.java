package jp.co.imobile.sdkads.android;

import android.graphics.Bitmap;

import java.util.List;

/**
 * Stand-in for the i-mobile SDK's listener: the native ad callbacks, each empty by default.
 */
public abstract class ImobileSdkAdListener {

	public void onNativeAdDataReciveCompleted(List<ImobileSdkAdsNativeAdData> pAdDataList) {
	}

	public void onNativeAdImageReciveCompleted(Bitmap pImage) {
	}
}
