/*
 * Serves billing answers from two in-memory maps, catalogue SKU to details JSON and owned SKU to
 * purchase JSON and signature, each call holding the instance lock.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.talsavio.util.IABPlayCode;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the store app's billing service (the store is a host, not part of this project).
 * It answers unpaid: the catalogue and the owned items are only what addProduct / addOwned put in.
 * getBuyIntent gives ITEM_ALREADY_OWNED for an owned SKU, ITEM_UNAVAILABLE for one not listed,
 * else a BUY_INTENT for the store's purchase screen, which never takes a payment (whoever plays
 * the user returns from it). consumePurchase removes an owned item by its token.
 */
public class StandInBillingStore extends IInAppBillingService.Stub {

	static public final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	private final Context m_pContext;
	private final Map<String, String> m_pCatalogue = new LinkedHashMap<String, String>();
	private final Map<String, String[]> m_pOwned = new LinkedHashMap<String, String[]>();

	public StandInBillingStore(Context pContext) {
		m_pContext = pContext;
	}

	public synchronized void addProduct(String pSku, String pTitle, String pPrice, long nPriceMicros, String pCurrencyCode) {
		try {
			m_pCatalogue.put(pSku, new JSONObject().put("productId", pSku).put("type", "inapp").put("price", pPrice)
					.put("price_amount_micros", nPriceMicros).put("price_currency_code", pCurrencyCode)
					.put("title", pTitle).put("description", pTitle).toString());
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	//! 所有アイテム: 購入 JSON (productId, purchaseToken) とその署名.
	public synchronized void addOwned(String pPurchaseJson, String pSignature) {
		try {
			m_pOwned.put(new JSONObject(pPurchaseJson).getString("productId"), new String[] { pPurchaseJson, pSignature });
		}
		catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		// Only type "inapp" is supported here; the real service also answers OK for "subs" where
		// subscriptions are available.
		return apiVersion >= 3 && "inapp".equals(type) ? IABPlayCode.BILLING_RESPONSE_RESULT_OK
				: IABPlayCode.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> pSkus = skusBundle.getStringArrayList("ITEM_ID_LIST");
		if (pSkus == null) {
			return response(IABPlayCode.BILLING_RESPONSE_RESULT_DEVELOPER_ERROR);
		}
		ArrayList<String> pList = new ArrayList<String>();
		for (String pSku : pSkus) {
			if (m_pCatalogue.containsKey(pSku)) {
				pList.add(m_pCatalogue.get(pSku));
			}
		}
		Bundle pOut = response(IABPlayCode.BILLING_RESPONSE_RESULT_OK);
		pOut.putStringArrayList(IABPlayCode.RESPONSE_GET_SKU_DETAILS_LIST, pList);
		return pOut;
	}

	@Override
	public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (m_pOwned.containsKey(sku)) {
			return response(IABPlayCode.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED);
		}
		if (!m_pCatalogue.containsKey(sku)) {
			return response(IABPlayCode.BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE);
		}
		Intent pScreen = new Intent(PURCHASE_ACTION).setPackage("com.android.vending")
				.putExtra("sku", sku).putExtra("developerPayload", developerPayload);
		Bundle pOut = response(IABPlayCode.BILLING_RESPONSE_RESULT_OK);
		pOut.putParcelable(IABPlayCode.RESPONSE_BUY_INTENT,
				PendingIntent.getActivity(m_pContext, 0, pScreen, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
		return pOut;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> pSkus = new ArrayList<String>(), pData = new ArrayList<String>(), pSigs = new ArrayList<String>();
		// Ignores type and continuationToken and returns every owned item in one page, unlike the
		// real service, which filters by type and pages long lists with a continuation token.
		for (Map.Entry<String, String[]> pItem : m_pOwned.entrySet()) {
			pSkus.add(pItem.getKey());
			pData.add(pItem.getValue()[0]);
			pSigs.add(pItem.getValue()[1]);
		}
		Bundle pOut = response(IABPlayCode.BILLING_RESPONSE_RESULT_OK);
		pOut.putStringArrayList(IABPlayCode.RESPONSE_INAPP_ITEM_LIST, pSkus);
		pOut.putStringArrayList(IABPlayCode.RESPONSE_INAPP_PURCHASE_DATA_LIST, pData);
		pOut.putStringArrayList(IABPlayCode.RESPONSE_INAPP_SIGNATURE_LIST, pSigs);
		return pOut;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String[]> pItem : m_pOwned.entrySet()) {
			JSONObject pObj;
			try {
				pObj = new JSONObject(pItem.getValue()[0]);
			}
			catch (JSONException e) {
				continue;
			}
			if (pObj.optString("purchaseToken").equals(purchaseToken)) {
				m_pOwned.remove(pItem.getKey());
				return IABPlayCode.BILLING_RESPONSE_RESULT_OK;
			}
		}
		return IABPlayCode.BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED;
	}

	static private Bundle response(int iCode) {
		Bundle pOut = new Bundle();
		pOut.putInt(IABPlayCode.RESPONSE_CODE, iCode);
		return pOut;
	}
}
