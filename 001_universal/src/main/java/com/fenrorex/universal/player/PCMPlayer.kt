/*
 * Plays raw 16-bit mono PCM at 16000 Hz through a background PlayThread that owns a streaming
 * AudioTrack. writeAudio queues AudioData, and the thread writes each buffer to the track and
 * reports that buffer's session to the registered callback. startPlay must run before writeAudio,
 * because with no thread a write is only logged. destroy, or another startPlay, ends the current
 * thread, and that thread then releases its track.
 */
package com.fenrorex.universal.player

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack

import com.fenrorex.logger.Logger

import java.util.concurrent.ConcurrentLinkedQueue

/**
 * <pre>
 *     desc   : 用于播放PCM数据的播放器实现
 * </pre>
 */
class PCMPlayer : IPlayer {

    /**
     * At these settings one second of audio is 16000 samples of 2 bytes each, so a 3200-byte
     * buffer lasts 100 ms.
     */
    private val pcmFormat = AudioFormat.ENCODING_PCM_16BIT
    private val pcmChannel = AudioFormat.CHANNEL_CONFIGURATION_MONO
    private val pcmSampleRate = 16000

    fun getPLAYER_PCM_FORMAT(): Int {
        return pcmFormat
    }

    fun getPLAYER_PCM_CHANNEL(): Int {
        return pcmChannel
    }

    fun getPLAYER_PCM_SAMPLE_RATE(): Int {
        return pcmSampleRate
    }

    private var playThread: PlayThread? = null

    private var playerCallback: IPlayerCallback? = null

    override fun startPlay() {
        // Any previous thread is stopped before a new one starts; it releases its AudioTrack as it
        // exits.
        playThread?.release()
        playThread = PlayThread()
        playThread?.start()
    }

    override fun writeAudio(data: AudioData) {
        // putAudio returns Unit, so the warning is logged only when no thread exists, that is
        // before startPlay or after destroy.
        playThread?.putAudio(data) ?: Logger.w("pcm play, write audio failure, player no init.")
    }

    override fun stopPlay() {
        // Drops the queued buffers and stops the track but keeps the thread alive, so later writes
        // play again.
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
        this.playerCallback = callback
    }

    private inner class PlayThread : Thread() {
        @Volatile
        private var running = true
        private val lock = Object()
        private val audioQueue: ConcurrentLinkedQueue<AudioData> = ConcurrentLinkedQueue()
        @Volatile
        private var audioTrack: AudioTrack? = null

        @SuppressLint("SwitchIntDef")
        override fun run() {
            super.run()
            initAudioTrack()
            while (running) {
                val ad = pollAudio()
                if (ad != null) {
                    // Zero-length buffers are skipped without touching the track or the callback.
                    if (1 > ad.audio.size || Int.MAX_VALUE < ad.audio.size) {
                    } else {
                        // An initialised track keeps its state, so play() and onPlayerStarted run
                        // before every buffer; this also restarts a track stopped by clean().
                        if (audioTrack?.state == AudioTrack.STATE_NO_STATIC_DATA || audioTrack?.state == AudioTrack.STATE_INITIALIZED) {
                            audioTrack?.play()
                            playerCallback?.onPlayerStarted(ad.session)
                        }
                        audioTrack?.write(ad.audio, 0, ad.audio.size)
                        // In stream mode write blocks until the bytes are queued in the track, so
                        // this fires once the buffer is handed over, not once it has been heard;
                        // both callbacks run on this thread.
                        playerCallback?.onPlayerFinished(ad.session)
                    }
                } else {
                    waitForData()
                }
            }
            // Reached only after release clears running, so the track is released on the same
            // thread that created it.
            audioTrack?.release()
            audioTrack = null
        }

        private fun initAudioTrack() {
            val minBuffSize = AudioTrack.getMinBufferSize(
                getPLAYER_PCM_SAMPLE_RATE(),
                getPLAYER_PCM_CHANNEL(),
                getPLAYER_PCM_FORMAT()
            )
            audioTrack = AudioTrack(
                AudioManager.STREAM_MUSIC,
                getPLAYER_PCM_SAMPLE_RATE(),
                getPLAYER_PCM_CHANNEL(),
                getPLAYER_PCM_FORMAT(),
                minBuffSize,
                AudioTrack.MODE_STREAM
            )
            when (audioTrack!!.state) {
                AudioTrack.STATE_INITIALIZED -> audioTrack!!.play()
            }
        }

        private fun waitForData() {
            synchronized(lock) {
                try {
                    // The timed wait limits how long the loop sleeps if a notify is missed; an
                    // interrupt is printed and the loop carries on.
                    if (audioQueue.isEmpty()) lock.wait(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        private fun pollAudio(): AudioData? {
            val size = audioQueue.size
            return if (1 > size || Int.MAX_VALUE < size) {
                waitForData()
                null
            } else {
                audioQueue.poll()
            }
        }

        fun putAudio(audio: AudioData) {
            if (running) {
                audioQueue.add(audio)
                synchronized(lock) {
                    lock.notify()
                }
            }
        }

        fun clean() {
            try {
                audioQueue.clear()
                audioTrack?.stop()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        fun release() {
            // running is cleared before the thread is woken, so the loop sees false and exits
            // instead of waiting again; the caller does not join the thread.
            running = false
            try {
                clean()
                synchronized(lock) {
                    lock.notify()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
    }
}
