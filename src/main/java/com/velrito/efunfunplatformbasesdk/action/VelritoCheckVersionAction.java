/*
 * Fetches the server's current game version as request type 30, with no form fields.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import org.json.JSONObject;

/**
 * 版本检查：type 30，map "code"（1000成功）、"version"（服务器上的当前版本号）
 */
public class VelritoCheckVersionAction extends VelritoPlatformAction {

	public VelritoCheckVersionAction(Context context) {
		super(context);
	}

	public void checkVersion() {
		getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getAnGameVersion", 30,
				getHeaders(""));
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		map.put("code", result.optInt("code"));
		// A missing or non-numeric version becomes 0 through optInt.
		map.put("version", result.optInt("version"));
	}
}
