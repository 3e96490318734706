/*
 * Plays audio in two ways. playByFile decodes a local file on a worker thread: MediaExtractor
 * pulls samples, MediaCodec decodes them, and the PCM is written into a streaming AudioTrack.
 * playByUri hands a Uri to AndroidPlayer and forwards its start, finish and error events. Both
 * paths report through callback with the session id stored by the last play call, and playByFile
 * interrupts and joins any previous worker before starting a new one. stopPlay tears down the
 * worker and then the Uri player, and the worker frees its codec, track and extractor on its own
 * thread.
 */
package com.fenrorex.universal.player

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.fenrorex.logger.Logger
import com.fenrorex.universal.common.Error
import com.fenrorex.universal.player.ijk.AndroidPlayer
import com.fenrorex.universal.player.ijk.IMediaPlayerCallback
import java.nio.ByteBuffer

/**
 * aac data play
 */
internal class OldPlayer {

    /**
     * Invoked from the worker thread during file playback.
     */
    var callback: IPlayerCallback? = null
    private var sessionId = 0
    private var player: AndroidPlayer? = null
    /**
     * Set to true by a worker only after its decoder opened; cleared by that worker's release or
     * by stopPlay.
     */
    @Volatile
    var isPlaying = false
    /**
     * Single decode worker per playback; playByFile stops the previous worker before replacing
     * the reference.
     */
    private var decodeThread: Worket? = null  //decode thread

    /**
     * A 100 ms pause used by the worker's release before it stops the codec; an interrupt cuts it
     * short and is only logged.
     */
    private fun sleepBriefly() {
        try {
            Thread.sleep(100)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
    }

    /**
     * Interrupts the worker, which decodeLoop checks on every pass, then waits until it has
     * released everything. The join is skipped when the caller is the worker itself, because a
     * thread waiting for its own end would never return, and a worker that has already finished is
     * joined at once.
     */
    private fun stopDecodeThread() {
        val worker = decodeThread ?: return
        worker.interrupt()
        if (worker !== Thread.currentThread()) {
            try {
                worker.join()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * The old worker has fully finished before sessionId changes, so its last events still carry
     * the old id.
     */
    fun playByFile(session: Int, filePath: String) {
        stopDecodeThread()
        sessionId = session
        decodeThread = Worket(filePath)
        decodeThread?.start()
    }

    /**
     * Replaces only the Uri player and leaves a running file worker alone; onStop from
     * AndroidPlayer is not forwarded.
     */
    fun playByUri(context: Context, session: Int, uri: Uri) {
        sessionId = session
        try {
            player?.stop()
            player?.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            player = AndroidPlayer()
            player?.setCallback(object : IMediaPlayerCallback {
                override fun onStart(session: Int) {
                    callback?.onPlayerStarted(session)
                }

                override fun onStop(session: Int) {
                }

                override fun onFinish(session: Int) {
                    callback?.onPlayerFinished(session)
                }

                override fun onError(session: Int, code: Int) {
                    callback?.onPlayerFailure(session, code)
                }
            })
            player?.start(context, uri, sessionId)
        } catch (e: Exception){
            e.printStackTrace()
        }
    }

    /**
     * Each teardown step has its own try, so a failure while stopping the worker still lets the
     * Uri player be released.
     */
    fun stopPlay() {
        isPlaying = false
        try {
            // The worker is asked to leave decodeLoop and releases its own resources; this waits
            // for it to finish.
            stopDecodeThread()
            Logger.i("destroy player decode")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            player?.stop()
            player?.release()
            player = null
            Logger.i("destroy aac player")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * AAC解码线程
     */
    private inner class Worket(private val filePath: String) : Thread() {
        private val mimeType = "audio/mp4a-latm"
        private var extractor: MediaExtractor? = null
        private var audioTrack: AudioTrack? = null
        private var codec: MediaCodec? = null
        private var running = false
        /**
         * release runs whether or not the decoder opened, so a partly built extractor or track
         * from a failed openDecoder is still freed, and onPlayerStarted fires only after a
         * successful open.
         */
        override fun run() {
            super.run()
            running = openDecoder()
            isPlaying = running
            if (running) {
                callback?.onPlayerStarted(sessionId)
                decodeLoop() //解码
            }
            release()     //释放资源
        }

        /***
         * 打开解码器
         * @return  是否解码器打开成功
         */
        private fun openDecoder(): Boolean {
            // Any exception in these steps, such as an unreadable path in setDataSource or an
            // unsupported mime in createDecoderByType, reports ERR_AUDIO_DECODE_EXCEPTION and
            // returns false, leaving cleanup to release.
            var success = false //是否打开成功
            try {
                val extractor = MediaExtractor()    //获取媒体提取器
                this.extractor = extractor
                Logger.i("play file path : $filePath")
                extractor.setDataSource(filePath)
                var format: MediaFormat? = null //媒体格式化器
                val mime: String? //媒体类型
                //为MediaExtrator配置需要解析的文件并获取解析出的音频轨道
                //format 包含了音频的信息
                for (i in 0 until extractor.trackCount) {
                    // The first track whose mime starts with "audio/" is chosen; in a file with
                    // video as track 0 and audio as track 1, index 1 is selected.
                    val trackFormat = extractor.getTrackFormat(i)    //获取音频信息
                    val trackMime = trackFormat.getString(MediaFormat.KEY_MIME)
                    //寻找到第一条字符串包含"audio/"的信息
                    if (trackMime?.startsWith("audio/") == true){
                        //选择该audio track数据源
                        extractor.selectTrack(i)
                        format = trackFormat
                        break
                    }
                }

                //防止空指针异常
                if (format == null) {
                    // With no audio track found, decoding is attempted as 16 kHz mono AAC-LC at
                    // 128 kbps under the fixed mime type.
                    format = MediaFormat.createAudioFormat(mimeType, 16000, 1)
                    format.setInteger(MediaFormat.KEY_BIT_RATE, 128000)
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE,
                            MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                    mime = mimeType
                } else {
                    mime = format.getString(MediaFormat.KEY_MIME)
                }
                //获取PCM最小所需的缓冲区大小
                val sampleRate = format!!.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                // Only a count of exactly 1 gives mono; 2 or more channels all map to stereo
                // output.
                val channelConfig = if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1)
                    AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
                val minSize = AudioTrack.getMinBufferSize(sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT)
                // Output is 16-bit PCM with the stream's sample rate and channel layout.
                audioTrack = AudioTrack(AudioManager.STREAM_MUSIC, sampleRate,
                        channelConfig,
                        AudioFormat.ENCODING_PCM_16BIT,
                        minSize,
                        AudioTrack.MODE_STREAM)
                // The track is already playing before the codec starts, so decoded PCM is heard as
                // soon as it is written.
                audioTrack?.play()//开始播放
                codec = MediaCodec.createDecoderByType(mime!!)//创建一个解码器

                //配置解码器在解码时的相应参数
                codec?.configure(format, null, null, 0)//传入一个surface作为第二个参数，那么codec将会将解码的视频数据直接输出到Surface中
                codec?.start()
                success = true
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onPlayerFailure(sessionId, Error.ERR_AUDIO_DECODE_EXCEPTION)
            }
            return success
        }

        /***
         * 解码音频
         */
        private fun decodeLoop() {
            // The arrays are fetched once and indexed by the ids that dequeue returns; only the
            // output array is refreshed, on INFO_OUTPUT_BUFFERS_CHANGED.
            var codecInputBuffers: Array<ByteBuffer>? = codec?.inputBuffers
            var codecOutputBuffers: Array<ByteBuffer>? = codec?.outputBuffers
            // start decoding
            val kTimeOutUs: Long = 10000
            val info = MediaCodec.BufferInfo()
            var sawInputEOS = false
            var sawOutputEOS = false
            try {
                while (!sawOutputEOS && !isInterrupted) {
                    if (!sawInputEOS) {
                        // A missing codec yields -1, so this pass feeds no input, just as when the
                        // codec has no free buffer.
                        val inputBufferId = codec?.dequeueInputBuffer(kTimeOutUs) ?: -1
                        if (inputBufferId >= 0) {

                            // fill inputBuffers[inputBufferId] with valid data
                            val inputBuffer = codecInputBuffers?.get(inputBufferId)
                            var sampleSize = extractor?.run {
                                this.readSampleData(inputBuffer!!, 0)
                            } ?: -1
                            // A negative size means the extractor has no more samples. An empty
                            // buffer flagged end-of-stream makes the codec later emit output with
                            // the same flag, which ends the loop.
                            if (sampleSize < 0) {
                                sawInputEOS = true
                                sampleSize = 0
                                codec?.queueInputBuffer(inputBufferId, 0, sampleSize, 0L,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            } else {
                                val presentationTimeUs = extractor?.run {
                                    this.sampleTime
                                } ?: -1L
                                if (presentationTimeUs >= 0) {
                                    // The extractor advances only after its sample is queued, so
                                    // each sample is fed once.
                                    codec?.queueInputBuffer(inputBufferId, 0, sampleSize, presentationTimeUs, 0)
                                    extractor?.advance()
                                } else {
                                    // A negative sample time also stops input, but no
                                    // end-of-stream flag is queued, so output end relies on the
                                    // codec or on a stop.
                                    sawInputEOS = true
                                }
                            }
                        }
                    }
                    // -255 is produced only when codec is null and ends the loop in the last
                    // branch; other negative results, such as a timed-out dequeue, fall through
                    // and the loop tries again.
                    val res = codec?.dequeueOutputBuffer(info, kTimeOutUs) ?: -255
                    when {
                        res >= 0 -> {
                            // Codec config buffers carry no audio, so they go back to the codec
                            // without being written to the track.
                            if (info.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                                Logger.i("audio encoder: codec config buffer")
                                codec?.releaseOutputBuffer(res, false)
                                continue
                            }
                            // The buffer is bounded to offset through offset plus size before
                            // copying; with offset 0 and size 4096, exactly 4096 bytes are copied
                            // and written.
                            if (info.size != 0) {
                                val outputBuffer = codecOutputBuffers?.get(res)
                                outputBuffer?.position(info.offset)
                                outputBuffer?.limit(info.offset + info.size)
                                val data = ByteArray(info.size)
                                outputBuffer?.get(data)

                                audioTrack?.write(data, 0, info.size)
                            }
                            // The buffer is returned before the end-of-stream check, so the final
                            // buffer is released as well.
                            codec?.releaseOutputBuffer(res, false)
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                Logger.i("saw output EOS.")
                                sawOutputEOS = true
                            }
                        }
                        res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                            codecOutputBuffers = codec?.outputBuffers
                            Logger.i("output buffers have changed.")
                        }
                        // Only logged; the AudioTrack keeps the rate and channel layout chosen in
                        // openDecoder.
                        res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                            val outFormat = codec?.outputFormat
                            Logger.i("output format has changed to $outFormat")
                        }
                        res == -255 -> {
                            sawOutputEOS = true
                            Logger.i("decoder is release")
                        }
                    }
                }
                // Also reached when playback is stopped, so a stop is reported as
                // finished.
                callback?.onPlayerFinished(sessionId)
            } catch (e: Exception) {
                e.printStackTrace()
                callback?.onPlayerFailure(sessionId, Error.ERR_AUDIO_DECODE_EXCEPTION)
            } finally {
                running = false
            }
        }

        /***
         * 释放资源
         */
        fun release() {
            // Runs on the worker thread after decodeLoop returns or after openDecoder fails. The
            // codec, track and extractor are freed in that order, each in its own try, so one
            // failure does not stop the rest from being released.
            running = false
            isPlaying = false
            sleepBriefly()
            try {
                codec?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                codec?.release()
                codec = null
                Logger.i("acc decoder release")
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                if (audioTrack?.playState == AudioTrack.PLAYSTATE_PLAYING) {
                    audioTrack?.stop()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                audioTrack?.release()
                audioTrack = null
                Logger.i("acc player release")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                extractor?.release()
                Logger.i("acc extractor release")
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger.i("acc worker release")
        }
    }

}
