// Stand-in for Google Play's in-app billing service interface (the AIDL one); only the calls that ObvaNiaUtil makes. Nothing on this machine provides the service: only a test binds a Stub of its own.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Google Play's billing service, as ObvaNiaUtil calls it.
 */
public interface IInAppBillingService extends IInterface {

	/** 0 when the package may buy items of this type ("inapp") with this API version. */
	int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

	/** The details of the skus in "ITEM_ID_LIST": "RESPONSE_CODE" and "DETAILS_LIST". */
	Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

	/** "RESPONSE_CODE" and the "BUY_INTENT" PendingIntent that shows the purchase screen. */
	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

	/** The owned items: "RESPONSE_CODE", "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST", "INAPP_CONTINUATION_TOKEN". */
	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

	/** Consumes the purchase with this token; 0 on success. */
	int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

	/**
	 * The service side: a test extends it and binds the instance.
	 */
	abstract class Stub extends Binder implements IInAppBillingService {
		/**
		 * Has no onTransact, so a call from another process reaches no method, unlike the
		 * generated AIDL Stub, which unmarshals and dispatches it.
		 */
		private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * The service behind a binder in this process; null for null or another binder (a stand-in has no proxy).
		 */
		public static IInAppBillingService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			}
			IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
			if (iin instanceof IInAppBillingService) {
				return (IInAppBillingService) iin;
			}
			return null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
