/*
 * Stand-in for com.mpush.api.ClientListener, the event listener of the private mpush client fork
 * (no registry serves it): the events the library handles. com.mpush.client.PushClient fires them
 * from its link's reader thread as the push server's frames arrive.
 */
package com.mpush.api;

import com.mpush.api.protocol.Command;

public interface ClientListener {
    void onConnected(Client client);

    void onDisConnected(Client client);

    void onHandshakeOk(Client client, int heartbeat);

    void onReceivePush(Client client, byte[] content, int sessionId);

    void onReceiveBinary(Client client, byte[] content, int sessionId);

    /** Data that arrived as a command other than a plain push. */
    void onReceive(Command command, Client client, byte[] content, int sessionId);

    void onKickUser(String deviceId, String userId);

    /** userId: the bound user (the library reads it as the account). */
    void onBind(boolean success, String userId);

    void onUnbind(boolean success, String userId);

    void onAck(int sessionId, byte[] content);
}
