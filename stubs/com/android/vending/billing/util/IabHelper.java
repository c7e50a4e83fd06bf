// Stand-in for Google Play in-app billing (the IabHelper that MainActivity uses), answering unpaid unless a test calls IabHelper.offerForTest.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play billing as MainActivity calls it. Nothing is on sale and nothing is owned,
 * so setup and purchases answer 3 (billing unavailable), until a test offers a sku.
 * Listeners are called at once, on the caller's thread.
 */
public class IabHelper {
	private static final int BILLING_UNAVAILABLE = 3;
	private static final int ITEM_NOT_OWNED = 8;

	/** sku -> price of what a test offers; sku -> purchase of what is owned. */
	private static final Map<String, String> sOffers = new HashMap<String, String>();
	private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
	private static int sOrderCount = 0;

	private boolean mDebugLog = false;
	private String mDebugTag = "IabHelper";

	/**
	 * The key is ignored, so no purchase is signature-checked; the real helper verifies each
	 * purchase with it.
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
	}

	/**
	 * The test hook: Google Play now sells this sku at this price (setup succeeds, a purchase of it
	 * succeeds and is owned until consumed). A null sku withdraws every offer and purchase.
	 */
	public static synchronized void offerForTest(String sku, String price) {
		if (sku == null) {
			sOffers.clear();
			sOwned.clear();
		} else {
			sOffers.put(sku, price);
		}
	}

	public void enableDebugLogging(boolean enable, String tag) {
		mDebugLog = enable;
		mDebugTag = tag;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		IabResult result;
		synchronized (IabHelper.class) {
			result = sOffers.isEmpty() ? new IabResult(BILLING_UNAVAILABLE, "Billing service unavailable on device.") : new IabResult(0, "Setup successful.");
		}
		log(result.toString());
		listener.onIabSetupFinished(result);
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), inventory(true));
	}

	/**
	 * What is owned and, with querySkuDetails, the details of every offered sku.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// moreSkus is ignored, while the real helper asks Google Play for those skus' details.
		return inventory(querySkuDetails);
	}

	private Inventory inventory(boolean querySkuDetails) {
		Inventory inv = new Inventory();
		synchronized (IabHelper.class) {
			inv.mPurchases.putAll(sOwned);
			if (querySkuDetails) {
				for (Map.Entry<String, String> e : sOffers.entrySet()) {
					inv.mSkuDetails.put(e.getKey(), new SkuDetails(e.getValue()));
				}
			}
		}
		return inv;
	}

	/**
	 * There is no setup check or purchase screen here; the real helper throws
	 * IllegalStateException before setup.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		Purchase purchase = null;
		synchronized (IabHelper.class) {
			if (sOffers.containsKey(sku)) {
				sOrderCount++;
				try {
					JSONObject json = new JSONObject();
					json.put("orderId", "TEST." + sOrderCount);
					json.put("productId", sku);
					json.put("purchaseState", 0);
					json.put("developerPayload", payload);
					json.put("purchaseToken", "token." + sOrderCount);
					purchase = new Purchase(sku, payload, json.toString(), "");
					sOwned.put(sku, purchase);
				} catch (JSONException e) {
					purchase = null;
				}
			}
		}
		IabResult result = purchase != null ? new IabResult(0, "Success") : new IabResult(BILLING_UNAVAILABLE, "Unable to buy item.");
		log(result.toString());
		listener.onIabPurchaseFinished(result, purchase);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
		boolean consumed;
		synchronized (IabHelper.class) {
			consumed = sOwned.remove(purchase.getSku()) != null;
		}
		IabResult result = consumed ? new IabResult(0, "Successful consume of sku " + purchase.getSku()) : new IabResult(ITEM_NOT_OWNED, "Item not owned.");
		log(result.toString());
		listener.onConsumeFinished(purchase, result);
	}

	/** The stand-in starts no activity: no result is its. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}

	private void log(String msg) {
		if (mDebugLog) {
			Log.d(mDebugTag, msg);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
