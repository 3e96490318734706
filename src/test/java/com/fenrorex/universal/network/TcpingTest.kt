/*
 * Checks both forms of the TCP connect probe in Tcping. The callback form runs against a port
 * WebStandIn listens on. The direct-return form runs after that port is closed, so the connection
 * is refused.
 */
package com.fenrorex.universal.network

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.WebStandIn
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TcpingTest {
    @Test
    fun listeningPortConnectsWithTimeRefusedPortDoesNot() {
        val port = 18013
        WebStandIn.listen(port)
        val states = LinkedBlockingQueue<TcpingState>()
        Tcping.execute("pv.sohu.com", port, object : Tcping.ICallback {
            override fun onCompleted(state: TcpingState) {
                states.add(state)
            }
        })
        // poll gives null after 10 s with no callback, and the !! then fails the test.
        val open = states.poll(10, TimeUnit.SECONDS)!!
        assertTrue(open.connect && open.elapsed >= 0)
        WebStandIn.close(port)
        assertFalse(Tcping.execute("pv.sohu.com", port).connect)
    }
}
