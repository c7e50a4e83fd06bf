/*
 * Told whether the Facebook app invite succeeded; cancel and error both give false.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBAppInviteListener {
	void onAppInviteCallBack(boolean success);
}
