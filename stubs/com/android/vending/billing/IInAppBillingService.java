package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store app's in-app billing service interface (API 3, the AIDL interface the
 * store's "com.android.vending.billing.InAppBillingService.BIND" service returns), kept to the
 * calls IabHelper makes. In-process binder only: asInterface finds a local Stub, else null.
 */
public interface IInAppBillingService extends IInterface {

	String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IInAppBillingService asInterface(IBinder obj) {
			IInterface pLocal = obj == null ? null : obj.queryLocalInterface(DESCRIPTOR);
			return pLocal instanceof IInAppBillingService ? (IInAppBillingService)pLocal : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
