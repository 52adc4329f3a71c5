// Stand-in for WeChat's OAuth server: HTTPS on 127.0.0.1:443 with the build's keystore. It knows
// the login codes that a test adds; /sns/oauth2/access_token trades such a code, once, for an
// access token and the user's openid, and /sns/userinfo answers that token and openid with the
// user's profile. Anything else gets an errcode.
package wechat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class OAuthServer {
	private final Map<String, JSONObject> usersByCode = new ConcurrentHashMap<>();
	private final Map<String, JSONObject> usersByToken = new ConcurrentHashMap<>();
	private final HttpsServer server;

	public OAuthServer(String keystore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(keystore)) {
			ks.load(in, password.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password.toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/sns/oauth2/access_token", this::accessToken);
		server.createContext("/sns/userinfo", this::userInfo);
		server.start();
	}

	/** A user whose WeChat app hands the given login code to the game. */
	public void addUser(String code, String openid, String nickname, int sex, String headimgurl) throws JSONException {
		usersByCode.put(code, new JSONObject().put("openid", openid).put("nickname", nickname)
				.put("sex", sex).put("headimgurl", headimgurl));
	}

	public void stop() {
		server.stop(0);
	}

	private void accessToken(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		// The appid and secret parameters are not checked here; WeChat's server requires both with
		// the code.
		JSONObject user = "authorization_code".equals(query.get("grant_type")) && query.get("code") != null
				? usersByCode.remove(query.get("code")) : null;
		try {
			if (user == null) {
				answer(exchange, new JSONObject().put("errcode", 40029).put("errmsg", "invalid code"));
				return;
			}
			String token = UUID.randomUUID().toString();
			// Tokens never lapse in this stub, though the answer gives expires_in 7200; WeChat's
			// expire after that time.
			usersByToken.put(token, user);
			// No scope field is sent, unlike WeChat's answer, and no endpoint here takes the
			// refresh_token.
			answer(exchange, new JSONObject().put("access_token", token).put("expires_in", 7200)
					.put("refresh_token", UUID.randomUUID().toString()).put("openid", user.getString("openid")));
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private void userInfo(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		JSONObject user = query.get("access_token") == null ? null : usersByToken.get(query.get("access_token"));
		try {
			if (user == null || !user.getString("openid").equals(query.get("openid"))) {
				answer(exchange, new JSONObject().put("errcode", 40001).put("errmsg", "invalid credential"));
			} else {
				// The profile holds only openid, nickname, sex and headimgurl here; WeChat's also
				// has province, city, country and privilege.
				answer(exchange, user);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, JSONObject json) throws IOException {
		byte[] body = json.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
