// Stand-in for the ad-tracking service: it only logs the events through VelritoLog.
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

public class VelritoAdUtilNew {

	private static final VelritoAdUtilNew instance = new VelritoAdUtilNew();

	public static VelritoAdUtilNew getInstance() {
		return instance;
	}

	public void doVelritoBasePlatformLogin(Context context, String value) {
		VelritoLog.e("VelritoAdUtilNew", "login event: " + value);
	}

	public void doVelritoGooglePayActivityPurchase(Context context, String value) {
		VelritoLog.e("VelritoAdUtilNew", "purchase event: " + value);
	}
}
