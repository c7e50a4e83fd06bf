// Stand-in for the game's servers: account login, the try-play find back and the privacy page.
package com.velrito.server;

import com.velrito.server.VelritoGameServer.Account;

class AccountService {

	static void register(final VelritoGameServer server) {
		// Account login: empty fields 1006, no such account 1005, a wrong password 1004, a locked account 1007
		server.on("mport.gameportal.example/login.do?method=anLogin", request -> {
			String password = request.param("password");
			Account account = server.accounts.get(request.param("loginId"));
			if ("".equals(request.param("loginId")) || "".equals(password)) {
				return "{\"code\":1006}";
			}
			if (account == null || account.password == null) {
				return "{\"code\":1005}";
			}
			if (!password.equals(account.password)) {
				return "{\"code\":1004}";
			}
			return account.locked ? "{\"code\":1007}" : PortalService.loginAnswer(server, account);
		});
		// Try-play find back: a guest known by its uid and recovery code is bound to a new account
		server.on("mport.gameportal.example/login.do?method=anTryPlayFindBack", request -> {
			Account guest = server.accounts.get(request.param("uid"));
			String loginId = request.param("loginId");
			if (guest == null || !"1".equals(guest.state)) {
				return findBackAnswer(10009, "", "");
			}
			if (guest.boundTo != null) {
				return findBackAnswer(10007, "", guest.boundTo);
			}
			if (!request.param("recovery").equals(guest.recovery)) {
				return findBackAnswer(10006, "Wrong recovery code", "");
			}
			if ("".equals(loginId) || "".equals(request.param("password"))) {
				return findBackAnswer(11111, "An account and a password are needed", "");
			}
			if (server.accounts.containsKey(loginId)) {
				return findBackAnswer(10004, "", "");
			}
			Account account = server.newAccount(loginId);
			account.password = request.param("password");
			account.serverId = guest.serverId;
			guest.boundTo = loginId;
			return findBackAnswer(10000, "", loginId);
		});
		// The privacy page
		server.on("apps.gameportal.example/privacy.html", request -> "<html><body>Privacy policy</body></html>");
	}

	private static String findBackAnswer(int code, String msg, String uname) {
		return "{\"code\":" + code + ",\"msg\":\"" + msg + "\",\"uname\":\"" + uname + "\"}";
	}
}
