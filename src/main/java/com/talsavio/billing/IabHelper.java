/*
 * Runs in-app billing for one-time "inapp" items against the store's bound billing service.
 * startSetup binds the service and, once it connects, checks billing support. Only after that
 * check succeeds can queryInventoryAsync, launchPurchaseFlow and consumeAsync start, each through
 * startAsync, which admits one operation at a time and hands out the bound service. Inventory and
 * consume calls make their remote calls on a new thread and return through postResult on the main
 * looper. A purchase ends in handleActivityResult, so the host activity must forward its results
 * there, and dispose unbinds and silences any late callbacks.
 */
package com.talsavio.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender.SendIntentException;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.android.vending.billing.IInAppBillingService;
import com.talsavio.util.IABPlayCode;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing (API 3, "inapp" items only) through the store's billing service: setup, inventory
 * query, purchase flow and consumption. Purchase data is only trusted when its signature verifies
 * with the app's public key. One asynchronous operation at a time; listeners are called on the main
 * thread.
 */
public class IabHelper {

	/**
	 * The bind intent is pinned to the store package, so only that package's service is resolved
	 * and bound.
	 */
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String STORE_PACKAGE = "com.android.vending";
	/**
	 * Every remote call passes API version 3 and the "inapp" type, so subscriptions are never
	 * queried or bought here.
	 */
	static private final int API_VERSION = 3;
	static private final String ITEM_TYPE_INAPP = "inapp";
	/**
	 * Bundle key under which querySkuDetails hands the SKU list to getSkuDetails.
	 */
	static private final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult pResult);
	}

	/**
	 * pInventory is non-null only when pResult is OK; it runs on the main thread.
	 */
	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult pResult, Inventory pInventory);
	}

	/**
	 * Called from handleActivityResult on the caller's thread, or directly from launchPurchaseFlow
	 * when the flow cannot start; pPurchase is null on every failure.
	 */
	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult pResult, Purchase pPurchase);
	}

	/**
	 * Runs on the main thread for failures too, with the purchase that was passed to consumeAsync.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase pPurchase, IabResult pResult);
	}

	/**
	 * The application context is kept, so the helper holds no Activity between calls.
	 */
	private Context m_pContext;
	private String m_pSignatureBase64;
	/**
	 * Bound to the main looper, so postResult delivers results on the main thread whichever worker
	 * thread posts them.
	 */
	private Handler m_pHandler;
	private IInAppBillingService m_pService;
	private ServiceConnection m_pServiceConn;
	private boolean m_bfSetupDone;
	/**
	 * Volatile because these flags are written on the caller's thread or the main thread and read
	 * from others, for example through IsAsyncInProgress.
	 */
	private volatile boolean m_bfDisposed;
	private volatile boolean m_bfAsyncInProgress;
	/**
	 * Used only to name the busy operation when startAsync refuses a second one.
	 */
	private String m_pAsyncOperation = "";
	/**
	 * handleActivityResult ignores results whose request code differs from this one.
	 */
	private int m_iRequestCode;
	/**
	 * Non-null only while a purchase waits for its activity result, and it serves as the "purchase
	 * pending" marker.
	 */
	private OnIabPurchaseFinishedListener m_pPurchaseListener;

	public IabHelper(Context pContext, String pBase64PublicKey) {
		m_pContext = pContext.getApplicationContext();
		m_pSignatureBase64 = pBase64PublicKey;
		m_pHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * A failed earlier setup leaves m_bfSetupDone false, so setup may be tried again. The listener
	 * fires synchronously when no service is found or binding fails; otherwise it fires later from
	 * onServiceConnected.
	 */
	public void startSetup(final OnIabSetupFinishedListener pListener) {
		if (m_bfSetupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		ServiceConnection pConn = new ServiceConnection() {
			@Override
			public void onServiceDisconnected(ComponentName pName) {
				// Only the service is cleared here and m_bfSetupDone stays true, but startAsync
				// still refuses because m_pService is null.
				m_pService = null;
			}

			@Override
			public void onServiceConnected(ComponentName pName, IBinder pBinder) {
				// A connection that arrives after dispose is dropped, and no listener is called.
				if (m_bfDisposed) {
					return;
				}
				m_pService = IInAppBillingService.Stub.asInterface(pBinder);
				// This default stands when asInterface yields null and isBillingSupported is never
				// called.
				int iRes = IABPlayCode.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
				try {
					if (m_pService != null) {
						iRes = m_pService.isBillingSupported(API_VERSION, m_pContext.getPackageName(), ITEM_TYPE_INAPP);
					}
				}
				catch (RemoteException e) {
					iRes = IABPlayCode.IABHELPER_REMOTE_EXCEPTION;
				}
				// Any code other than OK, a remote exception included, leaves setup undone, so
				// later operations throw from startAsync.
				m_bfSetupDone = (iRes == IABPlayCode.BILLING_RESPONSE_RESULT_OK);
				if (pListener != null) {
					pListener.onIabSetupFinished(new IabResult(iRes, m_bfSetupDone ? "Setup successful." : "Error checking for billing v3 support."));
				}
			}
		};

		Intent pIntent = new Intent(BIND_ACTION).setPackage(STORE_PACKAGE);
		List<ResolveInfo> pList = m_pContext.getPackageManager().queryIntentServices(pIntent, 0);
		// The service query runs first so that a device without the store reports "unavailable" at
		// once. The connection is kept only when binding succeeded, so dispose unbinds only what
		// was bound.
		if (pList != null && !pList.isEmpty() && m_pContext.bindService(pIntent, pConn, Context.BIND_AUTO_CREATE)) {
			m_pServiceConn = pConn;
		}
		else if (pListener != null) {
			pListener.onIabSetupFinished(new IabResult(IABPlayCode.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * The flag is set first so that a pending onServiceConnected or an already queued postResult
	 * no longer reaches any listener. Worker threads keep running, but their results are dropped.
	 * m_bfDisposed is never reset.
	 */
	public void dispose() {
		m_bfDisposed = true;
		m_bfSetupDone = false;
		if (m_pServiceConn != null) {
			m_pContext.unbindService(m_pServiceConn);
			m_pServiceConn = null;
		}
		m_pService = null;
		m_pPurchaseListener = null;
	}

	public boolean IsAsyncInProgress() {
		return m_bfAsyncInProgress;
	}

	/**
	 * startAsync runs on the caller's thread, so "not set up" and "busy" throw to the caller
	 * before any thread starts. SKU details are fetched only when asked for and after the purchase
	 * query succeeded; pMoreSkus adds SKUs that are not owned.
	 */
	public void queryInventoryAsync(final boolean bfQuerySkuDetails, final List<String> pMoreSkus, final QueryInventoryFinishedListener pListener) {
		final IInAppBillingService pService = startAsync("queryInventory");
		new Thread(new Runnable() {
			@Override
			public void run() {
				Inventory pInv = new Inventory();
				int iRes;
				try {
					iRes = queryPurchases(pService, pInv);
					if (iRes == IABPlayCode.BILLING_RESPONSE_RESULT_OK && bfQuerySkuDetails) {
						iRes = querySkuDetails(pService, pInv, pMoreSkus);
					}
				}
				catch (RemoteException e) {
					iRes = IABPlayCode.IABHELPER_REMOTE_EXCEPTION;
				}
				catch (JSONException e) {
					iRes = IABPlayCode.IABHELPER_BAD_RESPONSE;
				}
				// A partly filled inventory is discarded on any failure; the listener gets null.
				final boolean bfOk = (iRes == IABPlayCode.BILLING_RESPONSE_RESULT_OK);
				final IabResult pResult = new IabResult(iRes, bfOk ? "Inventory refresh successful." : "Error refreshing inventory.");
				final Inventory pOut = bfOk ? pInv : null;
				// The boolean tells postResult whether to run this runnable, which would otherwise
				// dereference a null listener; the busy flag is cleared either way.
				postResult(new Runnable() {
					@Override
					public void run() {
						pListener.onQueryInventoryFinished(pResult, pOut);
					}
				}, pListener != null);
			}
		}).start();
	}

	/**
	 * getBuyIntent runs on the caller's thread. On success the method returns with the busy flag
	 * still set, and only handleActivityResult clears it. On any failure it clears the flag itself
	 * and calls the listener directly with a null purchase.
	 */
	public void launchPurchaseFlow(Activity pActivity, String pSku, int iRequestCode, OnIabPurchaseFinishedListener pListener, String pExtraData) {
		IInAppBillingService pService = startAsync("launchPurchaseFlow");
		IabResult pResult;
		try {
			Bundle pBuy = pService.getBuyIntent(API_VERSION, m_pContext.getPackageName(), pSku, ITEM_TYPE_INAPP, pExtraData);
			int iRes = getResponseCode(pBuy);
			PendingIntent pPending = pBuy.getParcelable(IABPlayCode.RESPONSE_BUY_INTENT);
			if (iRes != IABPlayCode.BILLING_RESPONSE_RESULT_OK) {
				pResult = new IabResult(iRes, "Unable to buy item");
			}
			else if (pPending == null) {
				pResult = new IabResult(IABPlayCode.IABHELPER_BAD_RESPONSE, "No buy intent");
			}
			else {
				// The request code and listener are stored before the intent starts, so the
				// returning result can be matched to this purchase.
				m_iRequestCode = iRequestCode;
				m_pPurchaseListener = pListener;
				// The three zeros are the flag mask, the flag values and the extra flags, none of
				// which are used.
				pActivity.startIntentSenderForResult(pPending.getIntentSender(), iRequestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (SendIntentException e) {
			pResult = new IabResult(IABPlayCode.IABHELPER_SEND_INTENT_FAILED, "Failed to send intent.");
		}
		catch (RemoteException e) {
			pResult = new IabResult(IABPlayCode.IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow");
		}
		// Reached only when the flow did not start.
		m_pPurchaseListener = null;
		m_bfAsyncInProgress = false;
		if (pListener != null) {
			pListener.onIabPurchaseFinished(pResult, null);
		}
	}

	/**
	 * Returns false, so the host handles the result itself, when the request code differs or no
	 * purchase is pending. The listener and busy flag are cleared before dispatch, so a repeated
	 * result with the same code returns false.
	 */
	public boolean handleActivityResult(int iRequestCode, int iResultCode, Intent pData) {
		if (iRequestCode != m_iRequestCode || m_pPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener pListener = m_pPurchaseListener;
		m_pPurchaseListener = null;
		m_bfAsyncInProgress = false;

		IabResult pResult;
		Purchase pPurchase = null;
		// Checks run in this order: cancel, missing data, a non-OK activity result, a non-OK store
		// code, missing JSON or signature, then parse and verify. Example: RESULT_OK with code OK
		// but a null signature gives IABHELPER_UNKNOWN_ERROR.
		if (iResultCode == Activity.RESULT_CANCELED) {
			pResult = new IabResult(IABPlayCode.IABHELPER_USER_CANCELLED, "User canceled.");
		}
		else if (pData == null) {
			pResult = new IabResult(IABPlayCode.IABHELPER_BAD_RESPONSE, "Null data in IAB result");
		}
		else {
			int iRes = getResponseCode(pData.getExtras());
			String pJson = pData.getStringExtra(IABPlayCode.RESPONSE_INAPP_PURCHASE_DATA);
			String pSig = pData.getStringExtra(IABPlayCode.RESPONSE_INAPP_SIGNATURE);
			if (iResultCode != Activity.RESULT_OK) {
				pResult = new IabResult(IABPlayCode.IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
			}
			else if (iRes != IABPlayCode.BILLING_RESPONSE_RESULT_OK) {
				pResult = new IabResult(iRes, "Problem purchasing item.");
			}
			else if (pJson == null || pSig == null) {
				pResult = new IabResult(IABPlayCode.IABHELPER_UNKNOWN_ERROR, "IAB returned null purchaseData or dataSignature");
			}
			else {
				try {
					// The JSON is parsed before verification so the failure message can name the
					// SKU, and the purchase is dropped when verification fails.
					pPurchase = new Purchase(ITEM_TYPE_INAPP, pJson, pSig);
					if (Security.verifyPurchase(m_pSignatureBase64, pJson, pSig)) {
						pResult = new IabResult(iRes, "Success");
					}
					else {
						pResult = new IabResult(IABPlayCode.IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + pPurchase.getSku());
						pPurchase = null;
					}
				}
				catch (JSONException e) {
					pResult = new IabResult(IABPlayCode.IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
				}
			}
		}
		if (pListener != null) {
			pListener.onIabPurchaseFinished(pResult, pPurchase);
		}
		return true;
	}

	/**
	 * An empty token ends the operation without a remote call. The result is still posted, which
	 * clears the busy flag.
	 */
	public void consumeAsync(final Purchase pPurchase, final OnConsumeFinishedListener pListener) {
		final IInAppBillingService pService = startAsync("consume");
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult pRes;
				String pToken = pPurchase.getToken();
				if (TextUtils.isEmpty(pToken)) {
					pRes = new IabResult(IABPlayCode.IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: " + pPurchase.getSku());
				}
				else {
					try {
						int iRes = pService.consumePurchase(API_VERSION, m_pContext.getPackageName(), pToken);
						pRes = new IabResult(iRes, (iRes == IABPlayCode.BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " : "Error consuming sku ") + pPurchase.getSku());
					}
					catch (RemoteException e) {
						pRes = new IabResult(IABPlayCode.IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming. PurchaseInfo: " + pPurchase);
					}
				}
				final IabResult pResult = pRes;
				postResult(new Runnable() {
					@Override
					public void run() {
						pListener.onConsumeFinished(pPurchase, pResult);
					}
				}, pListener != null);
			}
		}).start();
	}

	//! 所有アイテム (署名の検証に通ったもののみ) を続きトークンを辿って取得.
	private int queryPurchases(IInAppBillingService pService, Inventory pInv) throws RemoteException, JSONException {
		// A null token fetches the first page; each page's continuation token fetches the next,
		// until it comes back null or empty.
		String pToken = null;
		do {
			Bundle pOwned = pService.getPurchases(API_VERSION, m_pContext.getPackageName(), ITEM_TYPE_INAPP, pToken);
			int iRes = getResponseCode(pOwned);
			if (iRes != IABPlayCode.BILLING_RESPONSE_RESULT_OK) {
				return iRes;
			}
			ArrayList<String> pData = pOwned.getStringArrayList(IABPlayCode.RESPONSE_INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> pSigs = pOwned.getStringArrayList(IABPlayCode.RESPONSE_INAPP_SIGNATURE_LIST);
			// Data and signatures are read in parallel by index, so the signature list must be at
			// least as long as the data list.
			if (pData == null || pSigs == null || pSigs.size() < pData.size()) {
				return IABPlayCode.IABHELPER_BAD_RESPONSE;
			}
			// Purchases that fail verification are skipped without failing the query. Inventory
			// keys by SKU, so a later page's purchase replaces an earlier one with the same SKU.
			for (int ix = 0; ix < pData.size(); ix++) {
				if (Security.verifyPurchase(m_pSignatureBase64, pData.get(ix), pSigs.get(ix))) {
					pInv.addPurchase(new Purchase(ITEM_TYPE_INAPP, pData.get(ix), pSigs.get(ix)));
				}
			}
			pToken = pOwned.getString(IABPlayCode.INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(pToken));
		return IABPlayCode.BILLING_RESPONSE_RESULT_OK;
	}

	private int querySkuDetails(IInAppBillingService pService, Inventory pInv, List<String> pMoreSkus) throws RemoteException, JSONException {
		// Owned SKUs come first, then extra ones not already listed. Example: owned [a] and more
		// [a, b] query [a, b].
		ArrayList<String> pSkus = new ArrayList<String>(pInv.getOwnedSkus());
		if (pMoreSkus != null) {
			for (String pSku : pMoreSkus) {
				if (!pSkus.contains(pSku)) {
					pSkus.add(pSku);
				}
			}
		}
		// With nothing to ask for, the remote call is skipped and the result is OK.
		if (pSkus.isEmpty()) {
			return IABPlayCode.BILLING_RESPONSE_RESULT_OK;
		}
		Bundle pQuery = new Bundle();
		pQuery.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST, pSkus);
		Bundle pDetails = pService.getSkuDetails(API_VERSION, m_pContext.getPackageName(), ITEM_TYPE_INAPP, pQuery);
		ArrayList<String> pList = pDetails.getStringArrayList(IABPlayCode.RESPONSE_GET_SKU_DETAILS_LIST);
		// Without a list, a non-OK code is passed on, and an OK code becomes
		// IABHELPER_BAD_RESPONSE.
		if (pList == null) {
			int iRes = getResponseCode(pDetails);
			return iRes != IABPlayCode.BILLING_RESPONSE_RESULT_OK ? iRes : IABPlayCode.IABHELPER_BAD_RESPONSE;
		}
		// Malformed JSON throws out of here, and queryInventoryAsync turns that into
		// IABHELPER_BAD_RESPONSE for the whole inventory.
		for (String pJson : pList) {
			pInv.addSkuDetails(new SkuDetails(pJson));
		}
		return IABPlayCode.BILLING_RESPONSE_RESULT_OK;
	}

	//! 応答コード (無い時は OK, Long で来ることもある).
	private static int getResponseCode(Bundle pBundle) {
		// A value of any other type counts as bad; for example, a String "0" gives
		// IABHELPER_BAD_RESPONSE.
		Object pCode = pBundle == null ? null : pBundle.get(IABPlayCode.RESPONSE_CODE);
		if (pCode instanceof Number) {
			return ((Number)pCode).intValue();
		}
		return pCode == null ? IABPlayCode.BILLING_RESPONSE_RESULT_OK : IABPlayCode.IABHELPER_BAD_RESPONSE;
	}

	/**
	 * Throws IllegalStateException on the caller's thread. The returned service is captured by the
	 * worker, so clearing m_pService later does not affect a running call.
	 */
	private IInAppBillingService startAsync(String pOperation) {
		if (!m_bfSetupDone || m_pService == null) {
			throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + pOperation);
		}
		if (m_bfAsyncInProgress) {
			throw new IllegalStateException("Can't start async operation (" + pOperation + ") because another async operation ("
					+ m_pAsyncOperation + ") is in progress.");
		}
		m_pAsyncOperation = pOperation;
		m_bfAsyncInProgress = true;
		return m_pService;
	}

	//! 結果はメインスレッドで: 非同期を終えてからリスナへ (破棄後は渡さない).
	private void postResult(final Runnable pCall, final boolean bfCall) {
		// The flag is cleared even after dispose or without a listener, and it is cleared before
		// the listener runs, so the listener may start the next operation.
		m_pHandler.post(new Runnable() {
			@Override
			public void run() {
				m_bfAsyncInProgress = false;
				if (bfCall && !m_bfDisposed) {
					pCall.run();
				}
			}
		});
	}
}
