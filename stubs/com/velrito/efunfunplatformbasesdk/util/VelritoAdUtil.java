// Stand-in for the ad-tracking service: it only logs the event through VelritoLog.
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

public class VelritoAdUtil {

	private static final VelritoAdUtil instance = new VelritoAdUtil();

	public static VelritoAdUtil getInstance() {
		return instance;
	}

	public void sendAdRequest(Context context) {
		VelritoLog.e("VelritoAdUtil", "ad request: " + context.getPackageName());
	}
}
