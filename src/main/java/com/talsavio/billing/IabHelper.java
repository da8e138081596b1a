package com.talsavio.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

// SKELETON: to be filled in by the billing work.
public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult pResult);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult pResult, Inventory pInventory);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult pResult, Purchase pPurchase);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase pPurchase, IabResult pResult);
	}

	public IabHelper(Context pContext, String pBase64PublicKey) {
	}

	public void startSetup(OnIabSetupFinishedListener pListener) {
	}

	public void dispose() {
	}

	public boolean IsAsyncInProgress() {
		return false;
	}

	public void queryInventoryAsync(boolean bfQuerySkuDetails, List<String> pMoreSkus, QueryInventoryFinishedListener pListener) {
	}

	public void launchPurchaseFlow(Activity pActivity, String pSku, int iRequestCode, OnIabPurchaseFinishedListener pListener, String pExtraData) {
	}

	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent pData) {
		return false;
	}

	public void consumeAsync(Purchase pPurchase, OnConsumeFinishedListener pListener) {
	}
}
