// Stand-in for the Unity engine: UnitySendMessage prints each call and keeps it for the host's checks.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {

	/**
	 * Every message sent so far, as "object.method(param)".
	 */
	public static final List<String> MESSAGES = new ArrayList<String>();

	public static void UnitySendMessage(String obj, String method, String param) {
		String message = obj + "." + method + "(" + param + ")";
		MESSAGES.add(message);
		System.out.println("UnitySendMessage " + message);
	}
}
