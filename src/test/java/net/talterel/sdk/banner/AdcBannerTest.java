/*
 * Runs AdcBanner against a local AdServerStub that serves ad-list pages in turn, PNG or other
 * images, and an impression beacon. The test activity is the banner's listener and logs each
 * finish, receive or fail event with its time. The banner fetches off the main thread, so waitFor
 * polls in real time and idles the main looper each time, letting posted callbacks reach the
 * activity. Each load stores ad_reload 1 in preferences before load() is called, and tearDown
 * stops the banner and closes the server.
 */
package net.talterel.sdk.banner;

import static net.talterel.sdk.AdJson.ad;
import static net.talterel.sdk.AdJson.bare;
import static net.talterel.sdk.AdJson.page;
import static net.talterel.sdk.AdJson.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.talterel.sdk.config.AdcConfig;
import net.talterel.sdk.data.AdcBannerData;
import net.talterel.sdk.listener.AdcBannerListener;
import net.talterel.sdk.util.AdcUtils;
import net.talterel.stub.AdServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class AdcBannerTest {

	/** The game screen showing the banner: it records what the banner hands it. */
	public static class BannerActivity extends Activity implements AdcBannerListener {
		/**
		 * Entries read "finish HTML", "receive HTML" or "fail RESULT", in arrival order.
		 */
		final List<String> events = new ArrayList<>();
		/**
		 * Wall-clock times, one for each event, used to check the gap between reloads.
		 */
		final List<Long> times = new ArrayList<>();

		@Override public void onAdcBannerDidFinishLoad(AdcBannerData data) { add("finish " + data.getHtml()); }
		@Override public void onAdcBannerDidReceiveAd(AdcBannerData data) { add("receive " + data.getHtml()); }
		@Override public void onAdcBannerDidFailReceiveAd(AdcBanner.BannerFailResult result) { add("fail " + result); }

		private void add(String event) {
			events.add(event);
			times.add(System.currentTimeMillis());
		}

		/**
		 * Leaves out the failures, so that only banners actually shown are counted.
		 */
		List<String> shown() {
			List<String> shown = new ArrayList<>(events);
			shown.removeIf(e -> e.startsWith("fail"));
			return shown;
		}
	}

	private AdServerStub server;
	private BannerActivity act;
	private AdcBanner banner;

	@Before
	public void setUp() throws Exception {
		server = new AdServerStub();
		// Clears the context AdcUtils holds before a new activity is built for this test.
		AdcUtils.setContext(null);
		act = Robolectric.buildActivity(BannerActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		// Stopping the banner keeps its timers from firing after the test.
		if (banner != null) banner.stop();
		server.close();
	}

	/** Starts a banner on a list path that serves the pages in turn (the last one again). */
	private void start(String path, String... pages) throws Exception {
		// All pages are queued under one path; per the helper's note, the last one keeps being
		// served.
		for (String p : pages) server.addJson(path, p);
		load(server.url(path));
	}

	private void load(String listUrl) throws Exception {
		// Loading again stops the previous banner and clears the log, so each phase's assertions
		// see only its own events.
		if (banner != null) banner.stop();
		act.events.clear();
		AdcConfig config = new AdcConfig();
		config.setAdListUrl(listUrl);
		banner = new AdcBanner(act, AdcBanner.BannerType.BANNER, config);
		// ad_reload 1 as left by an earlier list
		act.getSharedPreferences("ADC_AD_RELOAD", 0).edit().putInt(AdcUtils.getAppMediaId(config), 1).commit();
		banner.load();
	}

	private String png(String path) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// A 4 × 2 PNG is enough for a real decode to succeed.
		Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bos);
		server.add(path, 200, "image/png", bos.toByteArray());
		return server.url(path);
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// waitFor fails after 10 s if the condition is still not met.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void firstBannerFinishesLoadingThenOnePerReload() throws Exception {
		String imp = server.url("/imp");
		start("/list", page(ad("a", png("/a.png"), imp)), page(ad("b", png("/b.png"), imp)), page());
		waitFor(() -> act.events.size() >= 2);

		String first = act.events.get(0);
		// The image is inlined as a base64 data URI inside a link to the ad's shop.example URL.
		assertTrue(first, first.startsWith("finish ") && first.contains("<img src=\"data:image/png;base64,"));
		assertTrue(first, first.contains("<a href=\"https://shop.example/a\""));
		assertTrue(act.events.get(1), act.events.get(1).startsWith("receive ") && act.events.get(1).contains("shop.example/b"));
		// The second banner comes as "receive", at least 500 ms after the first.
		assertTrue(act.times.get(1) - act.times.get(0) >= 500);
		// Showing a banner makes a request to the beacon URL.
		waitFor(() -> server.requests().contains("/imp"));
	}

	@Test
	public void tagAdIsShownAspCountTimesBeforeTheNext() throws Exception {
		String imp = server.url("/imp");
		start("/list", page(tag("t", 3, imp)), page(ad("b", png("/b.png"), imp)), page());
		// With asp_count 3, the tag is shown three times before ad b.
		waitFor(() -> act.shown().size() >= 4);

		List<String> shown = act.shown();
		assertTrue(shown.get(0), shown.get(0).startsWith("finish ") && shown.get(0).contains("<b>t</b>"));
		assertTrue(shown.get(1).contains("<b>t</b>") && shown.get(2).contains("<b>t</b>"));
		assertTrue(shown.get(3), shown.get(3).contains("shop.example/b"));
	}

	@Test
	public void tagAfterEntriesWithoutABannerIsTheOneShown() throws Exception {
		String imp = server.url("/imp");
		// the first five are shuffled among themselves, the tag stays behind them
		start("/list", page(bare("x1", imp), bare("x2", imp), bare("x3", imp), bare("x4", imp), bare("x5", imp), tag("t", 1, imp)));
		waitFor(() -> !act.events.isEmpty());
		assertTrue(act.events.get(0), act.events.get(0).contains("<b>t</b>"));
	}

	@Test
	public void stopDropsTheDisplayAlreadyPosted() throws Exception {
		String imp = server.url("/imp");
		start("/list", page(ad("a", png("/a.png"), imp), ad("b", png("/b.png"), imp), ad("c", png("/c.png"), imp)));
		waitFor(() -> !act.events.isEmpty());
		// the main looper is left alone while the next one-second tick is posted
		Thread.sleep(1500);
		banner.stop();
		shadowOf(Looper.getMainLooper()).idle();
		// Only the first banner was delivered: the posted display did not run after stop().
		assertEquals(1, act.events.size());
	}

	@Test
	public void failuresAreReported() throws Exception {
		// A page with no ads reports ERROR_NOT_FOUND.
		start("/empty", page());
		waitFor(() -> !act.events.isEmpty());
		assertEquals("fail ERROR_NOT_FOUND", act.events.get(0));

		server.add("/x.svg", 200, "image/svg+xml", "<svg/>".getBytes());
		// An SVG image gives ERROR_NO_SUPPORT_IMAGE.
		start("/svg", page(ad("s", server.url("/x.svg"), server.url("/imp"))));
		waitFor(() -> !act.events.isEmpty());
		assertEquals("fail ERROR_NO_SUPPORT_IMAGE", act.events.get(0));

		// as on a phone, bytes that are no image decode to null
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		server.add("/broken.png", 200, "image/png", "not a png".getBytes());
		start("/broken", page(ad("p", server.url("/broken.png"), server.url("/imp"))));
		waitFor(() -> !act.events.isEmpty());
		assertEquals("fail ERROR_NO_SUPPORT_IMAGE", act.events.get(0));

		String down = server.url("/down");
		// With the server closed, the list request cannot connect, and the failure is
		// ERROR_NETWORK.
		server.close();
		load(down);
		waitFor(() -> !act.events.isEmpty());
		assertEquals("fail ERROR_NETWORK", act.events.get(0));
	}
}
