/*
 * Checks the four players against Robolectric shadows. PCMPlayer writes queued AudioData chunks to
 * an AudioTrack, seen here through the data listener of ShadowAudioTrack, and reports start and
 * finish for the session of each chunk; stopPlay and cleanPlay drop chunks still waiting.
 * MP3Player saves each chunk as a file in the MP3 cache and plays it, and AACPlayer decodes a file
 * prepared with Aac or plays a URI. Results come from player threads, so every test waits with
 * Pcm.await and collects into synchronized lists.
 */
package com.fenrorex.universal.player

import android.net.Uri
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.record.Pcm
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAudioTrack
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.Collections
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class PlayerTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Synchronized because the callbacks add from player threads while the test thread reads.
     */
    private val events = Collections.synchronizedList(mutableListOf<String>())
    private val callback = object : IPlayerCallback {
        override fun onPlayerStarted(session: Int) { events += "started $session" }
        override fun onPlayerFinished(session: Int) { events += "finished $session" }
        override fun onPlayerFailure(session: Int, code: Int) { events += "failure $session $code" }
    }
    private val written = Collections.synchronizedList(mutableListOf<List<Byte>>())

    @Test
    fun pcmPlayerWritesChunksInOrderWithEventsPerSession() {
        ShadowAudioTrack.addAudioDataListener { _, audio, _ -> written += audio.toList() }
        // Two chunks share session 1 and the third has session 2; each chunk gets its own
        // started/finished pair, so six events are expected.
        val chunks = listOf(AudioData(1, Pcm.tone(100)), AudioData(1, Pcm.silence(100)), AudioData(2, Pcm.tone(50, 4000)))
        val player = PCMPlayer().apply { callback(callback) }
        player.startPlay()
        chunks.forEach { player.writeAudio(it) }
        Pcm.await { events.size == 6 }
        assertEquals(listOf("started 1", "finished 1", "started 1", "finished 1", "started 2", "finished 2"), events)
        assertEquals(chunks.map { it.audio.toList() }, written)
        // a chunk for the idle player plays at once, not after the thread's 1 s wait
        Thread.sleep(50)
        // The sleep lets the player reach its idle wait first; a gap under 700 ms shows the new
        // chunk woke the player instead of waiting out the 1 s.
        val idle = System.currentTimeMillis()
        player.writeAudio(AudioData(3, Pcm.tone(10)))
        Pcm.await { events.size == 8 }
        assertTrue(System.currentTimeMillis() - idle < 700)
        player.destroy()
    }

    @Test
    fun pcmPlayerStopAndCleanDropTheQueue() {
        val playing = Semaphore(0)
        val go = Semaphore(0)
        // The listener blocks the player thread inside the track write until go is released or 2 s
        // pass, so the test decides when each chunk ends.
        ShadowAudioTrack.addAudioDataListener { _, audio, _ ->
            written += audio.toList()
            playing.release()
            go.tryAcquire(2, TimeUnit.SECONDS)
        }
        val player = PCMPlayer()
        player.startPlay()
        val heard = listOf(Pcm.tone(10), Pcm.tone(20), Pcm.tone(30))
        // The first round drops with stopPlay and the second with cleanPlay, each under its own
        // session number.
        for ((i, drop) in listOf<(PCMPlayer) -> Unit>({ it.stopPlay() }, { it.cleanPlay() }).withIndex()) {
            // while one chunk is in the track, two more wait in the queue
            player.writeAudio(AudioData(i, heard[i]))
            // Once this returns, the tone chunk is inside the track, so the two silent chunks
            // written next are still queued when drop runs.
            playing.tryAcquire(2, TimeUnit.SECONDS)
            player.writeAudio(AudioData(i, Pcm.silence(10)))
            player.writeAudio(AudioData(i, Pcm.silence(20)))
            drop(player)
            go.release()
        }
        player.writeAudio(AudioData(2, heard[2]))
        go.release()
        Pcm.await { written.size == 3 }
        player.destroy()
        // Only the three tone chunks reached the track; all four silent chunks were dropped.
        assertEquals(heard.map { it.toList() }, written)
    }

    @Test
    fun mp3PlayerSavesEachChunkAndMyPlayerPlaysIt() {
        // Gives StatFs stats for Constant.ROOT_PATH, so a free-space query on that path reports
        // room.
        ShadowStatFs.registerStats(Constant.ROOT_PATH, 1_000_000, 1_000_000, 1_000_000)
        // Every MediaPlayer source gets a 100 ms duration and no preparation delay, so each saved
        // file plays to completion.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(100, 0) }
        val player = MP3Player(context).apply { callback(callback) }
        val cache = File(Constant.PATH_PLAYER_MP3_CACHE)
        val clips = listOf(Pcm.tone(30), Pcm.tone(40))
        player.startPlay()
        player.writeAudio(AudioData(1, clips[0]))
        player.writeAudio(AudioData(2, clips[1]))
        Pcm.await { events.size == 4 }
        assertEquals(listOf("started 1", "finished 1", "started 2", "finished 2"), events)
        // Each chunk is saved as <session>.mp3 with its bytes unchanged.
        assertArrayEquals(clips[0], File(cache, "1.mp3").readBytes())
        assertArrayEquals(clips[1], File(cache, "2.mp3").readBytes())
        // a new start empties the cache
        player.startPlay()
        // The cache is emptied after startPlay returns, so this waits for it.
        Pcm.await { cache.list()!!.isEmpty() }
        player.destroy()
    }

    @Test
    fun aacPlayerDecodesFilesToTheAudioTrackAndPlaysUris() {
        val pcm = Pcm.tone(300)
        val path = File(context.filesDir, "speech.aac").path
        // The extractor returns pcm as the AAC track of the file and the decoder copies input to
        // output, so the track must receive pcm unchanged.
        Aac.install(path, pcm)
        val heard = ByteArrayOutputStream()
        ShadowAudioTrack.addAudioDataListener { _, audio, _ -> heard.write(audio) }
        val player = AACPlayer().apply { callback = this@PlayerTest.callback }
        player.playByFile(5, path)
        Pcm.await { "finished 5" in events }
        assertEquals(listOf("started 5", "finished 5"), events)
        assertArrayEquals(pcm, heard.toByteArray())

        events.clear()
        player.playByFile(6, File(context.filesDir, "missing.aac").path)
        // No track is registered for missing.aac, so session 6 ends with failure code 4005 and
        // never reports finished.
        Pcm.await { "failure 6 4005" in events }
        assertFalse("finished 6" in events)

        events.clear()
        val uri = Uri.parse("content://media/speech.aac")
        // This URI gets a 200 ms duration and a 20 ms preparation delay in MediaPlayer.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), ShadowMediaPlayer.MediaInfo(200, 20))
        player.playByUri(context, 8, uri)
        Pcm.await { "finished 8" in events }
        assertEquals(listOf("started 8", "finished 8"), events)
        // isPlaying is false once the URI playback has finished.
        assertFalse(player.isPlaying)
    }
}
