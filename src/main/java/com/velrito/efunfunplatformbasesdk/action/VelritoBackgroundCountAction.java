/*
 * Sends one signed JSON request that reports the current device and user, then reduces the reply
 * to a result code. startCount builds the header set and issues the request. The base class then
 * calls jsonRequestHandle or requestFailHandle, and both replace the shared map with a fresh one
 * holding only the code.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConfig;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoBackgroundCountAction extends JsonRequestAction {

	public VelritoBackgroundCountAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	/**
	 * A null user is allowed: the empty string then stands in for the login id, both in the
	 * signature input and in the userid header.
	 */
	public void startCount(VelritoUser user, String machineId) {
		long timestamp = System.currentTimeMillis();
		String signature = "";
		Map<String, String> headers = new HashMap<String, String>();
		try {
			// The same timestamp goes into the signature input and the timestamp header. For
			// example, time 123 and login id "u1" are hashed as the path string followed by
			// "123u1".
			String tempString = "POST/allGame/getMobileMessage.do" + timestamp
					+ (user != null ? user.getLoginId() : "");
			signature = MD5.getMD5(tempString);
		} catch (Exception e) {

			// If hashing fails, signature stays "" and the request is still sent with an empty
			// signature header.
			e.printStackTrace();
		}
		headers.put("signature", signature);
		if (user != null) {
			headers.put("userid", user.getLoginId());
		} else {
			headers.put("userid", "");
		}
		headers.put("mobilefrom", "android");
		headers.put("androidMachineID", machineId);
		headers.put("androidID", VelritoConfig.getAndroidId(context));
		if (VelritoBasePlatform.LOGIN_TYPE_FLAG) {
			headers.put("flag", "1");
		} else {
			headers.put("flag", "0");
		}
		headers.put("gamecode", VelritoConstant.GAME_CODE);
		headers.put("timestamp", timestamp + "");

		// 14 is the request type that the base class hands back to the handlers below.
		getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getAnMobileMessage",
				14, headers);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		// The map is replaced on every reply, so a reply with no "code" field leaves an empty map.
		map = getEmptyMap();
		if (result.has("code")) {
			int resultCode = result.optInt("code");
			map.put("code", resultCode);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		// Any network failure is reported as code 404.
		map.put("code", 404);
	}
}
