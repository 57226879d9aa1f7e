/*
 * The gateway stand-in's messages and customer service: serviceqqHandler (the merchant's support QQ
 * numbers, "serviceQQ", as one comma-separated string), appCommentHandler (keeps the feedback in
 * "comments"), mpushLogoutHandler (keeps the driverId in "pushLogouts" and unbinds that device's mpush
 * connection); a login adds a "loginElsewhere" push (loginElsewhere below). The push server sends each
 * of a merchant's "pushes" ({type: orderPaid | system | audit | loginElsewhere, ...}) once: over the
 * merchant's bound mpush connections, else over its JPush ones. mpush asks http://push.example:1111/
 * for the address push.example:3000, where both connect with JSON lines (see the stand-ins in stubs/java).
 */
package gateway;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

class Messages {

	static final int PUSH_PORT = 3000;
	static final List<Connection> connections = new CopyOnWriteArrayList<>();
	static final AtomicInteger messageIds = new AtomicInteger();

	/** A push client: mpush (phone and device from its deviceId "phone|imei") or JPush (phone = alias). */
	static class Connection {
		final Socket socket;
		volatile String phone, device;
		volatile boolean jpush, bound;

		Connection(Socket socket) {
			this.socket = socket;
		}

		synchronized void send(JSONObject line) throws IOException {
			OutputStream out = socket.getOutputStream();
			out.write((line.toJSONString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		}
	}

	static void register(GatewayServer gateway) throws IOException {
		Store store = gateway.store;
		gateway.onCmdcode("serviceqqHandler", request -> {
			request.tokenId = request.form.get("tokenId");
			return String.join(",", store.list(request.merchant, "serviceQQ").toJavaList(String.class));
		});
		gateway.onCmdcode("appCommentHandler", request -> {
			store.list(request.merchant, "comments").add(new JSONObject(true).fluentPut("comment", request.data.getString("comment"))
					.fluentPut("time", date(System.currentTimeMillis())));
			return null;
		});
		gateway.onCmdcode("mpushLogoutHandler", request -> {
			store.list(request.merchant, "pushLogouts").add(request.form.get("driverId"));
			for (Connection c : connections) {
				if (!c.jpush && request.merchant.getString("mobile").equals(c.phone) && c.device != null && c.device.equals(request.form.get("driverId"))) {
					c.bound = false;
				}
			}
			return null;
		});
		InetAddress address = InetAddress.getByName("push.example");
		HttpServer allot = HttpServer.create(new InetSocketAddress(address, 1111), 0);
		allot.createContext("/", exchange -> {
			byte[] body = ("push.example:" + PUSH_PORT + "\n").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		allot.start();
		ServerSocket server = new ServerSocket(PUSH_PORT, 50, address);
		daemon(() -> {
			while (true) {
				Socket socket = server.accept();
				daemon(() -> serve(store, new Connection(socket)));
			}
		});
		daemon(() -> {
			while (true) {
				Thread.sleep(100);
				deliver(store);
			}
		});
	}

	/**
	 * The notice of a login, with its session's token and time and the device (driverId) that the login
	 * names, if any. JPush carries it to every device of the account, where the app compares the token
	 * with its own; mpush, whose notice the app obeys as it is, carries it only to another device than
	 * the login's, so a login that names no device reaches no mpush connection.
	 */
	static void loginElsewhere(Store store, JSONObject merchant, String tokenId, long time, String device) {
		store.list(merchant, "pushes").add(new JSONObject(true).fluentPut("type", "loginElsewhere").fluentPut("token", tokenId)
				.fluentPut("time", time).fluentPut("device", device));
	}

	static boolean reaches(Connection c, JSONObject push) {
		String device = push.getString("device");
		return !"loginElsewhere".equals(push.getString("type")) || c.jpush || device != null && !device.isEmpty() && !device.equals(c.device);
	}

	interface Task {
		void run() throws Exception;
	}

	static void daemon(Task task) {
		Thread t = new Thread(() -> {
			try {
				task.run();
			} catch (Exception e) {
				// the connection or the server closed
			}
		}, "push");
		t.setDaemon(true);
		t.start();
	}

	static void serve(Store store, Connection c) throws IOException {
		connections.add(c);
		try (Socket socket = c.socket) {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			for (String line; (line = in.readLine()) != null; ) {
				JSONObject m = JSON.parseObject(line);
				if ("handshake".equals(m.getString("cmd")) && m.containsKey("alias")) {
					c.phone = m.getString("alias");
					c.jpush = c.bound = true;
				} else if ("handshake".equals(m.getString("cmd"))) {
					String[] id = m.getString("deviceId").split("\\|", 2);
					c.phone = id[0];
					c.device = id.length > 1 ? id[1] : null;
					c.send(new JSONObject(true).fluentPut("cmd", "handshake").fluentPut("heartbeat", 10000));
				} else if ("bind".equals(m.getString("cmd"))) {
					c.bound = c.phone != null && store.merchantByPhone(c.phone) != null;
					c.send(new JSONObject(true).fluentPut("cmd", "bind").fluentPut("success", c.bound));
				}
			}
		} finally {
			connections.remove(c);
		}
	}

	/** Sends the pushes that no connection has had yet, for each merchant with a connection. */
	static void deliver(Store store) {
		JSONArray merchants = store.merchants();
		for (int i = 0; i < merchants.size(); i++) {
			JSONObject merchant = merchants.getJSONObject(i);
			JSONArray pushes = merchant.getJSONArray("pushes");
			for (int sent = merchant.getIntValue("pushesSent"); pushes != null && sent < pushes.size(); sent++) {
				List<Connection> to = receivers(merchant.getString("mobile"));
				if (to.isEmpty()) {
					break;
				}
				JSONObject push = pushes.getJSONObject(sent);
				for (Connection c : to) {
					if (reaches(c, push)) {
						try {
							JSONObject content = c.jpush ? jpush(push) : mpush(merchant, push);
							c.send(new JSONObject(true).fluentPut("cmd", "push").fluentPut("messageId", messageIds.incrementAndGet())
									.fluentPut("content", content.toJSONString()));
						} catch (IOException e) {
							// the client went away: it reconnects
						}
					}
				}
				merchant.put("pushesSent", sent + 1);
			}
		}
	}

	static List<Connection> receivers(String phone) {
		List<Connection> mpush = new ArrayList<>(), jpush = new ArrayList<>();
		for (Connection c : connections) {
			if (c.bound && phone.equals(c.phone)) {
				(c.jpush ? jpush : mpush).add(c);
			}
		}
		return mpush.isEmpty() ? jpush : mpush;
	}

	/** An mpush payload: {msgType, content, date}. */
	static JSONObject mpush(JSONObject merchant, JSONObject push) {
		JSONObject m = new JSONObject(true).fluentPut("date", date(push.get("time")));
		switch (push.getString("type")) {
		case "orderPaid":
			return m.fluentPut("msgType", "MSG_ORDER").fluentPut("content", order(push).fluentPut("spCode", merchant.getString("spId")).toJSONString());
		case "audit":
			JSONObject body = new JSONObject(true).fluentPut("childrenType", push.getString("auditState")).fluentPut("childrenBody", push.getString("content"));
			return m.fluentPut("msgType", "MSG_ONETOONE").fluentPut("content",
					new JSONObject(true).fluentPut("msgTitle", push.getString("title")).fluentPut("body", body.toJSONString()).toJSONString());
		case "loginElsewhere":
			return m.fluentPut("msgType", "MSG_REPEAT_LOGIN").fluentPut("content", "");
		default:
			return m.fluentPut("msgType", "MSG_SYS").fluentPut("content", push.getString("content"));
		}
	}

	/** A JPush payload: {notification: {title, alert, extras}} or {message: {msg_content, content_type, extras}}. */
	static JSONObject jpush(JSONObject push) {
		JSONObject extras = new JSONObject(true).fluentPut("date", date(push.get("time")));
		switch (push.getString("type")) {
		case "orderPaid":
			return message("MSG_ORDER", order(push).toJSONString(), extras);
		case "loginElsewhere":
			return message("MSG_REPEAT_LOGIN", "", extras.fluentPut("token", push.getString("token")).fluentPut("time", push.getLong("time")));
		case "audit":
			extras.fluentPut("contentType", "MSG_ONETOONE").fluentPut("auditState", push.getString("auditState"));
			break;
		default:
			extras.fluentPut("contentType", "MSG_SYS");
		}
		return new JSONObject(true).fluentPut("notification", new JSONObject(true).fluentPut("title", push.getString("title"))
				.fluentPut("alert", push.getString("content")).fluentPut("extras", extras));
	}

	static JSONObject message(String contentType, String content, JSONObject extras) {
		return new JSONObject(true).fluentPut("message",
				new JSONObject(true).fluentPut("msg_content", content).fluentPut("content_type", contentType).fluentPut("extras", extras));
	}

	/** The paid order as both channels carry it: amount in fen. */
	static JSONObject order(JSONObject push) {
		JSONObject order = new JSONObject(true).fluentPut("desc", push.getString("title")).fluentPut("orderId", push.getString("orderId"))
				.fluentPut("amount", push.getBigDecimal("amount").movePointRight(2).longValue()).fluentPut("orderStatus", "PAIED");
		return push.containsKey("transactionId") ? order.fluentPut("transactionId", push.getString("transactionId")) : order;
	}

	static String date(Object time) {
		return time instanceof String ? (String) time
				: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(time == null ? new Date() : new Date(((Number) time).longValue()));
	}
}
