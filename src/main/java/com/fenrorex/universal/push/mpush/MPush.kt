/*
 * Wraps an mpush Client behind IPush. startPush builds a ClientConfig from a PushConfig and saves
 * that config through CfgHelper. It then creates the client on a worker thread, installs it and
 * starts it. clientListener passes client events on to the PushListener set through callback().
 * Send methods check the client's state first and return an error code instead of throwing. The
 * generation counter, the starting flag and locking on this keep startPush, destroy and release
 * from installing or keeping a client that a later destroy has asked to remove.
 */
package com.fenrorex.universal.push.mpush

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.http.OkHttpDns
import com.fenrorex.universal.push.CfgHelper
import com.fenrorex.universal.push.HttpBody
import com.fenrorex.universal.push.HttpReply
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.PushConfig
import com.fenrorex.universal.push.PushListener
import com.fenrorex.universal.thread.ExecutorManager
import com.mpush.api.Client
import com.mpush.api.ClientListener
import com.mpush.api.http.HttpCallback
import com.mpush.api.http.HttpRequest
import com.mpush.api.http.HttpResponse
import com.mpush.api.protocol.Command
import com.mpush.api.push.PushContext
import com.mpush.client.ClientConfig
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean

class MPush(private val context: Context):IPush{
    /**public key for client aes security */
    private val publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"
    /** track for statistical push-client version */
    private val clientVersion = "1.0"
    /** 存放client session的，作用：缓存握手信息，快速重连 */
    private val sessionStorageDir = context.cacheDir.absolutePath + "/.mpush"
    /** 开启Http代理：1.可以httpProxy(request) 2. tcp push may fail before handshake */
    private val enableHttpProxy = true

    /**
     * Config used for the last built connection
     */
    private var config: PushConfig?=null

    /**
     * Null until buildConfig has run; after that it holds the last config passed to startPush, and
     * destroy does not clear it.
     */
    override fun getPushConfig(): PushConfig? {
        return config
    }

    /** 开启日志 */
    var logEnabled = true

    /**
     * Written only by startPush's install step and by release(), and both hold the lock on this.
     */
    var client: Client?=null
        private set
    private var listener : PushListener? = null

    /**
     * Check whether a client has been created.
     */
    override fun hasStarted(): Boolean {
        // Becomes true once the worker task installs a client and stays true until release()
        // clears it, whether or not the client is connected.
        return client != null
    }

    override fun hasRunning(): Boolean {
        return client?.isRunning ?: false
    }

    override fun healthCheck(): Boolean {
        // When the client is running, its own health check decides the result. Otherwise,
        // including when there is no client, retryRestart is started and false is returned.
        var check = client?.isRunning ?: false
        if(check){
            check = client?.healthCheck() ?: false
            Logger.i("mpush, health check, state = $check")
        }else{
            retryRestart()
            Logger.w("mpush, health check, retry restart push")
        }
        return check
    }

    override fun startPush(pushConfig: PushConfig) {
        // Runs on a worker thread; a call arriving while another start is in progress is dropped,
        // not queued. A destroy() after this call wins: the task then installs no client.
        val gen = generation
        ExecutorManager.build().commonThread.execute{
            if(starting.compareAndSet(false, true)) {
                try {
                    // Drops any earlier client before building a new one, so a restart replaces
                    // the connection instead of adding a second one.
                    release()
                    val cfg = buildConfig(pushConfig)
                    val created = cfg.setClientListener(clientListener)
                        .create()
                    // The generation check and the install share the lock with destroy() and
                    // release(), so a destroy cannot slip in between them.
                    synchronized(this) {
                        if (gen == generation) {
                            client = created
                            created.start()
                        } else {
                            created.destroy()
                        }
                    }
                } finally {
                    starting.set(false)
                }
            }
        }
    }

    /**
     * Set while one start task runs and cleared in finally, so an exception from buildConfig or
     * create does not block later starts.
     */
    private val starting = AtomicBoolean(false)

    /**
     * Bumped by destroy(); a start asked for before it installs no client.
     */
    @Volatile
    private var generation = 0

    /**
     * Returns false only when an IllegalArgumentException is thrown inside the try. A config that
     * fails configValid just skips starting and still returns true.
     */
    override fun retryRestart(): Boolean {
        var valid = true
        if(!hasStarted()){
            val cfg = CfgHelper.getMpushConfig(context)
            Logger.d("mpush, retry restart push")
            try {
                if(Framework.configValid(cfg)) {
                    startPush(cfg)
                }
            }catch(e: IllegalArgumentException){
                e.printStackTrace()
                valid = false
            }
        }else{
            // When a client already exists, it is not rebuilt; the existing client is only told
            // that the network is up.
            onNetworkChanged(true)
        }
        return valid
    }

    /**
     * pausePush and resumePush stop and start the same client object, so a paused client still
     * counts for hasStarted.
     */
    override fun pausePush() {
        client?.stop()
    }

    override fun resumePush() {
        client?.start()
    }

    override fun destroy() {
        // Bumped under the same lock as the install step, so a pending startPush task sees the
        // change and destroys its new client.
        synchronized(this) { generation++ }
        release()
    }

    private fun release() {
        synchronized(this) {
            client?.destroy()
            client = null
        }
    }

    override fun onNetworkChanged(connect: Boolean) {
        client?.onNetStateChange(connect)
    }

    /**
     * Needs a created client, not a connected one. The account and tags are saved into the stored
     * config before binding, so a later retryRestart starts with them.
     */
    override fun bindAccount(account: String, tags: String): Boolean {
        if(hasStarted()) {
            if (account.isNullOrEmpty() || tags.isNullOrEmpty()) {
                Logger.w("mpush, bind account failure, account=$account, tags=$tags")
                return false
            }
            val cfg = CfgHelper.getMpushConfig(context)
            cfg.account = account
            cfg.tags = tags
            Logger.i("mpush, bindAccount : $account")
            CfgHelper.setMpushConfig(context, cfg)
            client?.bindUser(account, tags)
            return true
        }else{
            Logger.w("mpush, bind account failure, client no start")
            return false
        }
    }

    override fun unbindAccount() {
        client?.unbindUser()
    }

    override fun sendAck(sessionId: Int, content: ByteArray) {
        client?.ack(sessionId, content)
    }

    fun handshake(){
        client?.handshake()
    }

    /** 0 when the client can send, otherwise an error code */
    private fun checkClientState():Int{
        // With no client the result is Error.ERR_PUSH_UNINIT. A client that exists but is not
        // running gives Error.ERR_PUSH_UNUNITED.
        var state = 0
        if(client == null){
            state = Error.ERR_PUSH_UNINIT
        }else if(!client!!.isRunning){
            state = Error.ERR_PUSH_UNUNITED
        }
        return state
    }

    /**
     * Every send variant returns this state code and sends only when it is 0, wrapping the content
     * unchanged in a PushContext.
     */
    override fun sendBinary(content: ByteArray): Int {
        val state = checkClientState()
        if(state == 0){
            client?.binaryPush(PushContext(content))
        }
        return state
    }

    override fun sendBinary(sessionId: Int, content: ByteArray): Int {
        val state = checkClientState()
        if(state == 0){
            client?.binaryPush(sessionId, PushContext(content))
        }
        return state
    }

    override fun sendPush(content: ByteArray): Int {
        val state = checkClientState()
        if(state == 0){
            client?.push(PushContext(content))
        }
        return state
    }

    override fun sendPush(sessionId: Int, content: ByteArray): Int {
        val state = checkClientState()
        if(state == 0){
            client?.push(sessionId, PushContext(content))
        }
        return state
    }

    override fun sendPush(command: Int, sessionId: Int, content: ByteArray):Int {
        var state = checkClientState()
        if(state == 0){
            // Only two command constants map to mpush commands. Any other value sets
            // Error.ERR_PUSH_NOSUPPER_COMMAND and sends nothing.
            val cmd = when(command){
                Constant.PUSH_COMMAND_AUDIO_CONFIG -> Command.AUDIO_CONFIG
                Constant.PUSH_COMMAND_AUDIO_STREAM -> Command.AUDIO_STREAM
                else -> {
                    state = Error.ERR_PUSH_NOSUPPER_COMMAND
                    Logger.w("mpush no support push command : $command")
                    null
                }
            }
            if(cmd != null) {
                client?.push(cmd, sessionId, PushContext(content))
            }
        }
        return state
    }

    /**
     * Returns null when there is no client; otherwise it returns the future from the client's HTTP
     * proxy.
     */
    fun sendHttpProxy(request: HttpRequest): Future<HttpResponse>?  {
        return client?.sendHttp(request)
    }

    override fun sendHttpProxy(url: String, httpBody: HttpBody, callback: HttpReply?) {
        // The body is serialised to JSON and encoded with Constant.PUSH_ENCODE, the same charset
        // used to decode a 200 response below.
        val json = GsonFactory.getGson().toJson(httpBody)
        val data = json.toByteArray(Constant.PUSH_ENCODE)
        val request = HttpRequest(1.toByte(), "$url/push")
        request.setBody(data, "application/json; charset=utf-8")
        // 10 seconds becomes 10000 milliseconds, narrowed to Int for setTimeout.
        request.setTimeout(TimeUnit.SECONDS.toMillis(10).toInt())
        request.setCallback(object : HttpCallback {
            override fun onCancelled() {
            }

            override fun onResponse(httpResponse: HttpResponse) {
                callback?.let {
                    // A 200 status passes the decoded body on, and any other status passes the
                    // reason phrase. The status code goes with either.
                    val content = when(httpResponse.statusCode){
                        200 -> { String(httpResponse.body, Constant.PUSH_ENCODE) }
                        else -> { httpResponse.reasonPhrase}
                    }
                    it.onResponse(httpResponse.statusCode, content)
                }
            }
        })
        // With no client the request is not sent and callback gets 10001.
        val c = client
        // Reading client once into c keeps the null check and the send on the same object.
        if (c == null) {
            callback?.onResponse(checkClientState(), "client not created")
        } else {
            c.sendHttp(request)
        }
    }

    override fun logEnabled(enable: Boolean) {
        // Read only when buildConfig runs, so a change takes effect at the next startPush.
        logEnabled = enable
    }

    override fun callback(callback: PushListener) {
        // Replaces any earlier listener. clientListener reads it at each event, so events that
        // arrive before this call reach no one.
        listener = callback
    }

    /**
     * build ClientConfig with [PushConfig]
     */
    private fun buildConfig(pushConfig: PushConfig): ClientConfig {
        Framework.configValid(pushConfig)
        val cfg = ClientConfig
            .build()
            .setPublicKey(publicKey)
            .setAllotServer("${pushConfig.url}${CfgHelper.getPushExtendUrl(context)}")
            .setDeviceId(pushConfig.devid)
            .setClientVersion(clientVersion)
            .setLogger(MPushLog())//设置自己的日志处理
            .setLogEnabled(logEnabled)//设置是否打开日志
            .setSessionStorageDir(sessionStorageDir)
            .setEnableHttpProxy(enableHttpProxy)
            .setTags(pushConfig.tags)
            .setUserId(pushConfig.account)
            .setDnsService(OkHttpDns.build(context).httpDnsService)//使用okdns
        // Saves the config before the client exists; retryRestart and bindAccount later read this
        // stored copy back.
        CfgHelper.setMpushConfig(context, pushConfig)
        Logger.d("mpush connect, url = ${pushConfig.url}, account = ${pushConfig.account}, device = ${pushConfig.devid}")
        config = pushConfig
        return cfg
    }

    /**
     * Each event except onAck is forwarded straight to the current listener, and it is skipped
     * while no listener is set.
     */
    private val clientListener = object : ClientListener{
        override fun onUnbind(success: Boolean, msg: String?) {
            listener?.onUnbind(success, msg)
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

        override fun onBind(success: Boolean, msg: String?) {
            listener?.onBind(success, msg)
        }

        override fun onDisConnected(client: Client?) {
            listener?.onDisconnected()
        }

        override fun onHandshakeOk(client: Client?, heartbeat: Int) {
            listener?.onHandshakeOk(heartbeat)
        }

        override fun onAck(sessionId : Int, content: ByteArray?) {
        }

        override fun onReceive(command: Command, client: Client?, content: ByteArray?, sessionId: Int) {
            // Generic commands reach the listener as the Command enum's ordinal, so the listener
            // must map the numbers by that enum's declaration order.
            listener?.onRecievePush(command.ordinal, sessionId, content)
        }

        override fun onReceiveBinary(client: Client?, content: ByteArray?, sessionId: Int) {
            listener?.onRecieveBinary(sessionId, content)
        }
    }
}
