/*
 * Runs MPush and BPush end to end through PushHost and PushStandIn. Each test starts Framework
 * with a fresh account and waits until it is bound, and stop tears the framework down after each
 * test. Sends are checked by what the server recorded. Incoming frames are checked by what reaches
 * handlers registered by msgName and query, and data callbacks registered by name. The heartbeat
 * is checked by firing the alarms the library scheduled, and restarts by starting again after a
 * failed start. Every wait goes through host.until, which keeps delivering service intents and
 * idling the main looper while it polls.
 */
package com.fenrorex.universal.push

import android.app.AlarmManager
import android.content.Context
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.entity.push.Packet
import com.fenrorex.universal.logger.ExceptionManage
import com.fenrorex.universal.push.bpush.BPushHelper
import com.fenrorex.universal.push.mpush.MPushHelper
import com.fenrorex.universal.thread.ExecutorManager
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.PushStandIn
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class PushServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The host is built per test instance, so each test starts with no push service held and with
     * the report hook made again.
     */
    private val host = PushHost(app)

    @After
    fun stop() = host.stop()

    /** Records what a handler is handed: the packet's JSON and the bytes after it. */
    private class Handled : MessageHandler {
        // Copy-on-write, so the test thread can read the list while another thread adds to it.
        val packets = CopyOnWriteArrayList<Pair<Packet<*>, ByteArray?>>()
        override fun handler(packet: Packet<*>, binary: ByteArray?, push: IMPush) {
            packets.add(packet to binary)
        }
    }

    @Test
    fun sendsReachTheServerAndPushesReachTheirHandler() {
        // Each test uses its own account, so server records from other tests do not mix in.
        val push = host.start(PushHost.deviceInfo("send-b"))
        // A return of 0 is expected from each of the three send forms: plain JSON, JSON with a
        // binary part, and a command frame.
        assertEquals(0, push.sendPush("""{"msgName":"message","query":"q.text","body":"hi"}""".toByteArray()))
        assertEquals(0, push.sendBinary("""{"msgName":"message","query":"q.bin"}""".toByteArray(), byteArrayOf(1, 2, 3)))
        assertEquals(0, push.sendPush(Constant.PUSH_COMMAND_AUDIO_STREAM, 7, "pcm".toByteArray()))
        // The JSON and binary sends count as received messages and the command frame as a separate
        // record, so the wait is for two and one.
        host.until("three sends received") { PushStandIn.received("send-b").size == 2 && PushStandIn.commands("send-b").size == 1 }
        assertEquals("""{"msgName":"message","query":"q.text","body":"hi"}""", PushStandIn.received("send-b")[0])
        assertArrayEquals(byteArrayOf(1, 2, 3), PushStandIn.binaries("send-b")[0])
        assertEquals("1:pcm", PushStandIn.commands("send-b")[0])

        val handled = Handled()
        push.register("push", "q.news", handled)
        val data = CopyOnWriteArrayList<String>()
        push.addDataCallback("test", object : IDataCallback {
            override fun onReceiveData(push: IMPush, command: Int, sessionId: Int, content: ByteArray?) {
                data.add("$command:${String(content!!)}")
            }
        })
        assertTrue(PushStandIn.push("send-b", """{"msgName":"push","query":"q.news","body":{"n":1}}"""))
        assertTrue(PushStandIn.pushBinary("send-b", """{"msgName":"push","query":"q.news","body":{"n":2}}""", byteArrayOf(9, 8)))
        assertTrue(PushStandIn.pushCommand("send-b", Constant.PUSH_COMMAND_AUDIO_CONFIG, "cfg".toByteArray()))
        // Both JSON frames match the handler registered for push and q.news, while the command
        // frame goes to the data callback instead.
        host.until("two packets and the command handled") { handled.packets.size == 2 && data.size == 1 }
        // The number in the JSON body arrives as the Double 1.0 inside a map.
        assertEquals(mapOf("n" to 1.0), handled.packets[0].first.body)
        // A plain push has no binary part, so the handler gets null.
        assertNull(handled.packets[0].second)
        assertArrayEquals(byteArrayOf(9, 8), handled.packets[1].second)
        assertEquals("0:cfg", data[0])
        // The server logs the ack as account, session and payload text.
        push.sendAck(42, "done".toByteArray())
        host.until("the ack recorded") { PushStandIn.acks().contains("send-b 42 done") }
    }

    @Test
    fun dispatchGoesByMsgNameAndQueryAndSplitsBinaryFrames() {
        val push = host.start(PushHost.deviceInfo("rules"))
        val iq = Handled()
        val message = Handled()
        push.register("iq", "q.one", iq)
        push.register("message", "q.one", message)
        val seen = CopyOnWriteArrayList<String?>()
        push.addCallback("test", object : IPushCallback {
            override fun onConnected() {}
            override fun onDisconnected() {}
            override fun onUnbind(state: Boolean, account: String?) {}
            override fun onKickUser(devid: String?, account: String?) {}
            override fun onBind(state: Boolean, account: String?) {}
            override fun onReceivePush(push: IMPush, sessionId: Int, packet: Packet<*>?) { seen.add(packet?.query) }
            override fun onReceivePush(push: IMPush, sessionId: Int, packet: Packet<*>?, binary: ByteArray?) { seen.add(packet?.query) }
            override fun onAck(sessionId: Int) {}
            override fun onDestroy() {}
        })

        // The callback hears all four frames, including those no handler takes, so seen reaching
        // four means dispatch is over.
        PushStandIn.push("rules", """{"msgName":"iq","query":"q.unknown","body":1}""")
        PushStandIn.push("rules", """{"msgName":"push","query":"q.one","body":2}""")
        PushStandIn.pushBinary("rules", """{"msgName":"iq","query":"q.one","body":{"k":"v"}}""", "tail".toByteArray())
        PushStandIn.pushBinary("rules", """{"msgName":"message","query":"q.one","body":4}""", ByteArray(0))
        host.until("four packets seen") { seen.size == 4 }
        // The unknown query and the push type with no handler are dropped; each handler got its own.
        assertEquals(1, iq.packets.size)
        assertEquals(mapOf("k" to "v"), iq.packets[0].first.body)
        assertEquals("tail", String(iq.packets[0].second!!))
        assertEquals(1, message.packets.size)
        assertEquals(4.0, message.packets[0].first.body)
        // An empty binary tail reaches the handler as null, not as an empty array.
        assertNull(message.packets[0].second)
    }

    @Test
    fun heartbeatAlarmRunsOnHeartbeatAndHealthCheck() {
        // setSupportBpush(true) also starts BPush, which binds a second account with the _speech
        // suffix.
        host.start(PushHost.deviceInfo("beat-d").setSupportBpush(true))
        host.until("bpush bound") { PushStandIn.isBound("beat-d_speech") && BPushHelper.getPush() != null }
        // The count is read before the alarms fire, so the check below is on the rise and not on
        // the absolute value.
        val counter = ExceptionManage::class.java.getDeclaredField("heartbeatCount").apply { isAccessible = true }
        val count = counter.getInt(ExceptionManage)
        val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).scheduledAlarms
        for (action in listOf("com.fenrorex.universal.hearbeat.mpush", "com.fenrorex.universal.hearbeat.bpush")) {
            // Finds the one scheduled alarm whose PendingIntent carries each action and fires it,
            // as AlarmManager would when it is due.
            alarms.single { it.operation?.let { op -> shadowOf(op).savedIntent.action } == action }.operation!!.send()
        }
        // deliver runs the two intents through onStartCommand of their services, which records
        // them in host.started in firing order.
        host.deliver()
        assertEquals(listOf("com.fenrorex.universal.hearbeat.mpush", "com.fenrorex.universal.hearbeat.bpush"),
                host.started.mapNotNull { it.action })
        // After both alarms the count rose by exactly one, while the server saw one heartbeat per
        // account.
        assertEquals(count + 1, counter.getInt(ExceptionManage))
        assertEquals(1, PushStandIn.heartbeats("beat-d"))
        assertEquals(1, PushStandIn.heartbeats("beat-d_speech"))
    }

    @Test
    fun aStartWithAnInvalidConfigDoesNotBlockTheNextStart() {
        val push = host.start(PushHost.deviceInfo("restart-e"))
        // This is the config the first start used; the copies below change one field at a time.
        val valid = push.getPushConfig()!!
        // The empty tags value is what makes this start fail.
        push.startPush(valid.copy(tags = ""))
        // that start drops the old client before it fails on the config; wait until it has ended
        val pool = ExecutorManager.build().commonThread
        // Waits until the old account is unbound and the shared pool has no running task, so the
        // next start does not meet the failed one still running.
        host.until("the failed start ended") { !PushStandIn.isBound("restart-e") && pool.activeCount == 0 }
        // A different account shows that this start makes a new binding rather than reusing the
        // first one.
        push.startPush(valid.copy(account = "restart-f"))
        host.until("restart-f bound") { PushStandIn.isBound("restart-f") && MPushHelper.isPushConnected() }
    }
}
