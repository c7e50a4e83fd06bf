/*
 * Single-method callback carrying a result code and a picture URL string.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBPictureListener {
	void onReturnUrl(int code, String url);
}
