// Stand-in for the game's servers (the *.gameportal.example hosts): one small HTTP server on 127.0.0.1
// that answers every URL the SDK calls, dispatched by Host header and path, from its own records in memory.
// The start and the tests point the JVM's http.proxyHost/http.proxyPort at it.
package com.velrito.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class VelritoGameServer {

	/**
	 * Answers one request: a String (JSON or text) or a byte[] (a PNG).
	 */
	public interface Handler {
		Object answer(Request request) throws Exception;
	}

	/**
	 * A received request: header names in lower case, query and form parameters together.
	 */
	public static class Request {
		public final Map<String, String> headers = new HashMap<String, String>();
		public final Map<String, String> params = new HashMap<String, String>();

		public String header(String name) {
			String value = headers.get(name.toLowerCase());
			return value == null ? "" : value;
		}

		public String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/**
	 * A player's account: a guest (state "1") made from a machine code, or an account with a password.
	 */
	public static class Account {
		public String loginId;
		public String password;
		public String email;
		public String state = "0";
		public String userType = "velrito";
		public String sessionid;
		public String machineCode;
		public String recovery;
		public String boundTo;
		public String serverId;
		public boolean locked;
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	/** The game's servers by id, each a JSON object of VelritoServerInfo's fields. */
	public final Map<String, String> servers = new LinkedHashMap<String, String>();
	/** The game's current version (the app's versionCode) by game code. */
	public final Map<String, Integer> versions = new HashMap<String, Integer>();
	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final HttpServer server;
	private int next = 10001;

	private VelritoGameServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
		for (int i = 1; i <= 3; i++) {
			servers.put("" + i, "{\"serverid\":\"" + i + "\",\"name\":\"World " + i
					+ "\",\"address\":\"127.0.0." + i + "\",\"port\":\"" + (9000 + i)
					+ "\",\"game\":\"sszh\",\"type\":\"1\",\"iswalled\":\"0\",\"vers\":\"1\","
					+ "\"md5\":\"\",\"status\":\"" + (i == 3 ? 2 : 1) + "\",\"info\":\"\"}");
		}
		PortalService.register(this);
		PlatformService.register(this);
		GuestService.register(this);
		AccountService.register(this);
		PayService.register(this);
	}

	/**
	 * Starts the server on a free port of 127.0.0.1.
	 */
	public static VelritoGameServer start() throws IOException {
		VelritoGameServer gameServer = new VelritoGameServer();
		gameServer.server.start();
		return gameServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * Registers the answer for host + path (+ "?" + query when the URL has one).
	 */
	public void on(String url, Handler handler) {
		handlers.put(url, handler);
	}

	public synchronized Account newAccount(String loginId) {
		Account account = new Account();
		account.loginId = loginId == null ? "" + next++ : loginId;
		accounts.put(account.loginId, account);
		return account;
	}

	public synchronized String newSession(Account account) {
		account.sessionid = UUID.randomUUID().toString().replace("-", "");
		return account.sessionid;
	}

	public Account findBy(String field, String value) {
		for (Account account : accounts.values()) {
			String v = "email".equals(field) ? account.email : "machineCode".equals(field)
					? account.machineCode : "sessionid".equals(field) ? account.sessionid : account.loginId;
			if (value != null && value.equals(v)) {
				return account;
			}
		}
		return null;
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		Request request = new Request();
		for (Map.Entry<String, List<String>> e : exchange.getRequestHeaders().entrySet()) {
			request.headers.put(e.getKey().toLowerCase(), e.getValue().get(0));
		}
		String host = uri.getHost() != null ? uri.getHost() : request.header("host").replaceAll(":.*", "");
		parse(uri.getRawQuery(), request.params);
		parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), request.params);
		String key = host + uri.getPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		Handler handler = handlers.get(key);
		if (handler == null) {
			handler = handlers.get(host + uri.getPath());
		}
		int status = 200;
		byte[] body;
		String type = "application/json; charset=UTF-8";
		try {
			if (handler == null) {
				status = 404;
				body = ("no answer for " + key).getBytes(StandardCharsets.UTF_8);
			} else {
				Object answer;
				synchronized (this) {
					answer = handler.answer(request);
				}
				if (answer instanceof byte[]) {
					body = (byte[]) answer;
					type = "image/png";
				} else {
					body = answer.toString().getBytes(StandardCharsets.UTF_8);
					if (!answer.toString().startsWith("{")) {
						type = "text/html; charset=UTF-8";
					}
				}
			}
		} catch (Exception e) {
			status = 500;
			body = e.toString().getBytes(StandardCharsets.UTF_8);
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(String text, Map<String, String> into) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
