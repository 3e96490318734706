/*
 * Exercises AECHelper under Robolectric, with an echo canceler registered in ShadowAudioEffect.
 * One test switches speakerphone on and off and checks the AudioManager mode, the speaker and a
 * brief recording by Recorder. The other moves a canceler between sessions and checks that
 * PCMPlayer and Player create their tracks on that session with voice-call usage. AECHelper keeps
 * its state across tests, so every test ends by releasing it and clearing allowAEC.
 */
package com.fenrorex.universal.echo

import android.media.AudioAttributes
import android.media.AudioManager
import android.media.audiofx.AudioEffect
import android.os.Looper
import com.fenrorex.universal.player.AudioData
import com.fenrorex.universal.player.Aac
import com.fenrorex.universal.player.PCMPlayer
import com.fenrorex.universal.player.Player
import com.fenrorex.universal.record.IRecordCallback
import com.fenrorex.universal.record.Pcm
import com.fenrorex.universal.record.Recorder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioEffect
import org.robolectric.shadows.ShadowAudioTrack
import java.io.File
import java.time.Duration
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class AECHelperTest {

    private val context = RuntimeEnvironment.getApplication()
    private val audioManager = context.getSystemService(AudioManager::class.java)!!

    @Before
    fun deviceHasEchoCanceler() {
        // Adds a pre-processing effect of type EFFECT_TYPE_AEC before each test, so the device
        // reports an echo canceler.
        ShadowAudioEffect.addEffect(AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AEC.toString(),
            "0a4b3c2d-0000-4000-8000-00000000aec1", AudioEffect.EFFECT_PRE_PROCESSING, "echo canceler", "test"))
    }

    @After
    fun off() {
        // Must run before the next test, since AECHelper's session id and canceler outlive a
        // single test.
        AECHelper.release()
        AECHelper.allowAEC = false
    }

    @Test
    fun speakerphoneSwitchesModeAndSpeakerAndOpensTheMicrophoneBriefly() {
        val recorded = Collections.synchronizedList(mutableListOf<String>())
        Recorder.callback = object : IRecordCallback {
            override fun onStarted() { recorded += "started" }
            override fun onAudio(audio: ByteArray) {}
            override fun onError(code: Int) { recorded += "error $code" }
            override fun onFinish() { recorded += "finish" }
        }
        AECHelper.speakerphoneEnabled(context, true)
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.mode)
        assertTrue(audioManager.isSpeakerphoneOn)
        // Turning speakerphone on also starts Recorder; advancing the main looper by 60 ms lets
        // that short recording end.
        assertTrue(Recorder.isRecording)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
        Pcm.await { "finish" in recorded }
        // Unset so that later recordings stop writing into this test's list.
        Recorder.callback = null
        assertEquals(listOf("started", "finish"), recorded)

        AECHelper.speakerphoneEnabled(context, false)
        assertEquals(AudioManager.MODE_NORMAL, audioManager.mode)
        assertFalse(audioManager.isSpeakerphoneOn)
        // Switching off restores MODE_NORMAL and the speaker, and AEC support is then reported as
        // absent.
        assertFalse(AECHelper.isSupportAEC())
    }

    @Test
    fun cancelerFollowsTheSessionAndPlayersUseIt() {
        AECHelper.allowAEC = true
        assertTrue(AECHelper.initAEC(41))
        // Right after init, disabling answers false; once the canceler moves to session 42,
        // enabling answers true.
        assertFalse(AECHelper.setAECEnabled(false))
        // A second initAEC replaces the session 41 canceler with one on 42.
        assertTrue(AECHelper.initAEC(42))
        assertEquals(42, AECHelper.mSessionId)
        assertTrue(AECHelper.setAECEnabled(true))

        val tracks = Collections.synchronizedList(mutableListOf<String>())
        // Logs the session id and usage of every track that receives audio, from both players
        // below.
        ShadowAudioTrack.addAudioDataListener { track, _, _ -> tracks += "${track.audioSessionId} ${track.audioAttributes.usage}" }
        val pcm = PCMPlayer()
        pcm.startPlay()
        pcm.writeAudio(AudioData(1, Pcm.tone(20)))
        Pcm.await { tracks.isNotEmpty() }
        pcm.destroy()
        val path = File(context.filesDir, "echo.aac").path
        Aac.install(path, Pcm.tone(20))
        // The AAC player decodes the installed tone on its own track, which must land on the same
        // session as the PCM track.
        Player(2, path).apply { assertTrue(prepare()); decode(); release() }
        // both on the canceler's session, as a voice call
        assertEquals("42 ${AudioAttributes.USAGE_VOICE_COMMUNICATION}", tracks.distinct().single())

        AECHelper.release()
        assertEquals(-1, AECHelper.mSessionId)
        // With no canceler left, enabling fails.
        assertFalse(AECHelper.setAECEnabled(true))
    }
}
