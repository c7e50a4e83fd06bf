/*
 * Lists the pay channels for a user on a server. It reuses the pay server's signed request as type
 * 41, swaps item parsing for channel parsing and keeps the inherited 404 failure map.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.obvania.efunfunpaysdk.VelritoGooglePayAction;
import com.velrito.efunfunplatformbasesdk.dto.ObvaNiaEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付渠道列表：map "code"，1000时 "list"（ObvaNiaEntry）
 */
public class VelritoPayChannelAction extends VelritoGooglePayAction {

	public VelritoPayChannelAction(Context context) {
		super(context);
	}

	/**
	 * 请求该用户在该服务器可用的支付渠道
	 */
	public void getPayChannel(String uid, String sv) {
		payRequest("/paychannel.do", 41, uid, sv);
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		// As with items, the code from a reply stays a String.
		map.put("code", result.optString("code"));
		JSONArray channels = result.optJSONArray("list");
		List<ObvaNiaEntry> list = new ArrayList<ObvaNiaEntry>();
		for (int i = 0; channels != null && i < channels.length(); i++) {
			JSONObject channel = channels.optJSONObject(i);
			ObvaNiaEntry entry = new ObvaNiaEntry();
			entry.setType(channel.optInt("type"));
			entry.setGoldname(channel.optString("goldname"));
			entry.setPic_url(channel.optString("pic_url"));
			entry.setPaytype(channel.optString("paytype"));
			list.add(entry);
		}
		// The list is stored even when the reply has none, so observers get an empty list rather
		// than a missing key.
		map.put("list", list);
	}
}
