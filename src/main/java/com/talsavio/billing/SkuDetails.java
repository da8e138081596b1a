package com.talsavio.billing;

// SKELETON: to be filled in by the billing work.
public class SkuDetails {
	public String getSku() { return null; }
	public String getTitle() { return null; }
	public String getPrice() { return null; }
	public String getPriceVal() { return null; }
	public String getCurrency() { return null; }
	public String getJson() { return null; }
}
