/*
 * Activity with no layout that shows a Facebook dialog as soon as it starts and closes once the
 * dialog answers. init creates the CallbackManager before show, and onActivityResult forwards
 * results to it; the callback() object turns success into report(true) and cancel or error into
 * report(false). Subclasses change the dialog by overriding show and the listener by overriding
 * report.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.net.Uri;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * facebook链接分享：无布局，显示分享对话框，结果回报给平台的分享监听，然后关闭
 */
public class VelritoFacebookLinkShareActivity extends VelritoBaseView {
	protected CallbackManager callbackManager;

	@Override
	public void init() {
		// Must exist before show registers the dialog callback and before onActivityResult
		// forwards anything to it.
		callbackManager = CallbackManager.Factory.create();
		show();
	}

	/**
	 * 显示对话框
	 */
	protected void show() {
		ShareDialog shareDialog = new ShareDialog(this);
		shareDialog.registerCallback(callbackManager,
				this.<Sharer.Result> callback());
		shareDialog.show(getContent());
	}

	/**
	 * 分享的内容：extras title, description, link, picture
	 */
	protected ShareContent getContent() {
		Intent i = getIntent();
		String link = i.getStringExtra("link");
		String picture = i.getStringExtra("picture");
		// A missing link or picture extra becomes a null Uri instead of being passed to Uri.parse.
		return new ShareLinkContent.Builder()
				.setContentTitle(i.getStringExtra("title"))
				.setContentDescription(i.getStringExtra("description"))
				.setContentUrl(link == null ? null : Uri.parse(link))
				.setImageUrl(picture == null ? null : Uri.parse(picture))
				.build();
	}

	/**
	 * 回报结果
	 */
	protected void report(boolean success) {
		VelritoBasePlatform.getInstance().getFbShareListener()
				.onShareCallBack(success);
	}

	protected <T> FacebookCallback<T> callback() {
		return new FacebookCallback<T>() {
			@Override
			public void onSuccess(T result) {
				// finish comes before report, so the activity is already closing when the listener
				// runs.
				finish();
				report(true);
			}

			@Override
			public void onCancel() {
				finish();
				report(false);
			}

			@Override
			public void onError(FacebookException error) {
				finish();
				report(false);
			}
		};
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * No action is injected here, so both result hooks stay empty.
	 */
	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}
}
