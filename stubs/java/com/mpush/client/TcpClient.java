// Stand-in for the mpush Java client. Wire format: UTF-8 JSON objects, one per line, over TCP to
// the first "host:port" of the comma-separated list that an HTTP GET of allotServer returns, else
// to serverHost:serverPort; it reconnects every 5 s until destroy().
//   client -> server: {"cmd":"handshake","deviceId","userId","tags","osName","osVersion","clientVersion"}
//                     {"cmd":"bind","userId"}  {"cmd":"heartbeat"}  {"cmd":"ack","messageId":n}
//   server -> client: {"cmd":"handshake","heartbeat":ms} (the client then sends bind)
//                     {"cmd":"bind","success":b}  {"cmd":"push","messageId":n,"content":"text"}
//                     {"cmd":"kick"} (the server then closes)
package com.mpush.client;

import com.mpush.api.Client;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class TcpClient implements Client, Runnable {
    private final ClientConfig config;
    private volatile boolean destroyed;
    private volatile Socket socket;
    private Thread thread;

    TcpClient(ClientConfig config) {
        this.config = config;
    }

    @Override
    public synchronized void start() {
        if (thread != null || destroyed) return;
        thread = new Thread(this, "mpush-client");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void healthCheck() {
        send("{\"cmd\":\"heartbeat\"}");
    }

    @Override
    public void ack(int messageId) {
        send("{\"cmd\":\"ack\",\"messageId\":" + messageId + "}");
    }

    @Override
    public void destroy() {
        destroyed = true;
        close();
    }

    @Override
    public void run() {
        while (!destroyed) {
            boolean connected = false;
            try {
                String[] address = address().split(":");
                Socket s = new Socket();
                s.connect(new InetSocketAddress(address[0].trim(), Integer.parseInt(address[1].trim())), 5000);
                socket = s;
                connected = true;
                log("connected to " + s.getRemoteSocketAddress());
                config.clientListener.onConnected(this);
                // The handshake goes out as a plain JSON line, unlike the real mpush client's
                // binary packet protocol, so this stub can only talk to a server that speaks the
                // JSON format described above.
                send(new JSONObject().put("cmd", "handshake").put("deviceId", config.deviceId).put("userId", config.userId)
                        .put("tags", config.tags).put("osName", config.osName).put("osVersion", config.osVersion)
                        .put("clientVersion", config.clientVersion).toString());
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
                for (String line; (line = in.readLine()) != null; ) {
                    if (!line.trim().isEmpty()) receive(new JSONObject(line));
                }
            } catch (Exception e) {
                log("connection: " + e);
            } finally {
                close();
                if (connected) config.clientListener.onDisConnected(this);
            }
            try {
                if (!destroyed) Thread.sleep(5000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void receive(JSONObject m) throws Exception {
        String cmd = m.getString("cmd");
        if ("handshake".equals(cmd)) {
            config.clientListener.onHandshakeOk(this, m.optInt("heartbeat"));
            if (config.userId != null) send(new JSONObject().put("cmd", "bind").put("userId", config.userId).toString());
        } else if ("bind".equals(cmd)) {
            config.clientListener.onBind(m.getBoolean("success"), config.userId);
        } else if ("push".equals(cmd)) {
            config.clientListener.onReceivePush(this, m.getString("content").getBytes(StandardCharsets.UTF_8), m.optInt("messageId"));
        } else if ("kick".equals(cmd)) {
            config.clientListener.onKickUser(config.deviceId, config.userId);
        }
    }

    /** The push server's "host:port": from the allot server if it answers, else the configured one. */
    private String address() {
        if (config.allotServer != null) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(config.allotServer).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
                    String list = r.readLine();
                    if (c.getResponseCode() == 200 && list != null && list.contains(":")) return list.split(",")[0];
                } finally {
                    c.disconnect();
                }
            } catch (IOException e) {
                log("allot server: " + e);
            }
        }
        return config.serverHost + ":" + config.serverPort;
    }

    private void send(String line) {
        Socket s = socket;
        if (s == null) return;
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            log("send: " + e);
            close();
        }
    }

    private void close() {
        Socket s = socket;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private void log(String message) {
        if (config.logEnabled && config.logger != null) config.logger.d(message);
    }
}
