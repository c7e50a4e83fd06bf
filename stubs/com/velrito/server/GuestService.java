// Stand-in for the game's servers: guest login, the guest's recovery code, session check and the player's game server.
package com.velrito.server;

import com.velrito.server.VelritoGameServer.Account;

import java.util.UUID;

class GuestService {

	static void register(final VelritoGameServer server) {
		// Guest login: a new machine code makes a guest (with its recovery code), the same one finds it again
		server.on("mport.gameportal.example/login.do?method=anGuestLogin", request -> {
			String machineCode = request.param("machineCode");
			if ("".equals(machineCode)) {
				return "{\"code\":10001}";
			}
			Account guest = server.findBy("machineCode", machineCode);
			if (guest == null) {
				guest = server.newAccount(null);
				guest.state = "1";
				guest.machineCode = machineCode;
				guest.recovery = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
			}
			return "{\"code\":1000,\"userid\":\"" + guest.loginId + "\",\"sessionid\":\"" + server.newSession(guest)
					+ "\",\"state\":\"" + guest.state + "\",\"usertype\":\"" + guest.userType + "\",\"ck\":\"ck"
					+ guest.loginId + "\"}";
		});
		// Guest record: the guest's recovery code, for the guest of that machine
		server.on("mport.gameportal.example/login.do?method=anGuestRecord", request -> {
			Account guest = server.accounts.get(request.param("loginId"));
			if (guest == null || !request.param("machineId").equals(guest.machineCode)) {
				return "{\"code\":10001}";
			}
			return "{\"code\":1000,\"recovery\":\"" + guest.recovery + "\"}";
		});
		// Session check: 1000 when the session is the account's current one
		server.on("mport.gameportal.example/login.do?method=anCheckSession", request -> {
			Account account = server.accounts.get(request.param("loginId"));
			boolean known = account != null && request.param("sessionid").equals(account.sessionid);
			return known ? "{\"code\":1000}" : "{\"code\":1001}";
		});
		// A new user's server: the first server is assigned once and remembered
		server.on("mobile.gameportal.example/allGame.do?method=getNewUserServer", request -> {
			Account account = server.accounts.get(request.param("loginId"));
			if (account == null) {
				return "{\"code\":9002}";
			}
			if (account.serverId == null) {
				account.serverId = server.servers.keySet().iterator().next();
			}
			return "{\"code\":9001,\"serverinfo\":" + server.servers.get(account.serverId) + "}";
		});
		// Server lookup by id: its info, or 9002 for an unknown id
		server.on("mobile.gameportal.example/allGame.do?method=getServerInfo", request -> {
			String info = server.servers.get(request.param("serverid"));
			return info == null ? "{\"code\":9002}" : "{\"code\":9001,\"serverinfo\":" + info + ",\"noticeAlt\":\"\"}";
		});
	}
}
