package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;

import org.json.JSONObject;

public class VelritoGuestLoginAction extends JsonRequestAction {

	public VelritoGuestLoginAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	public void guestLogin(String machineCode) {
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
