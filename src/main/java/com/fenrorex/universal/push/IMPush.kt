/*
 * Declares a push client with named callbacks and data callbacks, and a start, pause, resume and
 * destroy lifecycle driven by a PushConfig. It also declares send overloads that return an Int
 * result, account binding with tags, and message handlers registered by type and query.
 */
package com.fenrorex.universal.push

/**
 * <pre>
 *     desc   : 推送接口的定义
 * </pre>
 */
interface IMPush {
    fun logEnabled(enable: Boolean)

    fun addCallback(name: String, callback: IPushCallback)

    fun delCallback(name: String)

    /**
     * Data callbacks are keyed by name like the callbacks above.
     */
    fun addDataCallback(name: String, callback: IDataCallback)

    fun delDataCallback(name: String)

    fun startPush(pushConfig: PushConfig)

    fun pausePush()

    fun resumePush()

    fun destroy()

    fun getPushConfig(): PushConfig?

    fun sendPush(content: ByteArray): Int

    fun sendPush(sessionId: Int, content: ByteArray): Int

    fun sendPush(command: Int, sessionId: Int, content: ByteArray): Int

    fun sendBinary(content: ByteArray): Int

    /**
     * Sends [4-byte json length][content][binary]; binary may be null.
     */
    fun sendBinary(content: ByteArray, binary: ByteArray?): Int

    fun sendBinary(sessionId: Int, content: ByteArray, binary: ByteArray?): Int

    fun sendAck(sessionId: Int, content: ByteArray)

    fun bindAccount(account: String, tags: String): Boolean

    fun unbindAccount()

    fun register(type: String, query: String, handler: MessageHandler)

    /**
     * Takes the same type and query pair that was passed to register.
     */
    fun unregister(type: String, query: String)
}
