// Stand-in for Google Play in-app billing (the IabHelper that MainActivity uses), answering unpaid unless a test calls IabHelper.offerForTest.
package com.android.vending.billing.util;

/**
 * A purchase of one sku.
 */
public class Purchase {
	private String mSku;
	private String mDeveloperPayload;
	private String mOriginalJson;
	private String mSignature;

	/**
	 * Unlike the real class, this offers no getToken.
	 */
	Purchase(String sku, String developerPayload, String originalJson, String signature) {
		mSku = sku;
		mDeveloperPayload = developerPayload;
		mOriginalJson = originalJson;
		mSignature = signature;
	}

	public String getSku() {
		return mSku;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/** The purchase JSON (orderId, productId, purchaseState, developerPayload, purchaseToken). */
	public String getOriginalJson() {
		return mOriginalJson;
	}

	/** The stand-in signs nothing: "". */
	public String getSignature() {
		return mSignature;
	}

	@Override
	public String toString() {
		return "Purchase: " + mOriginalJson;
	}
}
