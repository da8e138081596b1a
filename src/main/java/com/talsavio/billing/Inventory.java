package com.talsavio.billing;

// SKELETON: to be filled in by the billing work.
public class Inventory {
	public SkuDetails getSkuDetails(String pSku) { return null; }
	public Purchase getPurchase(String pSku) { return null; }
}
