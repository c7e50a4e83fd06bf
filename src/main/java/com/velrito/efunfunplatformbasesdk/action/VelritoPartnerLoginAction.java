/*
 * Logs in a partner-channel user through a signed JSON request, and can also post an exception
 * report. On a success code the reply becomes a user object, and the server key is handed to the
 * platform singleton as a side effect. Both requests go through the same jsonRequestHandle, which
 * never looks at requestType. A reply to the log request therefore also replaces map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.efunfunplatformbasesdk.util.VelritoBasePlatform;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.MD5;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VelritoPartnerLoginAction extends JsonRequestAction {

	public static final String TAG = "VelritoLoginAction";

	public VelritoPartnerLoginAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	/**
	 * 渠道用户登录
	 * 
	 * @param loginId
	 *            用户名
	 * @param signature
	 *            签名前缀
	 * @param regForm
	 *            渠道号
	 */
	public void partyLogin(String loginId, String signature, String regForm) {
		Map<String, String> headers = new HashMap<String, String>();

		String curTime = System.currentTimeMillis() + "";

		headers.put("gamecode", VelritoConstant.GAME_CODE);
		headers.put("timestamp", curTime);
		headers.put("regfrom", regForm);
		headers.put("mobilefrom", "android");

		// The caller's prefix is joined to "loginId=", the login id and the time. For example,
		// prefix "ab", id "u1" and time 123 give "abloginId=u1123" before hashing.
		String tempString = signature +
				"loginId=" +
				loginId +
				curTime;

		String md5_signature = "";
		// If hashing fails, the signature header is left out entirely instead of being sent empty.
		try {
			md5_signature = MD5.getMD5(tempString);
			headers.put("signature", md5_signature);
		} catch (Exception e1) {
			e1.printStackTrace();
			VelritoLog.e(TAG, "partnerLogin e =" + e1.getMessage());
		}

		Map<String, String> paras = new HashMap<String, String>();
		paras.put("loginId", loginId);

		// Request type 6 is the login. The login id travels as a parameter while the signature
		// covers it through the headers.
		getJsonRequest("https://mport.gameportal.example/login.do?method=anPartnerLogin", 6, headers, paras);
	}

	@SuppressWarnings("unused")
	public void exceptionLog(String methodName, String exceInfo) {
		if (exceInfo != null) {
			Map<String, String> headers = new HashMap<String, String>();

			String infrom = "Android";
			String curTime = System.currentTimeMillis() + "";

			headers.put("gamecode", VelritoConstant.GAME_CODE);
			headers.put("timestamp", curTime);
			headers.put("infrom", infrom); //上报终端
			headers.put("method_name", methodName); //与服务器交互的方法名（如Login）
			headers.put("exce_info", exceInfo); //异常信息

			String tempString = infrom +
					curTime;

			String md5_signature = "";
			try {
				md5_signature = MD5.getMD5(tempString);
				headers.put("signature", md5_signature);
			} catch (Exception e1) {
				e1.printStackTrace();
				VelritoLog.e(TAG, "execeLog e =" + e1.getMessage());
			}

			Map<String, String> paras = null;

			String log_url = "http://egdc.gameportal.example/log.jsp";
			int log_type = 9999;

			getJsonRequest(log_url, log_type, headers, paras);
		}
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		// optInt gives 0 when "code" is missing, so a malformed reply shows up as code 0.
		int resultCode = result.optInt("code");
		map.put("code", resultCode);
		// Only code 1000 builds the user. The "ck" field is stored through setValue, and the key
		// is stored globally before the user is put in the map.
		if (resultCode == 1000) {
			VelritoUser loginUser = new VelritoUser();
			loginUser.setLoginId(result.optString("userid"));
			loginUser.setSessionid(result.optString("sessionid"));
			loginUser.setState(result.optString("state"));
			loginUser.setUserType(result.optString("usertype"));
			loginUser.setValue(result.optString("ck"));
			VelritoBasePlatform.getInstance().setKey(result.optString("key"));
			map.put("userinfo", loginUser);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		// A failure stores the error message alongside code 404.
		map = getEmptyMap();
		map.put("message", error.getMessage());
		map.put("code", 404);
	}
}
