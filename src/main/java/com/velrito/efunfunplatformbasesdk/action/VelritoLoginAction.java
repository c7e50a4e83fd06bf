/*
 * Logs in with an account and password as request type 1, reusing the reply handling of
 * VelritoPartnerLoginAction.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 帐号登录（type 1）：服务器的回答与渠道登录相同，1000时map中有"userinfo"
 */
public class VelritoLoginAction extends VelritoPartnerLoginAction {

	public VelritoLoginAction(Context context) {
		super(context);
	}

	/**
	 * 帐号登录
	 * 
	 * @param loginId
	 *            帐号
	 * @param password
	 *            密码
	 */
	public void login(String loginId, String password) {
		Map<String, String> headers = new HashMap<String, String>();
		String curTime = System.currentTimeMillis() + "";
		// The headers are built inline, with the same four keys as the guest-login builder.
		headers.put("gamecode", VelritoConstant.GAME_CODE);
		headers.put("timestamp", curTime);
		headers.put("mobilefrom", "android");
		// The password is sent as a form field but left out of the signature. For example, loginId
		// "abc" and time "123" sign "POST/allGame/login.dologinId=abc123".
		headers.put("signature", MD5.getMD5("POST/allGame/login.do" + "loginId="
				+ loginId + curTime));

		Map<String, String> paras = new HashMap<String, String>();
		paras.put("loginId", loginId);
		paras.put("password", password);

		getJsonRequest("https://mport.gameportal.example/login.do?method=anLogin", 1, headers, paras);
	}
}
