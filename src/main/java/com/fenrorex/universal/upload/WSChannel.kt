/*
 * Sends upload slices to a server over a WebSocket and forwards the server's verify replies to an
 * ICallback. connect() opens the socket on a shared pool thread, which then waits up to 3 seconds
 * while the connection is pending. upload() wraps an UploadParameter in a command-29 Packet,
 * serializes it to JSON and sends it only if the socket is open. Connection progress lives in an
 * atomic state that the client callbacks update: 2 when closed, 1 while connecting, 0 once open.
 * The completed flag, set by cancel(), keeps later closes and errors from reaching the callback.
 */
package com.fenrorex.universal.upload

import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.upload.Packet
import com.fenrorex.universal.entity.upload.ReplyContent
import com.fenrorex.universal.entity.upload.UploadParameter
import com.fenrorex.universal.entity.upload.VerifyFileReply
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.thread.ExecutorManager
import com.google.gson.reflect.TypeToken
import java.net.URI
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger
import org.java_websocket.client.WebSocketClient
import org.java_websocket.framing.CloseFrame
import org.java_websocket.handshake.ServerHandshake

/**
 * websocket channel controller
 */
class WSChannel(private val session: Int,
                private val wsUrl: String, val iCallback: ICallback?) {
    /**
     * Starts at 2 so the first scheduled connect can claim it; compareAndSet(2, 1) lets only one
     * connect attempt start while another is pending or open.
     */
    private val state = AtomicInteger(2)
    private var client: WebSocketClient? = null
    /**
     * Cleared by connect() and set by cancel(); while it is set, onClose and onError stay silent.
     */
    private var completed = false

    interface ICallback {
        fun onConnected()

        fun onResponse(reply: VerifyFileReply)

        fun onError(code: Int)
    }

    /**
     * If building or starting the client throws, state goes back to 2 so a later connect can try
     * again. The wait afterwards runs whether or not this call began the attempt, holding the pool
     * thread until the state leaves 1 or the timeout passes.
     */
    private fun scheduleConnect() {
        executor.execute {
            Logger.i("start connect, $state")
            if (state.compareAndSet(2, 1)) {
                try {
                    val url: URI = URI(wsUrl)
                    client = MyWebsocketClient(url)
                    client?.connect()
                } catch (e: Exception) {
                    e.printStackTrace()
                    state.set(2)
                }
            }
            waitForConnect(3000)
        }
    }

    /**
     * Polls every 10 ms, so a 3000 ms timeout allows at most 300 checks; it returns at once when
     * state is not 1.
     */
    private fun waitForConnect(timeout: Long) {
        val delay = 10L
        var count = timeout / delay
        while (state.get() == 1 && count-- > 0) {
            sleep(delay)
        }
    }

    private fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Looked up from ExecutorManager on each access rather than stored in the channel.
     */
    private val executor: ThreadPoolExecutor
        private get() = ExecutorManager.build().getCommonThread(3)

    /**
     * Clearing completed first means a channel cancelled earlier reports close and error events
     * again once reconnected.
     */
    fun connect() {
        completed = false
        scheduleConnect()
    }

    fun upload(body: UploadParameter): Int {
        val packet = Packet<UploadParameter?>()
        packet.setCmd(29)
        packet.setFlags(16)
        packet.setBody(body)
        packet.setSessionId(session)
        val action = GsonFactory.getGson().toJson(packet)
        return send(action)
    }

    /**
     * Sets completed before closing so the onClose triggered by this close does not reach
     * ICallback.onError.
     */
    fun cancel() {
        completed = true
        if (client != null) {
            client!!.close(CloseFrame.NORMAL, "user cancel")
        }
    }

    /**
     * Returns 0 whether or not the action was sent. When the socket is not open, the action is not
     * sent and the shared pool's pending tasks are cleared.
     */
    private fun send(action: String): Int {
        if (client == null || !client!!.isOpen) {
            Logger.w("websocket, did not open, restart connect")
            executor.getQueue().clear()
        } else {
            try {
                if (client != null && client!!.isOpen) {
                    client?.send(action)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return 0
    }

    /**
     * Codes 0 and 8000 are passed on as responses, any other code as an error.
     */
    private fun handleReply(reply: VerifyFileReply) {
        when (reply.code) {
            0, Error.HTTP_SUCCESS -> iCallback?.onResponse(reply)
            else -> iCallback?.onError(reply.code)
        }
    }

    /**
     * Bridges library callbacks to the channel: each one updates state or forwards a connection,
     * reply or error event to iCallback.
     */
    private inner class MyWebsocketClient(url: URI) : WebSocketClient(url) {
        override fun onOpen(handshakedata: ServerHandshake?) {
            state.set(0)
            Logger.i("onOpen " + handshakedata?.getHttpStatus().toString() + ", " + handshakedata?.getHttpStatusMessage())
            iCallback?.onConnected()
        }

        override fun onClose(code: Int, reason: String?, remote: Boolean) {
            state.set(2)
            Logger.i("onClose $code, $reason, $remote")
            if (!completed) iCallback?.onError(code)
        }

        /**
         * The frame is a Packet whose body content is itself a JSON string, so it is decoded
         * twice, first into ReplyContent and then into VerifyFileReply. Only command 29 replies
         * are forwarded, and messages that fail to parse are printed and ignored.
         */
        override fun onMessage(message: String?) {
            if (message != null) {
                try {
                    val type = object : TypeToken<Packet<ReplyContent<String>>>() {}.type
                    val response = GsonFactory.getGson()
                            .fromJson<Packet<ReplyContent<String>>>(message, type)

                    val content = response.body.content
                    val reply = GsonFactory.getGson()
                            .fromJson(content, VerifyFileReply::class.java)

                    if (response.cmd.toInt() == 29) {
                        handleReply(reply)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * Library errors reach the callback as ERR_NETWORK_EXCEPTION rather than as the exception
         * itself, and are suppressed after cancel().
         */
        override fun onError(ex: Exception?) {
            if (!completed) {
                Logger.e(ex, "onError : $ex")
                iCallback?.onError(Error.ERR_NETWORK_EXCEPTION)
            }
        }
    }

    companion object
}
