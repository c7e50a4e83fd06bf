/*
 * Writes messages to logcat at debug level under the tag RonDebugHelper.
 */
package com.valvivik.sszh;

import android.util.Log;

/**
 * 调试日志
 */
public class RonDebugHelper {

	public static void log(String msg) {
		Log.d("RonDebugHelper", msg);
	}
}
