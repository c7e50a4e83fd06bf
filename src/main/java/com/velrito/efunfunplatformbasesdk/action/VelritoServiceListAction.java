/*
 * Fetches the game server list as request type 31, with no form fields, and turns each entry into
 * a VelritoServerInfo.
 */
package com.velrito.efunfunplatformbasesdk.action;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 服务器列表：type 31，map "code"、"serverlist"（List&lt;VelritoServerInfo&gt;）
 */
public class VelritoServiceListAction extends VelritoPlatformAction {

	public VelritoServiceListAction(Context context) {
		super(context);
	}

	public void getServiceList() {
		getJsonRequest("http://mobile.gameportal.example/allGame.do?method=getAnServerList", 31,
				getHeaders(""));
	}

	@Override
	public void jsonRequestHandle(JSONObject result, int requestType) {
		map = getEmptyMap();
		// Here code is an int, unlike the pay actions.
		map.put("code", result.optInt("code"));
		// The list is always stored and keeps the reply's order; it is empty when the reply has no
		// serverlist array.
		List<VelritoServerInfo> serverInfos = new ArrayList<VelritoServerInfo>();
		JSONArray list = result.optJSONArray("serverlist");
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			VelritoServerInfo info = new VelritoServerInfo();
			// Each field is copied as a string, and optString yields "" for missing keys, so port
			// and status arrive as text even when numeric.
			info.setServerid(item.optString("serverid"));
			info.setName(item.optString("name"));
			info.setAddress(item.optString("address"));
			info.setPort(item.optString("port"));
			info.setGame(item.optString("game"));
			info.setType(item.optString("type"));
			info.setIswalled(item.optString("iswalled"));
			info.setVers(item.optString("vers"));
			info.setMd5(item.optString("md5"));
			info.setStatus(item.optString("status"));
			info.setInfo(item.optString("info"));
			serverInfos.add(info);
		}
		map.put("serverlist", serverInfos);
	}
}
