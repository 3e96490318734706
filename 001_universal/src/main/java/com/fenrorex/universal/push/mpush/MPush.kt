/*
 * Wraps an mpush Client behind IPush. startPush turns a PushConfig into a ClientConfig, saves that
 * config through CfgHelper, and starts a fresh client. The client's events are forwarded to the
 * single registered PushListener, so callback should be set before starting or early events are
 * dropped. retryRestart and healthCheck rebuild the client from the saved config when none exists.
 * Send methods return a checkState code and reach the client only when it exists and is running.
 */
package com.fenrorex.universal.push.mpush

import android.content.Context
import android.text.TextUtils
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.CfgHelper
import com.fenrorex.universal.push.HttpBody
import com.fenrorex.universal.push.HttpReply
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.PushConfig
import com.fenrorex.universal.push.PushListener
import com.mpush.api.Client
import com.mpush.api.ClientListener
import com.mpush.api.http.HttpCallback
import com.mpush.api.http.HttpRequest
import com.mpush.api.http.HttpResponse
import com.mpush.api.push.PushContext
import com.mpush.client.ClientConfig
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class MPush(private val context: Context) : IPush {
    /**
     * Null until startPush; hasStarted tests only this reference, and destroy resets it.
     */
    private var client: Client? = null

    /** [必填]公钥  */
    private val publicKey =
        "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"

    /** [必填]APP版本号  */
    private val clientVersion = "1.0"

    /**
     * 设置日志开关
     * @param enable
     */
    override fun logEnabled(enable: Boolean) {
        // Only read in buildClientConfig, so a change applies from the next startPush or
        // retryRestart.
        logEnabled = enable
    }

    /**
     * 返回client 对象，可以方便对Client 进行各种自定义的控制操作
     * @return
     */
    fun getClient(): Client? {
        return client
    }

    /**
     * Session 存储路径  */
    private val sessionStorageDir =
        Constant.PATH_INTERNAL + "/.mpush"

    /** 是否使用代理进行Http访问  */
    private val enableHttpProxy = true

    /**
     * Holds the last config passed through buildClientConfig; getPushConfig returns it.
     */
    private var pushConfig: PushConfig? = null

    /** 日志开关 */
    var logEnabled = true

    /**
     * Single listener, replaced by callback; events that arrive while it is null are dropped.
     */
    private var mListener: PushListener? = null

    /**
     * Forwards each client event to mListener one for one; onAck is ignored.
     */
    private val clientListener = object : ClientListener {
        override fun onUnbind(success: Boolean, message: String?) {
            mListener?.onUnbind(success, message)
        }

        override fun onReceivePush(client: Client?, content: ByteArray?, sessionId: Int) {
            mListener?.onRecievePush(sessionId, content)
        }

        override fun onKickUser(deviceId: String?, userId: String?) {
            mListener?.onKickUser(deviceId, userId)
        }

        override fun onConnected(client: Client?) {
            mListener?.onConnected()
        }

        override fun onBind(success: Boolean, message: String?) {
            mListener?.onBind(success, message)
        }

        override fun onDisConnected(client: Client?) {
            mListener?.onDisconnected()
        }

        override fun onHandshakeOk(client: Client?, heartbeat: Int) {
            mListener?.onHandshakeOk(heartbeat)
        }

        override fun onReceiveBinary(client: Client?, content: ByteArray?, sessionId: Int) {
            mListener?.onRecieveBinary(sessionId, content)
        }

        override fun onAck(sessionId: Int, content: ByteArray?) {

        }
    }

    /**
     * Runs Framework.configValid before building. CfgHelper writes the config only after that
     * check returns, and that saved copy is what retryRestart later reads.
     */
    private fun buildClientConfig(pushConfig: PushConfig): ClientConfig {
        Framework.configValid(pushConfig)
        val config = ClientConfig.build()
            .setPublicKey(publicKey) //设置通信公钥
            .setAllotServer(pushConfig.url) //设置服务器地址
            .setDeviceId(pushConfig.devid) //设置设备Id
            .setClientVersion(clientVersion)
            .setLogger(MPushLog())
            .setLogEnabled(logEnabled)
            .setSessionStorageDir(sessionStorageDir)
            .setEnableHttpProxy(enableHttpProxy)
            .setTags(pushConfig.tags)
            .setUserId(pushConfig.account)
        CfgHelper.setMpushConfig(context, pushConfig)
        Logger.d("mpush connect, url = ${pushConfig.url}, account = ${pushConfig.account}, device = ${pushConfig.devid}")
        this.pushConfig = pushConfig
        return config
    }

    override fun hasStarted(): Boolean {
        return client != null
    }

    override fun hasRunning(): Boolean {
        return client?.isRunning ?: false
    }

    /**
     * Returns false without restarting when the client runs but fails its own health check. When
     * the client is absent or not running, it calls retryRestart and also returns false. For
     * example, a paused client (stopped but not null) leads to retryRestart, then
     * onNetworkChanged(true).
     */
    override fun healthCheck(): Boolean {
        var result = client?.isRunning ?: false
        if (result) {
            result = client?.healthCheck() ?: false
            Logger.i("mpush, health check, state = $result")
        } else {
            retryRestart()
            Logger.w("mpush, health check, retry restart push")
        }
        return result
    }

    /**
     * Destroys any existing client first so at most one instance is held. The new one gets
     * clientListener before create and is started at once.
     */
    override fun startPush(pushConfig: PushConfig) {
        if (hasStarted()) {
            destroy()
        }
        client = buildClientConfig(pushConfig)
            .setClientListener(clientListener)
            .create()
        client!!.start()
    }

    /**
     * With no client, reloads the saved config and starts it if valid; returns false only when
     * that throws IllegalArgumentException. With a client present it just reports the network as
     * connected and returns true.
     */
    override fun retryRestart(): Boolean {
        var res = true
        if (!hasStarted()) {
            val config = CfgHelper.getMpushConfig(context)
            Logger.d("mpush, retry restart push")
            try {
                if (Framework.configValid(config)) {
                    startPush(config)
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                res = false
            }
        } else {
            onNetworkChanged(true)
        }
        return res
    }

    /**
     * stop keeps the client object, so hasStarted stays true and resumePush can start the same
     * client again.
     */
    override fun pausePush() {
        client?.stop()
    }

    override fun resumePush() {
        client?.start()
    }

    /**
     * Clearing the reference makes hasStarted false, which lets retryRestart rebuild from the
     * saved config.
     */
    override fun destroy() {
        client?.destroy()
        client = null
    }

    override fun onNetworkChanged(connect: Boolean) {
        client?.onNetStateChange(connect)
    }

    /**
     * Requires a started client and non-empty account and tags. Both are written into the saved
     * config first, so a later retryRestart passes them to setUserId and setTags. Returns true
     * once bindUser is called; it does not wait for the bind result.
     */
    override fun bindAccount(account: String, tags: String): Boolean {
        var res = false
        if (hasStarted()) {
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(tags)) {
                val config = CfgHelper.getMpushConfig(context)
                config.account = account
                config.tags = tags
                CfgHelper.setMpushConfig(context, config)
                client?.bindUser(account, tags)
                res = true
            } else
                Logger.w("mpush, bind account failure, account=$account, tags=$tags")

        } else Logger.w("mpush, bind account failure, client no start")
        return res
    }

    override fun unbindAccount() {
        client?.unbindUser()
    }

    override fun sendAck(sessionId: Int, content: ByteArray) {
        client?.ack(sessionId, content)
    }

    fun handshake() {
        client?.handshake()
    }

    // 0 = ready, 10001 = client not created, 10002 = client not running
    private fun checkState(): Int {
        return when {
            client == null -> 10001
            !client!!.isRunning -> 10002
            else -> 0
        }
    }

    /**
     * Returns the checkState code and hands the bytes to the client only on 0; for example, a
     * stopped client yields 10002 and nothing is sent.
     */
    override fun sendBinary(content: ByteArray): Int {
        val state = checkState()
        if (state == 0) {
            client?.binaryPush(PushContext(content))
        }
        return state
    }

    override fun sendPush(content: ByteArray): Int {
        val state = checkState()
        if (state == 0) {
            client?.push(PushContext(content))
        }
        return state
    }

    /**
     * Same code contract, but passes the caller's sessionId through to the client.
     */
    override fun sendPush(sessionId: Int, content: ByteArray): Int {
        val state = checkState()
        if (state == 0) {
            client?.push(sessionId, PushContext(content))
        }
        return state

    }

    fun sendHttpProxy(request: HttpRequest): Future<HttpResponse>? {
        return client?.sendHttp(request)
    }

    /**
     * Serialises httpBody to JSON, encodes it with Constant.PUSH_ENCODE and sends it to url +
     * "/push" through the client. The timeout is 10 seconds, converted to 10000 ms.
     */
    override fun sendHttpProxy(url: String, httpBody: HttpBody, callback: HttpReply?) {
        val json = GsonFactory.getGson().toJson(httpBody)
        val bytes = json.toByteArray(Constant.PUSH_ENCODE)
        val request = HttpRequest(1, "$url/push")
        request.setBody(bytes, "application/json; charset=utf-8")
        request.setTimeout(TimeUnit.SECONDS.toMillis(10).toInt())
        request.setCallback(object : HttpCallback {
            // On 200 the callback gets the decoded body, otherwise the status code with the reason
            // phrase; cancellation is not reported.
            override fun onResponse(httpResponse: HttpResponse) {
                if (callback != null) {
                    val content =
                        if (httpResponse.statusCode == 200) String(
                            httpResponse.body,
                            Constant.PUSH_ENCODE
                        ) else httpResponse.reasonPhrase
                    callback.onResponse(httpResponse.statusCode, content)
                }
            }

            override fun onCancelled() {
            }
        })
        // Only a missing client is reported here, as code 10001 from checkState; a created but
        // stopped client still receives the request.
        val c = client
        if (c == null) {
            callback?.onResponse(checkState(), "client not created")
        } else {
            c.sendHttp(request)
        }
    }

    override fun callback(callback: PushListener) {
        mListener = callback
    }

    override fun getPushConfig(): PushConfig? {
        return pushConfig
    }

}
