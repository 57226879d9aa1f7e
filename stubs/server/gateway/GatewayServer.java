/*
 * Stand-in for the payment gateway: an HTTPS server on this machine (port 443 of every host name of the
 * app, which stubs/hosts maps to 127.0.0.1). It speaks the app's envelope: a form post of cmdcode,
 * tokenId, data (AES/ECB/PKCS5Padding, Base64, keyed by the session key) and aesKey (the session key,
 * RSA/ECB/PKCS1Padding with the appkey certificate's key, whose private half is in stubs/gateway.p12).
 * It replies {respCode, respMsg, [tokenId], data} with data enciphered by the same key; a refusal
 * carries the request's tokenId and an empty data object too, as the app reads both first. State lives in
 * Store, seeded from stubs/gateway-data.json; each area registers its cmdcodes and paths here.
 */
package gateway;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class GatewayServer {

	public static final String APP_REQ = "/payment-gate-app-web/appgateway/appReq";
	static final File STUBS = new File(System.getProperty("stubs.dir", "stubs"));
	private static final char[] PASSWORD = "changeit".toCharArray();

	/** What a cmdcode or a path does with a request; its return value is the reply's data. */
	public interface Handler {
		Object handle(Request request) throws GatewayException;
	}

	/** One request: its form fields, its deciphered data and the merchant of its session. */
	public static class Request {
		public final Map<String, String> form;
		public final JSONObject data;
		public final JSONObject merchant;
		public String tokenId;
		/** Fields that a path puts beside respCode at the reply's top level (replies outside the data envelope). */
		public final JSONObject topLevel = new JSONObject(true);

		Request(Map<String, String> form, JSONObject data, JSONObject merchant) {
			this.form = form;
			this.data = data;
			this.merchant = merchant;
		}
	}

	public static class GatewayException extends Exception {
		final String code;

		public GatewayException(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private static GatewayServer instance;
	public final Store store = new Store();
	final Map<String, Handler> cmdcodes = new ConcurrentHashMap<>();
	final Map<String, Handler> paths = new ConcurrentHashMap<>();
	private final PrivateKey privateKey;
	private final HttpsServer server;
	private final AtomicInteger open = new AtomicInteger();
	private volatile long lastReply;

	/** Starts the stand-in once per JVM and returns it. */
	public static synchronized GatewayServer start() throws Exception {
		if (instance == null) {
			instance = new GatewayServer(443);
		}
		return instance;
	}

	GatewayServer(int port) throws Exception {
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(STUBS, "gateway.p12"))) {
			keys.load(in, PASSWORD);
		}
		privateKey = (PrivateKey) keys.getKey("gateway", PASSWORD);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, PASSWORD);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(kmf.getKeyManagers(), null, null);
		Accounts.register(this);
		Messages.register(this);
		Main.register(this);
		Payments.register(this);
		Account.register(this);
		Merchants.register(this);
		Bills.register(this);
		Cards.register(this);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("gateway.example"), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "gateway");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", exchange -> {
			open.incrementAndGet();
			try {
				serve(exchange);
			} finally {
				lastReply = System.currentTimeMillis();
				open.decrementAndGet();
			}
		});
		server.start();
	}

	/** True when no request has been open for that long: the app's chains of requests have ended. */
	public boolean quietFor(long millis) {
		return open.get() == 0 && System.currentTimeMillis() - lastReply >= millis;
	}

	public void onCmdcode(String cmdcode, Handler handler) {
		cmdcodes.put(cmdcode, handler);
	}

	/** The handler of a cmdcode, e.g. for a test that slows it down as a busy gateway would be. */
	public Handler cmdcode(String cmdcode) {
		return cmdcodes.get(cmdcode);
	}

	/** What a page path does with a request; its return value is the reply's body, as is. */
	public interface RawHandler {
		byte[] handle(Request request) throws Exception;
	}

	final Map<String, Object[]> raws = new ConcurrentHashMap<>();

	/** A path below /payment-gate-app-web/ that replies with a body of contentType (an HTML page, a file). */
	public void onRaw(String path, String contentType, RawHandler handler) {
		raws.put("/payment-gate-app-web/" + path, new Object[] {contentType, handler});
	}

	private void serveRaw(HttpExchange exchange, Map<String, String> form, Object[] raw) throws IOException {
		byte[] body;
		try {
			body = ((RawHandler) raw[1]).handle(new Request(form, new JSONObject(), store.sessionMerchant(form.get("tokenId"))));
		} catch (Exception e) {
			body = null;
		}
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", (String) raw[0]);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A path below /payment-gate-app-web/, e.g. "user/forgetPassWord". */
	public void onPath(String path, Handler handler) {
		paths.put("/payment-gate-app-web/" + path, handler);
	}

	/** The handler of a path, e.g. for a test that has it answer otherwise for a while. */
	public Handler path(String path) {
		return paths.get("/payment-gate-app-web/" + path);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
		form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
		if (raws.containsKey(path)) {
			serveRaw(exchange, form, raws.get(path));
			return;
		}
		JSONObject reply = new JSONObject(true);
		String key = null, emptyData = null;
		try {
			Handler handler = APP_REQ.equals(path) ? cmdcodes.get(form.get("cmdcode")) : paths.get(path);
			if (form.get("aesKey") != null) {
				key = rsaDecrypt(form.get("aesKey"));
				emptyData = aes(Cipher.ENCRYPT_MODE, "{}", key);
			}
			JSONObject merchant = store.sessionMerchant(form.get("tokenId"));
			if (APP_REQ.equals(path) && merchant == null && !"loginHandler".equals(form.get("cmdcode"))) {
				throw new GatewayException("0001", "登录已失效，请重新登录");
			}
			if (handler == null) {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
			JSONObject data = new JSONObject();
			if (key != null) {
				data = JSON.parseObject(aes(Cipher.DECRYPT_MODE, form.get("data"), key));
			} else if (form.get("data") != null) {
				data = JSON.parseObject(form.get("data"));
			}
			Request request = new Request(form, data, merchant);
			Object result = handler.handle(request);
			reply.put("respCode", "0000");
			reply.put("respMsg", "成功");
			if (request.tokenId != null) {
				reply.put("tokenId", request.tokenId);
			}
			reply.putAll(request.topLevel);
			if (result != null) {
				String json = result instanceof String ? (String) result : JSON.toJSONString(result);
				reply.put("data", key == null ? (result instanceof String ? result : JSON.parse(json)) : aes(Cipher.ENCRYPT_MODE, json, key));
			}
		} catch (GatewayException e) {
			reply.put("respCode", e.code);
			reply.put("respMsg", e.getMessage());
			reply.put("respDesc", e.getMessage());
			if (form.get("tokenId") != null) {
				reply.put("tokenId", form.get("tokenId"));
			}
			if (emptyData != null) {
				reply.put("data", emptyData);
			}
		} catch (Exception e) {
			reply.put("respCode", "9999");
			reply.put("respMsg", "系统异常：" + e);
		}
		byte[] body = reply.toJSONString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String rsaDecrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	static String aes(int mode, String text, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
		if (mode == Cipher.ENCRYPT_MODE) {
			return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
		}
		return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
	}

	static Map<String, String> parseForm(String text) {
		Map<String, String> form = new LinkedHashMap<>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
