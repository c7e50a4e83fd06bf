package com.valvivik.sszh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.unity3d.player.UnityPlayer;
import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.server.VelritoGameServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The Android host's part for the start and the tests: a device with storage mounted, an ANDROID_ID
 * and a connected network, the game-server stand-in behind the JVM's http and https proxies, and the screens
 * that the SDK starts.
 */
public class VelritoDevice {

	/**
	 * Shared by every start. A new start stops the previous server before making its own.
	 */
	public static VelritoGameServer server;

	public static MainActivity start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The installed app is signed
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("3082010a0282010100c0ffee") };
		// Only one server runs at a time, so a second start in the same JVM does not leave the old
		// ports open.
		if (server != null) {
			server.stop();
		}
		server = VelritoGameServer.start();
		// URL connections in the JVM are routed to the server: plain http to its port and https to
		// its secure port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getPort());
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", "" + server.getSecurePort());
		// The device trusts the login host's certificate
		HttpsURLConnection.setDefaultSSLSocketFactory(VelritoGameServer.clientSocketFactory());
		// A new process: the SDK's statics start empty
		for (String name : new String[] { "mPlatform", "isInitPlatform" }) {
			// mPlatform goes back to null and isInitPlatform to false.
			Field field = VelritoBasePlatform.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, "mPlatform".equals(name) ? null : false);
		}
		VelritoConstant.GAME_CODE = null;
		// The queue is null until some action has sent a request.
		Field queue = VelritoBaseAction.class.getDeclaredField("queue");
		queue.setAccessible(true);
		if (queue.get(null) != null) {
			((RequestQueue) queue.get(null)).cancelAll(request -> true);
		}
		// Cleared so that idleUntil conditions see only this start's messages.
		UnityPlayer.MESSAGES.clear();
		// setup() takes the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Runs the main looper until the condition holds or 5 seconds pass.
	 */
	public static boolean idleUntil(BooleanSupplier condition) {
		// The deadline is wall-clock time. The condition is checked only after an idle pass, so
		// even a condition that already holds costs one pass.
		long end = System.currentTimeMillis() + 5000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				// The pause lets network threads post their results to the main looper before the
				// next pass.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait as if the time had run out.
				return false;
			}
		} while (System.currentTimeMillis() < end);
		return false;
	}

	/**
	 * Opens the next screen that was started, or null when none was.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openNext() throws Exception {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A started intent without a component also ends the loop, and that intent is consumed.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * The texts that a screen shows.
	 */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// A hidden or gone view is skipped along with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are not listed.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Opens the started screen of this class, passing over the screens started before it.
	 */
	public static <T extends Activity> T openStarted(Class<T> type) {
		Intent intent;
		// A screen of this class must have been started. Every screen started before it is
		// consumed and never opened.
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!type.getName().equals(intent.getComponent().getClassName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/**
	 * Unity's LoginInfo and the player's guest login on the screen that opens; returns Unity's login message.
	 */
	public static String guestLogin(MainActivity main) {
		main.LoginInfo();
		VelritoLoginActivity login = openStarted(VelritoLoginActivity.class);
		// The guest click opens a confirmation dialog, and its positive button starts the login.
		login.findViewById(login.getVelritoResId("eff_guest_login_layout", "id")).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		String succ = "RgOne.ValvivikLoginSucc(";
		// The login answer comes back through the server. Success shows up as the first Unity
		// message with this prefix.
		idleUntil(() -> UnityPlayer.MESSAGES.stream().anyMatch(m -> m.startsWith(succ)));
		// the screens started before are left unopened
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		// get() throws when no success message arrived within the five seconds.
		return UnityPlayer.MESSAGES.stream().filter(m -> m.startsWith(succ)).findFirst().get();
	}
}
