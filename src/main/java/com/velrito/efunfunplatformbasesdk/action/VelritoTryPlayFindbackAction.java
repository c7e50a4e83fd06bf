/*
 * Binds a guest's uid and recovery code to a new account as request type 23. For any parsed reply,
 * observers get code, msg and uname; network or parse failures leave only code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 直接找回（type 23）：游客的uid和恢复码绑定到新帐号；map中"code"、"msg"、"uname"
 */
public class VelritoTryPlayFindbackAction extends JsonRequestAction {

	public VelritoTryPlayFindbackAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	/**
	 * @param uid
	 *            游客的uid
	 * @param recovery
	 *            恢复码
	 * @param loginId
	 *            新帐号
	 * @param password
	 *            新帐号的密码
	 */
	public void findBack(String uid, String recovery, String loginId, String password) {
		Map<String, String> headers = new HashMap<String, String>();
		String curTime = System.currentTimeMillis() + "";
		headers.put("gamecode", VelritoConstant.GAME_CODE);
		headers.put("timestamp", curTime);
		// Only the uid is signed: uid "42" with time "123" signs
		// "POST/allGame/tryPlayFindBack.douid=42123". Unlike account login, no mobilefrom header
		// is sent.
		headers.put("signature", MD5.getMD5("POST/allGame/tryPlayFindBack.do" + "uid="
				+ uid + curTime));

		Map<String, String> paras = new HashMap<String, String>();
		paras.put("uid", uid);
		paras.put("recovery", recovery);
		paras.put("loginId", loginId);
		// The recovery code and both credentials travel only as form fields.
		paras.put("password", password);

		getJsonRequest("https://mport.gameportal.example/login.do?method=anTryPlayFindBack", 23,
				headers, paras);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		map.put("code", result.optInt("code"));
		// These fields are stored whatever the code, with 0 or "" for missing keys.
		map.put("msg", result.optString("msg"));
		map.put("uname", result.optString("uname"));
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
