package com.fenrorex.universal.push

/**
 * Receives raw command data (see Constant.PUSH_COMMAND_*) as it arrives, unparsed; content may be
 * null.
 */
interface IDataCallback {
    fun onReceiveData(push: IMPush, command: Int, sessionId: Int, content: ByteArray?)
}
