/*
 * Plays audio either by decoding a local file on a background thread or by handing a Uri to an
 * AndroidPlayer, and reports start, finish and failure through the shared callback. For a file,
 * playByFile replaces any previous Worket; its run selects an audio track with MediaExtractor,
 * sets up a MediaCodec decoder and a streaming AudioTrack, and runs decodeLoop. The loop feeds
 * compressed samples in and writes PCM out until output end of stream or until running is cleared,
 * and run always ends with release. For a Uri, the AndroidPlayer's callbacks are forwarded, except
 * onStop, which is dropped. Both paths read the one sessionId field when they report, so a newer
 * play call changes the session that a still-running playback reports.
 */
package com.fenrorex.universal.player

import android.content.Context
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import com.fenrorex.logger.Logger
import com.fenrorex.universal.player.ijk.AndroidPlayer
import com.fenrorex.universal.player.ijk.IMediaPlayerCallback
import java.nio.ByteBuffer

class AACPlayer {

    var callback: IPlayerCallback? = null
    /**
     * Only the worker changes this to true, after a successful prepareDecoder; stopPlay and the
     * worker's release clear it, and the Uri path never touches it.
     */
    var isPlaying: Boolean = false

    /**
     * Worket reads this outer field each time it reports, rather than keeping its own copy.
     */
    private var sessionId = 0

    private var decodeThread: Worket? = null
    private var androidPlayer: AndroidPlayer? = null

    /**
     * The old worker is released on the calling thread, which blocks for the 100 ms pause in
     * sleepBriefly before the new thread is started.
     */
    fun playByFile(session: Int, filePath: String) {
        decodeThread?.release()
        sessionId = session
        decodeThread = Worket(filePath)
        decodeThread?.start()
    }

    /**
     * Any exception while stopping the previous player or starting the new one is reported as
     * failure 4005 for this session.
     */
    fun playByUri(context: Context, session: Int, uri: Uri) {
        sessionId = session
        try {
            androidPlayer?.stop()
            androidPlayer?.release()
            androidPlayer = AndroidPlayer()
            androidPlayer?.setCallback(object : IMediaPlayerCallback {
                override fun onStart(session: Int) {
                    callback?.onPlayerStarted(session)
                }

                override fun onFinish(session: Int) {
                    callback?.onPlayerFinished(session)
                }

                override fun onStop(session: Int) {

                }

                override fun onError(session: Int, state: Int) {
                    callback?.onPlayerFailure(session, state)
                }
            })
            androidPlayer?.start(context, uri, this.sessionId)
        } catch (ex: Exception) {
            ex.printStackTrace()
            callback?.onPlayerFailure(sessionId, 4005)
        }
    }

    /**
     * Each teardown has its own try, so an exception from the decoder side still lets the
     * AndroidPlayer be stopped and released.
     */
    fun stopPlay() {
        isPlaying = false
        try {
            decodeThread?.release()
            Logger.i("destroy player decode")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        try {
            androidPlayer?.stop()
            androidPlayer?.release()
            androidPlayer = null
            Logger.i("destroy aac player")
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * decodeLoop checks running on every pass, and each dequeue waits at most 10 ms, so this pause
     * lets it see the cleared flag before the codec is stopped under it.
     */
    private fun sleepBriefly() {
        try {
            Thread.sleep(100)
        } catch (ex: InterruptedException) {
            ex.printStackTrace()
        }
    }

    /**
     * Owns the extractor, decoder and AudioTrack of one file playback; running is volatile because
     * release may be called from another thread while the loop runs.
     */
    private inner class Worket(private val filePath: String) : Thread() {

        @Volatile
        private var running = false
        /**
         * Used to build a fallback format when the file has no audio track.
         */
        private val mimeType = "audio/mp4a-latm"

        private var audioTrack: AudioTrack? = null
        private var codec: MediaCodec? = null
        private var extractor: MediaExtractor? = null

        override fun run() {
            super.run()
            // If preparation fails it has already reported failure, and release below still frees
            // whatever was partly created.
            running = this.prepareDecoder()
            isPlaying = running
            if (running) {
                callback?.onPlayerStarted(sessionId)
                decodeLoop()
            }
            release()
        }

        private fun prepareDecoder(): Boolean {
            try {
                extractor = MediaExtractor()
                Logger.i("play file path : $filePath")
                extractor?.setDataSource(filePath)
                var mcodecFormat: MediaFormat? = null
                // The first track whose MIME starts with "audio/" wins; selecting it makes
                // readSampleData return that track's samples.
                for (i in 0 until extractor!!.trackCount) {
                    val format = extractor!!.getTrackFormat(i)
                    val mime: String = format.getString(MediaFormat.KEY_MIME)
                    if (mime.startsWith("audio/")) {
                        extractor!!.selectTrack(i)
                        mcodecFormat = format
                        break
                    }
                }
                // Fallback: 16000 Hz mono at 128000 bps with AAC profile value 2.
                val format = mcodecFormat ?: run {
                    MediaFormat.createAudioFormat(mimeType, 16000, 1).apply {
                        setInteger(MediaFormat.KEY_BIT_RATE, 128000)
                        setInteger(MediaFormat.KEY_AAC_PROFILE, 2)
                    }
                }
                val mime = if (mcodecFormat == null) {
                    mimeType
                } else {
                    format.getString(MediaFormat.KEY_MIME)
                }
                // For example, a 44100 Hz stereo source gives an AudioTrack at 44100 Hz in stereo.
                val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                // Output is 16-bit PCM with the source's channel layout (mono or stereo).
                val channelConfig = if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2) {
                    AudioFormat.CHANNEL_OUT_STEREO
                } else {
                    AudioFormat.CHANNEL_OUT_MONO
                }
                val displayFormat = AudioFormat.ENCODING_PCM_16BIT
                // Fixed at 4096 bytes; with 16-bit stereo that is 4096 / (2 bytes × 2 channels) =
                // 1024 frames.
                val bufferSize = 4096
                // Stream mode lets decoded chunks be pushed with write as they come out of the
                // codec.
                val mode = AudioTrack.MODE_STREAM
                audioTrack = AudioTrack(
                        AudioManager.STREAM_MUSIC,
                        sampleRate,
                        channelConfig,
                        displayFormat,
                        bufferSize,
                        mode
                )
                audioTrack?.play()
                codec = MediaCodec.createDecoderByType(mime)
                // No surface, no crypto and flags 0 configure the codec as a decoder.
                codec?.configure(format, null, null, 0)
                codec?.start()
                return true
            } catch (ex: Exception) {
                ex.printStackTrace()
                callback?.onPlayerFailure(sessionId, 4005)
                return false
            }
        }

        /**
         * Each pass queues at most one input sample and then tries to take one output buffer. The
         * legacy buffer arrays are fetched once here, and the output array is refetched when the
         * codec reports that it changed.
         */
        private fun decodeLoop() {
            val codecInputBuffers: Array<ByteBuffer>? = codec?.inputBuffers
            var codecOutputBuffers: Array<ByteBuffer>? = codec?.outputBuffers
            val bufferInfo = MediaCodec.BufferInfo()
            // 10000 µs, so each dequeue waits at most 10 ms.
            val kTimeOutUs = 10000L
            var sawInputEOS = false
            var sawOutputEOS = false
            try {
                while (!sawOutputEOS && running) {
                    if (!sawInputEOS) {
                        val inputBufIndex = codec?.dequeueInputBuffer(kTimeOutUs) ?: -1
                        if (inputBufIndex >= 0) {
                            val dstBuf: ByteBuffer? = codecInputBuffers?.get(inputBufIndex)
                            val sampleSize = extractor?.readSampleData(dstBuf!!, 0) ?: -1
                            // A negative size means the extractor has no more samples; an empty
                            // buffer flagged end of stream tells the decoder to flush and later
                            // emit its own end-of-stream output.
                            if (sampleSize < 0) {
                                sawInputEOS = true
                                codec?.queueInputBuffer(inputBufIndex,
                                        0,
                                        0,
                                        0,
                                        MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            } else {
                                var presentationTimeUs = extractor?.sampleTime ?: -1L
                                if (presentationTimeUs >= 0) {
                                    codec?.queueInputBuffer(inputBufIndex,
                                            0,
                                            sampleSize,
                                            presentationTimeUs,
                                            0)
                                    // Advancing only after queueing makes the next pass read the
                                    // following sample.
                                    extractor?.advance()
                                } else {
                                    sawInputEOS = true
                                }
                            }
                        }
                    }
                    // -255 marks a codec that has already been released
                    val res = codec?.dequeueOutputBuffer(bufferInfo, kTimeOutUs) ?: -255
                    if (res >= 0) {
                        // Config buffers hold codec setup data rather than PCM, so they go back to
                        // the codec without being written.
                        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            Logger.i("audio encoder: codec config buffer")
                            codec?.releaseOutputBuffer(res, false)
                            continue
                        }
                        // Zero-size buffers, such as a bare end-of-stream buffer, skip the copy.
                        if (bufferInfo.size != 0) {
                            val outBuf: ByteBuffer? = codecOutputBuffers?.get(res)
                            // Position and limit narrow the buffer to its valid region; the bytes
                            // are copied into a new array because write is called with a
                            // ByteArray.
                            outBuf?.position(bufferInfo.offset)
                            outBuf?.limit(bufferInfo.offset + bufferInfo.size)
                            val buffer = ByteArray(bufferInfo.size)
                            outBuf?.get(buffer)
                            audioTrack?.write(buffer, 0, buffer.size)
                        }
                        // Render is false because there is no output surface; the buffer must go
                        // back to the codec for reuse.
                        codec?.releaseOutputBuffer(res, false)
                        if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            Logger.i("saw output EOS.")
                            sawOutputEOS = true
                        }
                    } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        codecOutputBuffers = codec?.getOutputBuffers()
                        Logger.i("output buffers have changed.")
                    } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // The new format is only logged; the AudioTrack keeps the rate and channel
                        // layout chosen in prepareDecoder.
                        val oformat = codec?.getOutputFormat()
                        Logger.i("output format has changed to $oformat")
                    } else if (res == -255) {
                        sawOutputEOS = true
                        Logger.i("decoder is release")
                    }
                }
                // Also reported when stopPlay clears running and so ends the loop.
                callback?.onPlayerFinished(sessionId)
            } catch (ex: Exception) {
                ex.printStackTrace()
                callback?.onPlayerFailure(sessionId, 4005)
            } finally {
                // Runs on both normal and failed exits, before run moves on to release.
                running = false
            }
        }

        /**
         * Called at the end of run on the worker thread and also from playByFile and stopPlay on
         * the caller's thread; each resource is freed in its own try, so one failure does not keep
         * the others alive.
         */
        fun release() {
            running = false
            isPlaying = false
            sleepBriefly()
            try {
                codec?.stop()
                codec?.release()
                codec = null
                Logger.i("acc decoder release")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                audioTrack?.stop()
                audioTrack?.release()
                audioTrack = null
                Logger.i("acc player release")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            try {
                extractor?.release()
                Logger.i("acc extractor release")
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            Logger.i("acc worker release")
        }
    }
}
