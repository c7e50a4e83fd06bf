/*
 * Stores a user's server as JSON in two places: the private "velrito_user_server" preferences
 * keyed by user id, and a per-user file in the SD folder of the current game code. Both go through
 * toJson and fromJson, which flatten the user id and server fields into one object. Loads give
 * null when nothing is stored, reading fails or the text does not parse.
 */
package com.velrito.efunfunplatformbasesdk.util;

import android.content.Context;

import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUserService;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 保存用户的服务器：应用存储中一份，SD卡velrito/GAME_CODE目录下一份
 */
public class VelritoUserServiceHelp {

	private static final String USER_SERVER = "velrito_user_server";

	public void saveUserServer(Context context, VelritoUserService userService) {
		// commit writes at once; a later save for the same user id replaces this one.
		context.getSharedPreferences(USER_SERVER, Context.MODE_PRIVATE).edit()
				.putString(userService.getUserId(), toJson(userService)).commit();
	}

	public void saveUserServer(VelritoUserService userService) throws IOException {
		FileUtil.writeFile(getDir(), getFileName(userService.getUserId()),
				toJson(userService));
	}

	public VelritoUserService getUserServer(Context context, String loginId) {
		return fromJson(context.getSharedPreferences(USER_SERVER,
				Context.MODE_PRIVATE).getString(loginId, null));
	}

	public VelritoUserService getUserServerByFile(String loginId) {
		// Checking first gives null for a missing file without an exception.
		if (!fileIsExist(loginId)) {
			return null;
		}
		try {
			return fromJson(FileUtil.readFile(getDir(), getFileName(loginId)));
		} catch (IOException e) {
			return null;
		}
	}

	public boolean fileIsExist(String loginId) {
		return FileUtil.isFileExist(getDir(), getFileName(loginId));
	}

	private String getDir() {
		// GAME_CODE must be set first; while it is null the path ends in velrito/null.
		return FileUtil.getSdCardPath() + "/velrito/" + VelritoConstant.GAME_CODE;
	}

	private String getFileName(String loginId) {
		// For user id 42 this gives user_server_42.db.
		return "user_server_" + loginId + ".db";
	}

	private String toJson(VelritoUserService userService) {
		VelritoServerInfo info = userService.getServerInfo();
		JSONObject json = new JSONObject();
		try {
			json.put("userId", userService.getUserId());
			// put returns the object, so the calls chain; a null value removes its key, and
			// optString later reads it back as "".
			json.put("serverid", info.getServerid()).put("name", info.getName())
					.put("address", info.getAddress()).put("port", info.getPort())
					.put("game", info.getGame()).put("type", info.getType())
					.put("iswalled", info.getIswalled()).put("vers", info.getVers())
					.put("md5", info.getMd5()).put("status", info.getStatus())
					.put("info", info.getInfo());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return json.toString();
	}

	private VelritoUserService fromJson(String text) {
		if (text == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(text);
			VelritoUserService userService = new VelritoUserService();
			// optString gives "" for missing keys, so records lacking fields still load.
			userService.setUserId(json.optString("userId"));
			userService.setServerInfo(toServerInfo(json));
			return userService;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * 服务器返回或保存的JSON转为服务器信息
	 */
	public static VelritoServerInfo toServerInfo(JSONObject json) {
		VelritoServerInfo info = new VelritoServerInfo();
		// Every field is read as text; a number such as port 8080 becomes "8080".
		info.setServerid(json.optString("serverid"));
		info.setName(json.optString("name"));
		info.setAddress(json.optString("address"));
		info.setPort(json.optString("port"));
		info.setGame(json.optString("game"));
		info.setType(json.optString("type"));
		info.setIswalled(json.optString("iswalled"));
		info.setVers(json.optString("vers"));
		info.setMd5(json.optString("md5"));
		info.setStatus(json.optString("status"));
		info.setInfo(json.optString("info"));
		return info;
	}
}
