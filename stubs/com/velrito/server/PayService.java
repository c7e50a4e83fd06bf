// Stand-in for the game's servers: the pay server (pay channels, Google Play items, orders, coin and supplement).
package com.velrito.server;

import com.velrito.efunfunplatformbasesdk.util.MD5;
import com.velrito.server.VelritoGameServer.Request;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class PayService {
	/** The pay screen's keys (eff_key_0/1/2). */
	private static final String ORDER_KEY = "velritoOrderKey", COIN_KEY = "velritoCoinKey", SUPPLEMENT_KEY = "velritoSupplementKey";
	/** The game's items: item_id, item_title, item_key, amount_hkd, amount_usd. */
	private static final String[][] ITEMS = { { "101", "60 Gems", "com.valvivik.sszh.gem60", "7.80", "0.99" },
			{ "102", "300 Gems", "com.valvivik.sszh.gem300", "38.80", "4.99" } };

	static void register(final VelritoGameServer server) {
		// oid -> uid, sv, item, rid, the Google order that paid it
		final Map<String, String[]> orders = new HashMap<String, String[]>();
		// Google orders whose coins are given
		final Set<String> credited = new HashSet<String>();
		server.on("pay.gameportal.example/paychannel.do", request -> !known(server, request, "/paychannel.do") ? "{\"code\":\"1001\"}"
				: "{\"code\":\"1000\",\"list\":[{\"paytype\":\"googleplay\",\"type\":0,\"goldname\":\"Google Play\","
						+ "\"pic_url\":\"http://pay.gameportal.example/logo/pay_googleplay.png\"}]}");
		server.on("pay.gameportal.example/logo/pay_googleplay.png",
				request -> Files.readAllBytes(Path.of("stubs/com/velrito/server/pay_googleplay.png")));
		server.on("pay.gameportal.example/googlepay/item.do", request -> {
			if (!known(server, request, "/googlepay/item.do")) {
				return "{\"code\":\"1001\"}";
			}
			String items = "";
			for (String[] item : ITEMS) {
				items += (items.isEmpty() ? "" : ",") + String.format("{\"item_id\":\"%s\",\"item_title\":\"%s\",\"item_key\":\"%s\","
						+ "\"amount_hkd\":\"%s\",\"amount_usd\":\"%s\"}", (Object[]) item);
			}
			return "{\"code\":\"1000\",\"items\":[" + items + "]}";
		});
		// uid:gameCode:sv:time:signature:velrito
		server.on("pay.gameportal.example/googlepay/order.do", request -> {
			String[] a = auth(request, 6);
			if (a == null || !server.accounts.containsKey(a[0]) || !server.servers.containsKey(a[2])
					|| !signed(request, a, a[0] + a[1] + a[3] + ORDER_KEY, a[0] + a[2] + ";" + ORDER_KEY + request.param("token") + a[3], 4)) {
				return "{\"code\":\"2001\"}";
			}
			String oid = "O" + (10001 + orders.size());
			orders.put(oid, new String[] { a[0], a[2], request.param("param1"), request.param("rid"), null });
			return "{\"code\":\"2000\",\"oid\":\"" + oid + "\"}";
		});
		// uid:googleOrder:oid:gameCode:sv:sku:sku:status:price:time:signature:signeddata:googleSignature:velrito
		server.on("pay.gameportal.example/googlepay/coin.do", request -> {
			String[] a = auth(request, 14);
			String[] order = a == null ? null : orders.get(a[2]);
			if (order == null || !order[0].equals(a[0]) || !order[1].equals(a[4]) || order[4] != null
					|| !signed(request, a, a[0] + a[5] + a[9] + a[6] + a[7] + a[8] + a[4] + a[2] + a[1] + COIN_KEY,
							a[5] + a[1] + a[2] + ";" + a[4] + a[8] + a[7] + COIN_KEY + request.param("token") + a[9] + a[11] + a[12], 10)
					|| !paid(a[11], a[1], a[5], a[7], a[8], Base64.getEncoder().encodeToString(a[2].getBytes()))) {
				return "{\"code\":\"3002\"}";
			}
			order[4] = a[1];
			credited.add(a[1]);
			return "{\"code\":\"3000\",\"epoint\":\"" + a[8] + "\"}";
		});
		// uid:googleOrder:gameCode:sv:sku:sku:status:price:time:signature:signeddata:googleSignature:velrito
		server.on("pay.gameportal.example/googlepay/supplement.do", request -> {
			String[] a = auth(request, 13);
			if (a == null || !server.accounts.containsKey(a[0])
					|| !signed(request, a, a[0] + a[3] + a[4] + a[5] + a[7] + a[6] + a[8] + a[1] + SUPPLEMENT_KEY,
							a[0] + a[3] + a[1] + a[4] + ";" + a[6] + a[7] + SUPPLEMENT_KEY + request.param("token") + a[8] + a[10] + a[11], 9)
					|| !paid(a[10], a[1], a[4], a[6], a[7], null)) {
				return "{\"code\":\"3002\"}";
			}
			// 3000: the coins were given already; 3001: given now
			return credited.add(a[1]) ? "{\"code\":\"3001\"}" : "{\"code\":\"3000\"}";
		});
	}

	/** A signed item or channel request of a known user on a known server. */
	private static boolean known(VelritoGameServer server, Request request, String path) {
		String uid = request.param("uid"), sv = request.param("sv");
		return server.accounts.containsKey(uid) && server.servers.containsKey(sv)
				&& MD5.getMD5(path + uid + sv + request.header("timestamp")).equals(request.header("signature"));
	}

	/** The fields of the Base64 "authorization", or null when it doesn't decode to that many. */
	private static String[] auth(Request request, int fields) {
		try {
			String[] a = new String(Base64.getDecoder().decode(request.param("authorization")), StandardCharsets.UTF_8).split(":", -1);
			return a.length == fields && "velrito".equals(a[fields - 1]) ? a : null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}

	/** The token is MD5(tokenData)[7,23) and the field at signatureAt is MD5(compData). */
	private static boolean signed(Request request, String[] a, String tokenData, String compData, int signatureAt) {
		return MD5.getMD5(tokenData).substring(7, 23).equals(request.param("token")) && MD5.getMD5(compData).equals(a[signatureAt]);
	}

	/**
	 * The Google purchase (Base64 JSON) is this order of this sku, purchased (status 1), at the item's price,
	 * and carries the payload when one is asked for.
	 */
	private static boolean paid(String signedData, String googleOrder, String sku, String status, String price, String payload) {
		JSONObject p;
		try {
			p = new JSONObject(new String(Base64.getDecoder().decode(signedData), StandardCharsets.UTF_8));
		} catch (Exception e) {
			return false;
		}
		boolean atPrice = false;
		for (String[] item : ITEMS) {
			atPrice |= item[2].equals(sku) && item[3].equals(price);
		}
		return atPrice && "1".equals(status) && googleOrder.equals(p.optString("orderId")) && sku.equals(p.optString("productId"))
				&& (payload == null || payload.equals(p.optString("developerPayload")));
	}
}
