package com.renvozo.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the maker's account server, a sign-in service that is not rebuilt: a small HTTP
 * server on 127.0.0.1 that answers users/connect.json and users/bind_external_platform.json from
 * the form fields AccountManager posts, keeping its users in memory. The app's URLs
 * (http://api.account.example/...) reach it through the JVM proxy settings, which HttpManager
 * honours: set http.proxyHost=127.0.0.1 and http.proxyPort=getPort(); it serves those
 * absolute-URI proxy requests by their path.
 *
 * A token is the app's DES encoding (the mtcrypt stand-in's: ECB, PKCS#5, hex, key from the
 * setting mtcrypt.key or MTCRYPT_KEY) of "uid#appKey", where appKey is the text the app appends
 * (AccountManager's encoded encrypt key). The server encodes and compares; it never decodes. A
 * connect token carries the platform uid, a bind token the account id.
 */
public class AccountServer {

	private final HttpServer server;
	private final String appKey;
	private final List<JSONObject> users = new ArrayList<JSONObject>();

	public AccountServer(String appKey) throws IOException {
		this.appKey = appKey;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/users/connect.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, true);
			}
		});
		server.createContext("/users/bind_external_platform.json", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange, false);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The stored user with this id, or null. */
	public synchronized JSONObject user(String id) {
		for (JSONObject user : users) {
			if (id.equals(user.optString("id"))) {
				return user;
			}
		}
		return null;
	}

	private void answer(HttpExchange exchange, boolean connect) throws IOException {
		JSONObject body;
		try {
			Map<String, String> form = readForm(exchange);
			body = connect ? connect(form) : bind(form);
		} catch (JSONException e) {
			throw new IOException(e);
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		byte[] bytes = body.toString().getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/** Finds the user signed in with this platform uid, or creates one from the profile fields. */
	private synchronized JSONObject connect(Map<String, String> form)
			throws JSONException, GeneralSecurityException {
		JSONObject error = missing(form);
		if (error != null) {
			return error;
		}
		String platform = form.get("platform");
		String uid = form.get("external_uid");
		if (!token(uid).equals(form.get("token"))) {
			return error("50000", "bad token");
		}
		for (JSONObject user : users) {
			JSONObject external = user.getJSONObject("external_platforms").optJSONObject(platform);
			if (external != null && uid.equals(external.getString("id"))) {
				return new JSONObject(user.toString()).put("is_auto_created", false);
			}
		}
		JSONObject user = new JSONObject();
		user.put("id", String.valueOf(100001 + users.size()));
		user.put("name", form.get("external_user_name"));
		user.put("gender", form.containsKey("gender") ? form.get("gender") : "");
		user.put("avatar", form.containsKey("external_avatar") ? form.get("external_avatar") : "");
		user.put("province", form.get("province"));
		user.put("city", form.get("city"));
		user.put("country", form.get("country"));
		user.put("created_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		user.put("external_platforms", new JSONObject().put(platform, new JSONObject()
				.put("id", uid).put("screen_name", form.get("external_user_name"))));
		users.add(user);
		return new JSONObject(user.toString()).put("is_auto_created", true);
	}

	/** Binds the platform user to the account whose id the token carries. */
	private synchronized JSONObject bind(Map<String, String> form)
			throws JSONException, GeneralSecurityException {
		JSONObject error = missing(form);
		if (error != null) {
			return error;
		}
		for (JSONObject user : users) {
			if (token(user.getString("id")).equals(form.get("token"))) {
				user.getJSONObject("external_platforms").put(form.get("platform"), new JSONObject()
						.put("id", form.get("external_uid"))
						.put("screen_name", form.get("external_user_name")));
				return user;
			}
		}
		return error("50001", "no signed-in account");
	}

	/** The answer for the first required field that is missing or empty, or null. */
	private JSONObject missing(Map<String, String> form) throws JSONException {
		String[][] required = { { "source", "50008" }, { "token", "50000" },
				{ "platform", "20001" }, { "external_uid", "20001" },
				{ "external_user_name", "10002" } };
		for (String[] field : required) {
			String value = form.get(field[0]);
			if (value == null || value.length() == 0) {
				return error(field[1], field[0] + " is missing");
			}
		}
		return null;
	}

	private JSONObject error(String code, String message) throws JSONException {
		return new JSONObject().put("error_code", code).put("error", message);
	}

	private String token(String uid) throws GeneralSecurityException {
		String key = System.getProperty("mtcrypt.key", System.getenv("MTCRYPT_KEY"));
		byte[] keyBytes = new byte[8];
		for (int i = 0; i < 8; i++) {
			keyBytes[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
		}
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(keyBytes, "DES"));
		StringBuilder hex = new StringBuilder();
		try {
			for (byte b : cipher.doFinal((uid + '#' + appKey).getBytes("UTF-8"))) {
				hex.append(String.format("%02x", b));
			}
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
		return hex.toString();
	}

	private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
		InputStream in = exchange.getRequestBody();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		while ((read = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, read);
		}
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : bytes.toString("UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
