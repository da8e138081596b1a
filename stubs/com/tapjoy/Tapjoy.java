package com.tapjoy;

import android.util.Log;

/**
 * Stand-in for the Tapjoy SDK: sends nothing, logs the tracked purchases under the tag "Tapjoy".
 */
public final class Tapjoy {

	private static final String TAG = "Tapjoy";

	public static void setGcmSender(String pSenderId) {
	}

	public static void trackPurchase(String pSkuDetails, String pPurchaseData, String pSignature, String pCampaignId) {
		Log.i(TAG, "trackPurchase " + pPurchaseData);
	}
}
