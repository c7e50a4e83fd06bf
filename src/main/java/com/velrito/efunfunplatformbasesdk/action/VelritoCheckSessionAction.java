/*
 * Asks the login server whether a saved user's loginId and sessionid are still valid, as request
 * type 14. Observers read map "code" as an int, with 404 for network or parse failures.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 检查保存的登录session，服务器认得时返回1000
 */
public class VelritoCheckSessionAction extends JsonRequestAction {

	public VelritoCheckSessionAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	public void checkSession(VelritoUser user) {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("loginId", user.getLoginId());
		paras.put("sessionid", user.getSessionid());
		// The signature comes from the guest-login header builder, so the signed string is
		// "POST/allGame/checksession.do" + loginId + time.
		getJsonRequest("https://mport.gameportal.example/login.do?method=anCheckSession", 14,
				VelritoGuestLoginAction.getHeaders("POST/allGame/checksession.do",
						user.getLoginId()), paras);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		map.put("code", result.optInt("code"));
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
