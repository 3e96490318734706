/*
 * Runs an Android service that owns one IPush connection built by a subclass, keeps it alive with
 * heartbeat alarms, and passes its events to named callbacks and query handlers. onCreate builds
 * the push object, listens for screen-on and network changes, and schedules the first heartbeat.
 * onStartCommand either handles a heartbeat alarm or starts or resumes the push from a PushConfig
 * extra. Incoming JSON or length-prefixed binary payloads become Packet objects, routed by msgName
 * and query. Sends are refused with an error code until a bind succeeds. onDestroy schedules a
 * delayed restart of the service.
 */
package com.fenrorex.universal.push

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import com.alibaba.fastjson.JSON
import com.fenrorex.logger.Logger
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.entity.http.BaseReply
import com.fenrorex.universal.entity.logger.LoggerDescBody
import com.fenrorex.universal.entity.logger.QueryLoggerBody
import com.fenrorex.universal.entity.push.Content
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.gson.GsonFactory
import com.fenrorex.universal.logger.UploadLogger
import com.fenrorex.universal.network.Network
import com.fenrorex.universal.utils.Utils
import com.google.gson.reflect.TypeToken
import java.nio.ByteBuffer

/**
 * Subclasses supply the heartbeat action string and the IPush instance. The class serves callers
 * through IMPush and receives connection events from the push object through PushListener.
 */
abstract class IPushService: Service(), IMPush, PushListener
{
    // Heartbeat interval in milliseconds, used until a handshake reports a positive server
    // heartbeat.
    private val DEFAULT_HEARTBEAT = 30000
    // Minimum gap in milliseconds between two retryRestart calls made by checkAndReconnect.
    private val CONNECT_CHECK_PERIOD = 6000

    // Seconds before onDestroy's restart alarm fires. A valid start resets it to 5 and each failed
    // start adds 5, so three failed starts in a row give 20.
    private var SERVICE_START_DELAYED = 5
    // Set by the network callback; gates heartbeat rescheduling in onStartCommand and restart
    // attempts in checkAndReconnect.
    private var isNetworkValid = false
    private var lastCheckTime = 0L
    // Set to true only by onBind with a true state. The public isConnected() also requires
    // push.hasRunning().
    private var isConnected = false
    // Assigned in onCreate, so any call that reaches push before onCreate throws
    // UninitializedPropertyAccessException.
    private lateinit var push: IPush
    private val gson = GsonFactory.newGson()
    // Callback maps are keyed by name, so adding again under an existing name replaces the earlier
    // callback.
    private val mCallbacks = mutableMapOf<String, IPushCallback>()
    private val mDataCallbacks = mutableMapOf<String, IDataCallback>()
    // The three handler maps are keyed by packet query, one map per msgName value that
    // dispatchMessage understands.
    private val iqHandlers = mutableMapOf<String, MessageHandler>()
    private val pushHandlers = mutableMapOf<String, MessageHandler>()
    private val messageHandlers = mutableMapOf<String, MessageHandler>()
    // Milliseconds between heartbeat alarms; onHandshakeOk replaces it with half the server's
    // heartbeat.
    private var sHeartbeat = DEFAULT_HEARTBEAT
    // account and deviceId are copied from the last config passed to startPush and are reported in
    // log uploads.
    var account: String? = null
    var deviceId: String? = null

    private val mReceiver = PushReceiver()

    // Listens only for screen-on. A null intent or null action returns before the when.
    private inner class PushReceiver: BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            when(intent?.action ?: return) {
                Intent.ACTION_SCREEN_ON -> {
                    onWakeupSystem()
                }
            }
        }
    }

    // push must be built and given this listener before Network.register, whose callback calls
    // push.onNetworkChanged. cancelAutoStartService clears the restart alarm left by an earlier
    // onDestroy.
    override fun onCreate()
    {
        super.onCreate()

        isConnected = false
        push = buildPush()
        push.callback(this)

        cancelAutoStartService(applicationContext)

        registerReceiver()

        val name = this.javaClass.simpleName
        Network.register(name, object : Network.ICallback {
            override fun onNetworkTransform(connected: Boolean, type: Int) {
                Logger.i("onNetworkTransform, connected = $connected, type = $type")
                isNetworkValid = connected
                push.onNetworkChanged(connected)
            }
        })

        // First heartbeat uses the default interval; onHandshakeOk reschedules it with the
        // server-derived one.
        startAlarm(this, sHeartbeat)
    }

    override fun onDestroy()
    {
        super.onDestroy()

        // Callbacks are told first, while the push object is still alive, and the map is cleared
        // only after teardown.
        for (entry in mCallbacks.entries) {
            entry.value.onDestroy()
        }

        Logger.w("${this.javaClass.name} onDestroy")

        cancelAlarm(this)
        unregisterReceiver()

        destroy()

        mCallbacks.clear()

        // The restart delay reflects how many starts in a row failed before this destroy.
        startServiceAfterClosed(applicationContext, SERVICE_START_DELAYED)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int
    {
        val result = super.onStartCommand(intent, flags, startId)
        // Heartbeat alarms are one-shot. The next one is set only while the network is valid.
        // Otherwise the chain stops until onHandshakeOk or onWakeupSystem sets a new alarm.
        if (intent?.action == getHeartbeatAction())
        {
            onHeartbeat()
            push.healthCheck()
            if (isNetworkValid)
            {
                startAlarm(this, sHeartbeat)
            }
            return result
        }

        print("onStartCommand, flags = $flags")

        var isValid = false
        // Expects the config under "push_config". An IllegalArgumentException from configValid or
        // startPush leaves isValid false and falls through to the restart path.
        intent?.getParcelableExtra<PushConfig>("push_config")?.let {
            try
            {
                if (Framework.configValid(it))
                {
                    startPush(it)
                    isValid = true
                }
            }
            catch (e: IllegalArgumentException)
            {
                e.printStackTrace()
            }
        }
        // Without a usable config, restart if never started. A started push counts as valid if it
        // is running, or if it can be resumed because a network exists.
        if (!isValid)
        {
            if (!push.hasStarted())
            {
                push.retryRestart()
            }
            if (push.hasStarted())
            {
                if (push.hasRunning()) {
                    isValid = true
                }
                else if (Network.hasNetwork) {
                    push.resumePush()
                    isValid = true
                }
            }
        }

        // Only a valid start makes the service sticky. Otherwise the superclass result is returned
        // and the restart delay grows.
        @Suppress("CascadeIf")
        if (isValid)
        {
            SERVICE_START_DELAYED = 5
            return Service.START_STICKY
        }
        else
        {
            SERVICE_START_DELAYED += 5
        }

        return result
    }

    override fun addCallback(name: String, callback: IPushCallback)
    {
        mCallbacks[name] = callback
    }

    override fun delCallback(name: String)
    {
        mCallbacks.remove(name)
    }

    override fun addDataCallback(name: String, callback: IDataCallback) {
        mDataCallbacks[name] = callback
    }

    override fun delDataCallback(name: String) {
        mDataCallbacks.remove(name)
    }

    // An unknown type is ignored, and registering an existing query again replaces its handler.
    override fun register(type: String, query: String, handler: MessageHandler)
    {
        when (type)
        {
            "iq" -> iqHandlers[query] = handler
            "push" -> pushHandlers[query] = handler
            "message" -> messageHandlers[query] = handler
        }
    }

    override fun unregister(type: String, query: String)
    {
        when (type)
        {
            "iq" -> iqHandlers.remove(query)
            "push" -> pushHandlers.remove(query)
            "message" -> messageHandlers.remove(query)
        }
    }

    override fun getPushConfig(): PushConfig? = push.getPushConfig()

    override fun logEnabled(enable: Boolean)
    {
        push.logEnabled(enable)
    }

    // account and deviceId are updated only after push.startPush returns, so an exception there
    // keeps the previous values.
    override fun startPush(pushConfig: PushConfig)
    {
        print("start push")
        push.startPush(pushConfig)
        account = pushConfig.account
        deviceId = pushConfig.devid
    }

    override fun pausePush()
    {
        push.pausePush()
    }

    override fun resumePush()
    {
        push.resumePush()
    }

    override fun destroy()
    {
        push.destroy()
    }

    override fun sendPush(content: ByteArray): Int
    {
        // Returns Error.ERR_PUSH_UNUNITED when not bound. checkAndReconnect may start a restart,
        // but this payload is not queued or resent.
        return if (checkAndReconnect()) {
            push.sendPush(content)
        } else Error.ERR_PUSH_UNUNITED
    }

    override fun sendPush(sessionId: Int, content: ByteArray): Int
    {
        return if (checkAndReconnect()) {
            push.sendPush(sessionId, content)
        }
        else Error.ERR_PUSH_UNUNITED
    }

    override fun sendPush(command: Int, sessionId: Int, content: ByteArray): Int
    {
        return if (checkAndReconnect()) {
            push.sendPush(command, sessionId, content)
        }
        else Error.ERR_PUSH_UNUNITED
    }

    override fun sendBinary(content: ByteArray): Int
    {
        return if (checkAndReconnect()) {
            push.sendBinary(content)
        }
        else Error.ERR_PUSH_UNUNITED
    }

    // ByteBuffer writes the length big-endian by default. With 10 JSON bytes and 3 binary bytes
    // the frame is 17 bytes, starting 0,0,0,10. onRecieveBinary parses this same layout.
    override fun sendBinary(content: ByteArray, binary: ByteArray?): Int
    {
        return if (checkAndReconnect()) {
            // 数据格式：4字节json长度 + json + 二进制数据
            val binaryLen = binary?.size ?: 0
            val jsonLen = content.size
            val buffer = ByteBuffer.allocate(jsonLen + binaryLen + 4)
            buffer.putInt(jsonLen)
            buffer.put(content)
            if (binaryLen > 0) {
                buffer.put(binary!!)
            }
            val data = buffer.array()
            push.sendBinary(data)
        }
        else Error.ERR_PUSH_UNUNITED
    }

    // Same length-prefixed framing as the overload above, sent on the given session.
    override fun sendBinary(sessionId: Int, content: ByteArray, binary: ByteArray?): Int
    {
        return if (checkAndReconnect()) {
            val binaryLen = binary?.size ?: 0
            val jsonLen = content.size
            val buffer = ByteBuffer.allocate(jsonLen + binaryLen + 4)
            buffer.putInt(jsonLen)
            buffer.put(content)
            if (binaryLen > 0) {
                buffer.put(binary!!)
            }
            val data = buffer.array()
            push.sendBinary(sessionId, data)
        }
        else Error.ERR_PUSH_UNUNITED
    }

    // Acks bypass checkAndReconnect and go straight to the push object.
    override fun sendAck(sessionId: Int, content: ByteArray)
    {
        push.sendAck(sessionId, content)
    }

    override fun bindAccount(account: String, tags: String): Boolean = push.bindAccount(account, tags)

    override fun unbindAccount()
    {
        push.unbindAccount()
    }

    override fun onConnected()
    {
        // Only onBind with a true state makes sends possible; a plain connect leaves the flag
        // false.
        isConnected = false
        print("onConnected")
        for (entry in mCallbacks.entries) {
            entry.value.onConnected()
        }
    }

    override fun onDisconnected()
    {
        isConnected = false
        // The heartbeat alarm stops on disconnect and is set again by the next onHandshakeOk.
        cancelAlarm(this)
        print("onDisconnected")
        for (entry in mCallbacks.entries) {
            entry.value.onDisconnected()
        }
    }

    override fun onUnbind(state: Boolean, account: String?)
    {
        isConnected = false
        print("onUnbind, state = $state, account: $account")
        for (entry in mCallbacks.entries) {
            entry.value.onUnbind(state, account)
        }
    }

    override fun onKickUser(devid: String?, account: String?)
    {
        print("onKickUser, devid = $devid, account: $account")
        for (entry in mCallbacks.entries) {
            entry.value.onKickUser(devid, account)
        }
    }

    override fun onBind(state: Boolean, account: String?)
    {
        isConnected = state
        print("onBind, state = $state, account: $account")
        for (entry in mCallbacks.entries) {
            entry.value.onBind(state, account)
        }
    }

    override fun onHandshakeOk(heartbeat: Int)
    {
        print("onHandshakeOk, heartbeat = $heartbeat")
        // A server heartbeat of 60000 gives an alarm every 30000 ms. Zero or a negative value
        // falls back to 30000.
        sHeartbeat = if (heartbeat > 0) heartbeat / 2 else DEFAULT_HEARTBEAT
        startAlarm(this, sHeartbeat)
    }

    // Decodes the bytes with Constant.PUSH_ENCODE and dispatches before the callbacks run.
    // Callbacks get a null packet when content is null. Any exception, including one thrown by a
    // callback, ends processing of this message in the catch.
    override fun onRecievePush(sessionId: Int, content: ByteArray?)
    {
        try
        {
            var packet: Packet<*>? = null
            if (content != null) {
                val json = String(content, Constant.PUSH_ENCODE)
                packet = gson.fromJson(json, Packet::class.java)
                dispatchMessage(sessionId, packet, null)
            }
            for (entry in mCallbacks.entries) {
                entry.value.onReceivePush(this, sessionId, packet)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Reverses sendBinary's framing. Content shorter than 4 bytes throws on buffer.int and is
    // caught. A declared length larger than the remaining bytes skips dispatch, and callbacks then
    // get a null packet.
    override fun onRecieveBinary(sessionId: Int, content: ByteArray?)
    {
        try
        {
            var packet: Packet<*>? = null
            var binary: ByteArray? = null
            if (content != null) {
                val buffer = ByteBuffer.wrap(content)
                val jsonLen = buffer.int
                if (jsonLen <= buffer.remaining()) {
                    val jsonData = ByteArray(jsonLen)
                    buffer.get(jsonData)
                    val json = String(jsonData, Constant.PUSH_ENCODE)
                    packet = gson.fromJson(json, Packet::class.java)
                    // In the 17-byte example, 4 bytes of length and 10 of JSON leave 3 bytes of
                    // binary.
                    val binaryLen = buffer.remaining()
                    // Trailing bytes are read only when the JSON parsed to a packet; otherwise
                    // binary stays null.
                    if (packet != null && binaryLen > 0) {
                        binary = ByteArray(binaryLen)
                        buffer.get(binary)
                    }
                    dispatchMessage(sessionId, packet, binary)
                }
            }
            for (entry in mCallbacks.entries) {
                entry.value.onReceivePush(this, sessionId, packet, binary)
            }
        }
        catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // The command variant skips parsing and goes only to the data callbacks, never to the handler
    // maps.
    override fun onRecievePush(command: Int, sessionId: Int, content: ByteArray?)
    {
        for (entry in mDataCallbacks.entries) {
            entry.value.onReceiveData(this, command, sessionId, content)
        }
    }

    override fun onAck(sessionId: Int)
    {
        for (entry in mCallbacks.entries) {
            entry.value.onAck(sessionId)
        }
    }

    // Routes on msgName, then query. Unknown names, and queries with no registered handler, are
    // dropped without a log.
    private fun dispatchMessage(session: Int, packet: Packet<*>?, binary: ByteArray?)
    {
        if (packet == null) {
            Logger.i("parser packet is null")
            return
        }
        when(packet.msgName)
        {
            "iq" -> iqHandlers[packet.query]?.handler(packet, binary, this)
            "push" -> {
                // This query is answered here and returns, so a push handler registered for the
                // same query is never called.
                when (packet.query) {
                    "com.fenrorex.mpush.query.logger" -> { uploadLogger(session, packet); return }
                    else -> {}
                }
                pushHandlers[packet.query]?.handler(packet, binary, this)
            }
            "message" -> messageHandlers[packet.query]?.handler(packet, binary, this)
        }
    }

    // The body is serialized with Gson and read back with JSON.parseObject into Content. Its
    // content string holds a second JSON document, a BaseReply<QueryLoggerBody>. Each missing
    // layer logs and stops.
    private fun uploadLogger(session: Int, packet: Packet<*>) {
        val content = packet.body
        content?.let {
            val contentJson = gson.toJson(it)
            Logger.d("receiver query logger message : $contentJson")
            JSON.parseObject(contentJson, Content::class.java)?.let {
                val json = it.content
                Logger.d("receiver query content message : $json")
                val type = object : TypeToken<BaseReply<QueryLoggerBody>>() {}.type
                val reply = gson.fromJson<BaseReply<QueryLoggerBody>>(json, type) ?: let {
                    Logger.w("query logger reply is null")
                    return
                }
                // Uploads logs for the requested dateIndex with this device's ids and version. It
                // then acks on the same session with a body-less packet carrying the same query.
                reply.body?.let { b ->
                    val dateIndex = b.dateIndex
                    val body = LoggerDescBody()
                    body.deviceid = deviceId
                    body.userId = account
                    body.versionname = Utils.getVersionName(this)
                    UploadLogger.upload(dateIndex, body)
                    val packet = Packet("push", "com.fenrorex.mpush.query.logger", from = account, body = null)
                    val json = gson.toJson(packet)
                    val data = json.toByteArray(Constant.PUSH_ENCODE)
                    sendAck(session, data)
                } ?: Logger.w("query logger body is null")
            } ?: Logger.d("query logger content is null")
        }
    }

    private fun registerReceiver()
    {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        registerReceiver(mReceiver, filter)
    }

    // The Android unregisterReceiver throws IllegalArgumentException for a receiver that is not
    // registered, so failures are caught and printed.
    private fun unregisterReceiver()
    {
        try
        {
            unregisterReceiver(mReceiver)
        }
        catch (e: Exception)
        {
            e.printStackTrace()
        }
    }

    // requestCode 0 and the same action give the same PendingIntent each time, so cancel removes
    // any pending heartbeat and at most one stays scheduled. Elapsed-realtime timing ignores
    // wall-clock changes. setAndAllowWhileIdle lets the alarm fire during Doze on API 23 and
    // later.
    private fun startAlarm(context: Context, delay: Int) {
        val intent = Intent(context, this@IPushService.javaClass)
        intent.action = getHeartbeatAction()
        val pendingIntent = PendingIntent.getService(context, 0, intent, 0)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(pendingIntent)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            alarm.setAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent)
        }
        else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent)
        }
        else {
            alarm.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent)
        }
    }

    private fun cancelAlarm(context: Context) {
        // The same service PendingIntent as startAlarm builds, so the pending heartbeat matches.
        val intent = Intent(context, this@IPushService.javaClass).setAction(getHeartbeatAction())
        val pendingIntent = PendingIntent.getService(context, 0, intent, 0)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(pendingIntent)
    }

    // Uses wall-clock RTC_WAKEUP with delayed in seconds, so 10 schedules the restart 10000 ms
    // from now.
    private fun startServiceAfterClosed(context: Context, delayed: Int) {
        val pendingIntent = getOperation(context)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarm.cancel(pendingIntent)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarm.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayed * 1000, pendingIntent)
        }
        else {
            alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayed * 1000, pendingIntent)
        }
    }

    private fun cancelAutoStartService(context: Context) {
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val pendingIntent = getOperation(context)
        alarm.cancel(pendingIntent)
    }

    // This intent has no action, so it differs from the heartbeat intent. A start through it takes
    // onStartCommand's no-config restart path.
    private fun getOperation(context: Context): PendingIntent {
        return PendingIntent.getService(context, 0
                , Intent(context, this@IPushService.javaClass)
                , PendingIntent.FLAG_CANCEL_CURRENT)
    }

    fun isConnected(): Boolean {
        // Requires both the bind flag and a running push object.
        return if (isConnected) push.hasRunning() else false
    }

    // Returns the state from before any restart attempt. Restarts are throttled by uptime: with
    // lastCheckTime at 10000, a call at 14000 is skipped and one at 16000 restarts.
    private fun checkAndReconnect(): Boolean {
        val connected = isConnected()
        if (!connected && isNetworkValid) {
            val nowMs = SystemClock.uptimeMillis()
            if (nowMs - lastCheckTime >= CONNECT_CHECK_PERIOD) {
                lastCheckTime = nowMs
                push.retryRestart()
            }
        }
        return connected
    }

    // Updated only through this helper; the heartbeat path in onStartCommand calls
    // push.healthCheck directly and leaves it unchanged.
    private var lastHealthCheck = 0L
    private fun healthCheck(): Boolean {
        lastHealthCheck = SystemClock.uptimeMillis()
        return push.healthCheck()
    }

    // With sHeartbeat 30000, a wake 70000 ms after the last check exceeds 60000 and runs a second
    // check. The heartbeat is rescheduled only when the final check reports healthy.
    open fun onWakeupSystem() {
        if (checkAndReconnect()) {
            val lastCheck = SystemClock.uptimeMillis() - lastHealthCheck
            var healthy = healthCheck()
            if (healthy && lastCheck > (2 * sHeartbeat)) {
                // 距上次检测已超过两个心跳周期，再检测一次
                healthy = healthCheck()
            }
            if (healthy) {
                startAlarm(this, sHeartbeat)
            }
        }
    }

    private fun print(text: String)
    {
        Logger.i("${this.javaClass.simpleName}, $text")
    }

    // Compared with intent.action in onStartCommand, so it must differ from any other action used
    // to start this service.
    internal abstract fun getHeartbeatAction(): String
    // Called once per onCreate; the returned object lives for the whole service instance.
    internal abstract fun buildPush(): IPush
    // Hook run on every heartbeat alarm, before the push health check.
    internal open fun onHeartbeat() {}
}
