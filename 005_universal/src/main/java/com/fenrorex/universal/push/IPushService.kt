/*
 * Runs as an Android service that owns one IPush connection built by the subclass, forwards IMPush
 * calls to it and relays its PushListener events to every registered IPushCallback. Incoming text
 * and binary payloads are parsed into Packet objects and routed by msgName and query to handler
 * maps filled through register. A heartbeat runs as a chain of one-shot alarms: onHandshakeOk arms
 * the first, the alarm re-enters onStartCommand with the heartbeat action, and each healthy check
 * arms the next. onDestroy schedules a wall-clock alarm that restarts the service, and the delay
 * grows while start commands find nothing to run.
 */
package com.fenrorex.universal.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.SystemClock

import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.LoggerDescBody
import com.fenrorex.universal.entity.logger.QueryLoggerBody
import com.fenrorex.universal.entity.push.Content
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.logger.UploadLogger
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.utils.Utils
import com.google.gson.Gson

import java.nio.ByteBuffer

/**
 *
 * push service
 */
abstract class IPushService : Service(), IMPush, PushListener {

    /**
     * Created in onCreate, so any method that uses it before onCreate would fail on the
     * uninitialized lateinit.
     */
    private lateinit var push: IPush

    internal abstract fun buildPush(): IPush
    internal abstract fun getHeartbeatAction(): String

    /**
     * Milliseconds between heartbeat health checks, also the threshold unit in onWakeupSystem.
     */
    private val HEARTBEAT = 30000
    /**
     * Minimum milliseconds of uptime between reconnect attempts triggered from the send methods.
     */
    private val CONNECT_CHECK_PERIOD = 6000
    /**
     * Seconds, not milliseconds: startServiceAfterClosed multiplies the value by 1000.
     */
    private val SERVICE_START_DELAYED = 5

    /**
     * Grows by 5 for each start command that finds nothing to run and drops back to 5 when one
     * does; for example, two idle starts give 15, so a destroy then restarts the service after 15
     * s.
     */
    private var startServiceDelayed = SERVICE_START_DELAYED

    private var lastCheckTime = 0L

    private val gson: Gson = GsonFactory.newGson()
    /**
     * Insertion-ordered, so callbacks are notified in the order they were added; adding under an
     * existing name replaces that callback.
     */
    private val mCallbacks = LinkedHashMap<String, IPushCallback>()
    private val iqHandlers = LinkedHashMap<String, MessageHandler>()
    private val pushHandlers = LinkedHashMap<String, MessageHandler>()
    private val messageHandlers = LinkedHashMap<String, MessageHandler>()

    /**
     * Only onBind with a true state sets this to true; every other listener event that touches it
     * sets it to false.
     */
    private var isConnected = false
    private var isNetworkValid = false

    /**
     * Copied from the config in startPush and stamped into logger upload descriptions and their
     * acknowledgement packet.
     */
    var account: String? = null

    var deviceId: String? = null

    override fun onCreate() {
        super.onCreate()

        isConnected = false

        push = buildPush()
        push.callback(this)

        // Drops a restart alarm left pending by an earlier onDestroy, since the service is already
        // running.
        cancelAutoStartService(applicationContext)

        registerReceiver()

        // The callback keeps isNetworkValid current, which checkAndReconnect needs before it
        // retries.
        Network.register(this.javaClass.simpleName, object : Network.ICallback {
            override fun onNetworkTransform(connected: Boolean, type: Int) {
                Logger.i("onNetworkTransform, connected = $connected, type = $type")
                isNetworkValid = connected
                push.onNetworkChanged(connected)
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()

        // Callbacks are told before the connection is torn down and are cleared afterwards, so
        // none survive into a restarted instance.
        mCallbacks.values.forEach {
            it.onDestroy()
        }

        Logger.w(this.javaClass.name + " onDestroy")

        cancelAlarm(this)
        unregisterReceiver()
        destroy()

        mCallbacks.clear()

        // Schedules this service to start again after startServiceDelayed seconds of wall-clock
        // time.
        startServiceAfterClosed(applicationContext, startServiceDelayed)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val ret = super.onStartCommand(intent, flags, startId)

        // A heartbeat alarm only runs a health check and re-arms the next alarm when it passes, so
        // a failed check ends the chain until the next handshake or screen-on.
        if (intent?.action == getHeartbeatAction()) {
            if (push.healthCheck())
                startAlarm(this, HEARTBEAT)
            return ret
        }

        print("onStartCommand, flags = $flags")

        var work = false

        // A valid config starts the connection afresh; an IllegalArgumentException thrown while
        // checking or starting it is caught and treated as no config.
        val config = intent?.getParcelableExtra<PushConfig>("push_config")
        if (config != null) {
            try {
                if (Framework.configValid(config)) {
                    startPush(config)
                    work = true
                }
            } catch (ex: IllegalArgumentException) {
                ex.printStackTrace()
            }
        }

        // Without a usable config, the existing connection is restarted if it never started, then
        // counts as working if it is running or can be resumed on an available network.
        if (!work) {
            if (!push.hasStarted())
                push.retryRestart()

            if (push.hasStarted()) {
                if (push.hasRunning()) {
                    work = true
                } else if (Network.hasNetwork) {
                    push.resumePush()
                    work = true
                }
            }
        }

        if (work) {
            startServiceDelayed = SERVICE_START_DELAYED
            // Sticky so the system recreates the service after killing it while the connection is
            // in use.
            return Service.START_STICKY
        }

        startServiceDelayed += SERVICE_START_DELAYED
        return ret
    }

    override fun addCallback(name: String, callback: IPushCallback) {
        mCallbacks[name] = callback
    }

    override fun delCallback(name: String) {
        mCallbacks.remove(name)
    }

    /**
     * An unknown type is ignored, and a second handler for the same type and query replaces the
     * first.
     */
    override fun register(type: String, query: String, handler: MessageHandler) {
        when (type) {
            "iq" -> iqHandlers[query] = handler
            "push" -> pushHandlers[query] = handler
            "message" -> messageHandlers[query] = handler
        }
    }

    override fun unregister(type: String, query: String) {
        when (type) {
            "iq" -> iqHandlers.remove(query)
            "push" -> pushHandlers.remove(query)
            "message" -> messageHandlers.remove(query)
        }
    }

    override fun getPushConfig(): PushConfig? {
        return push.getPushConfig()
    }

    override fun logEnabled(enable: Boolean) {
        return push.logEnabled(enable)
    }

    override fun startPush(pushConfig: PushConfig) {
        print("start push")
        push.startPush(pushConfig)
        account = pushConfig.account
        deviceId = pushConfig.devid
    }

    override fun pausePush() {
        push.pausePush()
    }

    override fun resumePush() {
        push.resumePush()
    }

    override fun destroy() {
        push.destroy()
    }

    override fun sendPush(content: ByteArray): Int {
        // Returns 10002 without sending when not bound and running; the check may also start a
        // throttled restart.
        return if (checkAndReconnect()) push.sendPush(content) else 10002
    }

    override fun sendPush(sessionId: Int, content: ByteArray): Int {
        return if (checkAndReconnect()) push.sendPush(sessionId, content) else 10002
    }

    override fun sendBinary(content: ByteArray): Int {
        return if (checkAndReconnect()) push.sendBinary(content) else 10002
    }

    override fun sendAck(sessionId: Int, content: ByteArray) {
        return push.sendAck(sessionId, content)
    }

    override fun bindAccount(account: String, tags: String): Boolean {
        return push.bindAccount(account, tags)
    }

    override fun unbindAccount() {
        return push.unbindAccount()
    }

    override fun onConnected() {
        // Connection alone does not allow sends; isConnected waits for a successful onBind.
        isConnected = false
        print("onConnected")
        mCallbacks.values.forEach { it.onConnected() }
    }

    override fun onDisconnected() {
        isConnected = false
        // Stops the heartbeat chain, since there is no connection to check.
        cancelAlarm(this)
        print("onDisconnected")
        mCallbacks.values.forEach { it.onDisconnected() }
    }

    override fun onUnbind(state: Boolean, account: String?) {
        isConnected = false
        print("onUnbind, state = $state, account: $account")
        mCallbacks.values.forEach { it.onUnbind(state, account) }
    }

    override fun onKickUser(devid: String?, account: String?) {
        print("onKickUser, devid = $devid, account: $account")
        mCallbacks.values.forEach { it.onKickUser(devid, account) }
    }

    override fun onBind(state: Boolean, account: String?) {
        isConnected = state
        print("onBind, state = $state, account: $account")
        mCallbacks.values.forEach { it.onBind(state, account) }
    }

    override fun onHandshakeOk(heartbeat: Int) {
        print("onHandshakeOk, heartbeat = $heartbeat")

        // The heartbeat interval from the server is logged but not used; checks always run every
        // HEARTBEAT ms.
        startAlarm(this, HEARTBEAT)
    }

    /**
     * Decodes the payload with Constant.PUSH_ENCODE as a JSON Packet and dispatches it, then
     * passes it to every callback; a null payload reaches the callbacks as a null message, and a
     * parse failure is caught before any callback runs.
     */
    override fun onRecievePush(sessionId: Int, content: ByteArray?) {
        try {
            var message: Packet<Any>? = null
            if (content != null) {
                val data = String(content, Constant.PUSH_ENCODE)
                message = gson.fromJson(data, Packet::class.java) as Packet<Any>?
                dispatchMessage(sessionId, message, null)
            }
            mCallbacks.values.forEach {
                it.onReceivePush(this, sessionId, message)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Expects a 4-byte big-endian length, that many bytes of JSON Packet, then optional raw bytes;
     * for example, with a length of 10 and 17 bytes in all, bytes 4 to 13 are the JSON and the
     * last 3 become extra.
     */
    override fun onRecieveBinary(sessionId: Int, content: ByteArray?) {
        try {
            var message: Packet<Any>? = null
            var extra: ByteArray? = null
            if (content != null) {
                val data = ByteBuffer.wrap(content)
                val cmdLen = data.int

                // A length larger than the bytes left skips parsing and dispatch, so callbacks get
                // a null message and null extra.
                if (cmdLen <= data.remaining()) {
                    val cmd = ByteArray(cmdLen)
                    data.get(cmd)

                    val proto = String(cmd, Constant.PUSH_ENCODE)
                    message = gson.fromJson(proto, Packet::class.java) as Packet<Any>?
                    if (message != null) {
                        // Trailing bytes are kept only when the JSON parsed to a non-null packet.
                        val size = data.remaining()
                        if (size > 0) {
                            extra = ByteArray(size)
                            data.get(extra)
                        }
                    }
                    dispatchMessage(sessionId, message, extra)
                }
            }
            mCallbacks.values.forEach {
                it.onReceivePush(this, sessionId, message, extra)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    override fun onAck(sessionId: Int) {
        mCallbacks.values.forEach { it.onAck(sessionId) }
    }

    /**
     * Picks the handler map by msgName and the handler by query; a name or query with no entry is
     * dropped without notice.
     */
    private fun dispatchMessage(session: Int, packet: Packet<Any>?, content: ByteArray?) {
        if (packet != null)
            when (packet.msgName) {
                "iq" -> {
                    iqHandlers[packet.query]?.handler(packet, content, this)
                }
                "push" -> {
                    when {
                        // The logger query is handled here before the map lookup, so a push
                        // handler registered under it never runs.
                        packet.query == "com.fenrorex.mpush.query.logger" -> uploadLogger(session, packet)
                        else -> pushHandlers[packet.query]?.handler(packet, content, this)
                    }
                }
                "message" -> {
                    messageHandlers[packet.query]?.handler(packet, content, this)
                }
            }
        else
            Logger.i("parser packet is null")
    }

    /**
     * The packet body holds JSON whose content field is itself a JSON BaseReply, hence the two
     * parse steps. Its dateIndex selects what UploadLogger sends, and an ack packet with a null
     * body then goes back on the same session.
     */
    private fun uploadLogger(session: Int, packet: Packet<Any>) {
        val queryLogger = packet.body?.toString()
        if (queryLogger != null) {
            Logger.d("receiver query logger message : $queryLogger")
            val content: Content? = JSON.parseObject(queryLogger, Content::class.java)
            if (content != null) {
                val text = content.content
                Logger.d("receiver query content message : $text")
                val queryLoggerReply =
                        gson.fromJson<BaseReply<QueryLoggerBody>>(text, Utils.genericType<BaseReply<QueryLoggerBody>>())
                if (queryLoggerReply != null) {
                    val body = queryLoggerReply.body
                    if (body != null) {
                        val date = body.dateIndex
                        val desc = LoggerDescBody()
                        desc.deviceid = this.deviceId
                        desc.userId = this.account
                        desc.versionname = Utils.getVersionName(this)
                        UploadLogger.upload(date, desc)

                        val iPacket = Packet<Any>("push", "com.fenrorex.mpush.query.logger", account = this.account, body = null)
                        val packetString = gson.toJson(iPacket)
                        sendAck(session, packetString.toByteArray(charset = Constant.PUSH_ENCODE))
                    } else
                        Logger.w("query logger body is null")
                } else
                    Logger.w("query logger reply is null")
            } else
                Logger.d("query logger content is null")
        }
    }

    private val mReceiver = PushReceiver()

    private inner class PushReceiver : BroadcastReceiver() {

        // Only screen-on broadcasts act, by running an immediate health check in onWakeupSystem.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> onWakeupSystem()
            }
        }
    }

    private fun registerReceiver() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(mReceiver, filter)
    }

    private fun unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException for a receiver that is not registered; the
            // catch keeps onDestroy going.
            unregisterReceiver(mReceiver)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Cancels the previous heartbeat alarm first, so only one is pending; on API 23 and later it
     * may fire in Doze idle, and on API 19 to 22 it is exact.
     */
    private fun startAlarm(context: Context, delay: Int) {
        val intent = Intent(context, this.javaClass)
        intent.action = getHeartbeatAction()
        val operation = PendingIntent.getService(context, 0, intent, 0)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(operation)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            am.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, operation)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, operation)
        } else {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, operation)
        }
    }

    private fun cancelAlarm(context: Context) {
        // This builds the same service PendingIntent that startAlarm registers, so this cancel
        // removes the alarm that startAlarm set.
        val intent = Intent(context, this.javaClass)
        intent.action = getHeartbeatAction()
        val operation = PendingIntent.getService(context, 0, intent, 0)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(operation)
    }

    /**
     * Uses wall-clock time, unlike the uptime-based heartbeat alarm; a delay of 10 fires 10000 ms
     * after now.
     */
    private fun startServiceAfterClosed(context: Context, delayed: Int) {
        val operation = this.getOperation(context)
        val am = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        am.cancel(operation)
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            am.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayed * 1000, operation)
        } else {
            am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayed * 1000, operation)
        }
    }

    private fun cancelAutoStartService(context: Context) {
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(getOperation(context))
    }

    /**
     * Carries no action, so it is a different PendingIntent from the heartbeat one and cancelling
     * either leaves the other in place.
     */
    private fun getOperation(context: Context): PendingIntent {
        val intent = Intent(context, this.javaClass)
        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun isConnected(): Boolean {
        // Requires both a successful bind and a running connection.
        return isConnected && push.hasRunning()
    }

    /**
     * Returns the state from before any retry, so the send that starts a restart still fails;
     * retries are at least 6000 ms of uptime apart and only while the network is marked valid.
     */
    private fun checkAndReconnect(): Boolean {
        val connected = isConnected()
        if (!connected && isNetworkValid) {
            val now = SystemClock.uptimeMillis()
            if (now - lastCheckTime >= CONNECT_CHECK_PERIOD) {
                lastCheckTime = now
                push.retryRestart()
            }
        }
        return connected
    }

    /**
     * Set only by the private healthCheck below; heartbeat alarms check through push directly and
     * leave it unchanged.
     */
    private var lastHealthCheck = 0L

    private fun healthCheck(): Boolean {
        lastHealthCheck = SystemClock.uptimeMillis()
        return push.healthCheck()
    }

    open fun onWakeupSystem() {
        // Measured before the check, so it is the gap since the previous screen-on check, or since
        // boot for the first one.
        val delayed = (SystemClock.uptimeMillis() - lastHealthCheck)

        var healthy: Boolean = healthCheck()
        // After more than 60000 ms without such a check, a passing check is repeated once, and
        // both must pass before the heartbeat is re-armed.
        if (healthy && delayed > 2 * HEARTBEAT) {
            healthy = healthCheck()
        }
        if (healthy) {
            startAlarm(this, HEARTBEAT)
        }
    }

    private fun print(text: String) {
        Logger.i("${this.javaClass.simpleName}, $text")
    }
}
