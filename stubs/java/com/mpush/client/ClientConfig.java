// Stand-in for the mpush Java client: the settings a Client is made from.
package com.mpush.client;

import com.mpush.api.Client;
import com.mpush.api.ClientListener;
import com.mpush.util.DefaultLogger;

public class ClientConfig {
    /**
     * publicKey, sessionStorageDir and enableHttpProxy are stored but never read by this stub's
     * TcpClient, so it neither encrypts, saves a session nor uses a proxy, where the real mpush
     * client uses the public key to secure its handshake.
     */
    String publicKey, allotServer, serverHost, deviceId, osName, osVersion, clientVersion, userId, tags, sessionStorageDir;
    int serverPort;
    DefaultLogger logger;
    boolean logEnabled, enableHttpProxy;
    ClientListener clientListener;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public Client create() {
        return new TcpClient(this);
    }

    public ClientConfig setPublicKey(String publicKey) { this.publicKey = publicKey; return this; }
    public ClientConfig setAllotServer(String allotServer) { this.allotServer = allotServer; return this; }
    public ClientConfig setServerHost(String serverHost) { this.serverHost = serverHost; return this; }
    public ClientConfig setServerPort(int serverPort) { this.serverPort = serverPort; return this; }
    public ClientConfig setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }
    public ClientConfig setOsName(String osName) { this.osName = osName; return this; }
    public ClientConfig setOsVersion(String osVersion) { this.osVersion = osVersion; return this; }
    public ClientConfig setClientVersion(String clientVersion) { this.clientVersion = clientVersion; return this; }
    public ClientConfig setUserId(String userId) { this.userId = userId; return this; }
    public ClientConfig setTags(String tags) { this.tags = tags; return this; }
    public ClientConfig setSessionStorageDir(String dir) { this.sessionStorageDir = dir; return this; }
    public ClientConfig setLogger(DefaultLogger logger) { this.logger = logger; return this; }
    public ClientConfig setLogEnabled(boolean logEnabled) { this.logEnabled = logEnabled; return this; }
    public ClientConfig setEnableHttpProxy(boolean enableHttpProxy) { this.enableHttpProxy = enableHttpProxy; return this; }
    public ClientConfig setClientListener(ClientListener listener) { this.clientListener = listener; return this; }
}
