/*
 * Tests MainActivity's platform calls that each open an SDK screen, checking what Unity is told,
 * what is saved locally, and which intents and toasts follow. login reaches a logged-in state
 * through VelritoDevice.guestLogin and clears UnityPlayer.MESSAGES, so each test reads index 0 as
 * the message its own action caused. startGame instead drains every started intent without playing
 * those screens. The fake server's versions, servers and accounts are changed before a call to
 * steer it into the branch under test.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;

import com.unity3d.player.UnityPlayer;
import com.valvivik.sszh.MainActivity;
import com.valvivik.sszh.R;
import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * MainActivity's platform calls that open a screen: version check, change server, bind guest,
 * service centre, web page.
 */
@RunWith(RobolectricTestRunner.class)
public class VelritoPlatformCallsTest {

	@Test
	public void versionCheckTellsUnity() throws Exception {
		MainActivity main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		// The version check sets the static game code and logs under the VelritoAdUtil tag before
		// its screen is opened.
		assertEquals("sszh", VelritoConstant.GAME_CODE);
		assertFalse(ShadowLog.getLogsForTag("VelritoAdUtil").isEmpty());
		VelritoAdAndVersionActivity screen = VelritoDevice.openNext();
		// The version screen closes itself once the check completes; the list comparison then
		// requires that exactly one message went to Unity.
		assertTrue(VelritoDevice.idleUntil(screen::isFinishing));
		assertEquals(Arrays.asList("RgOne.ValvivikCheckVersionResult()"), UnityPlayer.MESSAGES);
		assertFalse(main.isFinishing());
	}

	@Test
	public void requiredUpdateOpensStore() throws Exception {
		MainActivity main = VelritoDevice.start();
		// A server version of 2 for sszh is what leads this check to demand an update.
		VelritoDevice.server.versions.put("sszh", 2);
		main.VerifiCationVelritoInfo();
		VelritoDevice.openNext();
		assertTrue(VelritoDevice.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(VelritoDevice.idleUntil(main::isFinishing));
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The store intent names the app's own package.
		assertEquals("market://details?id=com.valvivik.sszh", store.getDataString());
		// The game ends without telling Unity anything.
		assertTrue(UnityPlayer.MESSAGES.isEmpty());
	}

	@Test
	public void failedVersionCheckFinishesGame() throws Exception {
		MainActivity main = VelritoDevice.start();
		// With no version entry the check fails, and the game finishes without a message.
		VelritoDevice.server.versions.remove("sszh");
		main.VerifiCationVelritoInfo();
		VelritoDevice.openNext();
		assertTrue(VelritoDevice.idleUntil(main::isFinishing));
		assertTrue(UnityPlayer.MESSAGES.isEmpty());
	}

	@Test
	public void changeServerSavesAndTellsUnity() throws Exception {
		MainActivity main = login();
		main.VelritoChangeServiceAction();
		VelritoChangeServiceActivity screen = VelritoDevice.openNext();
		GridView grid = screen.findViewById(R.id.eff_service_grid);
		// The grid fills only after the server list arrives, so the test waits for all three
		// tiles.
		assertTrue(VelritoDevice.idleUntil(() -> grid.getChildCount() == 3));
		// Position 1 is the second server, so both the saved id and the message carry server 2.
		grid.performItemClick(grid.getChildAt(1), 1, 0);
		assertEquals("2", VelritoBasePlatform.getInstance().getLocalServerInfo(main).getServerid());
		String message = UnityPlayer.MESSAGES.get(0);
		// 10001 is the guest's login id; the tail of the message shows server 2's fields.
		assertTrue(message, message.startsWith("RgOne.ValvivikChangeServerSucc(10001|"));
		assertTrue(message, message.endsWith("-2|World 2|127.0.0.2|9002|sszh|1|0|1||1|)"));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void emptyServerListShowsNotice() throws Exception {
		MainActivity main = login();
		// The list is cleared after login, so only the change-server screen finds it empty.
		VelritoDevice.server.servers.clear();
		main.VelritoChangeServiceAction();
		VelritoDevice.openNext();
		assertTrue(VelritoDevice.idleUntil(() -> main.getString(R.string.eff_service_list_null)
				.equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void bindGuestSavesBoundAccount() throws Exception {
		MainActivity main = login();
		main.VelritoBindGuestUserAction();
		VelritoBindActivity screen = VelritoDevice.openNext();
		submit(screen, "mio2026", "pw2026");
		assertTrue(VelritoDevice.idleUntil(screen::isFinishing));
		VelritoBasePlatform platform = VelritoBasePlatform.getInstance();
		assertTrue(platform.isBind(main));
		assertEquals("mio2026", platform.getBindAccount(main));
		// MainActivity now holds the bound account, which is no guest
		main.VelritoBindGuestUserAction();
		assertEquals(main.getString(R.string.eff_bind_player_no_guest), ShadowToast.getTextOfLatestToast());
		assertNull(VelritoDevice.openNext());
		// and its value reaches Unity with the next server change
		main.VelritoChangeServiceAction();
		GridView grid = VelritoDevice.<VelritoChangeServiceActivity>openNext().findViewById(R.id.eff_service_grid);
		assertTrue(VelritoDevice.idleUntil(() -> grid.getChildCount() == 3));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		String message = UnityPlayer.MESSAGES.get(0);
		// The bound name now leads the message and its cookie field, in place of the guest id.
		assertTrue(message, message.startsWith("RgOne.ValvivikChangeServerSucc(mio2026|velrito|ckmio2026|"));
	}

	@Test
	public void bindRefusalsShowText() throws Exception {
		MainActivity main = login();
		// An existing account named taken makes the second submit fail.
		VelritoDevice.server.newAccount("taken");
		main.VelritoBindGuestUserAction();
		VelritoBindActivity screen = VelritoDevice.openNext();
		// An empty password is refused with the same text as empty login fields.
		submit(screen, "mio2026", "");
		assertTrue(VelritoDevice.idleUntil(() -> main.getString(R.string.velrito_login_1006)
				.equals(ShadowToast.getTextOfLatestToast())));
		submit(screen, "taken", "pw2026");
		assertTrue(VelritoDevice.idleUntil(() -> main.getString(R.string.eff_bind_account_taken)
				.equals(ShadowToast.getTextOfLatestToast())));
		// After both refusals nothing is bound and the screen stays open.
		assertFalse(VelritoBasePlatform.getInstance().isBind(main));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void serviceCentreShowsPlayersPage() throws Exception {
		MainActivity main = login();
		main.VelritoCSCenterAction("Mio");
		VelritoCsCenterActivity screen = VelritoDevice.openNext();
		WebView page = screen.findViewById(R.id.eff_webview);
		// The page URL carries the game code, the guest's user id 10001, server id 1 and the role
		// name passed in.
		assertEquals("http://apps.gameportal.example/service/center.jsp?gamecode=sszh&userid=10001&serverid=1"
				+ "&rolename=Mio", shadowOf(page).getLastLoadedUrl());
		screen.findViewById(R.id.eff_web_back).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void framePageReportsClose() throws Exception {
		MainActivity main = startGame();
		// The -1 start value means reading 0 shows the close callback actually ran.
		int[] closed = { -1 };
		VelritoBasePlatform.getInstance().velritoFramePage(main, "http://apps.gameportal.example/fans.html",
				code -> closed[0] = code);
		VelritoWebFaceBookFansActivity screen = VelritoDevice.openNext();
		WebView page = screen.findViewById(R.id.eff_webview);
		assertEquals("http://apps.gameportal.example/fans.html", shadowOf(page).getLastLoadedUrl());
		screen.findViewById(R.id.eff_web_back).performClick();
		assertEquals(0, closed[0]);
		assertTrue(screen.isFinishing());
	}

	/**
	 * MainActivity after Unity's VerifiCationVelritoInfo and LoginInfo, their screens left unplayed.
	 */
	private static MainActivity startGame() throws Exception {
		MainActivity main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		main.LoginInfo();
		// The empty-bodied loop drains every queued intent, leaving the queue empty before the
		// test's own call starts its screen.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return main;
	}

	/**
	 * MainActivity after Unity's VerifiCationVelritoInfo and the player's guest login.
	 */
	private static MainActivity login() throws Exception {
		MainActivity main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		VelritoDevice.guestLogin(main);
		// Clearing the messages from the guest login lets tests read index 0 as their own.
		UnityPlayer.MESSAGES.clear();
		return main;
	}

	private static void submit(VelritoBindActivity screen, String account, String password) {
		((EditText) screen.findViewById(R.id.eff_bind_account)).setText(account);
		((EditText) screen.findViewById(R.id.eff_bind_password)).setText(password);
		// Both fields are set before the tap, so each submit tests exactly the pair given.
		screen.findViewById(R.id.eff_bind_submit).performClick();
	}
}
