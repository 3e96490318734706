/*
 * Checks that Recognition routes audio to the engine registered for the language's recognition
 * provider and relays that engine's results, errors and exceptions to the caller's callback.
 * EchoRecognizer turns each audio write into a result whose text names the engine. Heard's lines
 * therefore show which engine answered, along with the session and the stream flag. Engines are
 * registered on the Recognition class before startRecognition, and a language switch during
 * recognition stops one engine and starts the other. Errors are also written to the
 * ExceptionManage file, which SpeechHost polls.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.dagger.module.ClientModule_ProvideRecognitionFactory
import com.fenrorex.universal.entity.language.Language
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class RecognitionTest {

    /** A caller's engine: hears the audio bytes as text; empty audio is error 5025, an empty file exception 4003. */
    class EchoRecognizer(private val name: String) : IRecognition {
        private var callback: IRecognitionCallback? = null
        private var language: Language? = null
        private var mode = -1
        /**
         * Read by the test to see which engine is listening: startRecognition sets it, and
         * stopRecognition and destroy clear it.
         */
        var running = false

        override fun callback(callback: IRecognitionCallback) = apply { this.callback = callback }
        override fun languageSwitcher(language: Language) = apply { this.language = language }
        override fun startRecognition(mode: Int, language: Language) {
            this.mode = mode; this.language = language; running = true
        }
        override fun stopRecognition() { running = false }
        override fun writeShortAudio(state: Int, session: Int, audio: ByteArray?) {
            // The last result flag is set only when state is 2, which the file path passes as
            // well.
            if (audio == null || audio.isEmpty()) callback?.onError(5025)
            else callback?.onResult(RecognitionResult(language!!, "$name:" + String(audio), session, false, state == 2))
        }
        override fun writeStreamAudio(audio: ByteArray) {
            callback?.onResult(RecognitionResult(language!!, "$name:" + String(audio), 0, true, false))
        }
        override fun writeFileAudio(session: Int, audioFile: String) {
            val audio = File(audioFile).readBytes()
            if (audio.isEmpty()) callback?.onException(4003) else writeShortAudio(2, session, audio)
        }
        override fun getRecognitionMode() = mode
        override fun isRecognition() = running
        override fun destroy() { running = false }
    }

    /** Collects what reaches the caller's callback, one line per event. */
    class Heard : IRecognitionCallback {
        val lines = mutableListOf<String>()
        override fun onError(code: Int) { lines += "error $code" }
        override fun onResult(result: RecognitionResult) {
            // Each line is the language id, session, stream flag and text: a short write in
            // English on session 7 gives 3 7 false one:hello.
            lines += "${result.language.id} ${result.session} ${result.stream} ${result.text}"
        }
        override fun onVolume(volume: Int) {}
        override fun onBeginSpeech() {}
        override fun onEndSpeech() {}
        override fun onFinished() {}
        override fun onException(code: Int) { lines += "exception $code" }
        override fun onAudio(audio: ByteArray) {}
    }

    @After
    fun tearDown() {
        // Recognition.register and destroy are called on the class, so its state is shared across
        // tests; release restores the network detection that boot switched off.
        Recognition.destroy()
        SpeechHost.release()
    }

    @Test
    fun audioGoesToTheLanguagesEngineAndItsResultsAndErrorsComeBack() {
        val module = SpeechHost.boot()
        val recognition = ClientModule_ProvideRecognitionFactory.create(module).get()
        val english = SpeechHost.language(module, 3)   // recognition provider 1
        val one = EchoRecognizer("one")
        val two = EchoRecognizer("two")
        Recognition.register(1, one)
        Recognition.register(2, two)
        val heard = Heard()
        recognition.callback(heard)

        // Mode 1 with English starts engine one only.
        recognition.startRecognition(1, english)
        assertTrue(one.running)
        assertFalse(two.running)
        val dir = RuntimeEnvironment.getApplication().cacheDir
        recognition.writeShortAudio(2, 7, "hello".toByteArray())
        // Stream results carry session 0 and the stream flag true, whatever session came before.
        recognition.writeStreamAudio("world".toByteArray())
        // The file's bytes go through writeShortAudio with state 2, so session 8 echoes the file
        // text.
        recognition.writeFileAudio(8, File(dir, "a.pcm").apply { writeText("file") }.path)
        // An empty short write gives error 5025 and an empty file gives exception 4003; both
        // follow the three results in order.
        recognition.writeShortAudio(0, 9, ByteArray(0))
        recognition.writeFileAudio(9, File(dir, "empty.pcm").apply { writeText("") }.path)
        assertEquals(listOf("3 7 false one:hello", "3 0 true one:world", "3 8 false one:file", "error 5025", "exception 4003"),
                heard.lines)
        // Errors and exceptions are both logged with the provider and language of the current
        // engine.
        assertTrue(SpeechHost.exceptionLogged("recognize failure, error code : 5025, provider : 1, language : 3,"))
        assertTrue(SpeechHost.exceptionLogged("recognize failure, error code : 4003, provider : 1, language : 3,"))

        // French is recognized on provider 2: switching while recognizing moves the listening there.
        recognition.languageSwitcher(SpeechHost.language(module, 16))
        assertTrue(two.running)
        assertFalse(one.running)
    }
}
