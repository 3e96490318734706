/*
 * Plays raw 16-bit mono PCM at 16000 Hz from a queue of AudioData chunks on a dedicated background
 * thread. startPlay replaces any running PlayThread with a new one, and writeAudio enqueues
 * chunks. The thread's loop polls those chunks, writes them to an AudioTrack and reports each one
 * through the IPlayerCallback. stopPlay and cleanPlay both drop queued chunks and stop the track
 * without ending the thread. destroy ends the thread, which then frees its own track, and chunks
 * written before startPlay or after destroy are logged and dropped.
 */
package com.fenrorex.universal.player

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.Build
import com.fenrorex.logger.Logger
import com.fenrorex.universal.echo.AECHelper
import java.util.concurrent.ConcurrentLinkedQueue

class PCMPlayer : IPlayer {
    /**
     * Read only when PlayThread builds its AudioTrack, so a new speed takes effect at the next
     * startPlay or track rebuild, and only on API 23 and later.
     */
    private var mSpeed: Float = 1.0f
    val PLAYER_PCM_FORMAT = AudioFormat.ENCODING_PCM_16BIT
    val PLAYER_PCM_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO
    val PLAYER_PCM_SAMPLE_RATE = 16000//sample rate
    private var callback: IPlayerCallback? = null
    /**
     * AEC session id that the current track was built with; the play loop compares it with
     * AECHelper.mSessionId to decide when to rebuild the track.
     */
    private var sessionId = -1
    private var playThread: PlayThread? = null

    override fun startPlay() {
        // Release the previous thread first: it leaves its loop, drops queued audio and frees its
        // AudioTrack as it exits.
        playThread?.release()
        playThread = PlayThread()
        playThread?.start()
    }

    fun setSpeed(speed: Float) {
        mSpeed = speed
    }

    override fun writeAudio(data: AudioData) {
        if (playThread != null) {
            playThread?.putAudio(data)
        } else {
            Logger.w("pcm play, write audio failure, player no init.")
        }
    }

    override fun stopPlay() {
        playThread?.clean()
    }

    override fun cleanPlay() {
        playThread?.clean()
    }

    override fun destroy() {
        playThread?.release()
        playThread = null
    }

    override fun callback(callback: IPlayerCallback) {
        this.callback = callback
    }

    /**
     * Owns the track and the chunk queue; other threads call putAudio, clean and release, while
     * chunks are written to the track only from the loop in run.
     */
    private inner class PlayThread : Thread() {
        @Volatile
        private var audioTrack: AudioTrack? = null
        @Volatile
        private var running = true
        private val queue = ConcurrentLinkedQueue<AudioData>()
        /**
         * Used only for wait/notify, so an idle thread sleeps instead of spinning on the empty
         * queue.
         */
        private val lock = Object()

        private fun initAudioPlayer() {
            val channels = PLAYER_PCM_CHANNEL
            val bufferSize = AudioTrack.getMinBufferSize(PLAYER_PCM_SAMPLE_RATE, channels, PLAYER_PCM_FORMAT)
            // Recorded before the branch so the loop's session check also matches when the music
            // stream is chosen.
            sessionId = AECHelper.mSessionId
            audioTrack = if (AECHelper.isSupportAEC() && AECHelper.mSessionId != -1) {
                sessionId = AECHelper.mSessionId
                AudioTrack(AudioManager.STREAM_VOICE_CALL,
                        PLAYER_PCM_SAMPLE_RATE, channels, PLAYER_PCM_FORMAT, bufferSize,
                        AudioTrack.MODE_STREAM, AECHelper.mSessionId)
            } else {
                AudioTrack(AudioManager.STREAM_MUSIC,
                        PLAYER_PCM_SAMPLE_RATE, channels, PLAYER_PCM_FORMAT, bufferSize,
                        AudioTrack.MODE_STREAM)
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val playbackParams = audioTrack?.playbackParams
                if (playbackParams != null) {
                    playbackParams.speed = mSpeed
                    audioTrack?.playbackParams = playbackParams
                }
            }
            // Playback starts here only for state 1; otherwise the loop calls play() again before
            // each chunk while the state is 1 or 2.
            if (audioTrack?.state == 1) {
                audioTrack?.play()
            }
        }

        /**
         * wait for new audio release , or 1000ms time out
         */
        private fun wait2Signal() {
            synchronized(lock) {
                try {
                    // Emptiness is checked under the lock and putAudio notifies under the same
                    // lock, so a chunk added just before the wait still wakes this thread; with no
                    // chunk it returns after at most 1000 ms.
                    if (queue.isEmpty()) {
                        lock.wait(1000)
                    }
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        private fun next(): AudioData? {
            var data: AudioData? = null
            var size: Int

            size = queue.size
            // True only for a non-empty queue; when empty it waits and returns null, so run can
            // recheck running and the AEC session before polling again.
            if (!(1 > size || Integer.MAX_VALUE < size)) {
                data = queue.poll()
            } else {
                wait2Signal()
            }

            return data
        }

        override fun run() {
            super.run()
            initAudioPlayer()
            while (running) {
                // When AEC is allowed and its session id changes, for example from 5 to 7, the old
                // track is released and a new one is built on session 7 with the current speed.
                if (AECHelper.allowAEC && sessionId != AECHelper.mSessionId) {
                    audioTrack?.release()
                    initAudioPlayer()
                }
                val audioData = next()
                if (audioData != null) {
                    val length = audioData.audio.size
                    if (1 > length || Integer.MAX_VALUE < length) {
                        // Zero-length chunks are skipped without any callback.
                        continue
                    }
                    val state = audioTrack?.state
                    // onPlayerStarted fires before the write for every chunk while the track
                    // reports state 1 or 2, not once per playback.
                    if (state == 2 || state == 1) {//init status
                        audioTrack?.play()
                        callback?.onPlayerStarted(audioData.session)
                    }
                    // In MODE_STREAM this write blocks until the whole chunk is queued to the
                    // track, so onPlayerFinished means the chunk was handed over, not that it was
                    // heard.
                    audioTrack?.write(audioData.audio, 0, audioData.audio.size)
                    callback?.onPlayerFinished(audioData.session)
                }
            }
            // Reached after release clears running, so the track is freed on this thread rather
            // than on the caller's.
            audioTrack?.release()
            audioTrack = null
        }

        //<editor-fold desc="PlayThread external tools">
        fun putAudio(audio: AudioData) {
            // Chunks offered after release are ignored.
            if (running) {
                queue.add(audio)
                synchronized(lock) {
                    lock.notify()
                }
            }
        }

        /**
         * The thread keeps running, so chunks written later still play, because the loop calls
         * play() again when the stopped track reports state 1 or 2.
         */
        fun clean() {
            try {
                queue.clear()
                if (audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack?.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun release() {
            // Cleared before the notify so the woken thread sees false and leaves its loop instead
            // of waiting again.
            running = false
            try {
                clean()
                synchronized(lock) {
                    lock.notify()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        //</editor-fold>
    }
}
