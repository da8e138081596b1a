package com.talsavio.billing;

// SKELETON: to be filled in by the billing work.
public class IabResult {
	public boolean isFailure() { return true; }
	public int getResponse() { return 0; }
	public String getMessage() { return ""; }
}
