/*
 * Decodes one audio file for a single session and writes its PCM to an AudioTrack, leaving
 * threading to the caller. A caller runs prepare, then decode, which blocks until the decoder
 * reaches end of stream or prepared is cleared. release may be called from another thread. The
 * volatile prepared flag gates the loop, decoding marks a loop in progress, and released makes
 * teardown happen once. Events go to callback under the constructor's session.
 */
package com.fenrorex.universal.player

import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat

import com.fenrorex.logger.Logger

import java.util.concurrent.atomic.AtomicBoolean

/**
 * file decode and play
 * @param [session] The session to which the player belongs
 * @param [audioPath] The path of player source file
 */
class Player(private val session: Int, private val audioPath: String) {
    private val mimeType = "audio/mp4a-latm"
    private var audioTrack: AudioTrack? = null
    private var codec: MediaCodec? = null
    private var extractor: MediaExtractor? = null
    @Volatile
    private var prepared = false
    /**
     * Set while decode runs and cleared in its finally block, so release can wait for the loop
     * even when it ends by exception.
     */
    private var decoding = AtomicBoolean(false)
    /**
     * compareAndSet on this lets only the first release call tear down; later calls return at
     * once.
     */
    private var released = AtomicBoolean(false)
    var callback: IPlayerCallback? = null

    fun prepare(): Boolean {
        // Cleared first so a failed prepare leaves decode's loop disabled.
        prepared = false
        try {
            extractor = MediaExtractor()
            Logger.i("play file path : $audioPath")
            extractor?.setDataSource(audioPath)

            var format: MediaFormat? = null
            // The first "audio/" track is selected; with none, format stays null and the AAC LC
            // fallback at 16000 Hz mono supplies rate and channels.
            for (i in 0 until (extractor?.trackCount ?: 0)) {
                val temp = extractor?.getTrackFormat(i)!!
                val mime = temp.getString(MediaFormat.KEY_MIME)
                if (mime.startsWith("audio/")) {
                    extractor?.selectTrack(i)
                    format = temp
                    break
                }
            }


            val mimetype: String
            if (format == null) {
                format = MediaFormat.createAudioFormat(mimeType, 16000, 1)
                format.setInteger(MediaFormat.KEY_BIT_RATE, 128000)
                format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC)
                mimetype = mimeType
            } else {
                mimetype = format.getString(MediaFormat.KEY_MIME)
            }

            val sampleRate = format!!.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            // A channel count of 2 selects stereo; every other count selects mono.
            val channelConfig = if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 2)
                AudioFormat.CHANNEL_OUT_STEREO else AudioFormat.CHANNEL_OUT_MONO
            val min = AudioTrack.getMinBufferSize(sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT)
            audioTrack = AudioTrack(AudioManager.STREAM_MUSIC,
                    sampleRate,
                    channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT,
                    min,
                    AudioTrack.MODE_STREAM)
            audioTrack?.play()

            codec = MediaCodec.createDecoderByType(mimetype)
            codec?.configure(format, null, null, 0)
            codec?.start()
            // Started is reported before decode is called and before prepared is set; if the
            // callback throws, the catch reports failure and prepare returns false.
            callback?.onPlayerStarted(session)
            prepared = true
        } catch (e: Exception) {
            Logger.e(e, "init audio player exption")
            // Any setup exception is logged and reported with code 4005, and prepare returns
            // false.
            callback?.onPlayerFailure(session, 4005)
        }
        return prepared
    }

    fun decode() {
        // Without a successful prepare, prepared is false, so the loop is skipped and
        // onPlayerFinished is still sent.
        decoding.set(true)
        var inputBuffers = codec?.inputBuffers
        var outputBuffers = codec?.outputBuffers
        val bufferInfo = MediaCodec.BufferInfo()
        // 10 ms per dequeue, so a pass blocks on the codec for about 20 ms at most before prepared
        // is checked.
        val kTimeOutUs: Long = 10000
        var sawInputEOS = false
        var sawOutputEOS = false
        try {
            while (!sawOutputEOS && prepared) {
                if (!sawInputEOS) {
                    val inputBufIndex = codec?.dequeueInputBuffer(kTimeOutUs) ?: -1
                    if (inputBufIndex >= 0) {
                        val dstBuf = inputBuffers?.get(inputBufIndex)
                        val sampleSize = extractor?.readSampleData(dstBuf, 0) ?: -1

                        // End of data queues an empty END_OF_STREAM buffer so the decoder drains;
                        // no more input is read afterwards.
                        if (sampleSize < 0) {
                            sawInputEOS = true
                            codec?.queueInputBuffer(inputBufIndex, 0, 0, 0L, BUFFER_FLAG_END_OF_STREAM)
                        } else {
                            val presentationTimeUs = extractor?.sampleTime ?: -1L
                            if (presentationTimeUs >= 0) {
                                codec?.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0)
                                extractor?.advance()
                            } else sawInputEOS = true
                        }
                    }
                }

                // -255 marks a released (null) decoder
                val res = codec?.dequeueOutputBuffer(bufferInfo, kTimeOutUs)
                        ?: -255
                if (res >= 0) {
                    // Config buffers hold setup data, not PCM, so they are returned unwritten and
                    // the pass restarts.
                    if ((bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        Logger.i("audio encoder: codec config buffer")
                        codec?.releaseOutputBuffer(res, false)
                        continue
                    }

                    // Copies just offset to offset+size; the blocking stream-mode write paces
                    // decoding to playback.
                    if (bufferInfo.size != 0) {
                        val outBuf = outputBuffers?.get(res)
                        outBuf?.position(bufferInfo.offset)
                        outBuf?.limit(bufferInfo.offset + bufferInfo.size)
                        val bytes = ByteArray(bufferInfo.size)
                        outBuf?.get(bytes)
                        audioTrack?.write(bytes, 0, bytes.size)
                    }

                    codec?.releaseOutputBuffer(res, false)
                    if ((bufferInfo.flags and BUFFER_FLAG_END_OF_STREAM) != 0) {
                        Logger.i("saw output EOS.")
                        sawOutputEOS = true
                    }
                } else if (res == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec?.outputBuffers
                    Logger.i("output buffers have changed.")
                } else if (res == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    val oformat = codec?.outputFormat
                    Logger.i("output format has changed to $oformat")
                } else if (res == -255) {
                    sawOutputEOS = true
                    Logger.i("decoder is release")
                }
            }
            // Normal exit includes release clearing prepared, so a stopped playback reports
            // finished too.
            callback?.onPlayerFinished(session)
        } catch (e: Exception) {
            e.printStackTrace()
            // Reported even while release is running, e.g. when release stops the codec during a
            // pass.
            callback?.onPlayerFailure(session, 4005)
        } finally {
            decoding.set(false)
        }
    }


    fun release() {
        if (released.compareAndSet(false, true)) {
            prepared = false
            // Post-decrement allows up to 100 checks 5 ms apart, about 500 ms; it leaves as soon
            // as decoding is false, and the codec is stopped afterwards either way.
            var i = 100
            while (i-- > 0 && decoding.get()) {
                sleepMillis(5)
            }
            try {
                codec?.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                codec?.release()
                codec = null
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
            } catch (e: Exception) {
                e.printStackTrace()
            }
            try {
                extractor?.release()
                extractor = null
            } catch (e: Exception) {
                e.printStackTrace()
            }
            Logger.d("player release")
        }
    }

    /**
     * An interrupt or other exception ends the sleep early and is only printed.
     */
    private fun sleepMillis(millis: Long) {
        try {
            Thread.sleep(millis)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
}
