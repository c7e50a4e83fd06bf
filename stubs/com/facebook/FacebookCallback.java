// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook;

/** Receives the outcome of a login, share or invite. */
public interface FacebookCallback<T> {
	void onSuccess(T result);

	void onCancel();

	void onError(FacebookException error);
}
