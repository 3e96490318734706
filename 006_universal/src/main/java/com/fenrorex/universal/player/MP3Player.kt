/*
 * Plays MP3 clips that arrive as in-memory byte arrays, one at a time, on a background thread.
 * writeAudio queues each AudioData on the current PlayerThread. That thread's loop saves the bytes
 * to a numbered cache file through FileRecord and hands the path and session to a MyPlayer. The
 * busy flag and the lock object pace the loop: it sleeps on lock for up to 3 seconds while a clip
 * plays or the queue is empty, and the player callbacks, putAudio and clean wake it. startPlay and
 * destroy release the existing thread, while stopPlay and cleanPlay only empty the queue and stop
 * the current clip.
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
 * mp3播放器
 */
class MP3Player(private val context: Context): IPlayer {

    /** 回调 **/
    private var callback: IPlayerCallback ?= null
    /** 播放线程 **/
    private var playerThread: PlayerThread ?= null

    override fun startPlay() {
        // The previous thread is released first, so only the newest PlayerThread consumes audio;
        // clips still queued on the old one are dropped.
        playerThread?.release()
        playerThread = PlayerThread().also {
            it.start()
        }
    }

    override fun writeAudio(data: AudioData) {
        if (playerThread != null) {
            // Audio written before startPlay or after destroy is discarded with a warning.
            playerThread?.putAudio(data)
        } else {
            Logger.w("mp3 play, write audio failure, player no init.")
        }
    }

    override fun stopPlay() {
        // stopPlay and cleanPlay behave identically: the thread stays alive and will play clips
        // written afterwards.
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

    /**
     * 播放器线程处理
     */
    private inner class PlayerThread: Thread() {

        private var player: MyPlayer ?= null
        //播放锁
        private val lock = java.lang.Object()
        /**
         * playerLock pairs the start in run with the release in release, so a clip is never
         * started on a player that release has already freed.
         */
        private val playerLock = java.lang.Object()
        private val busy = AtomicBoolean(false)
        private val audioQueue = ConcurrentLinkedQueue<AudioData>()
        //应用线程
        @Volatile private var running = true
        //播放会话ID
        private var session = 0
        //自增变量（用于文件命名）
        private val fileIndex = AtomicInteger(0)

        override fun run() {
            super.run()
            //清楚缓存文件
            clearCache()
            // The loop ends only when release clears running; interrupts are caught in
            // waitForSignal and do not stop it.
            while (running) {
                // Despite its name, notBusy holds the busy flag: it is true while a clip is
                // playing, and the thread then waits for a callback or the 3-second timeout.
                val notBusy = busy.get()
                if (notBusy) {
                    waitForSignal()
                } else {
                    if (!notBusy) {
                        val audio = nextAudio()
                        if (audio != null) {
                            val length = audio.audio.size
                            if (1 <= length && Int.MAX_VALUE >= length) {
                                session = audio.session
                                // Each clip goes to a new cache file; if saving fails the clip is
                                // skipped and the loop moves on.
                                val path = saveToCache(audio.audio)
                                if (path != null) {
                                    // Playback is asynchronous; busy is set before starting so a
                                    // second clip waits until the first has finished.
                                    synchronized(playerLock) {
                                        // Re-checking running under playerLock keeps playback from
                                        // starting once release has begun tearing down.
                                        if (running) {
                                            busy.set(true)
                                            obtainPlayer().start(path, session)
                                        }
                                    }
                                }
                            } else {
                                Logger.w("mp3 play, invalid audio, length = $length")
                            }
                        }
                    }
                }
            }
        }

        /** 获取播放器 **/
        private fun obtainPlayer(): MyPlayer {
            // The player and its callback are created once per thread and reused for every clip.
            if (player == null) {
                player = MyPlayer()
                player?.callback = object : IMediaPlayerCallback {

                    override fun onFinish(session: Int) {
                        busy.set(false)
                        //通知播放片段结束
                        callback?.onPlayerFinished(session)
                        // stopPlayer calls stop only if the player still reports isPlaying.
                        stopPlayer(player)
                        synchronized(lock) {
                            // Wakes run so the next queued clip starts without waiting for the
                            // 3-second timeout.
                            lock.notify()
                        }
                    }

                    override fun onError(session: Int, error: Int) {
                        busy.set(false)
                        callback?.onPlayerFailure(session, error)
                        // On error the outer callback gets both a failure event and a finished
                        // event for the same session.
                        callback?.onPlayerFinished(session)
                        stopPlayer(player)
                        synchronized(lock) {
                            lock.notify()
                        }
                    }

                    override fun onStart(session: Int) {
                        busy.set(true)
                        callback?.onPlayerStarted(session)
                    }

                    override fun onStop(session: Int) {
                        // onStop clears busy but does not notify, so the loop resumes at the
                        // latest when its current 3-second wait times out.
                        busy.set(false)
                    }

                }
            }
            return player!!
        }

        /** 线程同步等待 **/
        private fun waitForSignal() {
            synchronized(lock) {
                try {
                    // The 3-second timeout bounds how long the loop sleeps if no notify arrives.
                    lock.wait(3000L)
                } catch (e: InterruptedException) {
                    e.printStackTrace()
                }
            }
        }

        /** 取出队列中的下一段音频数据 **/
        private fun nextAudio(): AudioData? {
            val size = audioQueue.size
            // With an empty queue the caller waits here for up to 3 seconds and gets null, so run
            // polls again on its next iteration.
            return if (1 <= size && Int.MAX_VALUE >= size) audioQueue.poll() else {
                waitForSignal()
                null
            }
        }

        /** 添加音频片段到队列 **/
        fun putAudio(audio: AudioData) {
            // After release, new clips are ignored rather than queued.
            if (running) {
                audioQueue.add(audio)
                synchronized(lock) {
                    lock.notify()
                }
            }
        }

        /** 清理队列 **/
        fun clean() {
            // Clearing busy and notifying lets run continue at once; because the queue was just
            // emptied, it then waits for new audio.
            busy.set(false)
            audioQueue.clear()
            stopPlayer(player)
            synchronized(lock) { lock.notify() }
        }

        /** 停止播放器 **/
        private fun stopPlayer(player: MyPlayer?) {
            try {
                if (player != null && player.isPlaying) {
                    player.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /** 销毁线程 **/
        fun release() {
            // running is cleared first so putAudio rejects new clips and run exits after its
            // current wait.
            running = false
            //清空正在播放队列
            clean()
            //清理播放器
            try {
                synchronized(playerLock) {
                    // Held under playerLock so this release cannot interleave with
                    // obtainPlayer().start in run.
                    player?.release()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger.w("mp3 player destroy")
        }

        /** 音频数据存入 **/
        private fun saveToCache(data: ByteArray): String? {
            //设置缓存路径： cache/mp3/player/797.mp3
            val path = "" + Constant.PATH_PLAYER_MP3_CACHE + "" + fileIndex.incrementAndGet() + ".mp3"
            //创建缓存文件
            val file = FileRecord.build(context, FileRecord.TYPE_STREAM)
                .absolutePath(path)
                .checkSpace(false)
            // COVER replaces any leftover file of the same name. start can still fail with 2009
            // when free space is low, because its directory check ignores checkSpace(false).
            if (file.start(FileRecord.MODE.COVER) == 0) {
                file.write(data)
                // destroy right after writing closes the file and unregisters the receiver that
                // each FileRecord registers on construction.
                file.destroy()
            } else {
                return null
            }
            return path
        }

        /** 清理缓存文件夹 **/
        private fun clearCache() {
            //删除全部缓存文件
            val fileCache = File(Constant.PATH_PLAYER_MP3_CACHE)
            // Cache files are not removed after playback; they are deleted here, when the next
            // PlayerThread starts.
            if (fileCache.exists()) {
                val files = fileCache.listFiles()
                if (files != null) {
                    for (file in files) {
                        if (file.exists()) {
                            file.delete()
                        }
                    }
                }
            }
        }

    }

}
