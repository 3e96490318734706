/*
 * Plays queued MP3 chunks one at a time. writeAudio passes each AudioData to a background
 * PlayerThread, which saves the chunk to a numbered cache file and plays it through one reused
 * MyPlayer. The thread either waits while a file plays or polls the queue; the player's finish and
 * error callbacks clear the playing flag and notify the lock so the next chunk starts. startPlay
 * must come before writeAudio, because writes with no thread are only logged.
 */
package com.fenrorex.universal.player

import android.content.Context
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Constant
import com.fenrorex.universal.file.FileRecord
import com.fenrorex.universal.player.ijk.IMediaPlayerCallback
import com.fenrorex.universal.player.ijk.MyPlayer
import java.io.File
import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

class MP3Player(private val context: Context) : IPlayer {

    private var callback: IPlayerCallback? = null

    private var playerThread: PlayerThread? = null

    /**
     * Releasing the old thread also clears its queue, so audio that has not played yet is dropped.
     */
    override fun startPlay() {
        playerThread?.release()
        playerThread = PlayerThread()
        playerThread?.start()
    }

    override fun writeAudio(data: AudioData) {
        if (playerThread != null) {
            playerThread?.putAudio(data)
        } else {
            Logger.w("mp3 play, write audio failure, player no init.")
        }
    }

    /**
     * Same as cleanPlay: queued audio is dropped and the current file stopped, but the thread
     * keeps running.
     */
    override fun stopPlay() {
        playerThread?.clean()
    }

    override fun cleanPlay() {
        playerThread?.clean()
    }

    override fun destroy() {
        playerThread?.release()
        playerThread = null
        Logger.w("destroy mp3 player")
    }

    override fun callback(callback: IPlayerCallback) {
        this.callback = callback
    }

    private inner class PlayerThread : Thread() {

        /**
         * While true, the run loop only waits; it is set before a file starts and cleared by
         * onStop, onFinish, onError or clean.
         */
        private val playing = AtomicBoolean(false)
        /**
         * Gives each cached chunk a new name: the first is 1.mp3 under the cache path, the second
         * 2.mp3.
         */
        private val fileCounter = AtomicInteger(0)

        private var currentSession: Int = 0
        private val audioQueue: ConcurrentLinkedQueue<AudioData> = ConcurrentLinkedQueue()

        @Volatile
        private var running = true

        private var player: MyPlayer? = null
        /**
         * lock wakes the run loop through wait and notify. playerLock orders starting a file
         * against release: release clears running before taking it, so a start that enters
         * afterwards sees running false and does nothing.
         */
        private val lock = java.lang.Object()
        private val playerLock = java.lang.Object()

        override fun run() {
            super.run()
            // Deletes cache files left from earlier threads before any new chunk is written.
            clearCache()
            while (running) {
                // Each wait lasts up to 3000 ms and ends early on a notify from finish, error,
                // clean or putAudio.
                if (playing.get()) {
                    waitForData()
                } else {
                    val audio = pollAudio() ?: continue
                    val length = audio.audio.size
                    // An array size is an Int, so only an empty chunk fails this check.
                    if (1 > length || Integer.MAX_VALUE < length) {
                        Logger.w("mp3 play, invalid audio, length = 0")
                        continue
                    }
                    currentSession = audio.session
                    val path = saveAudioToCache(audio.audio)
                    // If saving fails, the chunk is skipped and the loop goes on to the next one.
                    if (null != path) {
                        synchronized(playerLock) {
                            if (running) {
                                // Set before start so the next pass waits instead of polling
                                // another chunk.
                                playing.set(true)
                                getOrCreatePlayer().start(path, currentSession)
                            }
                        }
                    }
                }
            }
        }

        /**
         * One MyPlayer serves the whole thread; its callbacks read the outer callback field each
         * time they fire.
         */
        private fun getOrCreatePlayer(): MyPlayer {
            if (null == player) {
                player = MyPlayer()
                player?.setCallback(object : IMediaPlayerCallback {
                    override fun onStart(session: Int) {
                        playing.set(true)
                        callback?.onPlayerStarted(session)
                    }

                    override fun onStop(session: Int) {
                        playing.set(false)
                    }

                    // The notify wakes the waiting loop, so the next chunk is polled without
                    // waiting out the 3 s timeout.
                    override fun onFinish(session: Int) {
                        playing.set(false)
                        callback?.onPlayerFinished(session)
                        stopPlayer(player)
                        synchronized(lock) {
                            lock.notify()
                        }
                    }

                    // Listeners get both failure and finished for a chunk that fails.
                    override fun onError(session: Int, state: Int) {
                        playing.set(false)
                        callback?.onPlayerFailure(session, state)
                        callback?.onPlayerFinished(session)
                        stopPlayer(player)
                        synchronized(lock) {
                            lock.notify()
                        }
                    }
                })
            }
            return player!!
        }

        private fun waitForData() {
            synchronized(lock) {
                try {
                    lock.wait(3000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * When the queue is empty, this waits once and returns null so run rechecks running.
         */
        private fun pollAudio(): AudioData? {
            val size = audioQueue.size
            if (1 > size || Integer.MAX_VALUE < size) {
                waitForData()
                return null
            }
            return audioQueue.poll()
        }

        /**
         * Chunks that arrive after release has cleared running are dropped.
         */
        fun putAudio(audio: AudioData) {
            if (running) {
                audioQueue.add(audio)
                synchronized(lock) {
                    lock.notify()
                }
            }
        }

        /**
         * Clearing playing and notifying sends the loop straight back to polling.
         */
        fun clean() {
            playing.set(false)
            audioQueue.clear()
            stopPlayer(player)
            synchronized(lock) {
                lock.notify()
            }
        }

        /**
         * Stops only a player that reports it is playing; any exception is swallowed.
         */
        private fun stopPlayer(player: MyPlayer?) {
            try {
                if (player?.isPlaying() == true) {
                    player.stop()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        /**
         * running is cleared first, so the run loop exits and no new file starts while the player
         * is released.
         */
        fun release() {
            running = false
            clean()
            try {
                synchronized(playerLock) {
                    player?.release()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            Logger.w("mp3 player destroy")
        }

        /**
         * Writes the chunk with FileRecord in MODE.COVER and without the space check; only a start
         * result of 0 counts as success, and any other result returns null.
         */
        private fun saveAudioToCache(audio: ByteArray): String? {
            val path = Constant.PATH_PLAYER_MP3_CACHE + fileCounter.incrementAndGet() + ".mp3"
            val fileRecord = FileRecord.build(context,
                    FileRecord.TYPE_STREAM)
                    .absolutePath(path)
                    .checkSpace(false)
            return when (fileRecord.start(FileRecord.MODE.COVER)) {
                0 -> {
                    fileRecord.write(audio)
                    fileRecord.destroy()
                    path
                }
                else -> null
            }
        }

        /**
         * Removes only the entries directly inside the cache directory; listFiles gives null when
         * the path is not a directory.
         */
        private fun clearCache() {
            val file = File(Constant.PATH_PLAYER_MP3_CACHE)
            if (file.exists()) {
                val files = file.listFiles()
                if (files != null) {
                    for (i in files) {
                        if (i.exists()) {
                            i.delete()
                        }
                    }
                }
            }
        }
    }
}
