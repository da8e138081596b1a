/*
 * A checked exception for ad-list failures, built either from a message or by wrapping a cause,
 * which getCause() then returns.
 */
package net.talterel.sdk.exception;

/**
 * 広告リストの取得・解析に失敗した時の例外
 */
public class AdcXMLRequestErrorExcepsion extends Exception {
	private static final long serialVersionUID = 1L;

	public AdcXMLRequestErrorExcepsion(String message) {
		super(message);
	}

	public AdcXMLRequestErrorExcepsion(Throwable cause) {
		super(cause);
	}
}
