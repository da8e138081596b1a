package jp.co.imobile.sdkads.android;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Stand-in for one i-mobile native ad: the title and image a test gives it; the image is handed
 * over on the main Looper, like the SDK's download. It has no landing page, so a click opens
 * nothing.
 */
public class ImobileSdkAdsNativeAdData {

	private final String mTitle;
	private final Bitmap mImage;

	/** Test hook: an ad with this title and image. */
	public ImobileSdkAdsNativeAdData(String pTitle, Bitmap pImage) {
		mTitle = pTitle;
		mImage = pImage;
	}

	public String getTitle() {
		return mTitle;
	}

	public void getAdImage(Context pContext, final ImobileSdkAdListener pListener) {
		new Handler(Looper.getMainLooper()).post(() -> pListener.onNativeAdImageReciveCompleted(mImage));
	}

	public void setClickEvent(View pView) {
	}
}
