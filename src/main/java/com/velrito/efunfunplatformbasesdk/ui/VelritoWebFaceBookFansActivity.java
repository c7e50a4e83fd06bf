/*
 * Loads the address from the "pageUrl" extra with JavaScript on, and any click closes the page.
 * Closing reports 0 to the platform's page-close listener once, however often finish is called.
 * Subclasses can override getPageUrl and onPageClosed to change the address or the notice.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.view.annotation.ContentViewInject;
import com.velrito.view.annotation.ViewInject;

/**
 * 内嵌HTML页：显示"pageUrl"，关闭时通知页面关闭监听
 */
@ContentViewInject(name = "velrito_web_layout")
public class VelritoWebFaceBookFansActivity extends VelritoBaseView {

	@ViewInject(name = "eff_webview")
	private WebView eff_webview;

	@ViewInject(name = "eff_web_back", onClick = "onClick")
	private Button eff_web_back;

	@Override
	public void init() {
		super.init();
		eff_webview.getSettings().setJavaScriptEnabled(true);
		// Without a WebViewClient, followed links would open outside the app; the default client
		// keeps them in this view.
		eff_webview.setWebViewClient(new WebViewClient());
		eff_webview.loadUrl(getPageUrl());
	}

	/**
	 * 要显示的页面地址
	 */
	protected String getPageUrl() {
		return getIntent().getStringExtra("pageUrl");
	}

	/**
	 * 页面关闭
	 */
	protected void onPageClosed() {
		VelritoBasePlatform.getInstance().getPageCloseListener().onPageClosed(0);
	}

	@Override
	public void finish() {
		// 只在第一次关闭时通知（velritoExit会再次关闭已关闭的界面）
		boolean closed = isFinishing();
		// isFinishing is read before super.finish, after which it is true, so the first close
		// still notifies.
		super.finish();
		if (!closed) {
			onPageClosed();
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		finish();
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
