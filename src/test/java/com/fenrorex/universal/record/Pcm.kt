package com.fenrorex.universal.record

import android.os.Looper
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration

/** Audio made in the tests: 16 kHz mono PCM16 (32 bytes a millisecond), and a bounded wait. */
object Pcm {

    /** A 440 Hz sine of the given peak; 8000 is speech level, 30 faint noise. */
    fun tone(ms: Int, peak: Int = 8000): ByteArray {
        val buffer = ByteBuffer.allocate(ms * 32).order(ByteOrder.nativeOrder())
        for (i in 0 until ms * 16) {
            buffer.putShort((peak * Math.sin(2 * Math.PI * 440 * i / 16000)).toInt().toShort())
        }
        return buffer.array()
    }

    fun silence(ms: Int) = ByteArray(ms * 32)

    /** 100 ms chunks, as the Recorder hands them out. */
    fun chunks(audio: ByteArray) = (audio.indices step 3200).map { audio.copyOfRange(it, minOf(it + 3200, audio.size)) }

    /**
     * Runs the main looper (where MediaPlayer and broadcasts report), 10 ms of its clock at a time,
     * until done() holds, 5 s at most.
     */
    fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!done() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(5)
        }
        assertTrue("timed out", done())
    }
}
