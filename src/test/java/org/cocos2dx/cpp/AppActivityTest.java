/*
 * Checks that launching AppActivity turns on purchasing when a key was stored beforehand,
 * encrypted under the device identifier.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talsavio.billing.StandInStore;
import com.talsavio.skouthouchi.AppGlobal;
import com.talsavio.util.EncryptStrage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

	@Test
	public void attachingSetsUpBillingWithTheKeyStoredEarlier() throws Exception {
		AppGlobal pApp = (AppGlobal)RuntimeEnvironment.getApplication();
		StandInStore.install(pApp);
		new EncryptStrage(pApp, "share", pApp.GetDeviceIdentifier()).EncryptString("data", "a-stored-key");
		// Confirms purchasing is off until the activity starts.
		assertFalse(pApp.CanMakePurchase());

		Robolectric.buildActivity(AppActivity.class).setup();
		// Setup finishes asynchronously, so this polls up to 200 times, running 20 ms of
		// main-looper tasks and sleeping 15 ms between checks.
		for (int ix = 0; ix < 200 && !pApp.CanMakePurchase(); ix++) {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(15);
		}
		assertTrue(pApp.CanMakePurchase());
	}
}
