/*
 * Info and debug output follow one static switch shared by all callers, while error output ignores
 * it.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.util.Log;

/**
 * 日志：i、d 只在开发模式下输出，e 总是输出
 */
public class VelritoLog {

	/**
	 * Starts on, so output appears until setInDevelope(false) is called.
	 */
	private static boolean inDevelope = true;

	public static void setInDevelope(boolean develope) {
		inDevelope = develope;
	}

	public static void i(String tag, String msg) {
		if (inDevelope) {
			Log.i(tag, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (inDevelope) {
			Log.d(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
}
