/*
 * Wraps a bpush Client behind IPush. startPush turns a PushConfig into a ClientConfig, saves that
 * config through CfgHelper, then creates a client wired to an internal ClientListener and starts
 * it. That listener forwards client events, except acks, to the one PushListener set by
 * callback(); events before callback() is called are dropped. The nullable client field is the
 * shared state: hasStarted only checks that it exists, while hasRunning and checkStatus also ask
 * whether it runs. retryRestart and healthCheck recover from the config last saved by CfgHelper,
 * not from the pushConfig field.
 */
package com.fenrorex.universal.push.bpush

import android.content.Context
import android.text.TextUtils
import com.bpush.api.Client
import com.bpush.api.ClientListener
import com.bpush.api.http.HttpCallback
import com.bpush.api.http.HttpRequest
import com.bpush.api.http.HttpResponse
import com.bpush.api.push.PushContext
import com.bpush.client.ClientConfig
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
import java.net.HttpURLConnection
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

/**
 * Push. Bpush
 */
internal class BPush(private val context: Context) : IPush {

    /**
     * Passed unchanged to ClientConfig.setPublicKey on every build.
     */
    private val publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"
    private val clientVersion = "1.0"
    private val sessionStorageDir = Constant.PATH_INTERNAL + "/.bpush"
    private val enableHttpProxy = true

    /**
     * Set only when buildConfig finishes, and returned by getPushConfig. destroy does not clear
     * it.
     */
    private var pushConfig: PushConfig? = null

    /**
     * Copied into the ClientConfig only in buildConfig, so a change takes effect at the next
     * startPush, not on a running client.
     */
    var logEnabled: Boolean = true
    private var listener: PushListener? = null

    /**
     * 获取"推送"客户端
     *
     */
    var client: Client? = null
        /**
         * Assigned only by startPush and cleared only by destroy.
         */
        private set

    /**
     * 连接监听
     *
     */
    private val clientListener = object : ClientListener {

        override fun onUnbind(state: Boolean, account: String?) {
            listener?.onUnbind(state, account)
        }

        // Acks are not forwarded, so this class never calls PushListener.onAck.
        override fun onAck(sessionId: Int, content: ByteArray?) {

        }

        override fun onReceivePush(client: Client?, content: ByteArray?, sessionId: Int) {
            listener?.onRecievePush(sessionId, content)
        }

        override fun onKickUser(deviceId: String?, userId: String?) {
            listener?.onKickUser(deviceId, userId)
        }

        override fun onConnected(client: Client?) {
            listener?.onConnected()
        }

        override fun onBind(state: Boolean, account: String?) {
            listener?.onBind(state, account)
        }

        override fun onDisConnected(client: Client?) {
            listener?.onDisconnected()
        }

        override fun onHandshakeOk(client: Client?, heartbeat: Int) {
            listener?.onHandshakeOk(heartbeat)
        }

        override fun onReceiveBinary(client: Client?, content: ByteArray?, sessionId: Int) {
            listener?.onRecieveBinary(sessionId, content)
        }
    }

    /**
     * 配置推送服
     *
     * @param f 推送配置，同时保存到本地
     */
    private fun buildConfig(f: PushConfig): ClientConfig {
        // The Boolean result is unused here. retryRestart checks it before calling startPush and
        // catches IllegalArgumentException around the whole start.
        Framework.configValid(f)

        val config = ClientConfig.build().setPublicKey(publicKey).setAllotServer(f.url)
            .setDeviceId(f.devid).setClientVersion(clientVersion)
            .setLogger(BPushLog())     // 日志扩展点
            .setLogEnabled(logEnabled) // 是否开启log
            .setSessionStorageDir(sessionStorageDir) // session本地存储地址
            .setEnableHttpProxy(enableHttpProxy)     // 开启Http代理
            .setTags(f.tags).setUserId(f.account)

        // Saved before the client is created, so retryRestart can later rebuild a client from it.
        CfgHelper.setBpushConfig(context, f)

        Logger.d("bpush connect, url = ${f.url}, account = ${f.account}, device = ${f.devid}")

        pushConfig = f // 备份配置
        return config
    }

    override fun hasStarted(): Boolean {
        return null != client
    }

    override fun hasRunning(): Boolean {
        return if (null != client) {
            client!!.isRunning
        } else false
    }

    /**
     * Returns false whenever no client is running, even if the retryRestart it triggers succeeds.
     * Only a running client is asked for its own healthCheck result.
     */
    override fun healthCheck(): Boolean {
        var state = if (null != client) {
            client!!.isRunning
        } else false

        if (state) {
            state = client?.healthCheck() ?: false
            Logger.i("bpush, health check, state = $state")
        } else {
            retryRestart()
            Logger.w("bpush, health check, retry restart push")
        }
        return state
    }

    /**
     * Any existing client is destroyed first, so at most one client is held at a time.
     */
    override fun startPush(pushConfig: PushConfig) {
        // check client
        if (hasStarted()) {
            destroy()
        }
        // new client
        client = buildConfig(pushConfig).setClientListener(clientListener).create()

        client!!.start()
    }

    /**
     * With an existing client, this only reports the network as connected and returns true.
     * Otherwise it rebuilds from the saved config and returns true even when that config fails
     * validation and nothing starts; it returns false only on IllegalArgumentException.
     */
    override fun retryRestart(): Boolean {
        if (hasStarted()) {
            onNetworkChanged(true)
            return true
        }

        // bpush 配置
        val config = CfgHelper.getBpushConfig(context)
        Logger.d("bpush, retry restart push")

        return try {
            if (Framework.configValid(config)) {
                startPush(config)
            }
            true
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            false
        }
    }


    /**
     * Stops the same client object without dropping it, so hasStarted stays true and checkStatus
     * returns 10002 until resumePush.
     */
    override fun pausePush() {
        client?.stop()
    }

    override fun resumePush() {
        client?.start()
    }

    /**
     * Clearing the field is what makes hasStarted false and lets retryRestart build a fresh
     * client.
     */
    override fun destroy() {

        client?.destroy()
        client = null
    }

    override fun onNetworkChanged(connect: Boolean) {
        client?.onNetStateChange(connect)
    }

    /**
     * Needs a created client and non-empty account and tags. The pair is written into the saved
     * config first, so a later retryRestart binds the same user. True means bindUser was called;
     * the actual result arrives later through onBind.
     */
    override fun bindAccount(account: String, tags: String): Boolean {
        if (!hasStarted()) {
            Logger.w("bpush, bind account failure, client no start")
            return false
        }

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(tags)) {
            Logger.w("bpush, bind account failure, account=$account, tags=$tags")
            return false
        }

        // Uses the saved config, not pushConfig, so that field keeps the old account and tags.
        val config = CfgHelper.getBpushConfig(context)
        config.account = account
        config.tags = tags
        CfgHelper.setBpushConfig(context, config)

        client?.bindUser(account, tags)

        return true
    }

    override fun unbindAccount() {
        client?.unbindUser()
    }

    override fun sendAck(sessionId: Int, content: ByteArray) {
        client?.ack(sessionId, content)
    }

    /**
     * 执行客户端握手操作
     */
    fun handshake() {
        client?.handshake()
    }

    /**
     *
     * @return 返回10001表示客户端未初始化，返回10002表示客户端未运行
     */
    private fun checkStatus(): Int {
        if (null == client) {
            return 10001
        }
        if (!client!!.isRunning) {
            return 10002
        }
        return 0
    }

    /**
     * Sends only when checkStatus gives 0, and returns that code either way.
     */
    override fun sendBinary(content: ByteArray): Int {
        val code = checkStatus()
        if (code == 0) {
            client?.binaryPush(PushContext(content))
        }
        return code
    }

    /**
     * 推送消息给用户绑定的设备
     *
     * @param content 推送内容
     */
    override fun sendPush(content: ByteArray): Int {
        val code = checkStatus()

        if (code == 0) {
            client?.push(PushContext(content))
        }
        return code
    }

    /**
     * 推送消息到指定服务器
     *
     * @param sessionId 服务器会话id
     * @param content   推送内容
     */
    override fun sendPush(sessionId: Int, content: ByteArray): Int {
        val code = checkStatus()

        if (code == 0) {
            client?.push(sessionId, PushContext(content))
        }
        return code
    }

    /**
     * 利用bpush长连通道，封装http实现代理转发代理
     *
     * @param request http请求
     * @return future
     */
    fun sendHttpProxy(request: HttpRequest): Future<HttpResponse>? {
        return client?.sendHttp(request)
    }

    /**
     * 支持 HTTP post请求
     *
     * @param url      请求url
     * @param httpBody 提交内容
     * @param callback 回调函数
     */
    override fun sendHttpProxy(url: String, httpBody: HttpBody, callback: HttpReply?) {
        // The body is serialized to JSON with Gson, then encoded with Constant.PUSH_ENCODE.
        val msg = GsonFactory.getGson().toJson(httpBody)
        val entity = msg.toByteArray(Constant.PUSH_ENCODE)

        val request = HttpRequest(1.toByte(), "$url/push")
        request.setBody(entity, "application/json; charset=utf-8")
        // 10 seconds, converted to 10000 ms.
        request.setTimeout(TimeUnit.SECONDS.toMillis(10).toInt())
        request.setCallback(object : HttpCallback {
            // The caller's HttpReply is not told about a cancellation.
            override fun onCancelled() {

            }

            override fun onResponse(httpResponse: HttpResponse) {
                callback?.let {
                    // On status 200 the body is decoded with Constant.PUSH_ENCODE; any other
                    // status returns the reason phrase instead of the body.
                    val body = when (httpResponse.statusCode) {
                        HttpURLConnection.HTTP_OK -> String(httpResponse.body, Constant.PUSH_ENCODE)
                        else -> httpResponse.reasonPhrase
                    }
                    it.onResponse(httpResponse.statusCode, body)
                }
            }

        })
        // With no client the request is not sent and the callback gets 10001.
        val c = client
        if (c == null) {
            callback?.onResponse(checkStatus(), "client not created")
        } else {
            c.sendHttp(request)
        }
    }

    override fun logEnabled(enable: Boolean) {
        logEnabled = enable
    }

    override fun callback(callback: PushListener) {
        listener = callback
    }

    /**
     * Null until the first buildConfig completes.
     */
    override fun getPushConfig(): PushConfig? = pushConfig
}
