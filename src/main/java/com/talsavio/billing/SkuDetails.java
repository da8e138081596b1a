/*
 * Parses one SKU details JSON from the store and keeps the raw text. optString and optLong turn
 * absent keys into empty strings or 0, so only malformed JSON throws.
 */
package com.talsavio.billing;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

/**
 * A product as the store's SKU details JSON describes it.
 */
public class SkuDetails {
	private String m_pJson;
	private String m_pSku;
	private String m_pPrice;
	private long m_nPriceMicros;
	private String m_pCurrency;
	private String m_pTitle;

	public SkuDetails(String pJson) throws JSONException {
		m_pJson = pJson;
		JSONObject pObj = new JSONObject(pJson);
		m_pSku = pObj.optString("productId");
		m_pPrice = pObj.optString("price");
		m_nPriceMicros = pObj.optLong("price_amount_micros");
		m_pCurrency = pObj.optString("price_currency_code");
		m_pTitle = pObj.optString("title");
	}

	public String getSku() { return m_pSku; }
	public String getPrice() { return m_pPrice; }
	public String getCurrency() { return m_pCurrency; }
	public String getTitle() { return m_pTitle; }
	public String getJson() { return m_pJson; }

	//! 価格の数値 (price_amount_micros / 1e6) を文字列で: 120000000 -> "120", 990000 -> "0.99".
	public String getPriceVal() {
		// A scale of 6 divides exactly with no floating-point rounding, and toPlainString avoids
		// exponent forms such as "1.2E+2". A missing price gives 0 micros and "0".
		return BigDecimal.valueOf(m_nPriceMicros, 6).stripTrailingZeros().toPlainString();
	}
}
