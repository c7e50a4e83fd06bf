/*
 * Requests a user's purchasable items from the pay server and turns the JSON reply into per-field
 * arrays for observers. payRequest builds signed headers and uid/sv form fields and hands them to
 * getJsonRequest. The reply then lands in jsonRequestHandle, whose map reaches observers through
 * the base class.
 */
package com.obvania.efunfunpaysdk;

import android.content.Context;

import com.android.volley.VolleyError;
import com.velrito.core.ext.JsonRequestAction;
import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.efunfunplatformbasesdk.util.VelritoConstant;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付服务器请求：Google Play商品列表
 */
public class VelritoGooglePayAction extends JsonRequestAction {

	public VelritoGooglePayAction(Context context) {
		super(context);
	}

	@Override
	public void requestBefore() {
	}

	/**
	 * 请求该用户在该服务器可购买的商品
	 * 
	 * @param uid
	 *            用户id
	 * @param sv
	 *            服务器id
	 */
	public void getItem(String uid, String sv) {
		payRequest("/googlepay/item.do", 40, uid, sv);
	}

	/**
	 * 向支付服务器发请求，签名为 MD5(路径 + uid + sv + 时间)
	 */
	protected void payRequest(String path, int type, String uid, String sv) {
		// The same millisecond string goes into both the timestamp header and the signature. For
		// example, path "/googlepay/item.do", uid "7", sv "2" and time "123" sign
		// "/googlepay/item.do72123".
		String curTime = System.currentTimeMillis() + "";
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("gamecode", VelritoConstant.GAME_CODE);
		headers.put("timestamp", curTime);
		headers.put("signature", MD5.getMD5(path + uid + sv + curTime));
		Map<String, String> paras = new HashMap<String, String>();
		paras.put("uid", uid);
		paras.put("sv", sv);
		getJsonRequest("http://pay.gameportal.example" + path, type, headers, paras);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		map.put("code", result.optString("code"));
		JSONArray items = result.optJSONArray("items");
		if (items != null) {
			// The arrays are indexed by field, then by item, so two items give map "item_id" as a
			// String[2]. A later item with the same item_key replaces the earlier title in
			// key_title.
			String[][] fields = new String[5][items.length()];
			String[] names = { "item_id", "item_title", "item_key", "amount_hkd", "amount_usd" };
			HashMap<String, String> keyTitle = new HashMap<String, String>();
			for (int i = 0; i < items.length(); i++) {
				JSONObject item = items.optJSONObject(i);
				for (int f = 0; f < names.length; f++) {
					fields[f][i] = item.optString(names[f]);
				}
				keyTitle.put(fields[2][i], fields[1][i]);
			}
			for (int f = 0; f < names.length; f++) {
				map.put(names[f], fields[f]);
			}
			map.put("key_title", keyTitle);
		}
	}

	@Override
	public void requestFailHandle(VolleyError error, int requestType) {
		// Here code is the Integer 404, while parsed replies store code as a String.
		map = getEmptyMap();
		map.put("code", 404);
	}
}
