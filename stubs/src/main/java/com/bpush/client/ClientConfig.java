/*
 * Stand-in for com.bpush.client.ClientConfig of the private bpush client fork (the mpush one
 * renamed; no registry serves it): a builder that holds the connection settings and creates the
 * Client, ClientConfig.build().set...().create(). For now it compiles only; the real client work
 * comes with the push issue.
 */
package com.bpush.client;

import com.bpush.api.Client;
import com.bpush.api.ClientListener;
import com.bpush.api.Logger;

public class ClientConfig {
    private String publicKey;
    private String allotServer;
    private String deviceId;
    private String clientVersion;
    private Logger logger;
    private boolean logEnabled;
    private String sessionStorageDir;
    private boolean enableHttpProxy;
    private String tags;
    private String userId;
    private ClientListener clientListener;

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
