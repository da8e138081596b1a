package jp.maio.sdk.android;

/**
 * Stand-in for the maio SDK's failure reasons.
 */
public enum FailNotificationReason {
	RESPONSE,
	NETWORK_NOT_READY,
	NETWORK,
	AD_STOCK_OUT,
	VIDEO,
	UNKNOWN
}
