package com.velrito.trade.util;

/**
 * The outcome of a billing call: Google Play's response code (0 is success) and a message.
 */
public class ObvaNiaResult {
	private int mResponse;
	private String mMessage;

	public ObvaNiaResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() {
		return mResponse;
	}

	public boolean isSuccess() {
		// Only 0 counts as success. Google Play's positive codes and this helper's negative codes
		// are all failures.
		return mResponse == ObvaNiaUtil.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		// For example, "ObvaNiaResult: User canceled. (response -1005)".
		return "ObvaNiaResult: " + mMessage + " (response " + mResponse + ")";
	}
}
