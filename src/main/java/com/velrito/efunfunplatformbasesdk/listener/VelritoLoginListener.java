/*
 * Callback for a finished login, receiving the user and the server together in one call.
 */
package com.velrito.efunfunplatformbasesdk.listener;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

public interface VelritoLoginListener {
	void onLoginResult(VelritoUser user, VelritoServerInfo serverInfo);
}
