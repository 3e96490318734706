/*
 * Feeds generated PCM from Pcm into VAD, RecordVAD and VADDetection, then checks the per-chunk
 * answers, the order of callbacks and the measured volume. VAD and RecordVAD get the same input
 * and the same expected answers, so they must agree chunk by chunk. Callback names are collected
 * in order from whichever detector a test builds.
 */
package com.fenrorex.universal.vad

import com.fenrorex.universal.record.Pcm
import com.fenrorex.universal.speech.VADDetection
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VADTest {

    /**
     * Both callback objects append here; JUnit builds a new test instance for each test, so every
     * test starts with an empty list.
     */
    private val events = mutableListOf<String>()
    private val callback = object : IVADCallback {
        override fun onBosTimeout() { events += "bos" }
        override fun onEosTimeout() { events += "eos" }
        override fun onBeginSpeak() { events += "begin" }
        override fun onEndSpeak() { events += "end" }
        override fun onLongMute() { events += "longMute" }
    }

    /** 200 ms silence, 300 ms tone, 5 s silence, in the Recorder's 100 ms chunks. */
    private val speech = Pcm.chunks(Pcm.silence(200) + Pcm.tone(300) + Pcm.silence(5000))
    // speaking (1) until 200 ms of voice begin (0); mute (2) from 1800 ms of silence on
    private val answers = listOf(1, 1, 1, 0, 1) + List(17) { 1 } + List(33) { 2 }

    @Test
    fun vadAnswersBeginSpeakingAndMute() {
        val vad = VAD.create().detectWay(2).callback(callback).build()
        // 55 chunks: 2 of silence, 3 of tone, 50 of silence. The fourth chunk, holding 200 ms of
        // tone, answers 0; the 23rd, ending 1800 ms into the silence, is the first to answer 2.
        assertEquals(answers, speech.map { vad.putAudio(it) })
        assertEquals(listOf("begin", "eos", "longMute"), events)
        // the buffer holds the voice and the silence after it
        assertEquals((300 + 5000) * 32, vad.getAudio()!!.size)
    }

    @Test
    fun recordVadAnswersLikewise() {
        val vad = RecordVAD.create().detectWay(2).callback(callback).build()
        assertEquals(answers, speech.map { vad.putAudio(it) })
        assertEquals(listOf("begin", "eos", "longMute"), events)
    }

    @Test
    fun vadDetectionReportsVolumeBeginAndEnd() {
        val volumes = mutableListOf<Int>()
        val detection = VADDetection(2000, 800, object : VADDetection.ICallback {
            override fun onVolume(volume: Int) { volumes += volume }
            override fun onBeginSpeak() { events += "begin" }
            override fun onEndSpeak() { events += "end" }
            override fun onMute() { events += "mute" }
        })
        // 24 chunks: 5 of tone, then 19 of silence.
        val open = Pcm.chunks(Pcm.tone(500) + Pcm.silence(1900)).map { detection.putAudio(it) }
        assertEquals(listOf("begin", "end"), events)
        // Every chunk up to 1900 ms of silence returns true.
        assertEquals(List(24) { true }, open)
        // The 25th chunk brings the silence to 2000 ms, which returns false and reports mute.
        assertFalse(detection.putAudio(Pcm.silence(100)))
        assertEquals(listOf("begin", "end", "mute"), events)
        // The tone measures 25 and silence 0.
        assertEquals(listOf(25, 0), volumes.distinct())
    }

    @Test
    fun vadDetectionNeedsFreshVoiceToBeginAgainAfterTheEnd() {
        val detection = VADDetection(2000, 800, object : VADDetection.ICallback {
            override fun onVolume(volume: Int) {}
            override fun onBeginSpeak() { events += "begin" }
            override fun onEndSpeak() { events += "end" }
            override fun onMute() { events += "mute" }
        })
        // 900 ms of silence ends the speech, and the 100 ms of tone after it does not begin speech
        // again.
        Pcm.chunks(Pcm.tone(500) + Pcm.silence(900) + Pcm.tone(100)).forEach { detection.putAudio(it) }
        assertEquals(listOf("begin", "end"), events)
    }

    /** The device meter's levels against the thresholds: faint noise stays under 12, speech is over 15. */
    @Test
    fun faintNoiseIsSilenceAndSpeechIsVoiceAtTheThresholds() {
        // 20 chunks of a tone with a low peak.
        val noise = Pcm.chunks(Pcm.tone(2000, peak = 30))
        val strict = VAD.create().detectWay(2).muteDb(15).callback(callback).build()
        val loose = VAD.create().detectWay(2).muteDb(12).callback(callback).build()
        noise.forEach { strict.putAudio(it); loose.putAudio(it) }
        assertEquals(9, loose.getVolume())
        // Both detectors report eos on the faint tone, which measures 9, below either threshold.
        assertEquals(listOf("eos", "eos"), events)
        events.clear()
        Pcm.chunks(Pcm.tone(200, peak = 400)).forEach { strict.putAudio(it); loose.putAudio(it) }
        // peak 400 measures 16: voice for both thresholds
        assertEquals(16, strict.getVolume())
        // Both detectors report begin speaking on the louder tone.
        assertEquals(listOf("begin", "begin"), events)
    }
}
