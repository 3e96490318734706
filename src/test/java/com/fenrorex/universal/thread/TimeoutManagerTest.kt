/*
 * Checks TimeoutManager's per-session timers. A task fires onTimeout with its session no sooner
 * than its delay, and cancel removes a pending task. A second addTask for the same session
 * replaces the first, so only the later delay fires.
 */
package com.fenrorex.universal.thread

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TimeoutManagerTest {
    @Test
    fun onTimeoutFiresAfterTheDelayAndNotAfterCancel() {
        val fired = ArrayBlockingQueue<Pair<String, Long>>(4)
        val start = System.nanoTime()
        val manager = TimeoutManager(object : TimeoutManager.ICallback<String> {
            override fun onTimeout(session: String) = fired.put(session to TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start))
        })
        manager.addTask("kept", 200)
        manager.addTask("cancelled", 100)
        // Cancelled before its 100 ms elapse, so kept must be the first and only firing.
        manager.cancel("cancelled")
        val (session, after) = fired.poll(5, TimeUnit.SECONDS)!!
        assertEquals("kept", session)
        assertTrue("fired after $after ms", after >= 200)
        // Nothing else fires in the next 300 ms, by which time the cancelled task would have
        // fired.
        assertNull(fired.poll(300, TimeUnit.MILLISECONDS))
    }

    @Test
    fun aSecondTaskForTheSameSessionReplacesTheFirst() {
        val fired = ArrayBlockingQueue<Long>(4)
        val start = System.nanoTime()
        val manager = TimeoutManager(object : TimeoutManager.ICallback<String> {
            override fun onTimeout(session: String) = fired.put(TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start))
        })
        manager.addTask("s", 100)
        manager.addTask("s", 300)
        val after = fired.poll(5, TimeUnit.SECONDS)!!
        // At least 300 ms: had the 100 ms task survived, it would have fired first.
        assertTrue("fired after $after ms", after >= 300)
        assertNull(fired.poll(300, TimeUnit.MILLISECONDS))
    }
}
