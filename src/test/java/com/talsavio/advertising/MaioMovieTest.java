/*
 * Drives MaioMovie through MaioAds events and records two integer streams: the status kinds sent
 * to the SetStatusEvent listener and the completion kinds passed to the ShowWithCompletion
 * callback.
 */
package com.talsavio.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.talsavio.util.CmUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import jp.maio.sdk.android.FailNotificationReason;
import jp.maio.sdk.android.MaioAds;

@RunWith(RobolectricTestRunner.class)
public class MaioMovieTest {

	/**
	 * JUnit creates a new instance for each test, so both lists start empty in each test.
	 */
	final List<Integer> m_pStatus = new ArrayList<>();
	final List<Integer> m_pFinished = new ArrayList<>();
	final CmUtility.CommonEventListener m_pOnFinished = (iKind, pData) -> m_pFinished.add(iKind);

	MaioMovie create(String pAppId) {
		MaioMovie pMovie = new MaioMovie(Robolectric.buildActivity(Activity.class).setup().get(), pAppId);
		pMovie.SetStatusEvent((iKind, pData) -> m_pStatus.add(iKind));
		return pMovie;
	}

	@Test
	public void reportsCanShowAndHowEachShowEnded() {
		MaioMovie pMovie = create("app");
		// setCanShow(true) records status 1 here, and the later setCanShow(false) records 0.
		MaioAds.setCanShow(true);
		idle();

		assertTrue(pMovie.ShowWithCompletion(m_pOnFinished));
		// Traced outcomes: finishShown(false) records 1, finishShown(true) records 0 and fail
		// records 0, which gives [1, 0, 0].
		MaioAds.finishShown(false);
		idle();
		assertTrue(pMovie.ShowWithCompletion(m_pOnFinished));
		MaioAds.finishShown(true);
		idle();
		assertTrue(pMovie.ShowWithCompletion(m_pOnFinished));
		MaioAds.fail(FailNotificationReason.VIDEO);
		MaioAds.setCanShow(false);
		idle();

		assertEquals("[1, 0]", m_pStatus.toString());
		assertEquals("[1, 0, 0]", m_pFinished.toString());
	}

	@Test
	public void registersNothingWithoutAnAppId() {
		// With an empty app ID, neither change in availability reaches the status listener.
		create("");
		MaioAds.setCanShow(true);
		MaioAds.setCanShow(false);
		idle();
		assertEquals("[]", m_pStatus.toString());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
