/*
 * Plays MP3 clips one at a time on a background thread. writeAudio queues each clip in
 * PlayerThread. The thread writes the clip to a numbered file in the cache folder and starts
 * MyPlayer on that file. While the playing flag is set, the thread waits on a lock. The finish and
 * error callbacks clear the flag and notify the lock, so the thread takes the next clip. stopPlay
 * and cleanPlay drop the queued clips and stop the current playback but keep the thread running.
 * startPlay releases any old thread and starts a new one, and destroy releases the thread and
 * drops it.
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

/**
 * Mp3 播放器
 */
class MP3Player(private val context: Context) : IPlayer {

    private var playerThread: PlayerThread? = null
    private var callback: IPlayerCallback? = null

    /**
     * 开始播放
     */
    override fun startPlay() {
        // The old thread is released first so that its loop ends and its player is freed before
        // the replacement starts.
        playerThread?.release()
        playerThread = PlayerThread()
        playerThread!!.start()
    }

    /**
     * 写入音频
     */
    override fun writeAudio(data: AudioData) {
        // The reference is null before startPlay and after destroy, so in those states clips are
        // logged and discarded.
        if (null != playerThread) {
            playerThread!!.putAudio(data)
        } else {
            Logger.w("mp3 play, write audio failure, player no init.")
        }
    }

    /**
     * 停止播放
     */
    override fun stopPlay() {
        // Only the queue and the current playback are cleared, so clips written afterwards still
        // play on the same thread.
        playerThread?.clean()
    }

    /**
     * 清除缓存
     */
    override fun cleanPlay() {
        playerThread?.clean()
    }

    /**
     * 销毁资源
     */
    override fun destroy() {
        playerThread?.release()
        playerThread = null
        Logger.w("destroy mp3 player")
    }

    override fun callback(callback: IPlayerCallback) {
        this.callback = callback
    }

    /**
     * MP3 播放线程
     */
    private inner class PlayerThread : Thread() {

        /** 运行标志 */
        @Volatile
        private var running: Boolean = true
        /** 播放标志 */
        private val playing = AtomicBoolean(false)
        /** 音频数据 */
        private val datas = ConcurrentLinkedQueue<AudioData>()
        /** 线程等待锁 */
        private val lock = Object()
        /** 播放器锁 */
        private val playerLock = Object()
        /** 音频文件计数器 */
        private val fileCount = AtomicInteger(0)
        /** 播放器 */
        private var player: MyPlayer? = null
        /** 当前会话 */
        private var session = 0

        override fun run() {
            super.run()
            // Files left in the cache folder are deleted before any new clip is saved there.
            clearCache()
            while (running) {
                //判断是否正在播放
                when (playing.get()) {
                    // While a clip is playing, the loop blocks for up to 3 s or until it is
                    // notified, then checks the flag again.
                    true -> waitForAudio()
                    false -> {
                        // 取出音频数据
                        val audio = takeAudio()
                        if (null != audio) {
                            val length = audio.audio.size
                            // Empty clips are rejected here, so only clips with at least one byte
                            // are saved and played.
                            if (1 <= length && Integer.MAX_VALUE >= length) {
                                session = audio.session
                                //保存音频
                                val path = saveAudioFile(audio.audio)
                                //播放
                                if (null != path) {
                                    // release calls player.release under this same lock after
                                    // clearing running, so checking running here prevents starting
                                    // a player that has already been released.
                                    synchronized(playerLock) {
                                        if (running) {
                                            getPlayer().start(path, session)
                                        }
                                    }
                                }
                            } else {
                                Logger.w("mp3 play, invalid audio, length = 0")
                            }
                        }
                    }
                }
            }
        }

        /**
         * 获取播放器
         */
        private fun getPlayer(): MyPlayer {
            if (null == player) {
                player = MyPlayer()
                player?.setCallback(object : IMediaPlayerCallback {
                    override fun onStart(session: Int) {
                        playing.set(true)
                        callback?.onPlayerStarted(session)
                    }

                    // An error is reported as a failure followed by a finish, so the listener
                    // receives onPlayerFinished for both outcomes.
                    override fun onError(session: Int, state: Int) {
                        playing.set(false)
                        callback?.onPlayerFailure(session, state)
                        callback?.onPlayerFinished(session)
                        stopPlayer(player)
                        // 唤醒播放线程
                        synchronized(lock) {
                            lock.notify()
                        }
                    }

                    // Only the flag is cleared here, with no notify, so the loop resumes on the 3
                    // s timeout or on the next putAudio or clean.
                    override fun onStop(session: Int) {
                        playing.set(false)
                    }

                    override fun onFinish(session: Int) {
                        playing.set(false)
                        callback?.onPlayerFinished(session)
                        stopPlayer(player)
                        // 唤醒播放线程
                        synchronized(lock) {
                            lock.notify()
                        }
                    }
                })
            }
            return player!!
        }

        /** 等待音频数据 */
        private fun waitForAudio() {
            synchronized(lock) {
                try {
                    // The timeout bounds the wait when a notify arrives before the thread has
                    // started waiting.
                    lock.wait(3000)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        /**
         * 取出音频数据
         */
        private fun takeAudio(): AudioData? {
            // If the queue is empty, the thread waits and returns null, so the run loop checks
            // running and playing again before polling.
            val size = datas.size
            return if (1 <= size && Integer.MAX_VALUE >= size) {
                datas.poll()
            } else {
                waitForAudio()
                null
            }
        }

        /**
         * 放入音频数据
         */
        fun putAudio(data: AudioData) {
            // Once release has cleared running, new clips are dropped instead of queued.
            if (running) {
                datas.add(data)
                synchronized(lock) { lock.notify() }
            }
        }

        /**
         * 清除数据
         */
        fun clean() {
            // 播放标志
            playing.set(false)
            // 音频数据
            datas.clear()
            // 停止播放
            stopPlayer(player)
            // 唤醒播放线程
            synchronized(lock) {
                lock.notify()
            }
        }

        /**
         * 停止播放
         */
        private fun stopPlayer(player: MyPlayer?) {
            try {
                if (null != player && player.isPlaying) {
                    player.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * 释放资源
         */
        fun release() {
            // running is cleared before clean, so the notify in clean wakes the loop and the loop
            // then exits.
            running = false
            clean()
            //释放播放器
            try {
                synchronized(playerLock) {
                    player?.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            Logger.w("mp3 player destroy")
        }

        /**
         * 音频文件写入
         */
        private fun saveAudioFile(data: ByteArray): String? {
            // Each clip gets a new numbered file, for example the third clip becomes 3.mp3 in the
            // cache folder; the counter starts at 0 for each thread.
            val path = Constant.PATH_PLAYER_MP3_CACHE + "/" + fileCount.incrementAndGet() + ".mp3"
            val record = FileRecord.build(context, FileRecord.TYPE_STREAM)
                    .absolutePath(path)
                    .checkSpace(false)
            // Any result other than 0 from start yields null, and the run loop skips that clip
            // without playing it.
            return when (record.start(FileRecord.MODE.COVER)) {
                0 -> {
                    record.write(data)
                    record.destroy()
                    path
                }
                else -> null
            }
        }

        /**
         * 清除缓存
         */
        private fun clearCache() {
            val dir = File(Constant.PATH_PLAYER_MP3_CACHE)
            if (dir.exists()) {
                // listFiles returns null when the path cannot be listed. Only the folder's direct
                // entries are deleted.
                dir.listFiles()?.forEach {
                    if (it.exists()) {
                        it.delete()
                    }
                }
            }
        }
    }
}
