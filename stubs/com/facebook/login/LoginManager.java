// Stand-in for the Facebook SDK, a sign-in service that is not rebuilt here.
package com.facebook.login;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts a login as an activity for a result; signs nobody in by itself. The result, sent back
 * by whoever plays the Facebook app, reaches the callback through CallbackManager.
 */
public class LoginManager {
	/** Action of the login request intent. */
	public static final String ACTION_LOGIN = "com.facebook.platform.LOGIN";
	/** Request code of a login. */
	public static final int REQUEST_CODE = 64206;
	/** Request extra: the asked permissions (ArrayList of String). */
	public static final String EXTRA_PERMISSIONS = "permissions";
	/** Result extra: the signed-in user's id. */
	public static final String EXTRA_USER_ID = "user_id";

	private static final LoginManager INSTANCE = new LoginManager();

	private FacebookCallback<LoginResult> callback;

	private LoginManager() {
	}

	public static LoginManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Keeps callback in callbackManager under REQUEST_CODE. A RESULT_OK makes a token from the
	 * "user_id" extra (null when absent), makes it current when the id is not blank, and passes
	 * it on in a LoginResult.
	 */
	public void registerCallback(CallbackManager callbackManager,
			FacebookCallback<LoginResult> callback) {
		this.callback = callback;
		callbackManager.register(REQUEST_CODE, callback,
				new CallbackManager.ResultReader<LoginResult>() {
					@Override
					public LoginResult read(Intent data) {
						String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
						AccessToken token = new AccessToken(userId);
						if (userId != null && userId.trim().length() > 0) {
							AccessToken.setCurrentAccessToken(token);
						}
						return new LoginResult(token);
					}
				});
	}

	/**
	 * Starts the login activity for REQUEST_CODE. When nothing can take it, the registered
	 * callback gets onError.
	 */
	public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
		Intent intent = new Intent(ACTION_LOGIN);
		intent.putStringArrayListExtra(EXTRA_PERMISSIONS, permissions == null
				? new ArrayList<String>() : new ArrayList<String>(permissions));
		try {
			// There is no web fallback here, unlike the real SDK, which logs in through a web
			// dialog when the Facebook app is missing.
			activity.startActivityForResult(intent, REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			if (callback != null) {
				callback.onError(new FacebookException("Facebook login could not be started"));
			}
		}
	}

	/** Clears the current token. */
	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
