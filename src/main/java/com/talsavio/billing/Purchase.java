/*
 * Parses one purchase JSON from the store into its fields, while keeping the exact JSON and
 * signature that the signature check works on. optString and optLong turn missing keys into empty
 * strings or 0, so only malformed JSON throws.
 */
package com.talsavio.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase: the store's purchase JSON and its signature.
 */
public class Purchase {
	private String m_pItemType;
	private String m_pOrderId;
	private String m_pSku;
	private long m_nPurchaseTime;
	private String m_pDeveloperPayload;
	private String m_pToken;
	private String m_pOriginalJson;
	private String m_pSignature;

	public Purchase(String pItemType, String pJsonPurchaseInfo, String pSignature) throws JSONException {
		m_pItemType = pItemType;
		m_pOriginalJson = pJsonPurchaseInfo;
		JSONObject pObj = new JSONObject(pJsonPurchaseInfo);
		m_pOrderId = pObj.optString("orderId");
		m_pSku = pObj.optString("productId");
		m_nPurchaseTime = pObj.optLong("purchaseTime");
		m_pDeveloperPayload = pObj.optString("developerPayload");
		// consumeAsync refuses a purchase whose token is empty, and it stays empty when
		// "purchaseToken" is missing.
		m_pToken = pObj.optString("purchaseToken");
		m_pSignature = pSignature;
	}

	public String getOrderId() { return m_pOrderId; }
	public String getSku() { return m_pSku; }
	public long getPurchaseTime() { return m_nPurchaseTime; }
	public String getDeveloperPayload() { return m_pDeveloperPayload; }
	public String getToken() { return m_pToken; }
	public String getOriginalJson() { return m_pOriginalJson; }
	public String getSignature() { return m_pSignature; }

	@Override
	public String toString() {
		// Used in consumeAsync's remote-exception message; the signature is left out.
		return "PurchaseInfo(type:" + m_pItemType + "):" + m_pOriginalJson;
	}
}
