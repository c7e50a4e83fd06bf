/*
 * Drives Google Play's in-app billing service for one-time items. startSetup binds the service and
 * stores it in mService once connected; every other call reaches it through getService, which
 * throws RemoteException until then, so setup must finish first. A purchase takes two steps:
 * launchPurchaseFlow stores the request code and listener, and handleActivityResult, fed the host
 * activity's results, reports once and clears the listener. Inventory and consume calls block on a
 * worker thread and post to the main looper, while setup and launch failures call their listener
 * directly on the calling thread.
 */
package com.velrito.trade.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's billing helper over Google Play's in-app billing service (API 3, "inapp" items).
 * Listeners are called on the main thread.
 */
public class ObvaNiaUtil {
	static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	/**
	 * Local failure codes, negative so they cannot be taken for Play's own response codes.
	 */
	private static final int REMOTE_EXCEPTION = -1001;
	private static final int BAD_RESPONSE = -1002;
	private static final int SEND_INTENT_FAILED = -1004;
	private static final int USER_CANCELLED = -1005;
	private static final int UNKNOWN_PURCHASE_RESPONSE = -1006;
	private static final int MISSING_TOKEN = -1007;

	private static final String TAG = "ObvaNiaUtil";
	private static final int API_VERSION = 3;
	private static final String ITEM_TYPE_INAPP = "inapp";
	private static final String RESPONSE_CODE = "RESPONSE_CODE";

	private Context mContext;
	private String mPackageName;
	/**
	 * Tied to the main looper, so posts from worker threads run listeners on the UI thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	private boolean mDebugLog = false;
	/**
	 * Set and cleared by the connection callbacks while worker threads read it.
	 */
	private IInAppBillingService mService;
	/**
	 * Non-null only while a binding from startSetup is held; dispose unbinds only then.
	 */
	private ServiceConnection mServiceConn;

	/**
	 * Request code and listener of the pending purchase; a new launch overwrites both, so only one
	 * purchase can be pending.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public ObvaNiaUtil(Context ctx) {
		mContext = ctx;
		mPackageName = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds Google Play's billing service and checks that it sells "inapp" items.
	 * @param listener gets the outcome; response 3 when the service is not there
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// A null interface is reported as billing unavailable, code 3.
				mService = IInAppBillingService.Stub.asInterface(service);
				if (mService == null) {
					logDebug("No billing service behind the binding.");
					listener.onIabSetupFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
					return;
				}
				try {
					// Any nonzero answer becomes the setup result's code, passed on unchanged.
					int response = mService.isBillingSupported(API_VERSION, mPackageName, ITEM_TYPE_INAPP);
					logDebug("isBillingSupported: " + response);
					if (response == BILLING_RESPONSE_RESULT_OK) {
						listener.onIabSetupFinished(new ObvaNiaResult(response, "Setup successful."));
					} else {
						listener.onIabSetupFinished(new ObvaNiaResult(response, "Billing v3 not supported."));
					}
				} catch (RemoteException e) {
					listener.onIabSetupFinished(new ObvaNiaResult(REMOTE_EXCEPTION, "RemoteException while setting up billing."));
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				logDebug("Billing service disconnected.");
				// From here getService throws again; a reconnect reruns onServiceConnected, which
				// checks support and calls the setup listener again.
				mService = null;
			}
		};
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		// setPackage makes the intent explicit, which bindService requires for service intents on
		// current Android.
		intent.setPackage("com.android.vending");
		boolean bound;
		try {
			bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
		} catch (SecurityException e) {
			// A SecurityException from bindService counts as a failed bind.
			bound = false;
		}
		if (!bound) {
			// Cleared so dispose does not unbind a connection that was never made; the listener
			// then runs before startSetup returns.
			mServiceConn = null;
			logDebug("Billing service cannot be bound.");
			listener.onIabSetupFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
		}
	}

	/**
	 * Unbinds the billing service that setup bound.
	 */
	public void dispose() {
		if (mServiceConn != null) {
			mContext.unbindService(mServiceConn);
			// Cleared after unbinding, so a second dispose does nothing.
			mServiceConn = null;
		}
	}

	/**
	 * The SKU detail JSON strings of these skus, as Google Play knows them (an empty list on a failed answer).
	 */
	public List<String> getAllSkuDetail(List<String> skus) throws RemoteException, JSONException {
		// Blocks the calling thread on the service, and throws RemoteException before setup has
		// connected.
		IInAppBillingService service = getService();
		Bundle query = new Bundle();
		// Copied because Bundle takes string lists only as ArrayList.
		query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(skus));
		Bundle details = service.getSkuDetails(API_VERSION, mPackageName, ITEM_TYPE_INAPP, query);
		List<String> list = new ArrayList<String>();
		// A null answer, a nonzero code or no DETAILS_LIST all give an empty list, so empty can
		// mean no match or a failure.
		if (details == null || getResponseCode(details) != BILLING_RESPONSE_RESULT_OK || !details.containsKey("DETAILS_LIST")) {
			logDebug("getSkuDetails failed: " + (details == null ? "no answer" : getResponseCode(details)));
			return list;
		}
		for (String json : details.getStringArrayList("DETAILS_LIST")) {
			// Parsed only as a check: one malformed entry throws JSONException and fails the call,
			// while valid entries are returned as their original strings.
			new JSONObject(json);
			list.add(json);
		}
		logDebug("getSkuDetails: " + list.size() + " items.");
		return list;
	}

	/**
	 * The owned "inapp" items, on the calling thread. The inventory holds purchases only:
	 * querySkuDetails, moreItemSkus and moreSubsSkus change nothing.
	 */
	public VelritoInventory queryInventory(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus) throws ObvaNiaException {
		VelritoInventory inv = new VelritoInventory();
		try {
			IInAppBillingService service = getService();
			String continueToken = null;
			do {
				// Paged: the first request passes a null token and each next one the token of the
				// page before, until a page has none or an empty one.
				Bundle owned = service.getPurchases(API_VERSION, mPackageName, ITEM_TYPE_INAPP, continueToken);
				if (owned == null) {
					throw new ObvaNiaException(new ObvaNiaResult(BAD_RESPONSE, "No answer to getPurchases."), null);
				}
				int response = getResponseCode(owned);
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new ObvaNiaException(new ObvaNiaResult(response, "Error refreshing inventory."), null);
				}
				ArrayList<String> skus = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Purchase data and signatures pair up by index, so their sizes must match; the
				// sku list only has to be present.
				if (skus == null || data == null || signatures == null || data.size() != signatures.size()) {
					throw new ObvaNiaException(new ObvaNiaResult(BAD_RESPONSE, "Bad getPurchases answer."), null);
				}
				for (int i = 0; i < data.size(); i++) {
					// A JSONException here is caught below as BAD_RESPONSE, and the whole
					// inventory is dropped.
					inv.addPurchase(new VelritoPurchase(data.get(i), signatures.get(i)));
				}
				continueToken = owned.getString("INAPP_CONTINUATION_TOKEN");
			} while (continueToken != null && continueToken.length() > 0);
		} catch (RemoteException e) {
			// This includes the exception getService throws before setup, reported as -1001.
			throw new ObvaNiaException(new ObvaNiaResult(REMOTE_EXCEPTION, "RemoteException while refreshing inventory."), e);
		} catch (JSONException e) {
			throw new ObvaNiaException(new ObvaNiaResult(BAD_RESPONSE, "Bad purchase data."), e);
		}
		logDebug("Inventory: " + inv.getAllPurchases().size() + " owned.");
		return inv;
	}

	/**
	 * queryInventory on a thread; the listener gets the result on the main thread.
	 */
	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Success unless the query throws; on failure inv stays null, so listeners must
				// check the result first.
				ObvaNiaResult result = new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
				VelritoInventory inv = null;
				try {
					inv = queryInventory(false, null, null);
				} catch (ObvaNiaException e) {
					result = e.getResult();
				}
				// Copied to finals so the posted Runnable can capture them.
				final ObvaNiaResult finalResult = result;
				final VelritoInventory finalInv = inv;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(finalResult, finalInv);
					}
				});
			}
		}).start();
	}

	/**
	 * Opens Google Play's purchase screen for this sku; the answer comes back through handleActivityResult.
	 * @param payload given back as the purchase's developer payload
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		ObvaNiaResult result;
		try {
			// Runs on the calling thread; before setup connects, getService throws and the
			// listener gets -1001 at once.
			Bundle buy = getService().getBuyIntent(API_VERSION, mPackageName, sku, ITEM_TYPE_INAPP, payload);
			// A null bundle counts as BAD_RESPONSE; any other nonzero Play code reaches the
			// listener unchanged with no purchase.
			int response = buy == null ? BAD_RESPONSE : getResponseCode(buy);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				logDebug("getBuyIntent failed: " + response);
				listener.onIabPurchaseFinished(new ObvaNiaResult(response, "Unable to buy item."), null);
				return;
			}
			PendingIntent pendingIntent = buy.getParcelable("BUY_INTENT");
			if (pendingIntent == null) {
				listener.onIabPurchaseFinished(new ObvaNiaResult(BAD_RESPONSE, "No buy intent."), null);
				return;
			}
			// Stored just before the screen opens, so handleActivityResult accepts this request
			// code from here on.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			logDebug("Launching purchase of " + sku);
			// An empty fill-in Intent and three zero flag values leave the sender's intent as it
			// is.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
			return;
		} catch (IntentSender.SendIntentException e) {
			result = new ObvaNiaResult(SEND_INTENT_FAILED, "Failed to send intent.");
		} catch (RemoteException e) {
			result = new ObvaNiaResult(REMOTE_EXCEPTION, "RemoteException while launching purchase flow.");
		}
		// Reached only from the catches; clearing the listener keeps a late result from reaching
		// it.
		mPurchaseListener = null;
		listener.onIabPurchaseFinished(result, null);
	}

	/**
	 * Hands the purchase screen's answer to the purchase listener.
	 * @return false when the request code is not the purchase's
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// False for other request codes and when no purchase is pending, so the host can pass
		// every result through; a repeat result for the same purchase is ignored too.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before any callback so each purchase reports once, even if the listener starts a
		// new purchase.
		mPurchaseListener = null;
		// Cancel is checked before data, so a cancel with no data is still USER_CANCELLED (-1005).
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase result " + resultCode + "."), null);
			return true;
		}
		// No extras, or no RESPONSE_CODE in them, count as success; RESULT_OK with code 1 in the
		// extras reports "Problem purchasing item." with code 1.
		int response = data.getExtras() == null ? BILLING_RESPONSE_RESULT_OK : getResponseCode(data.getExtras());
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		// Both are needed to build the purchase; either one missing gives BAD_RESPONSE.
		if (purchaseData == null || signature == null) {
			listener.onIabPurchaseFinished(new ObvaNiaResult(BAD_RESPONSE, "Purchase data or signature missing."), null);
			return true;
		}
		try {
			VelritoPurchase purchase = new VelritoPurchase(purchaseData, signature);
			logDebug("Purchase successful: " + purchase.getSku());
			listener.onIabPurchaseFinished(new ObvaNiaResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			// true is still returned, since the result belonged to this purchase.
			listener.onIabPurchaseFinished(new ObvaNiaResult(BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase on a thread; the listener gets it on the main thread with the given code.
	 */
	public void consumeAsync(final VelritoPurchase purchase, final OnConsumeFinishedListener listener, final String code) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObvaNiaResult result;
				String token = purchase.getToken();
				// A null or empty token fails at once with MISSING_TOKEN (-1007) without a service
				// call; the listener still gets it on the main thread.
				if (token == null || token.length() == 0) {
					result = new ObvaNiaResult(MISSING_TOKEN, "Purchase has no token.");
				} else {
					try {
						// Play's answer becomes the result code, 0 when the item was consumed.
						int response = getService().consumePurchase(API_VERSION, mPackageName, token);
						result = new ObvaNiaResult(response, response == BILLING_RESPONSE_RESULT_OK ? "Successful consume of sku " + purchase.getSku() : "Error consuming sku " + purchase.getSku());
					} catch (RemoteException e) {
						result = new ObvaNiaResult(REMOTE_EXCEPTION, "RemoteException while consuming.");
					}
				}
				logDebug(result.toString());
				final ObvaNiaResult finalResult = result;
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// code is only carried through and handed back unchanged, so the caller
						// can match the callback to its request.
						listener.onConsumeFinished(purchase, finalResult, code);
					}
				});
			}
		}).start();
	}

	/** The bound service; a RemoteException before setup has connected one. */
	private IInAppBillingService getService() throws RemoteException {
		// Read once into a local so a disconnect on another thread cannot turn the checked value
		// null before it is returned.
		IInAppBillingService service = mService;
		if (service == null) {
			throw new RemoteException("Billing service not connected.");
		}
		return service;
	}

	/** "RESPONSE_CODE" of an answer; absent means OK. */
	private int getResponseCode(Bundle b) {
		// Integer and Long are both accepted, a Long narrowed to int; any other type, such as the
		// String "0", gives BAD_RESPONSE.
		Object o = b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			return (int) ((Long) o).longValue();
		}
		return BAD_RESPONSE;
	}

	private void logDebug(String msg) {
		// Silent unless enableDebugLogging(true) was called.
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}

	public interface OnIabSetupFinishedListener {
		/**
		 * Runs on the main thread from onServiceConnected, or on the calling thread when binding
		 * fails; a reconnect can call it again.
		 */
		void onIabSetupFinished(ObvaNiaResult result);
	}

	public interface QueryInventoryFinishedListener {
		/**
		 * inv is null whenever result is a failure.
		 */
		void onQueryInventoryFinished(ObvaNiaResult result, VelritoInventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		/**
		 * info is non-null only with a success result.
		 */
		void onIabPurchaseFinished(ObvaNiaResult result, VelritoPurchase info);
	}

	public interface OnConsumeFinishedListener {
		/**
		 * code is the value given to consumeAsync.
		 */
		void onConsumeFinished(VelritoPurchase purchase, ObvaNiaResult result, String code);
	}
}
