/*
 * Checks the three offline routers, LocalRecognition, LocalSynthesis and LocalTranslate, with the
 * first offline language pair from ConfigUtils. Engines are registered by provider number, and
 * each router takes the engine of the language's provider, so the fakes on providers 7 and 22 must
 * stay unused. The echo, byte and upper-case fakes come from the speech and translate tests.
 * tearDown destroys both singletons and releases SpeechHost, so no registration carries over to
 * the next test.
 */
package com.fenrorex.universal.offline

import com.fenrorex.universal.speech.RecognitionTest.EchoRecognizer
import com.fenrorex.universal.speech.RecognitionTest.Heard
import com.fenrorex.universal.speech.SpeechHost
import com.fenrorex.universal.speech.SynthesisData
import com.fenrorex.universal.speech.SynthesisTest.ByteSpeaker
import com.fenrorex.universal.speech.SynthesisTest.Spoken
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.translate.ITranslateCallback
import com.fenrorex.universal.translate.TranslateTest.UpperTranslator
import com.fenrorex.universal.utils.ConfigUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class OfflineTest {

    @After
    fun tearDown() {
        LocalRecognition.destroy()
        LocalSynthesis.destroy()
        SpeechHost.release()
    }

    @Test
    fun localRoutersUseTheOfflineLanguagesProviders() {
        SpeechHost.boot()
        val app = RuntimeEnvironment.getApplication()
        val pair = ConfigUtils.getOfflineConfigList(app)!![0]   // Chinese to English, all on provider 16
        val local = EchoRecognizer("local")
        val other = EchoRecognizer("other")
        LocalRecognition.register(16, local)
        LocalRecognition.register(7, other)
        val heard = Heard()
        LocalRecognition.callback(heard)
        LocalRecognition.startRecognition(0, pair.from)
        // startRecognition chose the engine by the provider of pair.from, so the engine on 7 never
        // started.
        assertFalse(other.running)
        LocalRecognition.writeShortAudio(2, 1, "ni hao".toByteArray())
        // Only the engine on 16 answered, which is why the text carries its local: prefix.
        assertEquals(listOf("0 1 false local:ni hao"), heard.lines)

        LocalSynthesis.register(16, ByteSpeaker())
        val spoken = Spoken()
        LocalSynthesis.callback(spoken)
        // True means an engine for the provider of pair.to took the request; the ByteSpeaker on 16
        // then reports start, its PCM and finish in that order.
        assertTrue(LocalSynthesis.startSynthesis(SynthesisData(pair.to, "hello", sessionId = 2)))
        assertEquals(listOf("started 2", "pcm hello", "finished"), spoken.lines)

        val translate = LocalTranslate(app)
        val engine = UpperTranslator()
        translate.register(16, engine)
        // This engine would fail if asked, so the result below shows that the task went to
        // provider 16 and not to 22.
        translate.register(22, UpperTranslator(failWith = 1))
        val results = LinkedBlockingQueue<TransRespone>()
        translate.callback(object : ITranslateCallback {
            override fun onResult(result: TransRespone) { results.add(result) }
            override fun onError(session: Int, code: Int) {}
            override fun onException(session: Int, code: Int) {}
        })
        translate.putTask(TransRequest(3, pair.from, pair.to, "ni hao"))
        // putTask answers on another thread, so the result is awaited for up to 5 s.
        assertEquals("NI HAO", results.poll(5, TimeUnit.SECONDS)!!.text)
        assertEquals(listOf("0>3 ni hao"), engine.asked)
        translate.destroy()
    }
}
