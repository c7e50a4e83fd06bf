/*
 * Base for the version check, server list and guest binding actions. Subclasses sign through
 * getHeaders and share a failure handler that leaves only code 404.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * 平台请求（版本检查、服务器列表、游客绑定）的基类：签名请求头，网络失败时code为404
 */
public abstract class VelritoPlatformAction extends JsonRequestAction {

	public VelritoPlatformAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	/**
	 * 请求头：gamecode、timestamp，signature = MD5(gamecode + 参数值 + 时间)
	 */
	protected Map<String, String> getHeaders(String values) {
		String curTime = System.currentTimeMillis() + "";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("gamecode", VelritoConstant.GAME_CODE);
		headers.put("timestamp", curTime);
		// GAME_CODE heads the signed string; for example, code "g1", values "" and time "123" sign
		// "g1123". Unlike the guest-login builder, this adds no mobilefrom header.
		headers.put("signature", MD5.getMD5(VelritoConstant.GAME_CODE + values + curTime));
		return headers;
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
