/*
 * Wraps the mpush client library behind the IPush interface. It builds a ClientConfig from a
 * PushConfig, creates and starts a Client on a background thread, and forwards send, bind, ack and
 * lifecycle calls to that client whenever one exists. Library callbacks all arrive on one
 * ClientListener, which relays them to the PushListener most recently set through callback().
 * startPush and destroy both change the shared client under clientLock and bump a generation
 * counter, so a build task whose generation has gone stale destroys its client instead of
 * installing it. Most other methods read client without the lock and do nothing when it is null.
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
import com.fenrorex.universal.thread.ExecutorManager
import com.mpush.api.Client
import com.mpush.api.ClientListener
import com.mpush.api.http.HttpCallback
import com.mpush.api.http.HttpRequest
import com.mpush.api.http.HttpResponse
import com.mpush.api.push.PushContext
import com.mpush.client.ClientConfig
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

internal class MPush(private val context: Context) : IPush {

    /**
     * public key
     */
    private val publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCghPCWCobG8nTD24juwSVataW7iViRxcTkey/B792VZEhuHjQvA3cAJgx2Lv8GnX8NIoShZtoCg3Cx6ecs+VEPD2fBcg2L4JK7xldGpOJ3ONEAyVsLOttXZtNXvyDZRijiErQALMTorcgi79M5uVX9/jMv2Ggb2XAeZhlLD28fHwIDAQAB"

    /**
     * client version
     */
    private val clientVersion = "1.0"

    /**
     * session file path
     */
    private val sessionStorageDir = Constant.PATH_INTERNAL + "/.mpush"

    /**
     * enable http proxy
     */
    private val enableHttpProxy = true

    /**
     * mpush log enable
     */
    var logEnabled = true


    /**
     * mpush client
     */
    var client: Client? = null
        private set

    /**
     * guards client and generation
     */
    private val clientLock = Any()

    /**
     * bumped on every start and destroy; a build task only installs its client if still current
     */
    private var generation = 0

    /**
     * push config
     */
    override var pushConfig: PushConfig? = null
        private set

    /**
     * push listener
     */
    private var listener: PushListener? = null

    /**
     * build client config
     *
     * @param config config of client
     */
    private fun buildClientConfig(config: PushConfig): ClientConfig {
        // The Boolean result is ignored here, unlike in retryRestart where it decides whether to
        // start.
        Framework.configValid(config)
        val clientConfig = ClientConfig.build()
                            .setPublicKey(publicKey)
                            .setAllotServer(config.url + CfgHelper.getPushExtendUrl(context))
                            .setDeviceId(config.devid)
                            .setClientVersion(clientVersion)
                            .setLogger(MPushLog())
                            .setLogEnabled(logEnabled)
                            .setSessionStorageDir(sessionStorageDir)
                            .setEnableHttpProxy(enableHttpProxy)
                            .setTags(config.tags)
                            .setUserId(config.account)
        // Saving the config lets retryRestart rebuild the client later from
        // CfgHelper.getMpushConfig without the caller passing it again.
        CfgHelper.setMpushConfig(context, config)
        Logger.d("mpush connect, url = ${config.url}, account = ${config.account}, device = ${config.devid}")
        // This runs on the build task thread, so pushConfig changes only once the background build
        // reaches this point, not when startPush returns.
        pushConfig = config
        return clientConfig
    }

    override fun hasStarted(): Boolean {
        // True as soon as a client object is installed, even if it is stopped or not yet
        // connected; hasRunning checks the running state instead.
        return client != null
    }

    override fun hasRunning(): Boolean {
        return client?.isRunning ?: false
    }

    override fun healthCheck(): Boolean {
        var state = client?.isRunning ?: false
        // A health check is sent only to a running client; a missing or stopped client triggers a
        // restart attempt and false is returned whatever that attempt does.
        if(state) {
            state = client?.healthCheck() ?: false
            Logger.i("mpush, health check, state = $state")
        } else {
            retryRestart()
            Logger.w("mpush, health check, retry restart push")
        }
        return state
    }

    override fun startPush(pushConfig: PushConfig) {
        // Destroying the old client and bumping generation happen under one lock, so a build task
        // still running from an earlier call sees a different number. Example: with generation 3
        // and a client present, destroy makes it 4, this makes it 5, and the new task remembers 5.
        val gen = synchronized(clientLock) {
            if(hasStarted()) destroy()
            ++generation
        }
        // The client is built off the calling thread, so client stays null and hasStarted returns
        // false until the task installs it.
        ExecutorManager.build().commonThread.execute {
            val config = buildClientConfig(pushConfig)
            val created = config.setClientListener(clientListener).create()
            synchronized(clientLock) {
                // Only the task from the latest startPush installs and starts its client; a
                // destroy or newer start in between makes gen stale, and the created client is
                // destroyed.
                if (gen == generation) {
                    client = created
                    created.start()
                } else {
                    created.destroy()
                }
            }
        }
    }

    override fun retryRestart(): Boolean {
        var ret = true
        // Without a client the saved config is read and a fresh start attempted; with a client the
        // code only tells it the network is connected.
        if(!hasStarted()) {
            val config = CfgHelper.getMpushConfig(context)
            Logger.d("mpush, retry restart push")
            try {
                // An invalid config that does not throw starts nothing and still returns true;
                // only an IllegalArgumentException makes the result false.
                if(Framework.configValid(config)) {
                    startPush(config)
                }
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                ret = false
            }
        } else {
            onNetworkChanged(true)
        }
        return ret
    }

    override fun pausePush() {
        // stop and start keep the client object, so hasStarted stays true while paused.
        client?.stop()
    }

    override fun resumePush() {
        client?.start()
    }

    override fun destroy() {
        synchronized(clientLock) {
            // Bumping generation here makes any build task still in flight destroy its own client
            // rather than install it after this call.
            generation++
            client?.destroy()
            client = null
        }
    }

    override fun onNetworkChanged(connect: Boolean) {
        client?.onNetStateChange(connect)
    }

    override fun bindAccount(account: String, tags: String): Boolean {
        var ret = false
        // Binding needs an installed client and non-empty account and tags; the new values are
        // saved first so a later retryRestart rebuilds with them.
        if(hasStarted()) {
            if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(tags)) {
                val cfg = CfgHelper.getMpushConfig(context)
                cfg.account = account
                cfg.tags = tags
                CfgHelper.setMpushConfig(context, cfg)

                client?.bindUser(account, tags)
                ret = true
            } else Logger.w("mpush, bind account failure, account=" + account + ", tags=" + tags)
        } else Logger.w("mpush, bind account failure, client no start")
        return ret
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

    /**
     * 0 when the client can send, 10001 when no client exists, 10002 when the client is not running
     */
    private fun checkClientState(): Int {
        var state = 0
        if(client == null) {
            state = 10001
        } else if(!client!!.isRunning) {
            state = 10002
        }
        return state
    }

    override fun sendBinary(content: ByteArray): Int {
        val state = checkClientState()
        // The state code is returned whether or not anything was sent, so callers check for 0 to
        // know the content reached the client.
        if(state == 0) {
            client?.binaryPush(PushContext(content))
        }
        return state
    }

    override fun sendPush(content: ByteArray): Int {
        val state = checkClientState()
        if (state == 0) {
            client?.push(PushContext(content))
        }
        return state
    }

    override fun sendPush(sessionId: Int, content: ByteArray): Int {
        val state = checkClientState()
        if (state == 0) {
            client?.push(sessionId,PushContext(content))
        }
        return state
    }

    /**
     * Returns null without sending when there is no client; otherwise the Future the library gives
     * for the response.
     */
    fun sendHttpProxy(request: HttpRequest): Future<HttpResponse>? {
        return client?.sendHttp(request)
    }

    override fun sendHttpProxy(url: String, httpBody: HttpBody, callback: HttpReply?) {
        // The body is serialized with Gson and encoded with Constant.PUSH_ENCODE before it becomes
        // the request body.
        val fjson = GsonFactory.getGson().toJson(httpBody)
        val fbyte = fjson.toByteArray(Constant.PUSH_ENCODE)
        // The target is the given url with /push appended.
        val req = HttpRequest(1.toByte(), "$url/push")
        req.setBody(fbyte, "application/json; charset=utf-8")
        // Ten seconds converted to milliseconds, so the timeout passed is 10000.
        req.setTimeout(TimeUnit.SECONDS.toMillis(10).toInt())
        req.setCallback(object : HttpCallback {
            override fun onResponse(response: HttpResponse) {
                callback?.onResponse(response.statusCode, response.body)
            }

            override fun onCancelled() {
                callback?.onCancelled()
            }
        })
        // With no client the request is not sent and the callback gets 10001.
        val c = client
        if (c == null) {
            callback?.onResponse(checkClientState(), "client not created")
        } else {
            c.sendHttp(req)
        }
    }

    /**
     * enable mpush log
     */
    override fun logEnabled(enable: Boolean) {
        // Only clients built afterwards see the new value, since it is read in buildClientConfig.
        logEnabled = enable
    }

    override fun callback(callback: PushListener) {
        // Only one listener is kept; each call replaces the previous one, and events arriving
        // before any call are dropped.
        this.listener = callback
    }

    /**
     * mpush client listener
     */
    private val clientListener = object: ClientListener {

        override fun onHandshakeOk(client: Client?, heartbeat: Int) {
            listener?.onHandshakeOk(heartbeat)
        }

        override fun onDisConnected(client: Client?) {
            listener?.onDisconnected()
        }

        override fun onUnbind(success: Boolean, error: String?) {
            listener?.onUnbind(success, error)
        }

        override fun onReceivePush(client: Client?, content: ByteArray?, sessionId: Int) {
            // The session id is moved to the first argument for the PushListener, and the Client
            // argument is not passed on.
            listener?.onRecievePush(sessionId, content)
        }

        override fun onBind(success: Boolean, error: String?) {
            listener?.onBind(success, error)
        }

        override fun onReceiveBinary(client: Client?, content: ByteArray?, sessionId: Int) {
            listener?.onRecieveBinary(sessionId, content)
        }

        override fun onConnected(client: Client?) {
            listener?.onConnected()
        }

        override fun onKickUser(deviceId: String?, userId: String?) {
            listener?.onKickUser(deviceId, userId)
        }

        // Acks from the library are not forwarded to the listener.
        override fun onAck(sessionId: Int, content: ByteArray?) {

        }
    }
}
