/*
 * Makes the package manager resolve IabHelper.BIND_ACTION to a service in IabHelper.STORE_PACKAGE.
 * It also makes bindService with that action and package connect to the given StandInBillingStore.
 */
package com.talsavio.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.StandInBillingStore;

/** Installs a stand-in store on the Robolectric device as a phone has it: a resolvable, bindable billing service. */
public class StandInStore {

	public static StandInBillingStore install(Application pApp) {
		// Convenience overload that builds a fresh StandInBillingStore.
		return install(pApp, new StandInBillingStore(pApp));
	}

	public static StandInBillingStore install(Application pApp, StandInBillingStore pStore) {
		ComponentName pComp = new ComponentName(IabHelper.STORE_PACKAGE, "com.android.vending.billing.InAppBillingService");
		// Adding the service only when it is absent tolerates repeated installs.
		shadowOf(pApp.getPackageManager()).addServiceIfNotPresent(pComp);
		shadowOf(pApp.getPackageManager()).addIntentFilterForService(pComp, new IntentFilter(IabHelper.BIND_ACTION));
		Intent pIntent = new Intent(IabHelper.BIND_ACTION).setPackage(IabHelper.STORE_PACKAGE);
		// The binding is registered for an Intent with exactly this action and package.
		shadowOf(pApp).setComponentNameAndServiceForBindServiceForIntent(pIntent, pComp, pStore);
		return pStore;
	}
}
