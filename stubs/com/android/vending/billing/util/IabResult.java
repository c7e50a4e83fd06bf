// Stand-in for Google Play in-app billing (the IabHelper that MainActivity uses), answering unpaid unless a test calls IabHelper.offerForTest.
package com.android.vending.billing.util;

/**
 * The outcome of a billing call: a response code (0 is success) and a message.
 */
public class IabResult {
	private int mResponse;
	private String mMessage;

	/**
	 * The real class also has getMessage; this one does not.
	 */
	IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		return mResponse == 0;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response " + mResponse + ")";
	}
}
