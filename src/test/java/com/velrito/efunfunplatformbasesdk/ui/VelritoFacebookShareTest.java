/*
 * Tests Facebook link share, app invite and photo share, started through MainActivity and
 * VelritoBasePlatform, with the test answering each Facebook request by hand through answer. setUp
 * clears the session, starts and verifies MainActivity, and discards the activity that
 * verification started. Whether a login screen comes first depends on the token set through
 * AccessToken.setCurrentAccessToken. Link shares report to Unity as EfShareCallbackTw with 1 or 0,
 * while invites and photo shares report to a callback whose outcomes collect in results.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.unity3d.player.UnityPlayer;
import com.valvivik.sszh.MainActivity;
import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Facebook的链接分享、邀请、图片分享：经MainActivity打开，测试扮演Facebook应用 */
@RunWith(RobolectricTestRunner.class)
public class VelritoFacebookShareTest {
	/**
	 * The base URL that each test joins with a path.
	 */
	static final String U = "https://apps.gameportal.example/";
	private MainActivity main;
	/**
	 * The outcomes passed to the invite and photo-share callbacks, in call order.
	 */
	private final List<Boolean> results = new ArrayList<Boolean>();

	@Before
	public void setUp() throws Exception {
		// The token is set through a static call, so any session left by an earlier test is
		// cleared first.
		AccessToken.setCurrentAccessToken(null);
		main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		// Discards the activity that verification started, so that openNext later returns the
		// share-flow screens.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // VelritoAdAndVersionActivity
	}

	@After
	public void tearDown() {
		VelritoDevice.server.stop();
	}

	/** Plays the Facebook app: answers the screen's request and returns that request. */
	public static Intent answer(Activity screen, int resultCode, Intent data) {
		// Only the screen's next started-for-result intent is answered; a screen that started none
		// makes this line throw.
		Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
		shadowOf(screen).receiveResult(request, resultCode, data);
		return request;
	}

	@Test
	public void linkShareWithSessionSendsDoneToUnity() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("fb100"));
		main.VelritoFbShareAction("Title", "Desc", U + "s", U + "p.png");
		Activity share = VelritoDevice.openNext();
		// A post id in the result marks the share as done.
		Intent request = answer(share, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "p1"));
		assertEquals(Arrays.asList(ShareDialog.ACTION_SHARE, "Title", "Desc", U + "s", U + "p.png"),
				Arrays.asList(request.getAction(), request.getStringExtra("title"),
						request.getStringExtra("description"), request.getStringExtra("link"),
						request.getStringExtra("picture")));
		assertTrue(share.isFinishing());
		assertEquals(Arrays.asList("RgOne.EfShareCallbackTw(1)"), UnityPlayer.MESSAGES);
	}

	@Test
	public void aSessionMadeBeforeTheLoginScreenOpensIsUsed() throws Exception {
		main.VelritoFbShareAction("T", "D", U + "s", null);
		// The session appears after the share call but before the login screen opens; that screen
		// then finishes at once, and the link-share screen follows.
		AccessToken.setCurrentAccessToken(new AccessToken("fb300"));
		Activity login = VelritoDevice.openNext();
		assertTrue(login.isFinishing());
		assertTrue(VelritoDevice.openNext() instanceof VelritoFacebookLinkShareActivity);
	}

	@Test
	public void linkShareWithoutSessionLogsInFirst() throws Exception {
		main.VelritoFbShareAction("T", "D", U + "s", null);
		Activity login = VelritoDevice.openNext();
		assertTrue(login instanceof VelritoFacebookLoginActivity);
		// Login succeeds with a user id, then the share screen is cancelled, which gives Unity its
		// first 0.
		answer(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb200"));
		answer(VelritoDevice.openNext(), Activity.RESULT_CANCELED, null);
		// With no session again, cancelling the login ends the flow with no share screen, giving
		// the second 0.
		AccessToken.setCurrentAccessToken(null);
		main.VelritoFbShareAction("T", "D", U + "s", null);
		answer(VelritoDevice.openNext(), Activity.RESULT_CANCELED, null);
		assertNull(VelritoDevice.openNext());
		assertEquals(Arrays.asList("RgOne.EfShareCallbackTw(0)", "RgOne.EfShareCallbackTw(0)"), UnityPlayer.MESSAGES);
	}

	@Test
	public void inviteAndPhotoShareReportTheirOutcome() throws Exception {
		AccessToken.setCurrentAccessToken(new AccessToken("fb300"));
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		platform.velritoAppInviteFriends(main, U + "app", U + "i.png", ok -> results.add(ok));
		// RESULT_OK with no data counts as a completed invite and adds true.
		Intent request = answer(VelritoDevice.openNext(), Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(AppInviteDialog.ACTION_APP_INVITE, U + "app", U + "i.png"), Arrays.asList(
				request.getAction(), request.getStringExtra("app_link_url"), request.getStringExtra("preview_image_url")));

		// A 4 by 3 bitmap is shared together with 100, and the request must carry a photo count of
		// 1.
		platform.velritoFBPhotoShare(main, Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888), 100,
				ok -> results.add(ok));
		// RESULT_OK carrying an error extra counts as a failed share and adds false.
		request = answer(VelritoDevice.openNext(), Activity.RESULT_OK, new Intent().putExtra(CallbackManager.EXTRA_ERROR, "offline"));
		assertEquals(1, request.getIntExtra(ShareDialog.EXTRA_PHOTO_COUNT, 0));
		assertEquals(Arrays.asList(true, false), results);
	}

	@Test
	public void inviteWithoutSessionAndFailedLoginReportsFalse() throws Exception {
		VelritoBasePlatform.getInstance().velritoAppInviteFriends(main, U + "app", null, ok -> results.add(ok));
		// Without a session the login screen opens first; cancelling it reports false, and no
		// invite screen follows.
		answer(VelritoDevice.openNext(), Activity.RESULT_CANCELED, null);
		assertNull(VelritoDevice.openNext());
		assertEquals(Arrays.asList(false), results);
	}
}
