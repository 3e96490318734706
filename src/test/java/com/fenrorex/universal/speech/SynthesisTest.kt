/*
 * Checks that Synthesis starts speech only on the engine registered for the language's synthesis
 * provider, and that it relays the engine's events to the caller's callback in order. Before any
 * engine is registered, startSynthesis returns false and logs that the provider lacks the
 * language. ByteSpeaker speaks a start request at once but holds putSynthesis requests until
 * speakQueued, so the test decides when queued texts are spoken. An empty text yields onError with
 * 5002, which also goes to the exception log.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.dagger.module.ClientModule_ProvideSynthesisFactory
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SynthesisTest {

    /** A caller's engine: speaks a text as its bytes, queues putSynthesis behind the running one, fails an empty text with 5002. */
    class ByteSpeaker : ISynthesis {
        private var callback: ISynthesisCallback? = null
        private val queue = ArrayDeque<SynthesisData>()

        override fun callback(callback: ISynthesisCallback) = apply { this.callback = callback }
        override fun ttsAudioCallback(callback: ITTSAudioCallback) = this
        override fun autoPlay(autoPlay: Boolean) = this
        override fun autoCleanPlay(clean: Boolean) = this
        override fun startSynthesis(data: SynthesisData): Boolean {
            speak(data)
            return true
        }
        /**
         * Only queues the request; the add result, always true for ArrayDeque, is the engine's
         * answer to putSynthesis.
         */
        override fun putSynthesis(data: SynthesisData) = queue.add(data)
        fun speakQueued() {
            while (queue.isNotEmpty()) speak(queue.removeFirst())
        }
        private fun speak(data: SynthesisData) {
            // An empty text reports the error and skips onStarted and onFinished.
            if (data.text.isEmpty()) return callback?.onError(data.sessionId, 5002) ?: Unit
            callback?.onStarted(data.sessionId)
            callback?.onPCMAudio(data.text.toByteArray())
            callback?.onFinished()
        }
        override fun stopSynthesis() = queue.clear()
        override fun destroy() {}
    }

    /** Collects what reaches the caller's callback, one line per event. */
    class Spoken : ISynthesisCallback {
        val lines = mutableListOf<String>()
        override fun onStarted(session: Int) { lines += "started $session" }
        override fun onPaused() { lines += "paused" }
        override fun onResumed() { lines += "resumed" }
        override fun onError(session: Int, error: Int) { lines += "error $session $error" }
        override fun onFinished() { lines += "finished" }
        override fun onPCMAudio(audio: ByteArray) { lines += "pcm " + String(audio) }
        override fun onMP3Audio(audio: ByteArray) { lines += "mp3 " + String(audio) }
    }

    @After
    fun tearDown() {
        Synthesis.destroy()
        SpeechHost.release()
    }

    @Test
    fun startsOnlyOnTheLanguagesRegisteredEngineAndRelaysItsEvents() {
        val module = SpeechHost.boot()
        val synthesis = ClientModule_ProvideSynthesisFactory.create(module).get()
        val english = SpeechHost.language(module, 3)   // synthesis provider 2
        val spoken = Spoken()
        synthesis.callback(spoken)

        // No engine is registered yet for provider 2, so starting fails and nothing reaches the
        // callback.
        assertFalse(synthesis.startSynthesis(SynthesisData(english, "hello", sessionId = 1)))
        assertTrue(SpeechHost.exceptionLogged("Provider 2 does not support language 3"))

        val speaker = ByteSpeaker()
        Synthesis.register(2, speaker)
        assertTrue(synthesis.startSynthesis(SynthesisData(english, "hello", sessionId = 1)))
        assertTrue(synthesis.putSynthesis(SynthesisData(english, "again", sessionId = 2)))
        assertTrue(synthesis.putSynthesis(SynthesisData(english, "", sessionId = 3)))
        // The two put texts are spoken only now, after hello, in the order they were put.
        speaker.speakQueued()
        // Session 3's empty text produces a lone error line, with no started or finished around
        // it.
        assertEquals(listOf("started 1", "pcm hello", "finished", "started 2", "pcm again", "finished", "error 3 5002"),
                spoken.lines)
        assertTrue(SpeechHost.exceptionLogged("synthesis failure, error code : 5002, provider : 2, language : 3,"))
    }
}
