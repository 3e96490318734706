/*
 * Checks that OCRRecognizer sends a request to the engine registered for the OCR provider of its
 * config, and passes the callback to each engine registered before it is set. It also checks that
 * a cancel goes to that same engine. NotingRecognizer records each call as text, so both the order
 * and the routing can be compared.
 */
package com.fenrorex.universal.ocr

import com.fenrorex.universal.entity.ocr.OCRRequest
import com.fenrorex.universal.speech.SpeechHost
import com.fenrorex.universal.utils.ConfigUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class OCRRecognizerTest {

    /** A caller's engine that notes what reaches it. */
    class NotingRecognizer : IOCRRecognizer {
        val calls = mutableListOf<String>()
        override fun cancle(session: Int) { calls += "cancle $session" }
        override fun recognize(body: OCRRequest) { calls += "recognize ${body.config.langId}" }
        override fun callback(callback: IOCRCallback?) { calls += "callback" }
    }

    @After
    fun tearDown() = SpeechHost.release()

    @Test
    fun recognizeGoesToTheConfigsProviderAndCancleFollowsIt() {
        SpeechHost.boot()
        val english = ConfigUtils.getOCRConfig(RuntimeEnvironment.getApplication(), 3)!!   // OCR provider 1
        val ocr = OCRRecognizer()
        val one = NotingRecognizer()
        val five = NotingRecognizer()
        ocr.register(1, one)
        ocr.register(5, five)
        ocr.callback(object : IOCRCallback {})
        ocr.recognize(OCRRequest().apply { config = english })
        // Session 9 was never used by a request, yet the cancel still reaches engine one, the
        // engine that received the last recognize.
        ocr.cancle(9)
        assertEquals(listOf("callback", "recognize 3", "cancle 9"), one.calls)
        assertEquals(listOf("callback"), five.calls)
    }
}
