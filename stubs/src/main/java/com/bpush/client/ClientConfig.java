/*
 * Stand-in for com.bpush.client.ClientConfig of the private bpush client fork (the mpush one
 * renamed; no registry serves it): a builder that holds the connection settings and creates the
 * Client, ClientConfig.build().set...().create(). create() hands the settings to the stand-in
 * com.mpush.client.ClientConfig (through com.bpush.client.PushClient, an adapter over the mpush
 * client), which says what each one does; there is no DNS service here, so the push host resolves
 * through the system resolver (the hosts setting).
 */
package com.bpush.client;

import com.bpush.api.Client;
import com.bpush.api.ClientListener;
import com.bpush.api.Logger;

public class ClientConfig {
    String publicKey, allotServer, deviceId, clientVersion, sessionStorageDir, tags, userId;
    boolean logEnabled, enableHttpProxy;
    Logger logger;
    ClientListener clientListener;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public Client create() {
        return new PushClient(this);
    }

    public ClientConfig setPublicKey(String publicKey) { this.publicKey = publicKey; return this; }

    public ClientConfig setAllotServer(String allotServer) { this.allotServer = allotServer; return this; }

    public ClientConfig setDeviceId(String deviceId) { this.deviceId = deviceId; return this; }

    public ClientConfig setClientVersion(String clientVersion) { this.clientVersion = clientVersion; return this; }

    public ClientConfig setLogger(Logger logger) { this.logger = logger; return this; }

    public ClientConfig setLogEnabled(boolean logEnabled) { this.logEnabled = logEnabled; return this; }

    public ClientConfig setSessionStorageDir(String dir) { this.sessionStorageDir = dir; return this; }

    public ClientConfig setEnableHttpProxy(boolean enable) { this.enableHttpProxy = enable; return this; }

    public ClientConfig setTags(String tags) { this.tags = tags; return this; }

    public ClientConfig setUserId(String userId) { this.userId = userId; return this; }

    public ClientConfig setClientListener(ClientListener listener) { this.clientListener = listener; return this; }
}
