/*
 * Tests BrowserView under Robolectric by opening it over the activity's content view and recording
 * each callback kind in order. Tests then feed URLs straight to the WebViewClient read from the
 * WebView's shadow, and check loads, extra headers, started intents, the close button and the
 * slide animation. The choreographer is paused in setUp, so animation frames run only as the main
 * looper is idled, and a test can look at the view partway through an animation. Each test gets a
 * new activity and browser, and one test makes a second browser after the first has closed.
 */
package com.talsavio.skouthouchi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserViewTest {

	private static final String TOP = "https://www.example.com/top";
	private AppActivity m_pActivity;
	private ViewGroup m_pContent;
	private BrowserView m_pBrowser;
	private WebView m_pWeb;
	/**
	 * Callback kinds in the order they arrive, compared with the BrowserView constants.
	 */
	private final List<Integer> m_pEvents = new ArrayList<>();

	@Before
	public void setUp() {
		// Without this, frames would follow the real clock, and idle() could not step the open and
		// close animations.
		ShadowChoreographer.setPaused(true);
		m_pActivity = Robolectric.buildActivity(AppActivity.class).setup().get();
		m_pContent = (ViewGroup)m_pActivity.findViewById(android.R.id.content);
		m_pBrowser = new BrowserView(m_pActivity);
		m_pWeb = m_pBrowser.m_pWebView;
	}

	/**
	 * The client is read after Open, so it is whatever client is set on the WebView at that point.
	 */
	private WebViewClient open() {
		m_pBrowser.Open(m_pContent, TOP, (iKind, pData) -> m_pEvents.add(iKind));
		return shadowOf(m_pWeb).getWebViewClient();
	}

	// one animation frame at a time: the paused choreographer runs at most one per step
	private static void idle(int iMs) {
		// idle(300) runs 30 steps of 10 ms, so a 300 ms animation gets one frame per step.
		for (int ix = 0; ix < iMs; ix += 10) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	@Test
	public void openLoadsThenCloseButtonClosesAfterTheAnimation() {
		WebViewClient pClient = open();
		assertSame(m_pContent, m_pBrowser.getParent());
		// The browser starts one content height below, off screen, and slides up to 0 within 300
		// ms.
		assertEquals(m_pContent.getHeight(), m_pBrowser.getTranslationY(), 0f);
		assertEquals(TOP, shadowOf(m_pWeb).getLastLoadedUrl());
		assertEquals(Collections.singletonList(BrowserView.BROWSER_START_LOADING), m_pEvents);
		// The page stays hidden until onPageFinished reports the end of loading.
		assertEquals(View.INVISIBLE, m_pWeb.getVisibility());
		idle(300);
		assertEquals(0f, m_pBrowser.getTranslationY(), 0f);

		pClient.onPageFinished(m_pWeb, TOP);
		assertEquals(BrowserView.BROWSER_END_LOADING, (int)m_pEvents.get(1));
		assertEquals(View.VISIBLE, m_pWeb.getVisibility());

		m_pBrowser.m_pCloseBtn.performClick();
		// After 150 ms the close animation is still running and the view is still attached; by 250
		// ms it is removed and BROWSER_CLOSED is sent.
		idle(150);
		assertSame(m_pContent, m_pBrowser.getParent());
		idle(100);
		// The literals 1 and 2 match the start and end loading kinds asserted earlier in this
		// test.
		assertEquals(Arrays.asList(1, 2, BrowserView.BROWSER_CLOSED), m_pEvents);
		assertNull(m_pBrowser.getParent());
	}

	@Test
	public void headerParamsGoWithTheStartAndEachSameDomainLink() {
		Map<String, String> pHeaders = Collections.singletonMap("did", "abc");
		m_pBrowser.setHeaderParams(pHeaders);
		WebViewClient pClient = open();
		assertEquals(pHeaders, shadowOf(m_pWeb).getLastAdditionalHttpHeaders());

		// The same page as the start is left to the WebView. The example.com link is taken over
		// and loaded again by the view with the headers.
		assertFalse(pClient.shouldOverrideUrlLoading(m_pWeb, TOP));
		assertTrue(pClient.shouldOverrideUrlLoading(m_pWeb, "https://example.com/next"));
		assertEquals("https://example.com/next", shadowOf(m_pWeb).getLastLoadedUrl());
		assertEquals(pHeaders, shadowOf(m_pWeb).getLastAdditionalHttpHeaders());
	}

	@Test
	public void finishPageHidesTheButtonAndClosePageCloses() {
		// The page names are matched against the end of the URL path, so close.php?r=1 still
		// counts as the close page.
		m_pBrowser.setClosePage("close.php");
		m_pBrowser.setFinishPage("finish.php");
		WebViewClient pClient = open();
		idle(300);
		assertFalse(pClient.shouldOverrideUrlLoading(m_pWeb, "https://www.example.com/finish.php"));
		// Reaching the finish page is not taken over, but it hides the close button.
		assertEquals(View.INVISIBLE, m_pBrowser.m_pCloseBtn.getVisibility());

		assertTrue(pClient.shouldOverrideUrlLoading(m_pWeb, "https://www.example.com/close.php?r=1"));
		idle(250);
		assertEquals(BrowserView.BROWSER_CLOSED, (int)m_pEvents.get(m_pEvents.size() - 1));
		assertNull(m_pBrowser.getParent());
	}

	@Test
	public void closePageWithoutAFinishPageLoadsOtherPages() {
		// With only a close page set, other same-domain pages load normally, and the button stays
		// visible after they finish.
		m_pBrowser.setClosePage("close.php");
		WebViewClient pClient = open();
		assertFalse(pClient.shouldOverrideUrlLoading(m_pWeb, "https://www.example.com/next"));
		pClient.onPageFinished(m_pWeb, "https://www.example.com/next");
		assertEquals(Arrays.asList(1, BrowserView.BROWSER_END_LOADING), m_pEvents);
		assertEquals(View.VISIBLE, m_pBrowser.m_pCloseBtn.getVisibility());
	}

	@Test
	public void intentLinkWithNoAppForItLeavesTheBrowserOpen() {
		// With activity checking on, starting an intent that nothing resolves fails. The link is
		// still consumed, but the browser neither closes nor reports anything.
		shadowOf(m_pActivity.getApplication()).checkActivities(true);
		WebViewClient pClient = open();
		idle(300);
		assertTrue(pClient.shouldOverrideUrlLoading(m_pWeb, "intent://item/7#Intent;scheme=game;package=com.example.app;end"));
		idle(250);
		assertSame(m_pContent, m_pBrowser.getParent());
		assertEquals(Collections.singletonList(BrowserView.BROWSER_START_LOADING), m_pEvents);
	}

	@Test
	public void otherDomainGoesOutInLinkMode0AndIntentLinksStartTheirIntent() {
		WebViewClient pClient = open();
		idle(300);
		ShadowActivity pShadow = shadowOf(m_pActivity);
		// Link mode 1 leaves other-domain pages inside the WebView. Mode 0 hands them to
		// ACTION_VIEW and then closes.
		m_pBrowser.SetType(1);
		assertFalse(pClient.shouldOverrideUrlLoading(m_pWeb, "https://other.org/page"));
		assertNull(pShadow.getNextStartedActivity());

		m_pBrowser.SetType(0);
		assertTrue(pClient.shouldOverrideUrlLoading(m_pWeb, "https://other.org/page"));
		Intent pView = pShadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, pView.getAction());
		assertEquals("https://other.org/page", pView.getDataString());
		idle(250);
		assertNull(m_pBrowser.getParent());
		assertEquals(BrowserView.BROWSER_CLOSED, (int)m_pEvents.get(1));

		// The first browser was removed, so a new one is built for the intent case.
		m_pBrowser = new BrowserView(m_pActivity);
		m_pWeb = m_pBrowser.m_pWebView;
		pClient = open();
		idle(300);
		assertTrue(pClient.shouldOverrideUrlLoading(m_pWeb, "intent://item/7#Intent;scheme=game;package=com.example.app;end"));
		Intent pIntent = pShadow.getNextStartedActivity();
		assertEquals("game://item/7", pIntent.getDataString());
		assertEquals("com.example.app", pIntent.getPackage());
		assertTrue(pIntent.hasCategory(Intent.CATEGORY_BROWSABLE));
		idle(250);
		assertNull(m_pBrowser.getParent());
	}

	@Test
	public void sameDomainMeansOneHostIsASuffixOfTheOther() {
		assertTrue(m_pBrowser.IsSameDomain("www.example.com", "example.com"));
		assertTrue(m_pBrowser.IsSameDomain("example.com", "a.b.example.com"));
		assertFalse(m_pBrowser.IsSameDomain("www.example.com", "shop.example.com"));
		assertFalse(m_pBrowser.IsSameDomain("example.com", "www.example.org"));
	}
}
