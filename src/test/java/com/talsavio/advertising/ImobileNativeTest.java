/*
 * Checks that ImobileNative, given two primed native ads for its spot, shows the first ad's title
 * in one main-looper task. The image appears only after the remaining tasks run, and the view
 * counts as loaded only once the image is in place.
 */
package com.talsavio.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import jp.co.imobile.sdkads.android.ImobileSdkAd;
import jp.co.imobile.sdkads.android.ImobileSdkAdsNativeAdData;

@RunWith(RobolectricTestRunner.class)
public class ImobileNativeTest {

	@Test
	public void showsTheFirstAdsTitleThenItsImage() {
		Activity pActivity = Robolectric.buildActivity(Activity.class).setup().get();
		Bitmap pImage = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ImobileSdkAd.handNativeAds("spot", Arrays.asList(
				new ImobileSdkAdsNativeAdData("First", pImage),
				new ImobileSdkAdsNativeAdData("Second", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888))));
		ImobileNative pView = new ImobileNative(pActivity, "partner", "media", "spot");

		pView.Start();
		// Runs exactly one queued task. The title is set but the image is not yet, so isLoaded is
		// still false.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertEquals("First", pView.m_pAdText.getText().toString());
		assertNull(pView.m_pAdImage.getDrawable());
		assertFalse(pView.isLoaded());

		shadowOf(Looper.getMainLooper()).idle();
		// assertSame shows the view holds the primed Bitmap object itself, not the second ad's
		// image or a copy.
		assertSame(pImage, ((BitmapDrawable)pView.m_pAdImage.getDrawable()).getBitmap());
		assertTrue(pView.isLoaded());
	}
}
