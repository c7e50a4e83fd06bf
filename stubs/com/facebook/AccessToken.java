// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook;

/** A signed-in Facebook user's token; only the user id is kept. */
public class AccessToken {
	private static AccessToken current;

	private final String userId;

	/** A token for the given user id (may be null). */
	public AccessToken(String userId) {
		this.userId = userId;
	}

	/** The token of the signed-in user, or null when nobody is signed in. */
	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	/** Sets (or, with null, clears) the signed-in user's token. */
	public static void setCurrentAccessToken(AccessToken token) {
		current = token;
	}

	public String getUserId() {
		return userId;
	}

	@Override
	public String toString() {
		return "AccessToken{userId=" + userId + "}";
	}
}
