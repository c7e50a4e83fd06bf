/*
 * Tests the Google Play pay page end to end under Robolectric. openPay registers a Billing stub as
 * the bound Play billing service, opens the pay index from MainActivity, and taps its one channel
 * to build the page. answerPurchase then plays the purchase screen and feeds back purchase JSON
 * built by purchase. Tests shape the service through the Billing fields owned, consumeResponse and
 * down, and read payload and asker to see what the page sent and when it queried owned purchases.
 * The tests cover a missing service, buying, supplementing owned purchases, and a sku that is no
 * longer sold.
 */
package com.obvania.efunfunpaysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valvivik.sszh.VelritoDevice;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivty;
import com.velrito.efunfunplatformbasesdk.ui.ObvaNiaIndexActivtyTest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoGooglePayActivityTest {
	/**
	 * The two skus used in the buying test: grid item 0 is GEM60 and item 1 is GEM300.
	 */
	private static final String GEM60 = "com.valvivik.sszh.gem60", GEM300 = "com.valvivik.sszh.gem300";

	/** Billing service: sells every sku, owns what the test puts in. */
	static class Billing extends IInAppBillingService.Stub {
		/**
		 * Maps each sku to its purchase JSON; insertion order keeps the item, data and signature
		 * lists of getPurchases aligned and in the order the test added them.
		 */
		final Map<String, String> owned = new LinkedHashMap<String, String>();
		/**
		 * Developer payload from the last getBuyIntent, which answerPurchase echoes back when no
		 * payload is named.
		 */
		String payload;
		/**
		 * The answer consumePurchase gives: 0 consumes and drops the owned entry, while any other
		 * value leaves the purchase owned; it starts at 0.
		 */
		int consumeResponse;
		/**
		 * The thread that last called getPurchases, so a test can join it and know the
		 * owned-purchase query has ended.
		 */
		Thread asker;
		/**
		 * When set, getPurchases throws RemoteException to simulate a billing outage.
		 */
		boolean down;

		/**
		 * 0 is the billing OK response, so every API version and purchase type counts as
		 * supported.
		 */
		public int isBillingSupported(int v, String p, String t) {
			return 0;
		}

		public Bundle getSkuDetails(int v, String p, String t, Bundle skus) {
			ArrayList<String> details = new ArrayList<String>();
			// Each requested sku comes back priced $1; the grid later shows USD 0.99 and USD 4.99,
			// so the page's price text does not come from this field.
			skus.getStringArrayList("ITEM_ID_LIST").forEach(sku -> details.add("{\"productId\":\"" + sku + "\",\"price\":\"$1\"}"));
			Bundle b = new Bundle();
			b.putStringArrayList("DETAILS_LIST", details);
			return b;
		}

		public Bundle getBuyIntent(int v, String p, String sku, String t, String developerPayload) {
			// Recorded so answerPurchase can return the exact payload the page issued.
			payload = developerPayload;
			Bundle b = new Bundle();
			// The buy intent wraps an Intent with action buy, and answerPurchase finds the launch
			// by that action.
			b.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0, new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
			return b;
		}

		public Bundle getPurchases(int v, String p, String t, String continuation) throws RemoteException {
			if (down) {
				throw new RemoteException("billing down");
			}
			// Set before the reply is built, so a non-null asker means the query has started but
			// not necessarily finished; tests join the thread to wait for the end.
			asker = Thread.currentThread();
			Bundle b = new Bundle();
			b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
			b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
			// Every purchase gets the signature sig, matching what answerPurchase sends for a new
			// purchase.
			b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(Collections.nCopies(owned.size(), "sig")));
			return b;
		}

		public int consumePurchase(int v, String p, String token) {
			if (consumeResponse == 0) {
				// Removes any owned purchase whose JSON contains the token; purchase builds the
				// token as t plus the order id, for example tGPA.11 for order GPA.11.
				owned.values().removeIf(data -> data.contains(token));
			}
			return consumeResponse;
		}
	}

	/**
	 * The pay index from the last openPay, reused by tapGooglePlay to open the pay page again.
	 */
	private ObvaNiaIndexActivty index;

	/** The pay index opened from MainActivity, then a tap on Google Play: the pay page. */
	private VelritoGooglePayActivity openPay(Billing billing) throws Exception {
		// A null billing binds no service, which exercises the not-supported path.
		if (billing != null) {
			shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
					new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), billing);
		}
		index = ObvaNiaIndexActivtyTest.openPayIndex();
		return tapGooglePlay();
	}

	private VelritoGooglePayActivity tapGooglePlay() {
		ListView channels = index.findViewById(index.getVelritoResId("eff_newpay_list", "id"));
		// Waits for the single channel row to be laid out before clicking it.
		assertTrue(VelritoDevice.idleUntil(() -> channels.getChildCount() == 1));
		channels.performItemClick(channels.getChildAt(0), 0, 0);
		// Robolectric only records the started intent, so the test builds the activity from it and
		// runs it through setup by hand.
		return Robolectric.buildActivity(VelritoGooglePayActivity.class, shadowOf(index).getNextStartedActivity()).setup().get();
	}

	/** Answers the purchase screen that the pay page launched, with the payload it gave unless another is named. */
	private static void answerPurchase(Activity pay, Billing billing, int resultCode, String order, String sku, String payload) {
		// A one-slot array so the lambda can store the intent it finds.
		Intent[] buy = new Intent[1];
		assertTrue(VelritoDevice.idleUntil(() -> {
			// Drains the started-for-result intents until one with action buy appears; other
			// launches are skipped, and once found, buy[0] stays set across polls.
			for (IntentForResult started; buy[0] == null && (started = shadowOf(pay).getNextStartedActivityForResult()) != null;) {
				buy[0] = "buy".equals(started.intent.getAction()) ? started.intent : null;
			}
			return buy[0] != null;
		}));
		// The result carries the JSON and signature under the keys the page reads; a null payload
		// echoes billing.payload, so only an explicitly named payload can mismatch.
		shadowOf(pay).receiveResult(buy[0], resultCode, new Intent().putExtra("INAPP_PURCHASE_DATA", purchase(order, sku, payload == null ? billing.payload : payload))
				.putExtra("INAPP_DATA_SIGNATURE", "sig"));
	}

	private static String purchase(String order, String sku, String payload) {
		// For example, order GPA.2, sku GEM60 and payload p give a purchase with purchaseState 0
		// and token tGPA.2.
		return "{\"orderId\":\"" + order + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"developerPayload\":\""
				+ payload + "\",\"purchaseToken\":\"t" + order + "\"}";
	}

	@Test
	public void withoutBillingServiceThePageSaysNotSupportedAndCloses() throws Exception {
		VelritoGooglePayActivity pay = openPay(null);
		// Waits until the latest dialog is no longer the loading ProgressDialog, by which point
		// the not-supported alert is showing.
		assertTrue(VelritoDevice.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		TextView message = alert.findViewById(pay.getVelritoResId("eff_google_d_title", "id"));
		assertEquals(pay.getResString("eff_v3_nonsupport"), message.getText().toString());
		// Pressing the alert's neutral button must finish the page.
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(VelritoDevice.idleUntil(pay::isFinishing));
	}

	@Test
	public void aTapBuysThroughAnOrderCancelOnlyHidesLoadingAndAWrongPayloadIsRefused() throws Exception {
		Billing billing = new Billing();
		VelritoGooglePayActivity pay = openPay(billing);
		GridView grid = pay.findViewById(pay.getVelritoResId("eff_googlepay_list", "id"));
		// the player taps once the page has looked for owned purchases
		assertTrue(VelritoDevice.idleUntil(() -> grid.getChildCount() == 2 && billing.asker != null));
		// Joining makes sure the owned-purchase query has finished before the first tap, and the
		// idle pass after it runs whatever work that query posted.
		billing.asker.join();
		VelritoDevice.idleUntil(() -> true);
		assertTrue(VelritoDevice.texts(pay).containsAll(List.of("60 Gems", "USD 0.99", "300 Gems", "USD 4.99")));

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// Cancelled: the loading dialog must close and no toast may appear.
		answerPurchase(pay, billing, Activity.RESULT_CANCELED, "GPA.1", GEM60, null);
		assertTrue(VelritoDevice.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, ShadowToast.shownToastCount());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// An OK result carrying a payload other than the one the page issued: the page must refuse
		// it with the verify-fail toast.
		answerPurchase(pay, billing, Activity.RESULT_OK, "GPA.2", GEM60, "bm9wZQ==");
		assertTrue(VelritoDevice.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(pay.getResString("eff_verify_fail"), ShadowToast.getTextOfLatestToast());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// An OK result with the echoed payload on the second item; the success toast is the second
		// toast shown overall.
		answerPurchase(pay, billing, Activity.RESULT_OK, "GPA.3", GEM300, null);
		assertTrue(VelritoDevice.idleUntil(() -> ShadowToast.shownToastCount() == 2));
		// The toast is the product name immediately followed by the success text, with no
		// separator.
		assertEquals("300 Gems" + pay.getResString("eff_pay_success"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ownedPurchasesAreSupplementedAndTheToastListsThem() throws Exception {
		Billing billing = new Billing();
		// This purchase is already owned, with an empty payload, before the page opens.
		billing.owned.put(GEM60, purchase("GPA.11", GEM60, ""));
		// Any non-zero consume answer keeps the purchase owned, so its supplement is reported as
		// failed.
		billing.consumeResponse = 6;
		VelritoGooglePayActivity pay = openPay(billing);
		assertTrue(VelritoDevice.idleUntil(() -> ShadowToast.shownToastCount() == 1));
		assertEquals("60 Gems" + pay.getResString("eff_supplement_fail"), ShadowToast.getTextOfLatestToast());

		// the shop again: the coins of GPA.11 are given already (3000), GPA.12's now (3001)
		billing.consumeResponse = 0;
		// A second owned purchase; now that consuming succeeds, both purchases are supplemented.
		billing.owned.put(GEM300, purchase("GPA.12", GEM300, ""));
		// Opens the pay page again from the same index, which queries owned purchases once more.
		tapGooglePlay();
		assertTrue(VelritoDevice.idleUntil(() -> ShadowToast.shownToastCount() == 2));
		String toast = ShadowToast.getTextOfLatestToast();
		// Both product names are joined by a comma, in either order, before the success text.
		assertTrue(toast, toast.matches("(60|300) Gems,(60|300) Gems" + pay.getResString("eff_supplement_success")));
	}

	@Test
	public void aSkuNoLongerSoldIsSupplementedAndATapWhileBillingIsDownFails() throws Exception {
		Billing billing = new Billing();
		// An owned purchase of a sku the shop no longer lists.
		billing.owned.put("com.valvivik.sszh.gem999", purchase("GPA.21", "com.valvivik.sszh.gem999", ""));
		VelritoGooglePayActivity pay = openPay(billing);
		// the server refuses it (no price), and the page names no product
		assertTrue(VelritoDevice.idleUntil(() -> billing.asker != null));
		// Waits for the query thread to end before checking that loading has closed.
		billing.asker.join();
		assertTrue(VelritoDevice.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
		assertEquals(0, ShadowToast.shownToastCount());

		// From here on getPurchases throws RemoteException, and the tap below must end in the
		// purchase-fail toast.
		billing.down = true;
		GridView grid = pay.findViewById(pay.getVelritoResId("eff_googlepay_list", "id"));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(VelritoDevice.idleUntil(() -> pay.getResString("eff_purchase_fail").equals(ShadowToast.getTextOfLatestToast())));
	}
}
