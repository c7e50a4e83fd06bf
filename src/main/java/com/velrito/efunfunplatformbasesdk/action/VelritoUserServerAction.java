/*
 * Sends two server queries for a login id through the inherited JSON request helper and fills the
 * inherited map from each reply. getServerByNewUser tags its request 25 and getServer tags it 24,
 * and jsonRequestHandle branches on that tag. A reply whose code is not 9001 leaves only the code
 * in the map, and a failed request sets code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;
import com.velrito.efunfunplatformbasesdk.util.VelritoUserServiceHelp;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户的游戏服务器：新用户分配服务器（25），查询选中的服务器（24）
 */
public class VelritoUserServerAction extends JsonRequestAction {

	public VelritoUserServerAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	public void getServerByNewUser(String loginId) {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("loginId", loginId);
		getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getNewUserServer", 25,
				VelritoGuestLoginAction.getHeaders("POST/allGame/newuserserver.do", loginId),
				paras);
	}

	public void getServer(String loginId, String serverId) {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("loginId", loginId);
		paras.put("serverid", serverId);
		// The second getHeaders argument is the login id and server id joined as text, e.g. "u1"
		// and "s7" give "u1s7".
		getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getServerInfo", 24,
				VelritoGuestLoginAction.getHeaders("POST/allGame/serverinfo.do", loginId + serverId),
				paras);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		int resultCode = result.optInt("code");
		map.put("code", resultCode);
		// Only code 9001 goes on to read serverinfo; any other code returns with just the code in
		// the map.
		if (resultCode != 9001) {
			return;
		}
		JSONObject server = result.optJSONObject("serverinfo");
		// Type 25 wraps the converted server in a VelritoUserService; any other type puts the
		// server and the noticeAlt text straight into the map.
		if (requestType == 25) {
			VelritoUserService userService = new VelritoUserService();
			userService.setServerInfo(VelritoUserServiceHelp.toServerInfo(server));
			map.put("userService", userService);
		} else {
			map.put("serverinfo", VelritoUserServiceHelp.toServerInfo(server));
			map.put("noticeAlt", result.optString("noticeAlt"));
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
