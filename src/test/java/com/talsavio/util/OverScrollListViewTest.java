/*
 * Checks that OverScrollListView limits vertical over-scroll to the pixel count set with
 * SetOverScrollPixcels, and that it reports each new scrollY to its listener.
 */
package com.talsavio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OverScrollListViewTest {

	@Test
	public void overScrollStopsAtTheSetPixelsAndIsReported() {
		OverScrollListView pList = new OverScrollListView(RuntimeEnvironment.getApplication());
		List<Integer> pGot = new ArrayList<>();
		pList.setOnOverScrolledListener((iY, pData) -> pGot.add(iY));

		pList.SetOverScrollPixcels(30);
		// deltaY -100 from 0 stops at -30, the set limit, even though 200 is passed as the
		// maximum. deltaX 40 is not applied.
		assertTrue(pList.overScrollBy(40, -100, 0, 0, 0, 0, 50, 200, true));
		assertEquals(-30, pList.getScrollY());
		assertEquals(0, pList.getScrollX());
		// At the limit, CanScrollUp is false.
		assertFalse(pList.CanScrollUp());
		// From -30, a delta of +25 moves to -5, and CanScrollUp is true again.
		pList.overScrollBy(0, 25, 0, -30, 0, 0, 0, 0, true);
		assertTrue(pList.CanScrollUp());
		assertEquals(Arrays.asList(-30, -5), pGot);
	}
}
