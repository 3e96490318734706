/*
 * Checks how Translate routes requests to engines registered by provider number, using the
 * language table from the config that SpeechHost loads. putTask answers on the translate thread
 * through ITranslateCallback, while synchTranslate returns the response or null. Both decode the
 * HTML entities that UpperTranslator puts in its text. The provider is the request's
 * defaultProvider when that one supports both languages. Otherwise it is the pair's engine or its
 * reverse, and failing that the languages' own engines; a failed engine can be retried on others.
 * Failures are passed to onError and written to the exception log.
 */
package com.fenrorex.universal.translate

import android.os.SystemClock
import com.fenrorex.universal.app.Framework
import com.fenrorex.universal.dagger.module.ClientModule
import com.fenrorex.universal.dagger.module.ClientModule_ProvideTranslateFactory
import com.fenrorex.universal.entity.translate.Result
import com.fenrorex.universal.entity.translate.TransRequest
import com.fenrorex.universal.entity.translate.TransRespone
import com.fenrorex.universal.entity.translate.TransResult
import com.fenrorex.universal.speech.SpeechHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class TranslateTest {

    /**
     * A caller's engine: translates each line to upper case, escaped as web engines send it
     * (&#34; &#39; &#38; &#60; &#62;); with failWith set it answers that error code.
     */
    class UpperTranslator(private val failWith: Int = 0) : ITranslate {
        /**
         * Records each call as from>to query, so the tests see which engine was asked and with
         * what text.
         */
        val asked = mutableListOf<String>()

        override fun translate(session: Int, query: String, fromId: Int, toId: Int): TransResult {
            asked += "$fromId>$toId $query"
            if (failWith != 0) return TransResult(session, error_code = failWith)
            // Splits on newlines and answers one Result per line, pairing the source with its
            // upper-cased, escaped translation.
            val lines = query.split("\n").map { Result(it, escape(it.uppercase())) }
            return TransResult(session, "$fromId", "$toId", 0, "", lines.toTypedArray())
        }
        /**
         * The & is escaped first so that the & in the other entities is not escaped again.
         */
        private fun escape(text: String) = text.replace("&", "&#38;").replace("\"", "&#34;")
                .replace("'", "&#39;").replace("<", "&#60;").replace(">", "&#62;")
        override fun retryCount(count: Int) {}
        override fun onDestroy() {}
    }

    /**
     * A blocking queue because putTask delivers on another thread and the test waits with poll.
     */
    private val results = LinkedBlockingQueue<TransRespone>()
    private val errors = mutableListOf<String>()
    private lateinit var module: ClientModule
    private lateinit var translate: Translate

    @Before
    fun setUp() {
        module = SpeechHost.boot()
        translate = ClientModule_ProvideTranslateFactory.create(module).get()
        translate.callback(object : ITranslateCallback {
            override fun onResult(result: TransRespone) { results.add(result) }
            override fun onError(session: Int, code: Int) { errors += "error $session $code" }
            override fun onException(session: Int, code: Int) { errors += "exception $session $code" }
        })
    }

    @After
    fun tearDown() {
        translate.destroy()
        // One test turns retries off on the global Framework; putting the flag back keeps other
        // tests retrying.
        Framework.retryTranslate = true
        SpeechHost.release()
    }

    // Languages of the config: 0 Chinese (nmt 5), 3 English (nmt 1), 16 French (nmt 1), 18 Japanese (nmt 2);
    // pairs 0-3 engine 5 (reverse 1), 3-18 engine 2 (reverse 2).
    private fun request(session: Int, src: Int, dst: Int, text: String, prefix: String? = null, defaultProvider: Int = -1) =
            TransRequest(session, SpeechHost.language(module, src), SpeechHost.language(module, dst), text, prefix)
                    .apply { this.defaultProvider = defaultProvider }

    @Test
    fun putTaskAndSynchTranslateAnswerFromTheLanguagesEngineWithTheTextDecoded() {
        val google = UpperTranslator()
        translate.register(1, google)

        // Engine 1 serves both English and French. The prefix goes before the decoded text, so
        // Tom's comes back as > TOM'S, with the quotes, ampersand and angle brackets restored.
        translate.putTask(request(1, 3, 16, "Tom's \"A&B\"\n<ok>", prefix = "> "))
        val result = results.poll(5, TimeUnit.SECONDS)!!
        assertEquals("> TOM'S \"A&B\"\n<OK>", result.text)
        // The response also carries the session, both languages and the untranslated text.
        assertEquals(listOf(1, 3, 16, "Tom's \"A&B\"\n<ok>"), listOf(result.session, result.srcLang!!.id, result.dstLang!!.id, result.srcText))

        assertEquals("BONJOUR", translate.synchTranslate(request(2, 16, 3, "bonjour"))!!.text)
        // The same language on both sides echoes the text without asking an engine.
        assertEquals("same", translate.synchTranslate(request(3, 3, 3, "same"))!!.text)
        // Only two engine calls are recorded: the same-language request never reached the engine.
        assertEquals(listOf("3>16 Tom's \"A&B\"\n<ok>", "16>3 bonjour"), google.asked)
        assertTrue(errors.isEmpty())
    }

    @Test
    fun aRequestWithoutSourceLanguageStillReachesTheCallback() {
        translate.register(17, UpperTranslator())
        // With no source language given, the only registered engine, 17, still answers.
        translate.putTask(TransRequest(1, null, SpeechHost.language(module, 16), "bonjour"))
        assertEquals("BONJOUR", results.poll(5, TimeUnit.SECONDS)?.text)
    }

    @Test
    fun providerComesFromDefaultProviderThenThePairThenTheLanguages() {
        val engines = listOf(1, 2, 5).associateWith { UpperTranslator() }
        engines.forEach { (provider, engine) -> translate.register(provider, engine) }

        translate.synchTranslate(request(1, 0, 3, "a", defaultProvider = 2))   // 2 knows zh and en
        translate.synchTranslate(request(2, 0, 3, "b", defaultProvider = 7))   // 7 doesn't: the pair's engine 5
        translate.synchTranslate(request(3, 3, 0, "c"))                        // the pair reversed: 1
        translate.synchTranslate(request(4, 16, 18, "d"))                      // 1 and 2: Engine's order puts 1 first
        // Each engine was asked exactly the requests that the comments above name.
        assertEquals(listOf("0>3 a"), engines.getValue(2).asked)
        assertEquals(listOf("0>3 b"), engines.getValue(5).asked)
        assertEquals(listOf("3>0 c", "16>18 d"), engines.getValue(1).asked)
    }

    @Test
    fun aFailedEngineIsRetriedOnceOn17Then22AndErrorsReachTheCallerAndTheReport() {
        val youdao = UpperTranslator(failWith = 52001)
        val relay = UpperTranslator(failWith = 52001)
        val last = UpperTranslator()
        translate.register(5, youdao)
        translate.register(17, relay)
        translate.register(22, last)

        // Provider 17 fails with 52001 and the request is tried once more on 22, which answers A;
        // neither engine is asked twice.
        assertEquals("A", translate.synchTranslate(request(1, 0, 3, "a", defaultProvider = 17))!!.text)
        assertEquals(listOf("0>3 a"), relay.asked)
        assertEquals(listOf("0>3 a"), last.asked)

        Framework.retryTranslate = false
        // With retries off, the pair's engine 5 fails and the call returns null, and error 52001
        // for session 2 goes to onError.
        assertNull(translate.synchTranslate(request(2, 0, 3, "b")))
        assertEquals(listOf("0>3 b"), youdao.asked)
        assertTrue(SpeechHost.exceptionLogged("translate failure, error code : 52001, provider : 5, source language : 0, target language : 3;"))

        translate.unregister(5)
        // With no engine left for the pair, the request fails with 59003 and no engine is asked.
        assertNull(translate.synchTranslate(request(3, 0, 3, "c")))
        // The retried success of session 1 left no error behind.
        assertEquals(listOf("error 2 52001", "error 3 59003"), errors)
        assertTrue(SpeechHost.exceptionLogged("Provider 5 does not support src language 0, dst language : 3"))
    }

    @Test
    fun aRequestPastTheIndateLimitIsDropped() {
        val google = UpperTranslator()
        translate.register(1, google)
        val stale = request(1, 3, 16, "old")
        SystemClock.sleep(7000)   // Robolectric's clock: the request is now older than IndateTask's 6 s
        translate.putTask(stale)
        // A fresh request queued behind the stale one.
        translate.putTask(request(2, 3, 16, "new"))
        // One translate thread runs the tasks in order, so the stale one has had its turn.
        assertEquals(2, results.poll(5, TimeUnit.SECONDS)!!.session)
        // The stale request never reached the engine.
        assertEquals(listOf("3>16 new"), google.asked)
    }
}
