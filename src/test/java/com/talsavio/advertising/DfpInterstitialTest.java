/*
 * Checks that DfpInterstitial relays custom-event callbacks. A dynamic proxy records every
 * listener call by name. The test drives a primed load, then a show followed by leaving the
 * application and closing, then a load for an unprimed unit, and asserts the exact event sequence
 * after each step.
 */
package com.talsavio.advertising;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DfpInterstitialTest {

	@Test
	public void loadsTheServerParameterAndRelaysItsCallbacks() {
		final List<String> pEvents = new ArrayList<>();
		CustomEventInterstitialListener pListener = (CustomEventInterstitialListener)Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { CustomEventInterstitialListener.class },
				(pProxy, pMethod, pArgs) -> {
					// Records the method name followed by its first argument when there is one, or
					// the bare name otherwise; returning null suits these void methods.
					pEvents.add(pMethod.getName() + (pArgs == null ? "" : " " + pArgs[0]));
					return null;
				});
		DfpInterstitial pAd = new DfpInterstitial();

		// Only unit-1 is primed, so the later unit-2 request fails and is reported with the
		// argument 3.
		PublisherInterstitialAd.handFill("unit-1");
		pAd.requestInterstitialAd(RuntimeEnvironment.getApplication(), pListener, "unit-1", null, null);
		// Drains the queued main-looper tasks so callbacks delivered through the looper arrive
		// before the assertion.
		idle();
		assertEquals("[onAdLoaded]", pEvents.toString());

		pAd.showInterstitial();
		idle();
		PublisherInterstitialAd.getShown().leaveApplication();
		PublisherInterstitialAd.getShown().close();
		idle();
		assertEquals("[onAdLoaded, onAdClicked, onAdOpened, onAdLeftApplication, onAdClosed]", pEvents.toString());

		// Cleared so the last assertion sees only the events of the second request.
		pEvents.clear();
		pAd.requestInterstitialAd(RuntimeEnvironment.getApplication(), pListener, "unit-2", null, null);
		idle();
		assertEquals("[onAdFailedToLoad 3]", pEvents.toString());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
