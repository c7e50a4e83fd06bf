/*
 * Reads the device's ANDROID_ID from secure settings; it may be null, which getMachineCode turns
 * into an empty string.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.provider.Settings;

/**
 * 设备配置信息
 */
public class VelritoConfig {

	public static String getAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
