// Stand-in for the game's servers: the portal's answers (login count, partner login, forget password, log).
package com.velrito.server;

import com.velrito.server.VelritoGameServer.Account;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;

class PortalService {

	static void register(final VelritoGameServer server) {
		// Login count: a known user with a machine code is counted
		server.on("mobile.gameportal.example/allGame.do?method=getAnMobileMessage", request -> {
			if ("".equals(request.header("androidMachineID"))) {
				return "{\"code\":10001}";
			}
			return server.accounts.containsKey(request.header("userid")) ? "{\"code\":1000}" : "{\"code\":1001}";
		});
		// Partner (Facebook) login: the partner's user id makes an account once, then finds it again;
		// an id that is not the partner's (digits) 1005, another game or a bad signature 1004, a locked account 1006
		server.on("mport.gameportal.example/login.do?method=anPartnerLogin", request -> {
			String partnerId = request.param("loginId");
			if (!partnerId.matches("\\d+")) {
				return "{\"code\":1005}";
			}
			String signature = "GET/allGame/" + request.header("regfrom") + "login.do" + "loginId=" + partnerId
					+ request.header("timestamp");
			if (!server.servers.values().toString().contains("\"game\":\"" + request.header("gamecode") + "\"")
					|| !HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(signature.getBytes(
							StandardCharsets.UTF_8))).equals(request.header("signature"))) {
				return "{\"code\":1004}";
			}
			String loginId = request.header("regfrom") + "_" + partnerId;
			Account account = server.accounts.get(loginId);
			if (account == null) {
				account = server.newAccount(loginId);
				account.userType = request.header("regfrom");
			}
			return account.locked ? "{\"code\":1006}" : loginAnswer(server, account);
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

	/**
	 * A login's answer: the account with a new session.
	 */
	static String loginAnswer(VelritoGameServer server, Account account) {
		return "{\"code\":1000,\"userid\":\"" + account.loginId + "\",\"sessionid\":\""
				+ server.newSession(account) + "\",\"state\":\"" + account.state + "\",\"usertype\":\""
				+ account.userType + "\",\"ck\":\"ck" + account.loginId + "\",\"key\":\"k"
				+ account.sessionid.substring(0, 8) + "\"}";
	}
}
