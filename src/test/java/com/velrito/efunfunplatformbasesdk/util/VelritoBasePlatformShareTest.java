/*
 * Checks the platform's Facebook picture URL and id lookups and its SMS and LINE sharing, calling
 * the platform singleton after MainActivity has run its version check. Every callback result is
 * stored in got as code and value, so one list comparison checks order and content together.
 * Without a Facebook session the lookups first open a login screen, which the test answers through
 * VelritoFacebookShareTest.answer.
 */
package com.velrito.efunfunplatformbasesdk.util;

import static com.velrito.efunfunplatformbasesdk.ui.VelritoFacebookShareTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.valvivik.sszh.MainActivity;
import com.valvivik.sszh.R;
import com.valvivik.sszh.VelritoDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** Facebook头像地址与id、短信与LINE分享：经MainActivity调用平台 */
@RunWith(RobolectricTestRunner.class)
public class VelritoBasePlatformShareTest {
	private MainActivity main;
	private VelritoBasePlatform platform;
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
	private final List<String> got = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		AccessToken.setCurrentAccessToken(null);
		main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		platform = VelritoBasePlatform.getInstance();
		app.getNextStartedActivity(); // VelritoAdAndVersionActivity
	}

	@After
	public void tearDown() {
		// The server is stopped after each test so none carries into the next.
		VelritoDevice.server.stop();
	}

	@Test
	public void pictureUrlAndIdComeFromTheSession() {
		AccessToken.setCurrentAccessToken(new AccessToken("fb7"));
		platform.returnPictureUrl(main, (code, url) -> got.add(code + " " + url));
		platform.returnFacebookId(main, (code, id) -> got.add(code + " " + id));
		// A token whose id is a single space makes returnFacebookId report code 1 with a null id.
		AccessToken.setCurrentAccessToken(new AccessToken(" "));
		platform.returnFacebookId(main, (code, id) -> got.add(code + " " + id));
		// The picture URL is built from the token's id, here fb7.
		assertEquals(Arrays.asList("0 https://graph.facebook.com/fb7/picture?type=large", "0 fb7", "1 null"), got);
	}

	@Test
	public void withoutSessionTheyLogInFirst() throws Exception {
		platform.returnFacebookId(main, (code, id) -> got.add(code + " " + id));
		// The id lookup waits on this login; its success reports code 0 with fb8.
		answer(VelritoDevice.openNext(), Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb8"));
		// Any token is cleared so the next lookup must log in again.
		AccessToken.setCurrentAccessToken(null);
		platform.returnPictureUrl(main, (code, url) -> got.add(code + " " + url));
		// A cancelled login reports code 1 and null, for both the picture and the id lookup.
		answer(VelritoDevice.openNext(), Activity.RESULT_CANCELED, null);
		platform.returnFacebookId(main, (code, id) -> got.add(code + " " + id));
		answer(VelritoDevice.openNext(), Activity.RESULT_CANCELED, null);
		assertEquals(Arrays.asList("0 fb8", "1 null", "1 null"), got);
	}

	@Test
	public void smsNeedsAPhoneAndLineOpensItsApp() {
		// Without a device id the SMS share shows the not-phone toast and starts nothing.
		platform.velritoSmsShare(main, "a b");
		assertEquals(main.getString(R.string.velrito_not_phone), ShadowToast.getTextOfLatestToast());
		assertNull(app.getNextStartedActivity());

		// Once a device id is set, the same call starts the SMS intent.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3569380356");
		platform.velritoSmsShare(main, "a b");
		Intent sms = app.getNextStartedActivity();
		assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "smsto:", "a b"),
				Arrays.asList(sms.getAction(), sms.getDataString(), sms.getStringExtra("sms_body")));
		platform.velritoLineShare(main, "a b");
		// The space in the text is encoded as %20 in the LINE URI.
		assertEquals("line://msg/text/a%20b", app.getNextStartedActivity().getDataString());
	}
}
