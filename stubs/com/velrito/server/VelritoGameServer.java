// Stand-in for the game's servers (the *.gameportal.example hosts): one small HTTP server on 127.0.0.1
// that answers every URL the SDK calls, dispatched by Host header and path, from its own records in memory.
// The login host (mport.) is served only over https, by an HTTPS server with a certificate made by the
// JDK's keytool, reached through a CONNECT tunnel. The start and the tests point the JVM's
// http.proxyHost/http.proxyPort at the HTTP server and https.proxyHost/https.proxyPort at the tunnel.
package com.velrito.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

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
	private final HttpsServer secureServer;
	private final ServerSocket tunnel;
	private static KeyStore keyStore;
	private static final char[] PASSWORD = "velrito".toCharArray();
	private int next = 10001;

	private VelritoGameServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::dispatch);
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keyStore(), PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(context));
		secureServer.createContext("/", this::dispatch);
		tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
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
	public static VelritoGameServer start() throws Exception {
		VelritoGameServer gameServer = new VelritoGameServer();
		gameServer.server.start();
		gameServer.secureServer.start();
		Thread accepter = new Thread(gameServer::acceptTunnels, "velrito-tunnel");
		accepter.setDaemon(true);
		accepter.start();
		return gameServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** The port of the CONNECT tunnel to the HTTPS server, for https.proxyPort. */
	public int getSecurePort() {
		return tunnel.getLocalPort();
	}

	/** Sockets of an https client that trusts the HTTPS server's certificate. */
	public static SSLSocketFactory clientSocketFactory() throws Exception {
		TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keyStore());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(null, trust.getTrustManagers(), null);
		return context.getSocketFactory();
	}

	public void stop() {
		server.stop(0);
		secureServer.stop(0);
		try {
			tunnel.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The HTTPS server's key and certificate (for *.gameportal.example), made once by keytool. */
	private static synchronized KeyStore keyStore() throws Exception {
		if (keyStore == null) {
			File file = new File(Files.createTempDirectory("velrito").toFile(), "server.p12");
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "gameportal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=gameportal.example", "-ext", "SAN=dns:*.gameportal.example", "-storetype",
					"PKCS12", "-keystore", file.getPath(), "-storepass", "velrito", "-keypass", "velrito")
					.redirectErrorStream(true).start();
			String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0) {
				throw new IOException("keytool: " + output);
			}
			KeyStore store = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(file)) {
				store.load(in, PASSWORD);
			}
			keyStore = store;
		}
		return keyStore;
	}

	/** Answers each CONNECT with 200, then joins the client to the HTTPS server. */
	private void acceptTunnels() {
		while (!tunnel.isClosed()) {
			try {
				Socket client = tunnel.accept();
				InputStream in = client.getInputStream();
				// the CONNECT request ends with an empty line
				for (int matched = 0, b; matched < 4;) {
					if ((b = in.read()) < 0) {
						throw new IOException("CONNECT cut short");
					}
					matched = b == "\r\n\r\n".charAt(matched) ? matched + 1 : b == '\r' ? 1 : 0;
				}
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				Socket https = new Socket("127.0.0.1", secureServer.getAddress().getPort());
				pipe(in, https);
				pipe(https.getInputStream(), client);
			} catch (IOException e) {
				if (!tunnel.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	/** Copies in to the socket on a thread until either side closes, then closes the socket. */
	private static void pipe(InputStream in, Socket to) {
		Thread copier = new Thread(() -> {
			try (Socket socket = to) {
				in.transferTo(socket.getOutputStream());
			} catch (IOException e) {
				// one side closed: the tunnel ends
			}
		}, "velrito-tunnel-pipe");
		copier.setDaemon(true);
		copier.start();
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
			if (host.startsWith("mport.") && !(exchange instanceof HttpsExchange)) {
				status = 403;
				body = ("https only: " + key).getBytes(StandardCharsets.UTF_8);
			} else if (handler == null) {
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
