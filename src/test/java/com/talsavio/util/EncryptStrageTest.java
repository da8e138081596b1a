/*
 * Stores a string through EncryptStrage and checks that it reads back only with the same key. The
 * raw stored value does not hold the plain text, and a missing entry or the wrong key both give an
 * empty string.
 */
package com.talsavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptStrageTest {

	@Test
	public void encryptedValueReadsBackOnlyWithTheSameKey() {
		EncryptStrage pStore = new EncryptStrage(RuntimeEnvironment.getApplication(), "share", "0123456789abcdef0123456789abcdef");
		pStore.EncryptString("data", "公開鍵 key");
		assertEquals("公開鍵 key", pStore.DecryptString("data"));
		assertFalse(pStore.getString("data").contains("key"));
		assertEquals("", pStore.DecryptString("none"));

		// A second store on the same "share" file with another key cannot read the value and gives
		// "".
		EncryptStrage pOther = new EncryptStrage(RuntimeEnvironment.getApplication(), "share", "fedcba9876543210fedcba9876543210");
		assertEquals("", pOther.DecryptString("data"));
	}
}
