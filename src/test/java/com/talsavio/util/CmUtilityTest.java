/*
 * Tests CmUtility helpers against the application context. It covers text and bitmap files in app
 * storage, date parsing and formatting, JSON getters that return null or 0 instead of throwing,
 * and string helpers such as hashing, query parsing, URL file names, a list codec and a full-width
 * check. The last test checks that the advertising ID lookup posts its result back to the main
 * thread.
 */
package com.talsavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CmUtilityTest {

	private final Context m_pCtx = RuntimeEnvironment.getApplication();

	@Test
	public void textAndBitmapFilesRoundTrip() {
		assertTrue(CmUtility.SaveTextToFile("t.txt", m_pCtx, "名前 name"));
		// Non-ASCII text survives the save and load round trip.
		assertEquals("名前 name", CmUtility.LoadTextFromFile("t.txt", m_pCtx));
		assertTrue(CmUtility.RemoveFile("t.txt", m_pCtx));
		// Once the file is removed, loading gives null rather than throwing.
		assertNull(CmUtility.LoadTextFromFile("t.txt", m_pCtx));

		assertTrue(CmUtility.SaveBitmapToFile("b.jpg", m_pCtx, Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
		// A size of 0 with a null config loads the bitmap at full size.
		assertEquals(400, CmUtility.LoadBitmapFromFile("b.jpg", m_pCtx, 0, null).getWidth());
		// ratios 4 and 3: the sample is 2
		Bitmap pSmall = CmUtility.LoadBitmapFromFile("b.jpg", m_pCtx, 100, Bitmap.Config.RGB_565);
		// The requested config is used too: the result is RGB_565.
		assertEquals(Arrays.asList(200, 150, Bitmap.Config.RGB_565),
				Arrays.asList(pSmall.getWidth(), pSmall.getHeight(), pSmall.getConfig()));
		assertNull(CmUtility.LoadBitmapFromFile("none.jpg", m_pCtx, 100, null));
	}

	@Test
	public void datesDefaultToYearMonthDayAndSmartTextShowsTimeOnlyToday() {
		// A null format means yyyy-MM-dd; text in another layout, like the dotted one below, gives
		// null.
		Date pDay = CmUtility.DateFromText("2020-03-14", null);
		assertEquals("2020/03/14", CmUtility.TextFromDate(pDay, "yyyy/MM/dd"));
		assertNull(CmUtility.DateFromText("14.03.2020", null));
		// A date that is not today shows as month/day without leading zeros. Today's date shows as
		// H:mm, and null gives an empty string.
		assertEquals("3/14", CmUtility.GetSmartDateText(pDay));
		Date pNow = new Date();
		assertEquals(CmUtility.TextFromDate(pNow, "H:mm"), CmUtility.GetSmartDateText(pNow));
		assertEquals("", CmUtility.GetSmartDateText(null));
	}

	@Test
	public void jsonGettersGiveNullOrZeroForMissingOrMistypedValues() throws Exception {
		JSONObject pObj = new JSONObject("{\"n\":7,\"f\":\"3.5\",\"a\":[1],\"s\":\"[1]\",\"o\":{\"k\":true}}");
		// A number is returned as its text, and a missing key gives null.
		assertEquals("7", CmUtility.GetTextInObject(pObj, "n"));
		assertNull(CmUtility.GetTextInObject(pObj, "x"));
		assertEquals(7, CmUtility.GetIntInObject(pObj, "n"));
		// "3.5" is a string, not an int, so the getter gives 0.
		assertEquals(0, CmUtility.GetIntInObject(pObj, "f"));
		assertEquals(1, CmUtility.GetArrayInObject(pObj, "a").length());
		// A string that looks like an array is not an array, so the getter gives null, as it does
		// for a number asked for as an object.
		assertNull(CmUtility.GetArrayInObject(pObj, "s"));
		assertEquals("true", CmUtility.GetTextInObject(CmUtility.GetObjectInObject(pObj, "o"), "k"));
		assertNull(CmUtility.GetObjectInObject(pObj, "n"));
	}

	@Test
	public void hashQueryStringFileNameListCodecAndZenkaku() {
		// The digest comes out as lowercase hex.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CmUtility.HashString("abc"));
		// Only a=1 survives. The bare b, the c with two equals signs and the empty d are all
		// dropped.
		assertEquals(Collections.singletonMap("a", "1"), CmUtility.ParseQueryString("a=1&b&c=x=y&d="));
		// The name stops at the first dot, so a.tar.gz gives "a". Text that is not a URL gives
		// null.
		assertEquals("a", CmUtility.GetFileNameFromUrl("https://h.example/d/a.tar.gz"));
		assertNull(CmUtility.GetFileNameFromUrl("not a url"));

		assertEquals("1<3", CmUtility.ListToString(Arrays.asList(1, 12, 79, 3)));
		// 0 and 78 survive encoding and decoding. Decoding "1あ" keeps only the 1.
		assertEquals(Arrays.asList(0, 78), CmUtility.StringToList(CmUtility.ListToString(Arrays.asList(0, 78))));
		assertEquals(Arrays.asList(1), CmUtility.StringToList("1あ"));

		// ASCII and half-width katakana are not full width. One full-width character such as あ
		// makes the check true.
		assertFalse(CmUtility.IsZenkaku("abc ｱｲ~"));
		assertTrue(CmUtility.IsZenkaku("aあ"));
	}

	@Test
	public void advertisingIdIsReportedOnTheCallersThread() throws Exception {
		Object[] pGot = new Object[2];
		// The callback records which thread it ran on and the data it got.
		CmUtility.GetAdvertisingId(m_pCtx, (iKind, pData) -> { pGot[0] = Thread.currentThread(); pGot[1] = pData; });
		// The loop polls for up to 500 × 10 ms, about 5 s. It idles the main looper each time so a
		// callback posted there can run.
		for (int ix = 0; ix < 500 && pGot[0] == null; ix++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// no Play services on this device: the lookup fails and reports null
		assertSame(Looper.getMainLooper().getThread(), pGot[0]);
		assertNull(pGot[1]);
	}
}
