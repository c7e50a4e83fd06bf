/*
 * Tests the find-back screen opened from the account-login screen's link. The official page mails
 * a known email; the try-play page binds a guest to a new account when given the guest's recovery
 * code. tryPlayPage creates a server account with state 1 and recovery R7Q2, saves it as the
 * device's last login, and switches to pager page 1. fillTryPlay then types the guest id, a code,
 * and player2's credentials. Results are read from toasts, from titled alert dialogs, and from the
 * activity started after OK is pressed.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velrito.efunfunplatformbasesdk.ui.VelritoLoginScreenTest.accountLogin;
import static com.velrito.efunfunplatformbasesdk.ui.VelritoLoginScreenTest.type;
import static com.velrito.efunfunplatformbasesdk.ui.VelritoLoginScreenTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.valvivik.sszh.R;
import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.server.VelritoGameServer.Account;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Find back account from the account-login screen's link: by email, and a guest by its recovery code. */
@RunWith(RobolectricTestRunner.class)
public class VelritoFindBackTest {

	/**
	 * The server's guest account from the last tryPlayPage; tests set its fields and then read
	 * them back.
	 */
	private Account guest;

	private VelritoFindBackAccountActivity findBack() throws Exception {
		VelritoAccountLoginActivity account = accountLogin();
		account.findViewById(R.id.eff_find_back).performClick();
		return VelritoDevice.openNext();
	}

	/** A guest that the server knows with its recovery code, as the last login on this device. */
	private VelritoFindBackAccountActivity tryPlayPage() throws Exception {
		VelritoFindBackAccountActivity findBack = findBack();
		// The guest's state and recovery code are set on the server's copy of the account.
		guest = VelritoDevice.server.newAccount(null);
		guest.state = "1";
		guest.recovery = "R7Q2";
		VelritoUser user = new VelritoUser();
		user.setLoginId(guest.loginId);
		user.setState("1");
		VelritoBasePlatform.getInstance().saveLoginInfo(findBack, user, true, "normallogin");
		findBack.findViewById(R.id.eff_tv_try_play_find_back).performClick();
		// The try-play link must switch the pager to its second page, index 1.
		assertEquals(1, ((ViewPager) findBack.findViewById(R.id.eff_vp_vPager)).getCurrentItem());
		return findBack;
	}

	private AlertDialog waitDialog(int title) {
		String text = RuntimeEnvironment.getApplication().getString(title);
		// Waits until the latest alert's title equals the text of the given string resource.
		assertTrue(text, VelritoDevice.idleUntil(() -> text.equals(String.valueOf(shadowOf(
				ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Intent okAndNextScreen(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the button's work finishes before the next started activity is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void officialFindBackMailsAKnownEmail() throws Exception {
		VelritoFindBackAccountActivity findBack = findBack();
		// Gives the server's player1 account the address that the last attempt submits.
		VelritoDevice.server.accounts.get("player1").email = "p1@mail.example";
		assertEquals(0, ((ViewPager) findBack.findViewById(R.id.eff_vp_vPager)).getCurrentItem());
		View submit = findBack.findViewById(R.id.eff_findback_submit);
		// Pairs each email with its expected toast: blank gives fill-all, p1 gives a format error,
		// an unknown address gives the email error, and player1's address gives success.
		String[] emails = { " ", "p1", "p2@mail.example", "p1@mail.example" };
		int[] texts = { R.string.velrito_fill_all, R.string.velrito_email_format, R.string.velrito_email_err,
				R.string.velrito_email_suc };
		for (int i = 0; i < emails.length; i++) {
			type(findBack, R.id.eff_findback_email, emails[i]);
			submit.performClick();
			// an empty field: refused before any request (no loading shown)
			assertEquals(i > 0, ShadowDialog.getLatestDialog() != null);
			waitToast(texts[i]);
		}
		// After success the submit button has no click listener left, so performClick returns
		// false.
		assertFalse(submit.performClick());
	}

	@Test
	public void officialFindBackSaysAnErrorPageFailed() throws Exception {
		VelritoFindBackAccountActivity findBack = findBack();
		// The forget-password request is answered with an HTML error page, which must produce the
		// request-failed toast.
		VelritoDevice.server.on("apps.gameportal.example/GameAccess/Login/forget_password_mobile.jsp",
				request -> "<html>Service Unavailable</html>");
		type(findBack, R.id.eff_findback_email, "p1@mail.example");
		findBack.findViewById(R.id.eff_findback_submit).performClick();
		waitToast(R.string.velrito_request_faile);
	}

	private void fillTryPlay(VelritoFindBackAccountActivity findBack, String recovery) {
		type(findBack, R.id.eff_tryplay_uid, guest.loginId);
		type(findBack, R.id.eff_tryplay_recovery, recovery);
		type(findBack, R.id.eff_tryplay_account, "player2");
		type(findBack, R.id.eff_tryplay_password, "secret2");
		findBack.findViewById(R.id.eff_tryplay_submit).performClick();
	}

	@Test
	public void tryPlayBindsTheGuestToANewAccount() throws Exception {
		VelritoFindBackAccountActivity findBack = tryPlayPage();
		fillTryPlay(findBack, "R7Q2");
		// Success shows a dialog titled with the 10000 string; its OK leads to a second dialog,
		// whose OK starts the login screen.
		okAndNextScreen(waitDialog(R.string.eff_find_back_dialog_title_10000));
		Intent login = okAndNextScreen(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(VelritoLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("player2", login.getStringExtra("findback_name"));
		assertTrue(findBack.isFinishing());
		// The server must record the guest as bound to player2.
		assertEquals("player2", guest.boundTo);
		String dir = Environment.getExternalStorageDirectory() + "/velrito/sszh";
		// An image named after player2, and a bindAccount_file.db holding player2, must be written
		// under velrito/sszh on external storage.
		assertTrue(new File(dir, "velrito_player2.png").exists());
		assertEquals("player2", FileUtil.readFile(dir, "bindAccount_file.db"));
	}

	@Test
	public void tryPlayRefusesAWrongCodeAndABoundGuest() throws Exception {
		VelritoFindBackAccountActivity findBack = tryPlayPage();
		fillTryPlay(findBack, "XXXX");
		// A wrong code is awaited as a toast built from this text, the error-code string, and
		// 10006.
		waitToast("Wrong recovery code,", R.string.velrito_error_code, "10006");
		// From here on the server treats the guest as already bound to player1.
		guest.boundTo = "player1";
		// the device's bound account, whose backup file can't be written (a file stands in the folder's place)
		VelritoBasePlatform.getInstance().setBindAccount(findBack, "player1");
		File dir = new File(findBack.filePath);
		FileUtil.writeFile(dir.getParent(), dir.getName(), "");
		fillTryPlay(findBack, "R7Q2");
		// Even though the backup file cannot be written, the bound-guest dialog (10007) leads to
		// the login screen with player1, the account the guest is bound to.
		Intent login = okAndNextScreen(waitDialog(R.string.eff_find_back_dialog_title_10007));
		assertEquals(VelritoLoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("player1", login.getStringExtra("findback_name"));
		assertTrue(findBack.isFinishing());
	}
}
