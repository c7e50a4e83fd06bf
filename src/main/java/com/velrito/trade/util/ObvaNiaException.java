package com.velrito.trade.util;

/**
 * A billing call that failed, with its result.
 */
public class ObvaNiaException extends Exception {
	private static final long serialVersionUID = 1L;

	private ObvaNiaResult mResult;

	public ObvaNiaException(ObvaNiaResult result, Throwable cause) {
		// The message is the result's text, for example "ObvaNiaResult: Bad purchase data.
		// (response -1002)".
		super(result.toString(), cause);
		mResult = result;
	}

	public ObvaNiaResult getResult() {
		return mResult;
	}
}
