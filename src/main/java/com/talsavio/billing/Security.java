package com.talsavio.billing;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks the store's signature of purchase data (SHA1withRSA) against the app's base64 X.509 RSA
 * public key. Anything that can't be checked (no data, bad key, bad base64) fails.
 */
class Security {
	static private final String KEY_FACTORY_ALGORITHM = "RSA";
	static private final String SIGNATURE_ALGORITHM = "SHA1withRSA";

	static boolean verifyPurchase(String pBase64PublicKey, String pSignedData, String pSignature) {
		if (TextUtils.isEmpty(pBase64PublicKey) || TextUtils.isEmpty(pSignedData) || TextUtils.isEmpty(pSignature)) {
			return false;
		}
		try {
			byte[] pKeyBytes = Base64.decode(pBase64PublicKey, Base64.DEFAULT);
			PublicKey pKey = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM).generatePublic(new X509EncodedKeySpec(pKeyBytes));
			Signature pSig = Signature.getInstance(SIGNATURE_ALGORITHM);
			pSig.initVerify(pKey);
			pSig.update(pSignedData.getBytes(StandardCharsets.UTF_8));
			return pSig.verify(Base64.decode(pSignature, Base64.DEFAULT));
		}
		catch (GeneralSecurityException | IllegalArgumentException e) {
			return false;
		}
	}
}
