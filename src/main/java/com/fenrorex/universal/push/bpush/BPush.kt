/*
 * BPush wraps a bpush Client behind IPush. startPush builds a ClientConfig from a PushConfig on a
 * shared worker thread, saves that config through CfgHelper, and installs and starts a new client;
 * destroy tears it down. A generation counter, guarded by the object's own lock, lets a destroy or
 * a newer start cancel a build task still queued. The send methods check the client state first
 * and return an error code without sending when it is not ready, and sendHttpProxy carries a JSON
 * request through the client. Client events go to the PushListener given through callback(), and
 * healthCheck and retryRestart use the saved config to restart when no client exists.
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
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.push.CfgHelper
import com.fenrorex.universal.push.HttpBody
import com.fenrorex.universal.push.HttpReply
import com.fenrorex.universal.push.IPush
import com.fenrorex.universal.push.PushConfig
import com.fenrorex.universal.push.PushListener
import com.fenrorex.universal.thread.ExecutorManager

import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class BPush(context: Context) : IPush {

    private val publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"

    private val clientVersion = "1.0"

    /**
     * Session data lives in a hidden .bpush folder under Constant.PATH_INTERNAL, and every
     * ClientConfig gets this same path.
     */
    private val sessionStorageDir = Constant.PATH_INTERNAL + "/.bpush"

    private val enableHttpProxy = true

    private val context:Context
    /**
     * Last config a client was built from; it is set in buildClientConfig on the worker thread,
     * returned by getPushConfig, and null until the first build.
     */
    private var pushConfig:PushConfig? = null
    /**
     * Only buildClientConfig reads this, so a change through logEnabled() applies from the next
     * startPush; init turns it on.
     */
    var logEnabled = false
    /**
     * Null means not started; it is replaced only under the object's lock in startPush's task and
     * is cleared in destroy.
     */
    var client: Client? = null
        private set
    private var pushListener:PushListener? = null

    /**
     * bumped on every start and destroy; a build task only installs its client if still current
     */
    private var generation = 0

    init {
        this.context = context
        logEnabled = true
    }

    /**
     * bpush config
     */
    private fun buildClientConfig(pushConfig:PushConfig): ClientConfig {
        Framework.configValid(pushConfig)

        val config = ClientConfig.build().setPublicKey(publicKey)
            .setAllotServer(pushConfig.url + CfgHelper.getPushExtendUrl(context))
            .setDeviceId(pushConfig.devid)
            .setClientVersion(clientVersion)
            .setLogger(BPushLog())
            .setLogEnabled(logEnabled)
            .setSessionStorageDir(sessionStorageDir)
            .setEnableHttpProxy(enableHttpProxy)
            .setTags(pushConfig.tags)
            .setUserId(pushConfig.account)

        // Saving the config here lets retryRestart and bindAccount later read the same config back
        // from CfgHelper.
        CfgHelper.setBpushConfig(context, pushConfig)
        Logger.d("bpush connect, url = ${pushConfig.url}, account = ${pushConfig.account}, device = ${pushConfig.devid}")
        this.pushConfig = pushConfig
        return config
    }

    /**
     * bpush has started
     */
    override fun hasStarted():Boolean {
        return client !=null
    }

    /**
     * bpush has running
     */
    override fun hasRunning(): Boolean {
        return client?.isRunning ?:false
    }

    /**
     * bpush health check
     */
    override fun healthCheck(): Boolean {
        // A paused or stopped client counts as unhealthy: the restart path runs and false is
        // returned even when the restart works.
        var healthCheckState = client?.isRunning ?:false
        if (healthCheckState){
            healthCheckState =client?.healthCheck() ?:false
            Logger.i("bpush, health check, state = $healthCheckState")
        } else{
            retryRestart()
            Logger.w("bpush, health check, retry restart push")
        }
        return healthCheckState
    }


    override fun startPush(pushConfig: PushConfig) {
        // Example: generation is 3 and a client exists. destroy bumps it to 4, the increment makes
        // it 5, and gen is 5; a destroy before the task runs makes it 6, so the task drops its
        // build. destroy can take the same lock here because the monitor is reentrant.
        val gen = synchronized(this) {
            if (hasStarted()){
                destroy()
            }
            ++generation
        }

        ExecutorManager.build().getCommonThread().execute(object : Runnable {
            override fun run() {
                // The config is built and saved outside the lock, so a superseded start still
                // stores its config and updates pushConfig even though it installs no client.
                val config:ClientConfig = buildClientConfig(pushConfig)
                synchronized(this@BPush) {
                    // A later start or a destroy since this start was asked for wins.
                    if (gen != generation) return
                    // Releases any client still held before the reference is overwritten.
                    client?.destroy()
                    client = config.setClientListener(this@BPush.clientListener)
                        .create()
                    client!!.start()
                }
            }
        })
    }

    /**
     * retry restart bpush
     */
    override fun retryRestart():Boolean {
        // Returns true unless an IllegalArgumentException is caught; a stored config that fails
        // the check starts nothing but still returns true.
        var state = true
        if (!hasStarted()){

            val pushConfig = CfgHelper.getBpushConfig(context)
            Logger.d("bpush, retry restart push")
            try {
                if (Framework.configValid(pushConfig)){
                    startPush(pushConfig)
                }
            } catch (e:IllegalArgumentException) {
                e.printStackTrace()
                state = false
            }
        } else{
            // With a client present, reporting the network as connected is the restart nudge
            // instead of building a new client.
            onNetworkChanged(true)
        }
        return state
    }

    /**
     * pause bpush
     */
    override fun pausePush() {
        // stop keeps the client object, so hasStarted stays true and resumePush can start it
        // again.
        client?.stop()
    }

    /**
     * resume bpush
     */
    override fun resumePush() {
        client?.start()
    }

    /**
     * bpush destroy
     */
    override fun destroy() {
        synchronized(this) {
            // Bumping the generation first makes any build task still queued from startPush
            // discard its result.
            generation++
            client?.destroy()
            client = null
        }
    }

    /**
     * network changed
     */
    override fun onNetworkChanged(connect: Boolean) {
        // Does nothing when no client exists.
        client?.onNetStateChange(connect)
    }

    /**
     * bind user
     */
    override fun bindAccount(account: String, tags: String): Boolean {
        var bindState = false
        if (hasStarted()){
            // Both account and tags must be non-empty. The saved config is updated first so a
            // later retryRestart reconnects as this user, while the pushConfig field stays
            // unchanged.
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(tags)){
                val pushConfig = CfgHelper.getBpushConfig(context)
                pushConfig.account = account
                pushConfig.tags = tags
                CfgHelper.setBpushConfig(context, pushConfig)
                client?.bindUser(account, tags)
                bindState = true
            } else{
                Logger.w("bpush, bind account failure, account=$account, tags=$tags")
            }

        } else{
            Logger.w("bpush, bind account failure, client no start")
        }

        return bindState
    }

    /**
     * unbind user
     */
    override fun unbindAccount() {
        client?.unbindUser()
    }

    override fun sendAck(sessionId: Int, content: ByteArray) {
        client?.ack(sessionId, content)
    }

    fun handshake() {
        client?.handshake()
    }

    // 10001: client not created, 10002: client not running, 0: ready
    private fun checkState():Int {
        // Null is tested first, which makes the !! in the next branch hold.
        val responseCode = if (client == null) {
            Error.ERR_PUSH_UNINIT
        } else if (!client!!.isRunning){
            Error.ERR_PUSH_UNUNITED
        } else{
            0
        }
        return responseCode
    }

    override fun sendBinary(content: ByteArray):Int {
        // In every send path a nonzero code means nothing was handed to the client, and 0 means it
        // was.
        val responseCode = checkState()
        if (responseCode == 0){
            client?.binaryPush(PushContext(content))
        }
        return responseCode
    }

    override fun sendBinary(sessionId: Int, content: ByteArray):Int {
        val responseCode = checkState()
        if (responseCode == 0){
            client?.binaryPush(sessionId, PushContext(content))
        }
        return responseCode
    }

    override fun sendPush(content: ByteArray):Int {
        val responseCode = checkState()
        if (responseCode == 0){
            client?.push(PushContext(content))
        }
        return responseCode
    }

    override fun sendPush(sessionId: Int, content: ByteArray): Int {
        val responseCode = checkState()
        if (responseCode == 0){
            client?.push(sessionId, PushContext(content))
        }
        return responseCode
    }

    // bpush maps no push command, so, as MPush does for a command it does not know, nothing is
    // sent and 10005 is returned.
    override fun sendPush(command: Int, sessionId: Int, content: ByteArray): Int {
        var responseCode = checkState()
        if (responseCode == 0){
            responseCode = Error.ERR_PUSH_NOSUPPER_COMMAND
            Logger.w("bpush no support push command : $command")
        }
        return responseCode
    }

    /**
     * Sends a caller-built request as is; returns null when no client exists, without checking
     * whether it runs.
     */
    fun sendHttpProxy(request: HttpRequest): Future<HttpResponse>? {
        return client?.sendHttp(request)
    }

    /**
     * The request goes to url plus "/push" with a 10 second timeout; with no client it is not sent
     * and callback gets 10001.
     */
    override fun sendHttpProxy(url: String, httpBody: HttpBody, callback: HttpReply?) {
        // The body is the Gson JSON of httpBody encoded with Constant.PUSH_ENCODE, the same
        // charset used to decode a 200 reply.
        val bodyString = GsonFactory.getGson().toJson(httpBody)

        val body = bodyString.toByteArray(Constant.PUSH_ENCODE)

        val requestHttp = HttpRequest(1.toByte(), "$url/push")
        requestHttp.setBody(body, "application/json; charset=utf-8")
        // Ten seconds converts to 10000 ms, passed as an Int.
        requestHttp.setTimeout(TimeUnit.SECONDS.toMillis(10).toInt())
        requestHttp.setCallback(object : HttpCallback {
            override fun onResponse(response: HttpResponse) {
                // As in MPush: non-200 replies pass the reason phrase instead of the body.
                callback?.onResponse(response.statusCode, if (response.statusCode == 200)
                    String(response.body, Constant.PUSH_ENCODE) else response.reasonPhrase)
            }

            override fun onCancelled() {
                callback?.onCancelled()
            }
        })
        // The client is read once into a local, so the null check and the send use the same
        // reference even if destroy runs at the same time.
        val c = client
        if (c == null) {
            // With no client, checkState yields Error.ERR_PUSH_UNINIT for the callback, and the
            // request built above is dropped unsent.
            callback?.onResponse(checkState(), "client not created")
        } else {
            c.sendHttp(requestHttp)
        }
    }

    override fun logEnabled(enable:Boolean) {
        logEnabled = enable
    }

    /**
     * bpush client listener
     */
    private val clientListener : ClientListener = object : ClientListener{
        override fun onUnbind(isSuccess: Boolean, message: String?) {
            pushListener?.onUnbind(isSuccess, message)
        }

        override fun onReceivePush(
            client: Client?,
            content: ByteArray?,
            sessionId: Int
        ) {
            pushListener?.onRecievePush(sessionId, content)
        }

        override fun onKickUser(deviceId: String?, userId: String?) {
            pushListener?.onKickUser(deviceId, userId)
        }


        override fun onAck(sessionId: Int, content: ByteArray?) {

        }

        override fun onConnected(client: Client?) {
            pushListener?.onConnected()
        }

        override fun onBind(isSuccess: Boolean, message: String?) {
            pushListener?.onBind(isSuccess, message)
        }

        override fun onDisConnected(client: Client?) {
            pushListener?.onDisconnected()
        }

        override fun onHandshakeOk(client: Client?, heartbeat: Int) {
            pushListener?.onHandshakeOk(heartbeat)
        }

        override fun onReceiveBinary(client: Client?, content: ByteArray?, sessionId: Int) {
            pushListener?.onRecieveBinary(sessionId, content)
        }
    }

    /**
     * callback
     */
    override fun callback(callback: PushListener) {
        // Replaces any previous listener, so only the latest one receives events.
        pushListener = callback
    }

    override fun getPushConfig(): PushConfig? {
        return pushConfig
    }
}
