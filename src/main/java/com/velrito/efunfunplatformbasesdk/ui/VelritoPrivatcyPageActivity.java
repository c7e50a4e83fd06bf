/*
 * The page issues no requests, so both request callbacks are empty; its web view and back button
 * are bound by name through the injection annotations and used in init and onClick.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.velrito.core.Form;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 隐私条款页面：显示velrito_privacy_url的网页，返回关闭
 */
@ContentViewInject(name = "velrito_privacy_layout")
public class VelritoPrivatcyPageActivity extends VelritoBaseView {

	@ViewInject(name = "eff_webview")
	private WebView eff_webview;
	@ViewInject(name = "eff_back", onClick = "onClick")
	private Button eff_back;

	@Override
	public void init() {
		super.init();
		eff_webview.loadUrl(getResString("velrito_privacy_url"));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Clicks on other views only reach the base handler.
		if (v == eff_back) {
			finish();
		}
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
