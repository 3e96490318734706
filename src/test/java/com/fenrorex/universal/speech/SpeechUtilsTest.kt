/*
 * Checks that SpeechUtils.splitSpeakText cuts text for speaking at sentence ends and cuts pieces
 * longer than the limit by length.
 */
package com.fenrorex.universal.speech

import com.fenrorex.universal.utils.SpeechUtils
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SpeechUtilsTest {

    @Test
    fun longTextIsSplitAtSentenceEndsAndOverlongPiecesByLength() {
        // Each Chinese sentence is at most 9 characters, under the limit of 10, so the cuts fall
        // after each end mark and the unmarked tail stays whole.
        assertEquals(listOf("今天天气很好。", "我们去公园散步吧！", "你觉得怎么样？", "好的"),
                SpeechUtils.splitSpeakText("今天天气很好。我们去公园散步吧！你觉得怎么样？好的", 10))
        // The space after each full stop or question mark begins the next piece; it does not end
        // the previous one.
        assertEquals(listOf("The weather is fine today.", " Shall we walk in the park?", " Yes, let us go now."),
                SpeechUtils.splitSpeakText("The weather is fine today. Shall we walk in the park? Yes, let us go now.", 30))
        // There is no sentence end before the last dot, so the first 20 letters come out as two
        // pieces of 10 and the rest is cut after the space.
        assertEquals(listOf("abcdefghij", "klmnopqrst", "uvwxy ", "ok."),
                SpeechUtils.splitSpeakText("abcdefghijklmnopqrstuvwxy ok.", 10))
    }
}
