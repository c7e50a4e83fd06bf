/*
 * Tests the device calls Unity makes on MainActivity directly, and the reading of a gift-code deep
 * link. It covers the device id, clipboard paste and copy, the support mail and URL intents, the
 * fallback order for opening the market, and link parameters that become readable only after a
 * guest login. tearDown stops VelritoDevice's server after each test.
 */
package com.valvivik.sszh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;


import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowToast;

/** MainActivity自身的设备调用（Unity直接调用）与礼包码链接 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityDeviceTest {
	/**
	 * The application's shadow, which records the activities these calls start.
	 */
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		VelritoDevice.server.stop();
	}

	@Test
	public void deviceIdClipboardMailAndUrl() throws Exception {
		MainActivity main = VelritoDevice.start();
		// SDKGetDeviceID must return the telephony device id unchanged.
		shadowOf((TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("3569380356");
		assertEquals("3569380356", main.SDKGetDeviceID());
		// An empty clipboard pastes as an empty string.
		assertEquals("", main.SDKPaste());
		((ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("", Uri.parse("content://x")));
		// A clip that holds only a URI and no text also pastes as empty.
		assertEquals("", main.SDKPaste());
		main.SDKCopy("GIFT-42");
		assertEquals("GIFT-42", main.SDKPaste());
		main.SetGoToEmail("r1", "Hana", "World 1", "pixel", "14", "1.0.0");
		Intent mail = app.getNextStartedActivity();
		// The mail is a sendto intent, and its body must carry the role id passed as the first
		// argument.
		assertEquals(Arrays.asList(Intent.ACTION_SENDTO, "mailto:support@studio.example"),
				Arrays.asList(mail.getAction(), mail.getDataString()));
		assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("■ID:r1"));
		// onOpenUrl must start a view of the URL unchanged.
		main.onOpenUrl("https://apps.gameportal.example/news");
		assertEquals("https://apps.gameportal.example/news", app.getNextStartedActivity().getDataString());
	}

	@Test
	public void marketTriesStoreThenBrowserThenToast() throws Exception {
		MainActivity main = VelritoDevice.start();
		main.SetGoToMarket();
		// When neither store URL resolves, a toast is shown and no activity starts.
		assertEquals("ストアが見つかりません。", ShadowToast.getTextOfLatestToast());
		assertNull(app.getNextStartedActivity());
		ShadowPackageManager pm = shadowOf(main.getPackageManager());
		// Handlers are added one at a time: first only the web URL resolves and is opened; once
		// the market URL also resolves, the market URL is the one opened.
		for (String url : new String[] { "https://play.google.com/store/apps/details?id=com.valvivik.sszh",
				"market://details?id=com.valvivik.sszh" }) {
			pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
					ShadowResolveInfo.newResolveInfo(url, "com.example.app", "com.example.app.Main"));
			main.SetGoToMarket();
			assertEquals(url, app.getNextStartedActivity().getDataString());
		}
	}

	@Test
	public void giftCodeLinkIsReadAfterLogin() throws Exception {
		VelritoDevice.start();
		// The package manager must resolve this link scheme to MainActivity.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("zhong2jp://gift=G123&member=m.php&notice=n&res=r1&ver=42"));
		assertEquals(MainActivity.class.getName(),
				RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
		main.VerifiCationVelritoInfo();
		// Before login the gift code reads as empty, even though the link is present.
		assertEquals("", main.SDKGetGiftCode());
		VelritoDevice.guestLogin(main);
		// After the guest login, each link parameter is returned by its getter: gift, member,
		// notice, res and ver, in that order.
		assertEquals(Arrays.asList("G123", "m.php", "n", "r1", "42"), Arrays.asList(main.SDKGetGiftCode(),
				main.SDKGetPhpMemberFile(), main.SDKGetNoticeUrl(), main.SDKGetBaseResUrl(), main.SDKGetVersionCode()));
	}
}
