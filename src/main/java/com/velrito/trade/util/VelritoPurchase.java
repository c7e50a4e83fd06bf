package com.velrito.trade.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Google Play purchase: the purchase JSON and its signature.
 */
public class VelritoPurchase {
	private String mOrderId;
	private String mSku;
	private int mPurchaseState;
	private String mDeveloperPayload;
	private String mToken;
	private String mOriginalJson;
	private String mSignature;

	/**
	 * @param jsonPurchaseInfo the purchase data ("INAPP_PURCHASE_DATA")
	 * @param signature its signature ("INAPP_DATA_SIGNATURE")
	 */
	public VelritoPurchase(String jsonPurchaseInfo, String signature) throws JSONException {
		// Only JSON that can't be parsed throws; a missing field reads as an empty string or 0.
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		// A missing purchaseState reads as 0, which is purchased.
		mPurchaseState = o.optInt("purchaseState");
		mDeveloperPayload = o.optString("developerPayload");
		// Takes purchaseToken, else token, else an empty string when neither field is present.
		mToken = o.optString("purchaseToken", o.optString("token"));
		// Kept verbatim, because the signature covers exactly these bytes and re-serializing o
		// could change them.
		mOriginalJson = jsonPurchaseInfo;
		mSignature = signature;
	}

	public String getOrderId() {
		return mOrderId;
	}

	/** The product id. */
	public String getSku() {
		return mSku;
	}

	/** 0 purchased, 1 canceled, 2 refunded. */
	public int getPurchaseState() {
		return mPurchaseState;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/** The purchase token that consuming needs. */
	public String getToken() {
		return mToken;
	}

	public String getOriginalJson() {
		return mOriginalJson;
	}

	public String getSignature() {
		return mSignature;
	}
}
