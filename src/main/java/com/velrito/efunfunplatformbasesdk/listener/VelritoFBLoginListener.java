/*
 * Callback for a Facebook login result with a logged-in flag and user id.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBLoginListener {
	void onFbLoginResult(boolean isLogined, String userid);
}
