/*
 * Checks that a screen's action sends a server answer to its success path and a network failure to
 * its fail path. The action used is the find-back screen's forget-password action, read by
 * reflection from its private officialAction field.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.action.VelritoForgetPassAction;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoBaseViewTest {

	@Test
	public void answerReachesRequestSuccessAndFailureReachesRequestFail() throws Exception {
		VelritoDevice.start();
		VelritoFindBackAccountActivity screen = Robolectric.buildActivity(VelritoFindBackAccountActivity.class).setup().get();
		Field field = VelritoFindBackAccountActivity.class.getDeclaredField("officialAction");
		field.setAccessible(true);
		VelritoForgetPassAction action = (VelritoForgetPassAction) field.get(screen);

		// An email the server does not know: the server answers, and its error shows as the
		// email-error toast.
		action.forgetPassSubmit("nobody@mail.example");
		assertTrue(VelritoDevice.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null));
		assertEquals(screen.getResString("velrito_email_err"), ShadowToast.getTextOfLatestToast());

		// With the server stopped, the same request fails and produces the network-fail toast as
		// the second toast.
		VelritoDevice.server.stop();
		action.forgetPassSubmit("nobody@mail.example");
		assertTrue(VelritoDevice.idleUntil(() -> ShadowToast.shownToastCount() == 2));
		assertEquals(screen.getResString("velrito_network_fail"), ShadowToast.getTextOfLatestToast());
	}
}
