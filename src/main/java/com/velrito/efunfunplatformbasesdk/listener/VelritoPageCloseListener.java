/*
 * Told which page closed; the pay index page passes PAY_PAGE_CLOSED, which is 1.
 */
package com.velrito.efunfunplatformbasesdk.listener;

public interface VelritoPageCloseListener {
	void onPageClosed(int pagCode);
}
