/*
 * Checks MainActivity's Unity-facing pay flow against the offer IabHelper is given for tests.
 * Without an offer, billing setup fails and nothing reaches Unity. With an offer, the purchase is
 * sent as a PayCallback message, and it is sent again on each role login until SDKConfirm consumes
 * it. UnityPlayer.MESSAGES records what Unity receives.
 */
package com.valvivik.sszh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.util.IabHelper;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityBillingTest {

	private static final String GEM60 = "com.valvivik.sszh.gem60";

	/**
	 * Counts the PayCallback messages among all the Unity messages recorded so far.
	 */
	private static long payCallbacks() {
		return UnityPlayer.MESSAGES.stream().filter(m -> m.startsWith("RgOne.PayCallback(")).count();
	}

	@After
	public void withdrawOffers() {
		// Clears the offer after each test, so the next test starts without one.
		IabHelper.offerForTest(null, null);
	}

	@Test
	public void unpaidUntilAPurchaseIsOwnedThenUnityGetsItUntilConfirmConsumesIt() throws Exception {
		MainActivity main = VelritoDevice.start();
		// Run 0 has no offer and yields no callback; run 1 comes after offerForTest and yields
		// exactly one.
		for (int run = 0; run < 2; run++) {
			main.SDKOnRoleLogin("r7", "Hero", "10", "1", "World 1");
			main.SDKPay("r7", "Hero", "10", "0", "1", "", "World 1", "60 Gems", "O-1", GEM60, 0.99, "60 Gems", "1");
			// the run: setup unavailable, the purchase fails; then a test's offer sells it
			assertEquals(run, payCallbacks());
			IabHelper.offerForTest(GEM60, "$0.99");
		}
		assertTrue(ShadowLog.getLogsForTag("RonDebugHelper").stream().anyMatch(l -> l.msg.startsWith("Problem setting up In-app Billing")));
		String sent = UnityPlayer.MESSAGES.get(UnityPlayer.MESSAGES.size() - 1);
		// The callback carries code 0 and the purchase JSON, then the order id and the price, with
		// the parts separated by @@.
		assertTrue(sent, sent.startsWith("RgOne.PayCallback(0rongameiab@@{") && sent.endsWith("@@O-1@@$0.99)"));

		// still owned: the next role login hands it to Unity again, until SDKConfirm consumes it
		main.SDKOnRoleLogin("r7", "Hero", "10", "1", "World 1");
		assertEquals(2, payCallbacks());
		main.SDKConfirm(GEM60, "$0.99");
		main.SDKOnRoleLogin("r7", "Hero", "10", "1", "World 1");
		assertEquals(2, payCallbacks());
	}
}
