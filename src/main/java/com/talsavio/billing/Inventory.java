/*
 * Collects, by SKU, the product details and verified owned purchases from one inventory query.
 * IabHelper fills it through the package-private adders, and getOwnedSkus seeds the details query.
 */
package com.talsavio.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products' details and the verified owned purchases, by SKU, as one inventory query found them.
 */
public class Inventory {
	private Map<String, SkuDetails> m_pSkuMap = new HashMap<String, SkuDetails>();
	private Map<String, Purchase> m_pPurchaseMap = new HashMap<String, Purchase>();

	Inventory() {
	}

	public SkuDetails getSkuDetails(String pSku) {
		return m_pSkuMap.get(pSku);
	}

	public Purchase getPurchase(String pSku) {
		return m_pPurchaseMap.get(pSku);
	}

	/**
	 * Returns a copy, so the caller can extend the list without touching the map.
	 */
	List<String> getOwnedSkus() {
		return new ArrayList<String>(m_pPurchaseMap.keySet());
	}

	void addSkuDetails(SkuDetails pDetails) {
		m_pSkuMap.put(pDetails.getSku(), pDetails);
	}

	/**
	 * A second purchase with the same SKU replaces the first.
	 */
	void addPurchase(Purchase pPurchase) {
		m_pPurchaseMap.put(pPurchase.getSku(), pPurchase);
	}
}
