/*
 * A checked base exception that carries only a message; AdcContextNullPointerException extends it,
 * so catching this type covers both.
 */
package net.talterel.sdk.exception;

/**
 * SDKを利用できる状態にない時の例外
 */
public class AdcSecurityException extends Exception {
	private static final long serialVersionUID = 1L;

	public AdcSecurityException(String message) {
		super(message);
	}
}
