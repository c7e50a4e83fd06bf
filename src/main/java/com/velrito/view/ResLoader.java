/*
 * Looks up drawables and colors by resource name at runtime, resolving each name to an id in the
 * app's own package and using the context's theme.
 */
package com.velrito.view;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 按名称读取资源
 */
public class ResLoader {

	/**
	 * getIdentifier yields 0 for an unknown name, and the lookup with id 0 then throws
	 * Resources.NotFoundException.
	 */
	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(
				context.getResources().getIdentifier(name, "drawable",
						context.getPackageName()), context.getTheme());
	}

	public static int getColor(Context context, String name) {
		return context.getResources().getColor(
				context.getResources().getIdentifier(name, "color",
						context.getPackageName()), context.getTheme());
	}
}
