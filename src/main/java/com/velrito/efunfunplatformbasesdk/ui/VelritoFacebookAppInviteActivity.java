/*
 * Follows the link-share activity flow but shows the Facebook app invite dialog instead, and sends
 * the result to the platform's invite listener rather than the share listener.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.widget.AppInviteDialog;

/**
 * facebook邀请好友：extras appLinkUrl, previewImageUrl；结果回报给平台的邀请监听，然后关闭
 */
public class VelritoFacebookAppInviteActivity extends
		VelritoFacebookLinkShareActivity {

	@Override
	protected void show() {
		AppInviteDialog inviteDialog = new AppInviteDialog(this);
		// Registered on the inherited callbackManager so the base onActivityResult forwards the
		// dialog's result to this callback.
		inviteDialog.registerCallback(callbackManager,
				this.<AppInviteDialog.Result> callback());
		inviteDialog.show(new AppInviteContent.Builder()
				.setApplinkUrl(getIntent().getStringExtra("appLinkUrl"))
				.setPreviewImageUrl(getIntent().getStringExtra("previewImageUrl"))
				.build());
	}

	@Override
	protected void report(boolean success) {
		VelritoBasePlatform.getInstance().getFbAppInviteListener()
				.onAppInviteCallBack(success);
	}
}
