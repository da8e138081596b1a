/*
 * A checked exception for a missing Context. Because it extends AdcSecurityException, code that
 * catches that type also catches this one.
 */
package net.talterel.sdk.exception;

/**
 * Contextが設定されておらず、受信クラスからも取得できない時の例外
 */
public class AdcContextNullPointerException extends AdcSecurityException {
	private static final long serialVersionUID = 1L;

	public AdcContextNullPointerException() {
		super("Context is not set: pass an Activity or call AdcUtils.setContext first");
	}
}
