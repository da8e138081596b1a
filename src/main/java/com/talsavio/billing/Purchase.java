package com.talsavio.billing;

import org.json.JSONException;

// SKELETON: to be filled in by the billing work.
public class Purchase {
	public Purchase(String pItemType, String pJsonPurchaseInfo, String pSignature) throws JSONException { }
	public String getSku() { return null; }
	public String getDeveloperPayload() { return null; }
	public String getOrderId() { return null; }
	public long getPurchaseTime() { return 0; }
	public String getOriginalJson() { return null; }
	public String getSignature() { return null; }
}
