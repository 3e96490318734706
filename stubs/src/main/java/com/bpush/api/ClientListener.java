/*
 * Stand-in for com.bpush.api.ClientListener, the event listener of the private bpush client fork
 * (the mpush one renamed; no registry serves it): the events the library handles.
 * com.bpush.client.PushClient forwards them from the mpush client's link reader thread.
 */
package com.bpush.api;

public interface ClientListener {
    void onConnected(Client client);

    void onDisConnected(Client client);

    void onHandshakeOk(Client client, int heartbeat);

    void onReceivePush(Client client, byte[] content, int sessionId);

    void onReceiveBinary(Client client, byte[] content, int sessionId);

    void onKickUser(String deviceId, String userId);

    /** userId: the bound user (the library reads it as the account). */
    void onBind(boolean success, String userId);

    void onUnbind(boolean success, String userId);

    void onAck(int sessionId, byte[] content);
}
