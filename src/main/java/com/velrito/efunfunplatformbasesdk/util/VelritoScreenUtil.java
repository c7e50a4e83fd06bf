/*
 * Sizes views and margins as shares of a screen width and height fixed at construction. Each
 * setter edits the view's current layout params and sets them back so the change is applied;
 * results are truncated, so 0.5 of 1081 pixels gives 540.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕适配：按屏幕宽高的比例设置控件大小和边距
 */
public class VelritoScreenUtil {

	private int screenWidth;
	private int screenHeight;

	public VelritoScreenUtil(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setViewLayoutParams(View view, float widthShare, float heightShare) {
		// The view must already have layout params, as they are edited without a null check.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) (screenWidth * widthShare);
		params.height = (int) (screenHeight * heightShare);
		view.setLayoutParams(params);
	}

	public void setViewLayoutWidth(View view, float widthShare) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = (int) (screenWidth * widthShare);
		view.setLayoutParams(params);
	}

	public void setViewLayoutHeight(View view, float heightShare) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.height = (int) (screenHeight * heightShare);
		view.setLayoutParams(params);
	}

	/**
	 * 设置边距：side 1 为上边距（屏幕高的比例），3 为左边距（屏幕宽的比例）
	 */
	public void setViewLayoutMagin(View view, float share, int side) {
		// The params must support margins or the cast fails; sides other than 1 and 3 change
		// nothing.
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
		if (side == 1) {
			params.topMargin = (int) (screenHeight * share);
		} else if (side == 3) {
			params.leftMargin = (int) (screenWidth * share);
		}
		view.setLayoutParams(params);
	}
}
