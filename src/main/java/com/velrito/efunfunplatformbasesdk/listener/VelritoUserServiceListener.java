/*
 * Single-method callback carrying a result code, a message text and the related server info.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

public interface VelritoUserServiceListener {
	void onUserServiceResult(int resultCode, String message, VelritoServerInfo serverInfo);
}
