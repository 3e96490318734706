/*
 * Runs the Recorder from ClientModule against Robolectric's AudioRecord shadow, with a microphone
 * source that the test feeds. Audio comes back through IRecordCallback in 3200-byte pieces, which
 * is 100 ms of 16 kHz PCM16. A start while recording returns 4001 and also reports it through
 * onError. A stop takes effect only once the blocked read returns, and onFinish follows; a read
 * that throws ends in error 4004 and then finish.
 */
package com.fenrorex.universal.record

import com.fenrorex.universal.dagger.module.ClientModule
import com.fenrorex.universal.dagger.module.ClientModule_ProvideRecorderFactory
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioRecord
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class RecorderTest {

    private val recorder = ClientModule_ProvideRecorderFactory.create(ClientModule(RuntimeEnvironment.getApplication())).get()
    /**
     * Synchronized because the callbacks run on the recorder's read thread while the test thread
     * checks the list.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())
    private val heard = ByteArrayOutputStream()

    @Before
    fun listen() {
        recorder.callback = object : IRecordCallback {
            override fun onStarted() { events += "started" }
            override fun onAudio(audio: ByteArray) { events += "audio ${audio.size}"; heard.write(audio) }
            override fun onError(code: Int) { events += "error $code" }
            override fun onFinish() { events += "finish" }
        }
    }

    @After
    fun stop() {
        // Ends any recording a failed test left running, and drops the callback so a late event
        // has nowhere to go.
        recorder.stopRecord()
        recorder.callback = null
    }

    /** The microphone gives the fed audio, then waits for sound until the gate opens. */
    private fun microphone(fed: ByteArray, gate: Semaphore) {
        val sound = ByteArrayInputStream(fed)
        val source = object : ShadowAudioRecord.AudioRecordSource {
            override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int {
                // Returns -1 once the fed bytes are used up, so the read then falls through to the
                // wait.
                val read = sound.read(audioData, offsetInBytes, sizeInBytes)
                if (read > 0) return read
                // Blocks the read thread for up to 2 s until the test releases the gate, then
                // returns 0 bytes so the recorder can notice a stop.
                gate.tryAcquire(2, TimeUnit.SECONDS)
                return 0
            }
        }
        ShadowAudioRecord.setSourceProvider { source }
    }

    @Test
    fun recordsInChunksOfAHundredMillisecondsUntilStopped() {
        // 250 ms is 8000 bytes: two full 3200-byte chunks and a last one of 1600.
        val fed = Pcm.tone(250)
        val gate = Semaphore(0)
        microphone(fed, gate)
        assertEquals(0, recorder.startRecord())
        Pcm.await { heard.size() == fed.size }
        // A second start while recording is refused with 4001, which also shows up as an error
        // event.
        assertEquals(4001, recorder.startRecord())
        recorder.stopRecord()
        // the read thread still waits on the microphone: the record is still recording
        assertEquals(4001, recorder.startRecord())
        // Lets the pending read return so the read thread can act on the stop and finish.
        gate.release()
        Pcm.await { "finish" in events }
        assertEquals(listOf("started", "audio 3200", "audio 3200", "audio 1600", "error 4001", "error 4001", "finish"), events)
        assertArrayEquals(fed, heard.toByteArray())
    }

    @Test
    fun failingMicrophoneReachesOnError() {
        ShadowAudioRecord.setSourceProvider {
            object : ShadowAudioRecord.AudioRecordSource {
                override fun readInByteArray(audioData: ByteArray, offsetInBytes: Int, sizeInBytes: Int, isBlocking: Boolean): Int =
                    throw IllegalArgumentException("microphone gone")
            }
        }
        assertEquals(0, recorder.startRecord())
        Pcm.await { "finish" in events }
        assertEquals(listOf("started", "error 4004", "finish"), events)
    }
}
