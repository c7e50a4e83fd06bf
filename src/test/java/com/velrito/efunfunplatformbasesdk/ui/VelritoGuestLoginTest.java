/*
 * Drives the SDK through MainActivity the way Unity and a player would, and checks what results:
 * the message sent to Unity, files in the external storage folder, shared preferences, the fake
 * server's accounts and the screens started. Each test begins with launch, which starts a fresh
 * MainActivity from VelritoDevice and removes the version screen's intent from the
 * started-activity queue. Most tests reach a logged-in state through guestLogin, which opens the
 * login screen, taps the guest button, confirms the reminder and waits for Unity's next message.
 * Later steps then read that login back from storage, the server or preferences.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.provider.Settings;

import com.facebook.AccessToken;
import com.unity3d.player.UnityPlayer;
import com.valvivik.sszh.MainActivity;
import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.util.FileUtil;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;
import com.velrito.server.VelritoGameServer;
import com.velrito.server.VelritoGameServer.Account;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Guest login, saved-login start, the player's game server, switch account and exit, as Unity and
 * the player drive them through MainActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class VelritoGuestLoginTest {

	private MainActivity main;
	/**
	 * Folder where the guest path leaves its recovery image, game name file and bind files; the
	 * restore test writes bind files into it before tapping.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "velrito/sszh");

	/** A new process: the device, VerifiCationVelritoInfo (its version screen is left unopened). */
	private void launch() throws Exception {
		main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		// Removing the version screen's intent here means startedNext only ever sees activities
		// that later calls start.
		shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private VelritoLoginActivity loginScreen() throws Exception {
		main.LoginInfo();
		// Every call to LoginInfo opens another login screen; exitClosesEverySdkScreen depends on
		// this to stack two of them.
		return VelritoDevice.openNext();
	}

	private static Intent startedNext() {
		// peek leaves the intent on the queue, unlike getNextStartedActivity, so polling with it
		// does not use up the screen a later openNext opens.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	private static void tapGuest(VelritoLoginActivity login) {
		login.findViewById(login.getVelritoResId("eff_guest_login_layout", "id")).performClick();
	}

	private static void confirm(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for Unity's next message and returns it. */
	private static String nextMessage() {
		// The length is taken before waiting, so the entry returned is the first message added
		// after this call. For example, with one message already held from an earlier login, count
		// is 1 and index 1 is returned; the assert fails the test if nothing arrives.
		int count = UnityPlayer.MESSAGES.size();
		assertTrue(VelritoDevice.idleUntil(() -> UnityPlayer.MESSAGES.size() > count));
		return UnityPlayer.MESSAGES.get(count);
	}

	/** Job 1's path: tap the guest button, confirm the reminder. */
	private String guestLogin() throws Exception {
		tapGuest(loginScreen());
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		return nextMessage();
	}

	@Test
	public void guestLoginSavesRecoveryAndServerAndTellsUnity() throws Exception {
		launch();
		String message = guestLogin();
		// The guest is found on the server by the device's machine code; loginId and sessionid are
		// read from that account, so the expected message does not depend on which ids the server
		// hands out.
		Account guest = VelritoDevice.server.findBy("machineCode", "a1b2c3d4e5f60718");
		assertEquals("1", guest.state);
		assertEquals("RgOne.ValvivikLoginSucc(" + guest.loginId + "|velrito|ck" + guest.loginId + "|"
				+ guest.sessionid + "|1-1|World 1|127.0.0.1|9001|sszh|1|0|1||1|)", message);
		// A recovery image of zero bytes would fail here, not only a missing one.
		assertTrue(new File(dir, "velrito_uid_recovery.png").length() > 0);
		assertEquals("式神物語", FileUtil.readFile(dir.getPath(), "game_name_file.db"));
		VelritoUserServiceHelp help = new VelritoUserServiceHelp();
		// The chosen server is stored twice and read back both ways: through the app with
		// getUserServer and from the storage folder with getUserServerByFile.
		assertEquals("1", help.getUserServer(main, guest.loginId).getServerInfo().getServerid());
		assertEquals("World 1", help.getUserServerByFile(guest.loginId).getServerInfo().getName());
		assertEquals("1", guest.serverId);
	}

	@Test
	public void boundGuestRestoredFromSdCardGoesToAccountLogin() throws Exception {
		launch();
		// Bind state and account name exist only as files in the folder, not in preferences, so
		// the guest tap has to read them from there to offer account login.
		FileUtil.writeFile(dir.getPath(), "isBindState_file.db", "true");
		FileUtil.writeFile(dir.getPath(), "bindAccount_file.db", "player1");
		tapGuest(loginScreen());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(main.getResources().getIdentifier("eff_find_back_have_account", "string",
				main.getPackageName())), shadowOf(dialog).getTitle());
		confirm(dialog);
		// The account login screen starts only after the confirm, so the test waits for its intent
		// before reading the extra.
		assertTrue(VelritoDevice.idleUntil(() -> startedNext() != null));
		Intent next = startedNext();
		assertEquals(VelritoAccountLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("player1", next.getStringExtra("bindedName"));
		// isBind reporting true after the tap shows the platform kept the bind state it found in
		// the folder.
		assertTrue(VelritoBasePlatform.getInstance().isBind(main));
		assertTrue(new File(dir, "velrito_player1.png").exists());
	}

	@Test
	public void guestButtonWithoutNetworkOrMachineCode() throws Exception {
		launch();
		VelritoLoginActivity login = loginScreen();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the first tap stops at the no-network dialog; clearing ANDROID_ID
		// afterwards makes the second tap fail for want of a machine code, with a toast instead of
		// a dialog.
		shadowOf(cm).setActiveNetworkInfo(null);
		tapGuest(login);
		assertEquals(login.getResString("velrito_no_network"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		tapGuest(login);
		assertEquals(login.getResString("velrito_get_mac_fail"), ShadowToast.getTextOfLatestToast());
		// Neither refused tap reached the server, so no account was created.
		assertTrue(VelritoDevice.server.accounts.isEmpty());
	}

	@Test
	public void savedLoginStartsWithoutLoginScreenUnlessSessionUnknown() throws Exception {
		launch();
		String first = guestLogin();
		// The next launch brings a new server, so the first run's accounts are copied into it;
		// without them the saved session would be unknown to the server.
		VelritoGameServer kept = VelritoDevice.server;
		launch();
		VelritoDevice.server.accounts.putAll(kept.accounts);
		main.LoginInfo();
		// the same user and the saved server
		assertEquals(first, nextMessage());
		// The saved login alone was enough: no login screen was started.
		assertNull(VelritoDevice.openNext());
		// This third launch gets a server without the copied accounts, so the saved session is
		// unknown and LoginInfo falls back to the login screen.
		launch();
		main.LoginInfo();
		assertTrue(VelritoDevice.idleUntil(() -> startedNext() != null));
		assertTrue(VelritoDevice.openNext() instanceof VelritoLoginActivity);
	}

	@Test
	public void gameServerVerification() throws Exception {
		launch();
		guestLogin();
		main.VerifyLoginInfo();
		assertEquals("RgOne.ServiceLoginCallback(1)", nextMessage());
		assertEquals("1", VelritoBasePlatform.getInstance().getLocalServerInfo(main).getServerid());
		// Server id 99 is not on the fake server, so the callback gets code -1 and the 9002 text;
		// the one-element array lets the lambda hand back its result.
		VelritoServerInfo gone = new VelritoServerInfo();
		gone.setServerid("99");
		final String[] result = new String[1];
		VelritoBasePlatform.getInstance().velritoUserServiceLogin(main, VelritoBasePlatform.getInstance().getUser(),
				gone, (code, text, server) -> result[0] = code + " " + text);
		assertTrue(VelritoDevice.idleUntil(() -> result[0] != null));
		assertEquals("-1 Could not get your server. Error code: 9002", result[0]);
	}

	@Test
	public void switchAccountLogsOutAndSkipsReminderWithin3Days() throws Exception {
		launch();
		guestLogin();
		// A Facebook token is set only so the test can see switch account clear it.
		AccessToken.setCurrentAccessToken(new AccessToken("fb1"));
		main.VelritoSwitchAccountAction();
		assertNull(AccessToken.getCurrentAccessToken());
		// The default is true, so this passes only when isLogined was actually written false.
		assertFalse(main.getSharedPreferences("velrito", Context.MODE_PRIVATE).getBoolean("isLogined", true));
		VelritoLoginActivity login = VelritoDevice.openNext();
		assertEquals("switchaccount", login.getIntent().getStringExtra("logintype"));
		tapGuest(login);
		// The guest login moments earlier is within three days, so the tap skips the reminder and
		// goes straight to a progress dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		assertEquals("RgOne.EfLogout()", nextMessage());
		// 4 days later the reminder shows again
		login.getPreferences(Context.MODE_PRIVATE).edit()
				.putLong("guest_login_time", System.currentTimeMillis() - 4L * 24 * 3600 * 1000).commit();
		main.VelritoSwitchAccountAction();
		tapGuest(VelritoDevice.openNext());
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(reminder.isShowing());
		assertEquals(login.getResString("eff_find_back_dialog_title"), shadowOf(reminder).getTitle());
	}

	@Test
	public void exitClosesEverySdkScreen() throws Exception {
		launch();
		VelritoLoginActivity first = loginScreen();
		VelritoLoginActivity second = loginScreen();
		// Both stacked login screens must be finishing, not only the top one.
		VelritoBasePlatform.getInstance().velritoExit();
		assertTrue(first.isFinishing() && second.isFinishing());
	}
}
