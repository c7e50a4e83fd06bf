/*
 * Binds a guest account to a login name and password. bindGuest posts the guest's loginId and
 * sessionid with the new credentials as request type 32, and jsonRequestHandle builds the bound
 * user from the reply.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客绑定帐号：type 32，map "code"：1000 绑定成功（"userinfo" 为绑定后的用户），1001 帐号已存在，
 * 1006 帐号或密码为空，其他为绑定失败
 */
public class VelritoBindAction extends VelritoPlatformAction {

	public VelritoBindAction(Context context) {
		super(context);
	}

	/**
	 * @param guest
	 *            游客用户
	 * @param loginName
	 *            要绑定的帐号
	 * @param password
	 *            密码
	 */
	public void bindGuest(VelritoUser guest, String loginName, String password) {
		// guest must be non-null; its loginId and sessionid identify the account to bind.
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("loginId", guest.getLoginId());
		paras.put("sessionid", guest.getSessionid());
		paras.put("loginName", loginName);
		paras.put("password", password);
		// The signed values are the guest's loginId followed by loginName; for example, "g1" and
		// "bob" sign GAME_CODE + "g1bob" + time.
		getJsonRequest("https://mport.gameportal.example/login.do?method=anGuestBindAccount", 32,
				getHeaders(guest.getLoginId() + loginName), paras);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		int resultCode = result.optInt("code");
		map.put("code", resultCode);
		if (resultCode == 1000) {
			// Unlike guest login, the state is taken from the reply.
			VelritoUser user = new VelritoUser();
			user.setLoginId(result.optString("userid"));
			user.setSessionid(result.optString("sessionid"));
			user.setState(result.optString("state"));
			user.setUserType(result.optString("usertype"));
			user.setValue(result.optString("ck"));
			map.put("userinfo", user);
		}
	}
}
