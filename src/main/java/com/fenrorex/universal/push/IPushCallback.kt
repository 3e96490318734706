package com.fenrorex.universal.push

import com.fenrorex.universal.entity.push.Packet

/**
 * Push service events, added through IMPush.addCallback. A received payload arrives parsed as a
 * Packet, or null when it carried no content.
 */
interface IPushCallback {
    fun onConnected()

    fun onDisconnected()

    fun onUnbind(state: Boolean, account: String?)

    fun onKickUser(devid: String?, account: String?)

    fun onBind(state: Boolean, account: String?)

    fun onReceivePush(push: IMPush, sessionId: Int, packet: Packet<*>?)

    /**
     * A binary push: binary holds the bytes that followed the JSON, or null.
     */
    fun onReceivePush(push: IMPush, sessionId: Int, packet: Packet<*>?, binary: ByteArray?)

    fun onAck(sessionId: Int)

    /**
     * The service is being destroyed.
     */
    fun onDestroy()
}
