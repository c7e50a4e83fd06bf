// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

/**
 * Starts a share as an activity for a result; posts nothing by itself. The result, sent back by
 * whoever plays the Facebook app, reaches the callback through CallbackManager.
 */
public class ShareDialog {
	/** Action of the share request intent. */
	public static final String ACTION_SHARE = "com.facebook.platform.SHARE";
	/** Request code of a share. */
	public static final int REQUEST_CODE = 64207;
	/** Request extras of a link share (strings; absent when not set). */
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_DESCRIPTION = "description";
	public static final String EXTRA_LINK = "link";
	public static final String EXTRA_PICTURE = "picture";
	/** Request extra of a photo share: the number of photos (int). */
	public static final String EXTRA_PHOTO_COUNT = "photo_count";
	/** Result extra: the new post's id. */
	public static final String EXTRA_POST_ID = "post_id";

	private final Activity activity;
	private FacebookCallback<Sharer.Result> callback;

	public ShareDialog(Activity activity) {
		this.activity = activity;
	}

	/** Keeps callback in callbackManager under REQUEST_CODE; RESULT_OK reads "post_id". */
	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<Sharer.Result> callback) {
		this.callback = callback;
		callbackManager.register(REQUEST_CODE, callback,
				new CallbackManager.ResultReader<Sharer.Result>() {
					@Override
					public Sharer.Result read(Intent data) {
						return new Sharer.Result(
								data == null ? null : data.getStringExtra(EXTRA_POST_ID));
					}
				});
	}

	/**
	 * Starts the share activity for REQUEST_CODE with the content as extras. When nothing can
	 * take it, the registered callback gets onError.
	 */
	public void show(ShareContent content) {
		Intent intent = new Intent(ACTION_SHARE);
		if (content instanceof ShareLinkContent) {
			ShareLinkContent link = (ShareLinkContent) content;
			putIfSet(intent, EXTRA_TITLE, link.getContentTitle());
			putIfSet(intent, EXTRA_DESCRIPTION, link.getContentDescription());
			putIfSet(intent, EXTRA_LINK, link.getContentUrl());
			putIfSet(intent, EXTRA_PICTURE, link.getImageUrl());
		} else if (content instanceof SharePhotoContent) {
			// Only the count is sent; the real dialog passes the photos themselves.
			intent.putExtra(EXTRA_PHOTO_COUNT, ((SharePhotoContent) content).getPhotos().size());
		} else {
			throw new FacebookException("Unsupported share content: " + content);
		}
		try {
			// Links get no web fallback, unlike the real dialog, which shows a web dialog when the
			// Facebook app is missing.
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(new FacebookException("Facebook share could not be started"));
			}
		}
	}

	private static void putIfSet(Intent intent, String name, Object value) {
		if (value != null) {
			intent.putExtra(name, value.toString());
		}
	}
}
