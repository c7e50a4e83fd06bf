/*
 * Runs a Facebook login and reports the outcome to the platform's Facebook login listener, then
 * closes itself. onCreate checks the platform's login state. If the user is already logged in, it
 * reports success at once with the current token's user id. Otherwise it registers a callback and
 * starts the login. The login result returns through onActivityResult into the CallbackManager,
 * which invokes that callback.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import android.content.Intent;
import android.os.Bundle;

import com.velrito.core.Form;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class VelritoFacebookLoginActivity extends VelritoBaseView {
	/**
	 * An empty list, so the login request itself names no publish permissions.
	 */
	public static final List<String> PERMISSION = Arrays.asList();
	private CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a user who is not logged in gets a callback registered and a login started. The
		// other branch never creates callbackManager.
		if (!VelritoBasePlatform.getInstance().isFbLogined()) {
			FbRegisterCallback();
			LoginManager.getInstance().logInWithPublishPermissions(this,
					PERMISSION);
		} else {
			showToast(" Facebook has logged on ");
			finish();
			VelritoBasePlatform.getInstance().getfBLoginListener().onFbLoginResult(true,
					VelritoBasePlatform.getInstance().getCurAccessTokenFB().getUserId());
		}

	}

	private void FbRegisterCallback() {
		callbackManager = CallbackManager.Factory.create();
		VelritoBasePlatform.getInstance().registerCallbackFB(callbackManager,
				new FacebookCallback<LoginResult>() {
					// The flag is shared by all callback methods. It starts false and becomes true
					// only after a success with a non-blank user id, so cancel and error always
					// report false with a null id.
					Boolean flag = false;

					@Override
					public void onSuccess(LoginResult loginResult) {
						if (loginResult == null
								|| loginResult.getAccessToken() == null) {
							finish();
							VelritoBasePlatform
									.getInstance()
									.getfBLoginListener()
									.onFbLoginResult(flag, null);
							return;
						}
						String uid = loginResult.getAccessToken().getUserId();
						// Trimming means an id of only spaces counts as missing and is reported as
						// a failure.
						if (uid == null || uid.trim().equals("")) {
							finish();
							VelritoBasePlatform
									.getInstance()
									.getfBLoginListener()
									.onFbLoginResult(flag, null);
							return;
						}
						flag = true;
						finish();
						VelritoBasePlatform.getInstance().getfBLoginListener()
								.onFbLoginResult(flag, uid);

					}

					@Override
					public void onCancel() {
						VelritoBasePlatform.getInstance().getfBLoginListener()
								.onFbLoginResult(flag, null);
						finish();
					}

					@Override
					public void onError(FacebookException exception) {
						VelritoBasePlatform.getInstance().getfBLoginListener()
								.onFbLoginResult(flag, null);
						finish();
					}

					private void showAlert() {
						VelritoBasePlatform.getInstance().getfBLoginListener()
								.onFbLoginResult(flag, null);
						finish();
					}
				});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the CallbackManager so the Facebook SDK can call the registered
		// callback. This relies on FbRegisterCallback having created callbackManager first.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void requestSuccess(Form form) {
	}

	@Override
	public void requestFail(Form form) {
	}

}
