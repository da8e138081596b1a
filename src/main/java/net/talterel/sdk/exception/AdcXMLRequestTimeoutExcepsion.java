/*
 * A checked exception that only wraps a cause; AdcXMLController reports it through
 * onAdcXMLRequestTimeout.
 */
package net.talterel.sdk.exception;

/**
 * 広告リストの取得がタイムアウトした時の例外
 */
public class AdcXMLRequestTimeoutExcepsion extends Exception {
	private static final long serialVersionUID = 1L;

	public AdcXMLRequestTimeoutExcepsion(Throwable cause) {
		super(cause);
	}
}
