package com.fenrorex.universal.push

/**
 * <pre>
 *     desc   : 封装的通用的Push的行为操作
 * </pre>
 */
interface IPush {
    fun logEnabled(enable: Boolean)

    fun callback(callback: PushListener)

    fun startPush(pushConfig: PushConfig)

    /**
     * Returns whether a restart was attempted.
     */
    fun retryRestart(): Boolean

    fun pausePush()

    fun resumePush()

    fun destroy()

    fun getPushConfig(): PushConfig?

    fun hasStarted(): Boolean

    fun hasRunning(): Boolean

    fun healthCheck(): Boolean

    fun onNetworkChanged(connect: Boolean)

    fun sendPush(content: ByteArray): Int

    fun sendPush(sessionId: Int, content: ByteArray): Int

    /**
     * Sends content as the given command (Constant.PUSH_COMMAND_*); a command the transport does
     * not support sends nothing and returns 10005.
     */
    fun sendPush(command: Int, sessionId: Int, content: ByteArray): Int

    fun sendBinary(content: ByteArray): Int

    fun sendBinary(sessionId: Int, content: ByteArray): Int

    fun sendAck(sessionId: Int, content: ByteArray)

    /**
     * The reply callback may be null when no answer is needed.
     */
    fun sendHttpProxy(url: String, httpBody: HttpBody, callback: HttpReply?)

    fun bindAccount(account: String, tags: String): Boolean

    fun unbindAccount()
}
