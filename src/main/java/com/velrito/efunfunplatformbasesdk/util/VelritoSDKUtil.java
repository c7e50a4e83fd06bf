package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

/**
 * SDK工具方法
 */
public class VelritoSDKUtil {

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * 保存的登录用户为游客（state "1"）时返回"YES"，否则"NO"
	 */
	public static String isGuest(Context context) {
		String state = context.getSharedPreferences("velrito",
				Context.MODE_PRIVATE).getString("loginState", "");
		// A missing loginState reads as "" and, like any value but "1", yields "NO".
		return "1".equals(state) ? "YES" : "NO";
	}

	/**
	 * 机器码：设备的ANDROID_ID，设备没有时为""
	 */
	public static String getMachineCode(Context context) {
		String androidId = VelritoConfig.getAndroidId(context);
		return androidId == null ? "" : androidId;
	}

	public static boolean checkNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no network, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Reading the id needs the phone-state permission; without it the SecurityException
			// gives "", as a null id does.
			String imei = tm.getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static void sendMsg(Context context, String content) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", content);
		context.startActivity(intent);
	}

	public static void shareLine(Context context, String content) {
		// Uri.encode escapes the text so spaces and symbols survive in the path.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("line://msg/text/"
				+ Uri.encode(content)));
		context.startActivity(intent);
	}
}
