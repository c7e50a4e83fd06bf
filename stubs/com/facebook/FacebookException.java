// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook;

/** An error reported by Facebook. */
public class FacebookException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public FacebookException(String message) {
		super(message);
	}
}
