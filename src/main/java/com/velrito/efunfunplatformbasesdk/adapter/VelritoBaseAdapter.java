/*
 * Base list adapter that keeps the context and the screen size given at construction and offers
 * helpers that resize item views.
 */
package com.velrito.efunfunplatformbasesdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * 列表适配器基类，height、width为屏幕高宽
 */
public abstract class VelritoBaseAdapter extends BaseAdapter {

	protected Context context;
	protected int height;
	protected int width;

	/**
	 * Parameters come height before width, the reverse order of setViewLayoutParams.
	 */
	public VelritoBaseAdapter(Context context, int height, int width) {
		this.context = context;
		this.height = height;
		this.width = width;
	}

	protected abstract void setVertical();

	protected abstract void setLandScape();

	protected void setViewLayoutParams(View view, int width, int height) {
		// Edits the view's current LayoutParams in place, then sets them back so the new size is
		// applied.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = width;
		params.height = height;
		view.setLayoutParams(params);
	}

	/**
	 * 设置正方形控件，用高做边长
	 */
	protected void setViewLayoutByHeight(View view, int height) {
		setViewLayoutParams(view, height, height);
	}
}
