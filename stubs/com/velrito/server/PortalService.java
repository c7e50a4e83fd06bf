// Stand-in for the game's servers: the portal's answers (login count, partner login, forget password, log).
package com.velrito.server;

import com.velrito.server.VelritoGameServer.Account;

class PortalService {

	static void register(final VelritoGameServer server) {
		// Login count: a known user with a machine code is counted
		server.on("mobile.gameportal.example/allGame.do?method=getAnMobileMessage", request -> {
			if ("".equals(request.header("androidMachineID"))) {
				return "{\"code\":10001}";
			}
			return server.accounts.containsKey(request.header("userid")) ? "{\"code\":1000}" : "{\"code\":1001}";
		});
		// Partner (Facebook) login: the partner's user id makes an account once, then finds it again
		server.on("mport.gameportal.example/login.do?method=anPartnerLogin", request -> {
			String partnerId = request.param("loginId");
			if ("".equals(partnerId)) {
				return "{\"code\":1005}";
			}
			String loginId = request.header("regfrom") + "_" + partnerId;
			Account account = server.accounts.get(loginId);
			if (account == null) {
				account = server.newAccount(loginId);
				account.userType = request.header("regfrom");
			}
			return "{\"code\":1000,\"userid\":\"" + account.loginId + "\",\"sessionid\":\""
					+ server.newSession(account) + "\",\"state\":\"" + account.state + "\",\"usertype\":\""
					+ account.userType + "\",\"ck\":\"ck" + account.loginId + "\",\"key\":\"k"
					+ account.sessionid.substring(0, 8) + "\"}";
		});
		// Forget password: a known email gets the mail (9905)
		server.on("apps.gameportal.example/GameAccess/Login/forget_password_mobile.jsp", request -> {
			String email = request.param("email");
			String code = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "1005"
					: server.findBy("email", email) == null ? "1001" : "9905";
			return "<html><body>{\"code\":\"" + code + "\"}</body></html>";
		});
		// Exception log
		server.on("egdc.gameportal.example/log.jsp", request -> "{\"code\":1000}");
	}
}
