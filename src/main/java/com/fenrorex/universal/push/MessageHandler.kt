package com.fenrorex.universal.push

import com.fenrorex.universal.entity.push.Packet

/**
 * Handles the packets of one (msgName, query) pair registered through IMPush.register. binary holds
 * the bytes after the JSON of a binary push, or null.
 */
interface MessageHandler {
    fun handler(packet: Packet<*>, binary: ByteArray?, push: IMPush)
}
