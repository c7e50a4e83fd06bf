package com.valvivik.sszh;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: the game as Unity drives it. It launches MainActivity on the device, calls its
 * Unity-facing methods in a game's order and prints each UnitySendMessage and each SDK screen that
 * opens with its texts. The player's taps are left to whoever drives the screens.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void run() throws Exception {
		System.out.println("MainActivity starting");
		MainActivity main = VelritoDevice.start();
		System.out.println("Unity: VerifiCationVelritoInfo");
		main.VerifiCationVelritoInfo();
		show();
		// The verification answer arrives only while the main looper runs. This waits for Unity's
		// first message for up to five seconds, and the run goes on either way.
		VelritoDevice.idleUntil(() -> UnityPlayer.MESSAGES.size() > 0);
		show();
		System.out.println("Unity: LoginInfo");
		main.LoginInfo();
		show();
		VelritoDevice.server.stop();
	}

	private static void show() throws Exception {
		// Opens every screen started so far, in start order, until none is left.
		for (Activity screen; (screen = VelritoDevice.openNext()) != null;) {
			System.out.println("screen " + screen.getClass().getSimpleName() + " shows " + VelritoDevice.texts(screen));
		}
	}
}
