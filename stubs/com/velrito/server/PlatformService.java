// Stand-in for the game's servers: the platform calls' answers (game version, server list, guest bind).
package com.velrito.server;

import com.velrito.server.VelritoGameServer.Account;

class PlatformService {

	static void register(final VelritoGameServer server) {
		// The game's current version is the app's own versionCode: no update is needed
		server.versions.put("sszh", 1);
		// Version check: the current version of the game that asks
		server.on("mobile.gameportal.example/allGame.do?method=getAnGameVersion", request -> {
			Integer version = server.versions.get(request.header("gamecode"));
			return version == null ? "{\"code\":1001}" : "{\"code\":1000,\"version\":" + version + "}";
		});
		// Server list: every server the records hold
		server.on("mobile.gameportal.example/allGame.do?method=getAnServerList", request ->
				"{\"code\":1000,\"serverlist\":[" + String.join(",", server.servers.values()) + "]}");
		// Guest bind: the guest with its session gets a new account with a password, answered as its login
		server.on("mport.gameportal.example/login.do?method=anGuestBindAccount", request -> {
			String name = request.param("loginName");
			String password = request.param("password");
			Account guest = server.accounts.get(request.param("loginId"));
			if ("".equals(name) || "".equals(password)) {
				return "{\"code\":1006}";
			}
			if (server.accounts.containsKey(name)) {
				return "{\"code\":1001}";
			}
			if (guest == null || !"1".equals(guest.state) || guest.boundTo != null
					|| !request.param("sessionid").equals(guest.sessionid)) {
				return "{\"code\":1002}";
			}
			Account account = server.newAccount(name);
			account.password = password;
			account.serverId = guest.serverId;
			guest.boundTo = name;
			return PortalService.loginAnswer(server, account);
		});
	}
}
