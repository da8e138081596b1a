package com.talsavio.billing;

import com.talsavio.util.IABPlayCode;

/**
 * Outcome of a billing operation: a store response code (0 to 8) or a helper code (-1001 ...),
 * and a message made from IABPlayCode's tables.
 */
public class IabResult {
	private int m_iResponse;
	private String m_pMessage;

	public IabResult(int iResponse, String pMessage) {
		m_iResponse = iResponse;
		String pDesc = getResponseDesc(iResponse);
		if (pMessage == null || pMessage.trim().length() == 0) {
			m_pMessage = pDesc;
		}
		else {
			m_pMessage = pMessage + " (response: " + pDesc + ")";
		}
	}

	//! iab_msgs は応答コードで, iabhelper_msgs は -1000-i を i で引く.
	static String getResponseDesc(int iCode) {
		if (iCode >= 0 && iCode < IABPlayCode.iab_msgs.length) {
			return IABPlayCode.iab_msgs[iCode];
		}
		int ix = IABPlayCode.IABHELPER_ERROR_BASE - iCode;
		if (ix >= 1 && ix < IABPlayCode.iabhelper_msgs.length) {
			return IABPlayCode.iabhelper_msgs[ix];
		}
		return iCode + ":Unknown";
	}

	public int getResponse() {
		return m_iResponse;
	}

	public String getMessage() {
		return m_pMessage;
	}

	public boolean isSuccess() {
		return m_iResponse == IABPlayCode.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}
}
