/*
 * Pairs a user id with a server; VelritoUserServerAction builds one for a new-user server
 * assignment and sets only the server.
 */
package com.velrito.efunfunplatformbasesdk.dto;

/**
 * 用户与其服务器
 */
public class VelritoUserService {

	private String userId;
	private VelritoServerInfo serverInfo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public VelritoServerInfo getServerInfo() {
		return serverInfo;
	}

	public void setServerInfo(VelritoServerInfo serverInfo) {
		this.serverInfo = serverInfo;
	}
}
