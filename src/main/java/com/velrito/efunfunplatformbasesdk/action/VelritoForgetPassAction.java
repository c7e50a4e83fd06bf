/*
 * Asks the server to start a password reset for an email address, then turns the text reply into a
 * one-entry map holding a code. forgetPassSubmit posts form parameters as request type 8.
 * stringRequestHandle pulls the first brace-delimited fragment out of the reply and parses it as
 * JSON.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.StringRequestAction;
import com.velrito.efunfunplatformbasesdk.util.VelritoLog;
import com.velrito.efunfunplatformbasesdk.util.VelritoSDKUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VelritoForgetPassAction extends StringRequestAction {

	private static final String TAG = "VelritoForgetPassAction";

	public VelritoForgetPassAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {

	}

	public void forgetPassSubmit(String email) {

		Map<String, String> paras = new HashMap<String, String>();
		// The address is sent twice, as both username and email.
		paras.put("username", email);
		paras.put("email", email);
		paras.put("isVerifyUsed", "isVerifyUsed");
		String language = VelritoSDKUtil.getLanguage();
		// Only the language "en" adds a language parameter; any other language sends none.
		if ("en".equals(language)) {
			paras.put("language", "en-us");
		}
		getStringRequest("http://apps.gameportal.example/GameAccess/Login/forget_password_mobile.jsp",
				8, null, paras);
	}

	@Override
	public void stringRequestHandle(String result, int requestType) {
		map = getResponseToMap(result);
	}

	private Map<String, Object> getResponseToMap(String result) {
		// Extracts the text from the first "{" to the first "}". For example, "ok{"code":"1"}\n"
		// gives {"code":"1"}. A nested object would be cut at its first closing brace.
		int start = result.indexOf("{");
		int end = result.indexOf("}");
		// With no braces, or "}" before "{", the empty string fails to parse and the code becomes
		// 404.
		String resultStr = start < 0 || end < start ? "" : result.substring(start, end + 1);

		Map<String, Object> data = new HashMap<String, Object>();
		try {
			JSONObject resultJson = new JSONObject(resultStr);
			VelritoLog.i(TAG, resultJson.getString("code"));
			// On success the code is stored as a String, while the failure paths store the Integer
			// 404, so readers of map must accept both types.
			data.put("code", resultJson.getString("code"));
		} catch (JSONException e) {

			e.printStackTrace();
			data.put("code", 404);
		}
		return data;
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		// Unlike stringRequestHandle, this adds to the existing map instead of creating a new one.
		map.put("errorMsg", error.getMessage());
		map.put("code", 404);
	}

}
