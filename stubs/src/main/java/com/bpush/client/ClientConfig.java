/*
 * Stand-in for com.bpush.client.ClientConfig of the private bpush client fork (the mpush one
 * renamed; no registry serves it): a builder that holds the connection settings and creates the
 * Client, ClientConfig.build().set...().create(). The settings PushClient uses: allotServer,
 * deviceId, clientVersion, userId and tags (bound after the handshake), logger/logEnabled and
 * clientListener; publicKey, sessionStorageDir and enableHttpProxy are kept only (the stand-in link
 * has no encryption or session cache).
 */
package com.bpush.client;

import com.bpush.api.Client;
import com.bpush.api.ClientListener;
import com.bpush.api.Logger;

public class ClientConfig {
    String publicKey;
    String allotServer;
    String deviceId;
    String clientVersion;
    Logger logger;
    boolean logEnabled;
    String sessionStorageDir;
    boolean enableHttpProxy;
    String tags;
    String userId;
    ClientListener clientListener;

    public static ClientConfig build() {
        return new ClientConfig();
    }

    public Client create() {
        return new PushClient(this);
    }

    public ClientConfig setPublicKey(String publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    public ClientConfig setAllotServer(String allotServer) {
        this.allotServer = allotServer;
        return this;
    }

    public ClientConfig setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ClientConfig setClientVersion(String clientVersion) {
        this.clientVersion = clientVersion;
        return this;
    }

    public ClientConfig setLogger(Logger logger) {
        this.logger = logger;
        return this;
    }

    public ClientConfig setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    public ClientConfig setSessionStorageDir(String sessionStorageDir) {
        this.sessionStorageDir = sessionStorageDir;
        return this;
    }

    public ClientConfig setEnableHttpProxy(boolean enableHttpProxy) {
        this.enableHttpProxy = enableHttpProxy;
        return this;
    }

    public ClientConfig setTags(String tags) {
        this.tags = tags;
        return this;
    }

    public ClientConfig setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public ClientConfig setClientListener(ClientListener clientListener) {
        this.clientListener = clientListener;
        return this;
    }
}
