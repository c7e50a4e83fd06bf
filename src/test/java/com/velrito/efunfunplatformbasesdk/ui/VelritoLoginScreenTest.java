/*
 * Tests the login screen that LoginInfo opens when no login is saved: account login with name and
 * password, the privacy page, and Facebook login through its own screen or through an existing
 * session. The static helpers rebuild the starting state from a fresh MainActivity each time, and
 * loginScreen clears any Facebook token first. saved waits until exactly one success message
 * naming the login id has reached Unity and the same id is stored in the velrito preferences.
 * Refusals are checked by toast text, which waitToast builds from resource ids or literal text.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.unity3d.player.UnityPlayer;
import com.valvivik.sszh.MainActivity;
import com.valvivik.sszh.R;
import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The login screen that LoginInfo opens: account login, the privacy page, Facebook login. */
@RunWith(RobolectricTestRunner.class)
public class VelritoLoginScreenTest {

	/** Unity's VerifiCationVelritoInfo and LoginInfo with no saved login: the login screen. */
	static VelritoLoginActivity loginScreen() throws Exception {
		// A token left over from another test would make the Facebook button skip its screen, as
		// facebookSessionGoesStraightToPartnerLogin shows.
		AccessToken.setCurrentAccessToken(null);
		MainActivity main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		// VelritoAdAndVersionActivity is left unopened
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		main.LoginInfo();
		return VelritoDevice.openNext();
	}

	static VelritoAccountLoginActivity accountLogin() throws Exception {
		VelritoLoginActivity login = loginScreen();
		// The account and its password exist on the server before the screen opens, so both the
		// success and the refusal tests have player1 to try.
		VelritoDevice.server.newAccount("player1").password = "secret1";
		login.findViewById(R.id.eff_account_login).performClick();
		return VelritoDevice.openNext();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	/** Waits for a toast: its parts are texts or string resources. */
	static void waitToast(Object... parts) {
		// Integer parts are string resource ids resolved through the application and anything else
		// is appended as it stands, so waitToast(R.string.x) and waitToast("text") both work.
		StringBuilder want = new StringBuilder();
		for (Object part : parts) {
			want.append(part instanceof Integer ? RuntimeEnvironment.getApplication().getString((Integer) part) : part);
		}
		// The wanted text doubles as the assertion message, so a timeout shows which toast never
		// appeared.
		assertTrue(want.toString(), VelritoDevice.idleUntil(() -> want.toString().equals(ShadowToast.getTextOfLatestToast())));
	}

	/** The login saved and reported to Unity with the player's server. */
	static boolean saved(String loginId) {
		// size() == 1 also fails if a second message arrived, and the prefix pins loginId as the
		// first field; the preference check runs once, after the wait succeeds.
		return VelritoDevice.idleUntil(() -> UnityPlayer.MESSAGES.size() == 1 && UnityPlayer.MESSAGES.get(0)
				.startsWith("RgOne.ValvivikLoginSucc(" + loginId + "|")) && loginId.equals(RuntimeEnvironment
				.getApplication().getSharedPreferences("velrito", Context.MODE_PRIVATE).getString("loginId", null));
	}

	@Test
	public void accountLoginSavesTheLogin() throws Exception {
		VelritoAccountLoginActivity account = accountLogin();
		type(account, R.id.eff_account, "player1");
		type(account, R.id.eff_password, "secret1");
		account.findViewById(R.id.eff_login).performClick();
		assertTrue(saved("player1"));
		assertTrue(account.isFinishing());
		assertNotNull(VelritoDevice.server.accounts.get("player1").sessionid);
	}

	@Test
	public void accountLoginShowsEachRefusal() throws Exception {
		VelritoAccountLoginActivity account = accountLogin();
		// Tries and texts pair by index: a wrong password gives 1004, an unknown name 1005, empty
		// fields 1006.
		String[][] tries = { { "player1", "wrong" }, { "nobody", "secret1" }, { "", "" } };
		int[] texts = { R.string.velrito_login_1004, R.string.velrito_login_1005, R.string.velrito_login_1006 };
		for (int i = 0; i < tries.length; i++) {
			type(account, R.id.eff_account, tries[i][0]);
			type(account, R.id.eff_password, tries[i][1]);
			account.findViewById(R.id.eff_login).performClick();
			waitToast(texts[i]);
		}
		// No refusal closes the screen, so the player can try again.
		assertFalse(account.isFinishing());
	}

	@Test
	public void boundGuestIsSentToAccountLoginWithTheName() throws Exception {
		VelritoLoginActivity login = loginScreen();
		VelritoBasePlatform.getInstance().setIsBindState(login, true);
		VelritoBasePlatform.getInstance().setBindAccount(login, "player1");
		// its backup file can't be written: a file stands in the folder's place
		File dir = new File(login.filePath);
		// An empty file is written at the folder's own path, so the guest path cannot create that
		// folder.
		FileUtil.writeFile(dir.getParent(), dir.getName(), "");
		login.findViewById(R.id.eff_guest_login_layout).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the account login screen start before openNext.
		shadowOf(Looper.getMainLooper()).idle();
		VelritoAccountLoginActivity account = VelritoDevice.openNext();
		// The name field is filled from the bind account even though the backup failed.
		assertEquals("player1", ((TextView) account.findViewById(R.id.eff_account)).getText().toString());
	}

	@Test
	public void privacyPageShowsThePolicyAndBackCloses() throws Exception {
		VelritoLoginActivity login = loginScreen();
		login.findViewById(R.id.eff_privacy_page).performClick();
		VelritoPrivatcyPageActivity page = VelritoDevice.openNext();
		WebView web = page.findViewById(R.id.eff_webview);
		// The page must load exactly the URL held in the velrito_privacy_url string.
		assertEquals(page.getString(R.string.velrito_privacy_url), shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.eff_back).performClick();
		assertTrue(page.isFinishing());
	}

	/** Plays the Facebook app: answers the login that the Facebook screen started. */
	static void facebookAnswers(VelritoLoginActivity login, int result, Intent data) throws Exception {
		// The Facebook screen must have started an activity for result; receiveResult feeds an
		// answer back to it, and the screen has to finish whether the answer is a success or a
		// cancel.
		login.findViewById(R.id.eff_fb_login_layout).performClick();
		VelritoFacebookLoginActivity facebook = VelritoDevice.openNext();
		shadowOf(facebook).receiveResult(shadowOf(facebook).getNextStartedActivityForResult().intent, result, data);
		assertTrue(facebook.isFinishing());
	}

	@Test
	public void facebookLoginSavesTheLogin() throws Exception {
		VelritoLoginActivity login = loginScreen();
		// A Facebook user id of 1234 is saved as login id fb_1234.
		facebookAnswers(login, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "1234"));
		assertTrue(saved("fb_1234"));
		assertTrue(login.isFinishing());
	}

	@Test
	public void facebookCancelKeepsTheLoginScreen() throws Exception {
		VelritoLoginActivity login = loginScreen();
		facebookAnswers(login, Activity.RESULT_CANCELED, null);
		assertFalse(login.isFinishing());
		// A cancel creates no account on the server.
		assertTrue(VelritoDevice.server.accounts.isEmpty());
	}

	@Test
	public void facebookSessionGoesStraightToPartnerLogin() throws Exception {
		VelritoLoginActivity login = loginScreen();
		// Locking fb_777 gives the second try its refusal.
		VelritoDevice.server.newAccount("fb_777").locked = true;
		// Pairs by index: a non-numeric id gives 1005, the locked 777 gives 1006, and 778 under
		// another game code gives 1004.
		String[] users = { "not-a-number", "777", "778" };
		int[] texts = { R.string.velrito_partner_1005, R.string.velrito_partner_1006, R.string.velrito_partner_1004 };
		for (int i = 0; i < users.length; i++) {
			// the last: a login sent for another game
			VelritoConstant.GAME_CODE = i == 2 ? "other" : "sszh";
			AccessToken.setCurrentAccessToken(new AccessToken(users[i]));
			login.findViewById(R.id.eff_fb_login_layout).performClick();
			waitToast(texts[i]);
		}
		// GAME_CODE is static, so it is put back before the successful login and for the tests
		// that follow.
		VelritoConstant.GAME_CODE = "sszh";
		AccessToken.setCurrentAccessToken(new AccessToken("55"));
		login.findViewById(R.id.eff_fb_login_layout).performClick();
		assertTrue(saved("fb_55"));
		assertTrue(login.isFinishing());
		// With a token present the button logs in directly, and no Facebook screen was started.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
