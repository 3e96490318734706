/*
 * Plays raw 16-bit mono PCM at 16 kHz by handing chunks to a background thread that streams them
 * into an AudioTrack. startPlay replaces any existing thread, and writeAudio adds chunks to that
 * thread's unbounded queue. The thread polls the queue, waits on a shared lock while it is empty,
 * and is woken by each new chunk. stopPlay and cleanPlay drop queued chunks and stop the track but
 * leave the thread running, while destroy ends the thread, which then frees its track.
 */
package com.fenrorex.universal.player

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import com.fenrorex.logger.Logger
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * pcm sound stream player.
 *
 */
internal class PCMPlayer: IPlayer {

    private var callback: IPlayerCallback? = null //应用层监听
    private var playThread: PlayThread? = null  //播放线程

    /**
     * PCM数据格式
     */
    val PLAYER_PCM_FORMAT = AudioFormat.ENCODING_PCM_16BIT

    /**
     * PCM声道
     */
    val PLAYER_PCM_CHANNEL = AudioFormat.CHANNEL_CONFIGURATION_MONO

    /**
     * PCM采样率16k
     */
    val PLAYER_PCM_SAMPLE_RATE = 16000

    /**
     * Any previous thread is released first; its AudioTrack is closed when that thread exits.
     */
    override fun startPlay() {
        playThread?.release()
        playThread = PlayThread()
        playThread?.start()
    }

    override fun writeAudio(data: AudioData) {
        // Without a started thread the chunk is dropped and only a warning is logged.
        playThread?.putAudio(data) ?: Logger.w("pcm play, write audio failure, player no init.")
    }

    /**
     * The thread stays alive, so the next written chunk restarts the track through the state check
     * in run.
     */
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

    private inner class PlayThread : Thread() {

        @Volatile private var running = true

        private val lock = java.lang.Object()

        private val audioQueue = ConcurrentLinkedQueue<AudioData>()//线程安全 ，无界线程安全队列

        @Volatile private var audioTrack: AudioTrack? = null

        override fun run() {
            super.run()
            initAudioTrack()
            while (running) {
                //如果数据为空，则等待
                pollAudio()?.run {
                    if (audio.isEmpty() || Int.MAX_VALUE < audio.size) {
                        return@run
                    }
                    val state = audioTrack?.state
                    // A track that initialized keeps this state across stop and play, so play()
                    // and onPlayerStarted run for every chunk, which also restarts playback after
                    // clean stopped it.
                    if (state == AudioTrack.STATE_INITIALIZED || state == AudioTrack.STATE_NO_STATIC_DATA) {
                        audioTrack?.play()
                        callback?.onPlayerStarted(session)
                    }
                    audioTrack?.write(audio, 0, audio.size)
                    // Reported once write returns, so each chunk of a session triggers its own
                    // start and finish events.
                    callback?.onPlayerFinished(session)
                } ?: waitForData()
            }
            try {
                audioTrack?.release()
                audioTrack = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Uses the smallest buffer the platform allows for 16 kHz mono 16-bit and starts playback
         * at once if the track initialized.
         */
        private fun initAudioTrack() {
            // 缓冲区大小
            val bufferSize = AudioTrack.getMinBufferSize(PLAYER_PCM_SAMPLE_RATE, PLAYER_PCM_CHANNEL, PLAYER_PCM_FORMAT)

            audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, PLAYER_PCM_SAMPLE_RATE, PLAYER_PCM_CHANNEL,
                    PLAYER_PCM_FORMAT, bufferSize, AudioTrack.MODE_STREAM)

            when (audioTrack!!.state) {
                AudioTrack.STATE_INITIALIZED -> audioTrack!!.play()
            }
        }

        private fun waitForData() {
            synchronized(lock) {
                try {
                    // The emptiness check runs under the lock that putAudio notifies on, and the
                    // one-second timeout bounds any wait whose notify was missed.
                    if (audioQueue.isEmpty()) lock.wait(1000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        private fun pollAudio(): AudioData? {
            val bufferSize = audioQueue.size
            // Empty queue: waits here, then returns what arrived or null, and run then waits again
            // through waitForData.
            if (bufferSize < 1 || Int.MAX_VALUE < bufferSize) {
                waitForData()
                return audioQueue.poll()
            }
            return audioQueue.poll()
        }

        fun putAudio(audio: AudioData) {
            if (running) {
                // The chunk is added before the notify, so a woken thread finds it; chunks
                // arriving after release are discarded.
                audioQueue.add(audio)
                synchronized(lock) {
                    lock.notify()
                }
            }
        }

        fun clean() {
            try {
                audioQueue.clear()
                if (audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack?.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * Clearing running and then notifying lets run leave its loop without waiting out the
         * timeout, and then release the track.
         */
        fun release() {
            running = false
            try {
                this.clean()
                synchronized(lock) {
                    lock.notify()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

}
