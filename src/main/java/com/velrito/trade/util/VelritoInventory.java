package com.velrito.trade.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The items the user owns, by sku.
 */
public class VelritoInventory {
	/**
	 * Keyed by sku, so a second purchase of the same sku replaces the first; insertion order is
	 * kept for getAllPurchases.
	 */
	private Map<String, VelritoPurchase> mPurchases = new LinkedHashMap<String, VelritoPurchase>();

	/** The purchase of this sku, null when it is not owned. */
	public VelritoPurchase getPurchase(String sku) {
		return mPurchases.get(sku);
	}

	public List<VelritoPurchase> getAllPurchases() {
		// A new list: changing it leaves the inventory as it is.
		return new ArrayList<VelritoPurchase>(mPurchases.values());
	}

	void addPurchase(VelritoPurchase p) {
		mPurchases.put(p.getSku(), p);
	}
}
