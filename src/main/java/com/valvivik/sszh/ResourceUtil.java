/*
 * Looks up string and array resource ids by name in the app's own package; getIdentifier returns 0
 * when no such resource exists.
 */
package com.valvivik.sszh;

import android.content.Context;

/**
 * 按名称取资源id
 */
public class ResourceUtil {

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}

	public static int getArrayId(Context context, String name) {
		return context.getResources().getIdentifier(name, "array", context.getPackageName());
	}
}
