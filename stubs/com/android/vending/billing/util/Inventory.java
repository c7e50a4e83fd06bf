// Stand-in for Google Play in-app billing (the IabHelper that MainActivity uses), answering unpaid unless a test calls IabHelper.offerForTest.
package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Owned purchases and product details, by sku.
 */
public class Inventory {
	Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();
	Map<String, SkuDetails> mSkuDetails = new HashMap<String, SkuDetails>();

	/** null when the sku is not owned. */
	public Purchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	/** null when the sku is not on sale. */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuDetails.get(sku);
	}
}
