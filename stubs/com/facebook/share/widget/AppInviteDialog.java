// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

/**
 * Starts an app invite as an activity for a result; invites nobody by itself. The result, sent
 * back by whoever plays the Facebook app, reaches the callback through CallbackManager.
 */
public class AppInviteDialog {
	/** Action of the invite request intent. */
	public static final String ACTION_APP_INVITE = "com.facebook.platform.APP_INVITE";
	/** Request code of an invite. */
	public static final int REQUEST_CODE = 64208;
	/** Request extras (strings; absent when not set). */
	public static final String EXTRA_APP_LINK_URL = "app_link_url";
	public static final String EXTRA_PREVIEW_IMAGE_URL = "preview_image_url";

	/** The outcome of a sent invite. */
	public static class Result {
	}

	private final Activity activity;
	private FacebookCallback<Result> callback;

	public AppInviteDialog(Activity activity) {
		this.activity = activity;
	}

	/** Keeps callback in callbackManager under REQUEST_CODE. */
	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<Result> callback) {
		this.callback = callback;
		callbackManager.register(REQUEST_CODE, callback,
				new CallbackManager.ResultReader<Result>() {
					@Override
					public Result read(Intent data) {
						return new Result();
					}
				});
	}

	/**
	 * Starts the invite activity for REQUEST_CODE with the content as extras. When nothing can
	 * take it, the registered callback gets onError.
	 */
	public void show(AppInviteContent content) {
		Intent intent = new Intent(ACTION_APP_INVITE);
		if (content.getApplinkUrl() != null) {
			intent.putExtra(EXTRA_APP_LINK_URL, content.getApplinkUrl());
		}
		if (content.getPreviewImageUrl() != null) {
			intent.putExtra(EXTRA_PREVIEW_IMAGE_URL, content.getPreviewImageUrl());
		}
		try {
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(new FacebookException("Facebook invite could not be started"));
			}
		}
	}
}
