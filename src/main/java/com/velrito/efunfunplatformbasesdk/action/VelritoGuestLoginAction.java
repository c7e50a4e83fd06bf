/*
 * Logs in a guest by machine code as request type 20. This class also holds the header builder
 * that the session-check and guest-record actions sign with. On code 1000 the reply becomes a
 * VelritoUser under "userinfo"; network or parse failures leave only code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客登录：以机器码登录，1000时返回游客用户（state "1"）
 */
public class VelritoGuestLoginAction extends JsonRequestAction {

	public VelritoGuestLoginAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	/**
	 * 请求头：gamecode、timestamp及签名（前缀 + 值 + 时间的MD5），本包的action共用
	 */
	static Map<String, String> getHeaders(String signature, String value) {
		// One time string serves both the header and the signature. For example, prefix
		// "POST/allGame/guestlogin.do", value "m1" and time "123" sign
		// "POST/allGame/guestlogin.dom1123".
		String curTime = System.currentTimeMillis() + "";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("gamecode", VelritoConstant.GAME_CODE);
		headers.put("timestamp", curTime);
		headers.put("mobilefrom", "android");
		headers.put("signature", MD5.getMD5(signature + value + curTime));
		return headers;
	}

	/**
	 * 游客登录
	 * 
	 * @param machineCode
	 *            机器码
	 */
	public void guestLogin(String machineCode) {
		Map<String, String> paras = new HashMap<String, String>();
		// The machine code is both the only form field and the signed value.
		paras.put("machineCode", machineCode);
		getJsonRequest("https://mport.gameportal.example/login.do?method=anGuestLogin", 20,
				getHeaders("POST/allGame/guestlogin.do", machineCode), paras);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		int resultCode = result.optInt("code");
		map.put("code", resultCode);
		if (resultCode == 1000) {
			VelritoUser guest = new VelritoUser();
			guest.setLoginId(result.optString("userid"));
			guest.setSessionid(result.optString("sessionid"));
			// The state is set to "1" regardless of the reply; any other code leaves no userinfo
			// in the map.
			guest.setState("1");
			guest.setUserType(result.optString("usertype"));
			guest.setValue(result.optString("ck"));
			map.put("userinfo", guest);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
