/*
 * Fetches a guest's recovery code as request type 21. On code 1000 it saves the recovery image and
 * calls the login screen's myDisLoading before handing the user to observers. setVelritoUser must
 * be called before the reply arrives, and the action's context must be a VelritoLoginActivity, or
 * the success path throws.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.ui.VelritoLoginActivity;
import com.velrito.efunfunplatformbasesdk.util.VelritoBitmapUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 游客登录记录：取得游客的找回码，保存找回图片后交回登录界面
 */
public class VelritoGuestLoginRecordAction extends JsonRequestAction {

	/**
	 * This is the guest passed back as "userinfo"; the action never fills it from the reply.
	 */
	private VelritoUser user;
	private String loginType;

	public VelritoGuestLoginRecordAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	public void setVelritoUser(VelritoUser user) {
		this.user = user;
	}

	public void setLoginType(String loginType) {
		this.loginType = loginType;
	}

	public void getGuestLoginRecord(String loginId, String machineId) {
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("loginId", loginId);
		paras.put("machineId", machineId);
		// Signs with the guest-login header builder: "POST/allGame/guestrecord.do" + loginId +
		// time.
		getJsonRequest("https://mport.gameportal.example/login.do?method=anGuestRecord", 21,
				VelritoGuestLoginAction.getHeaders("POST/allGame/guestrecord.do", loginId),
				paras);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		int resultCode = result.optInt("code");
		map.put("code", resultCode);
		if (resultCode == 1000) {
			// 画出并保存找回图片（velrito_uid_recovery.png及game_name_file.db）
			VelritoBitmapUtil.saveIdRecoveryBitmap(context, BitmapFactory.decodeResource(
					context.getResources(), context.getResources().getIdentifier(
							"eff_guest_tryplay_findback_save", "drawable",
							context.getPackageName())), user.getLoginId(),
					result.optString("recovery"));
			((VelritoLoginActivity) context).myDisLoading();
			// This is the same user object set earlier, not a copy.
			map.put("userinfo", user);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		map = getEmptyMap();
		map.put("code", 404);
	}
}
