/*
 * Tests the pay index screen and provides openPayIndex, which VelritoGooglePayActivityTest also
 * uses to reach the index: it starts MainActivity, verifies, logs in a guest, then calls
 * ObvaNiaAction to open the index. The test checks the single channel and its cached logo, the
 * extras passed to the pay page, and that closing the index reports to Unity exactly once, even
 * when the SDK's exit closes its screens again.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.obvania.efunfunpaysdk.VelritoGooglePayActivity;
import com.unity3d.player.UnityPlayer;
import com.valvivik.sszh.MainActivity;
import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ObvaNiaIndexActivtyTest {

	/**
	 * MainActivity started, a guest logged in, then Unity's ObvaNiaAction: the pay index that opens.
	 */
	public static ObvaNiaIndexActivty openPayIndex() throws Exception {
		MainActivity main = VelritoDevice.start();
		main.VerifiCationVelritoInfo();
		VelritoDevice.guestLogin(main);
		main.ObvaNiaAction("Hero", "r7");
		return VelritoDevice.openStarted(ObvaNiaIndexActivty.class);
	}

	@Test
	public void indexShowsChannelsOpensGooglePayAndReportsClose() throws Exception {
		ObvaNiaIndexActivty index = openPayIndex();
		ListView list = index.findViewById(index.getVelritoResId("eff_newpay_list", "id"));
		// The wait needs both the single list row and this logo file under velrito/sszh on
		// external storage.
		File logo = new File(Environment.getExternalStorageDirectory(), "velrito/sszh/pay_googleplay.png");
		assertTrue(VelritoDevice.idleUntil(() -> list.getChildCount() == 1 && logo.exists()));
		assertTrue(VelritoDevice.texts(index).contains("Google Play"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent pay = shadowOf(index).getNextStartedActivity();
		assertEquals(VelritoGooglePayActivity.class.getName(), pay.getComponent().getClassName());
		// Joins six extras with | so one assertion checks them all: sv, uid, gameCode, serverName,
		// roleName and rid.
		assertEquals("1|10001|sszh|World 1|Hero|r7", pay.getStringExtra("sv") + "|" + pay.getStringExtra("uid") + "|"
				+ pay.getStringExtra("gameCode") + "|" + pay.getStringExtra("serverName") + "|"
				+ pay.getStringExtra("roleName") + "|" + pay.getStringExtra("rid"));

		index.findViewById(index.getVelritoResId("eff_back", "id")).performClick();
		assertTrue(index.isFinishing());
		// Back finishes the index and sends ValvivikPayCallback with 1 to Unity.
		assertEquals("RgOne.ValvivikPayCallback(1)", UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1));
		// the SDK's exit closes its screens again: Unity hears of the closed index once
		VelritoBasePlatform.getInstance().velritoExit();
		assertEquals(1, UnityPlayer.MESSAGES.stream().filter(m -> m.contains("ValvivikPayCallback")).count());
	}
}
