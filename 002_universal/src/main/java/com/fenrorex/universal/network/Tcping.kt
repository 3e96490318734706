/*
 * Measures whether a host and port accept TCP connections by timing non-blocking connects. The
 * blocking execute runs three measure attempts in sequence and returns one of them. The overload
 * with a callback runs that work in a GlobalScope coroutine and hands the result to an optional
 * ICallback.
 */
package com.fenrorex.universal.network

import android.os.SystemClock
import java.io.IOException
import java.net.InetSocketAddress
import java.nio.channels.SocketChannel
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object Tcping {

    interface ICallback {
        fun onCompleted(state: TcpingState)
    }

    fun execute(url: String, port: Int, callback: ICallback?) {
        // The callback runs on the coroutine's background thread, not on the caller's thread.
        GlobalScope.launch {
            val state = execute(url, port)
            callback?.onCompleted(state)
        }
    }

    private fun measure(url: String, port: Int): TcpingState {
        var state = false
        var channel: SocketChannel? = null
        var start: Long = 0
        var end: Long = 0
        try {
            channel = SocketChannel.open()
            channel.configureBlocking(false)
            channel.connect(InetSocketAddress(url, port))
            start = SystemClock.uptimeMillis()
            state = channel.finishConnect()
            var i = 0
            // Polls finishConnect every 10 ms, and ++i < 120 allows at most 119 more checks,
            // roughly 1.2 s in total. A timeout returns connect false with the elapsed polling
            // time.
            while (!state && ++i < 120) {
                sleep(10L)
                state = channel.finishConnect()
            }
            end = SystemClock.uptimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                channel?.close()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        }
        return TcpingState(state, end - start)
    }

    private fun sleep(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (ex: InterruptedException) {
            ex.printStackTrace()
        }
    }

    fun execute(url: String, port: Int): TcpingState {
        var successCount = 0
        val results = mutableListOf<TcpingState>()
        (0..2).forEach {
            val measure = measure(url, port)
            results.add(measure)
            if (measure.connect) successCount++
        }
        // connected results first
        results.sortWith(Comparator { first, second -> second.connect.compareTo(first.connect) })
        // After the sort, connected results come first. With two or more successes, index 0 is a
        // connected result. Otherwise index 2 is a failure: one success out of three sorts as
        // [true, false, false] and returns the last failure.
        return if (successCount >= 2) results[0] else results[2]
    }
}
