/*
 * Single-method callback carrying an int code and a string parameter.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBListener {
	void onReturnParam(int code, String param);
}
