/*
 * Told whether the Facebook link share succeeded; cancel and error both give false.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoFBShareListener {
	void onShareCallBack(boolean success);
}
