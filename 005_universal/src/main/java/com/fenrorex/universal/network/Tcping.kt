/*
 * Measures whether a TCP host and port accept connections, and how long the connect takes, by
 * timing non-blocking socket connects. The synchronous execute runs three probes one after another
 * and sorts them so that connected results come first and faster results come before slower ones.
 * It logs the best and worst results and returns the best. The callback overload runs the same
 * work in GlobalScope and passes the chosen result to the listener.
 */
package com.fenrorex.universal.network

import android.os.SystemClock
import com.fenrorex.logger.Logger
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * tcping util
 */
object Tcping {

    interface ICallback {
        fun onCompleted(state: TcpingState)
    }

    /**
     * tcping
     */
    fun execute(url: String, port: Int, callback: ICallback?) {
        // The probes sleep and poll for up to about two seconds each, so the work runs in a
        // coroutine instead of on the caller's thread.
        GlobalScope.launch {
            val state = execute(url, port)
            callback?.onCompleted(state)
        }
    }

    /**
     * tcping
     */
    fun execute(url: String, port: Int): TcpingState {

        val states = ArrayList<TcpingState>()

        states.add(probe(url, port))
        states.add(probe(url, port))
        states.add(probe(url, port))
        // Connected results sort before failed ones, and among connected results the shorter time
        // wins. For example, (false,0),(true,40),(true,25) becomes (true,25),(true,40),(false,0),
        // so the 25 ms result is returned. When both results failed, the comparison returns 0 and
        // they keep their order.
        states.sortWith(Comparator { state1, state2 ->
            if (state1.connect && state2.connect) {
                state1.elapsed.compareTo(state2.elapsed)
            } else {
                state2.connect.compareTo(state1.connect)
            }
        })
        Logger.i("tcping $url:$port, state : ${states[0].connect}, elapsed : ${states[0].elapsed} " +
                "state : ${states[2].connect}, elapsed : ${states[2].elapsed}")
        return states[0]
    }

    /**
     * tcp探测
     */
    private fun probe(host: String, port: Int): TcpingState {
        var socketChannel: SocketChannel? = null
        var start: Long = 0
        var end: Long = 0
        var state = false

        try {
            socketChannel = SocketChannel.open()
            socketChannel!!.configureBlocking(false)
            socketChannel.connect(InetSocketAddress(host, port))
            start = SystemClock.uptimeMillis()
            state = socketChannel.finishConnect()
            var count = 0
            // Because count is pre-incremented, the channel is polled at most 199 more times at 10
            // ms each, about two seconds, before the probe gives up with state false.
            while (!state && ++count < 200) {
                sleep(10)
                state = socketChannel.finishConnect()
            }
            end = SystemClock.uptimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                socketChannel?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }
        // connect is true only if finishConnect reported success within the polling limit.
        return TcpingState(state, end - start)
    }

    private fun sleep(mms: Long) {
        try {
            Thread.sleep(mms)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

}
