/*
 * Checks TimeEncrypter against fixed digit strings and checks the format of the base date text.
 * Every character of a base date becomes exactly two digits, so the output is twice the input's
 * length.
 */
package com.talsavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeEncrypterTest {

	@Test
	public void eachKnownCharacterBecomesTwoDigits() {
		assertEquals("8789873059896559898739890841893041893239596542898989",
				TimeEncrypter.getEncryptDate("2024-01-02 03:04:05 -18000"));
		// Three characters give four digits, so not every character adds two.
		assertEquals("1119", TimeEncrypter.getEncryptDate("aZ+"));
		String pBase = TimeEncrypter.getEncBaseDate();
		// The base date is yyyy-MM-dd HH:mm:ss followed by a signed number.
		assertTrue(pBase, pBase.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d -?\\d+"));
		assertEquals(pBase.length() * 2, TimeEncrypter.getEncryptDate(pBase).length());
	}
}
