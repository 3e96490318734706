/*
 * Tests whether a host and port accept TCP connections, using three non-blocking connect attempts.
 * It runs either synchronously or on a background coroutine that reports through a callback.
 * pingOnce times a single attempt, and execute reduces the three attempts to one result.
 */
package com.fenrorex.universal.network

import android.os.SystemClock
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Tcping {

    fun execute(url: String, port: Int, callback: ICallback?) {
        GlobalScope.launch {
            val state = execute(url, port)
            callback?.onCompleted(state)
        }
    }

    /**
     * Returns the fastest success when at least two of the three attempts connect. Otherwise it
     * returns the last entry after sorting, which is then a failure. For example, 40 ms, 25 ms and
     * a failure give 25 ms, while a single success gives a failure.
     */
    fun execute(url: String, port: Int): TcpingState {

        var count = 0
        val list = ArrayList<TcpingState>()
        for (index in 0..2) {
            val state = pingOnce(url, port)
            list.add(state)
            if (state.connect) {
                count++
            }
        }

        // Puts successes first, ordered by elapsed time; failures keep no particular order among
        // themselves.
        list.sortWith(Comparator { t1, t2 ->
            if (t1.connect && t2.connect) {
                t1.elapsed.compareTo(t2.elapsed)
            } else if (t1.connect) {
                -1
            } else if (t2.connect) {
                1
            } else {
                0
            }
        })

        return if (count >= 2) {
            list[0]
        } else {
            list[2]
        }
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    private fun pingOnce(host: String, port: Int): TcpingState {
        var start: Long = 0
        var end: Long = 0

        var connect: Boolean

        var channel: SocketChannel? = null
        try {
            channel = SocketChannel.open()
            channel.configureBlocking(false)

            channel.connect(InetSocketAddress(host, port))

            start = SystemClock.uptimeMillis()
            connect = channel.finishConnect()
            // Allows up to 119 more polls 10 ms apart, so an attempt gives up after roughly 1.2 s.
            var count = 0
            // poll the non-blocking connect every 10 ms
            while (!connect && (++count < 120)) {
                try {
                    Thread.sleep(10)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
                connect = channel.finishConnect()
            }
            // elapsed runs from the first finishConnect to the last poll, so it moves in about 10
            // ms steps.
            end = SystemClock.uptimeMillis()

        } catch (e: Exception) {
            // Any failure, such as a refused connection or an unresolvable host, counts as not
            // connected.
            e.printStackTrace()
            connect = false
        } finally {
            try {
                // Closed on every path, which also abandons a connect that is still pending.
                channel?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }

        }

        return TcpingState(connect, end - start)
    }

    interface ICallback {
        fun onCompleted(state: TcpingState)
    }
}
