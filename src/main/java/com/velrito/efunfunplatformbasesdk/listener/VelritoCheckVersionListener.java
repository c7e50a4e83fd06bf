/*
 * Receives the version check code 200, 300 or 400; the flag is true only for 200.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoCheckVersionListener {
	void onCheckVersionResult(int resultCode, boolean is_success);
}
